/*
 * Socket payload naming a user and a group, with Add and Remove flags.
 */
package com.allabex.gcbcz.model.networkpacket.message;

import com.allabex.gcbcz.model.base.BasePacket;

public class SocketPosition extends BasePacket {
    public int     UserId;
    public int     GroupId;
    public boolean Add;
    public boolean Remove;
}
