/*
 * Packet that maps integer keys to arrays of category attributes.
 */
package com.allabex.gcbcz.model.networkpacket;

import com.allabex.gcbcz.model.base.BasePacket;

import java.util.Map;

public class ListCategoryAttr extends BasePacket {
    public Map<Integer, CategoryAttr[]> data;
}
