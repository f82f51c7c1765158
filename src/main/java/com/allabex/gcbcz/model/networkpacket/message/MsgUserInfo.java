/*
 * Minimal chat payload carrying an area name and a phone number.
 */
package com.allabex.gcbcz.model.networkpacket.message;

import com.allabex.gcbcz.model.base.BasePacket;

public class MsgUserInfo extends BasePacket {

    public String AreaName;
    public String Phone;



}
