/*
 * One category attribute: its display name, its key and the array of values it can take.
 */
package com.allabex.gcbcz.model.networkpacket;

import com.allabex.gcbcz.model.base.BasePacket;

public class CategoryAttr extends BasePacket {

    public String attr_name;

    public String attr_key;

    public BaseAttr[] attr_values;
}
