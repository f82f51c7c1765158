package com.allabex.gcbcz.model.networkpacket;

import com.allabex.gcbcz.model.base.BasePacket;

/**
 * A private message as it travels in BaseMsg.Content (TypeId 5): uid1 is the smaller member id,
 * send tells that uid1 sent it, mongoTime is the server's time for it.
 */
public class PublicPm extends BasePacket {
    public boolean send;
    public int uid1;
    public int uid2;
    public String uid1Name;
    public String uid2Name;
    public String uid1AvatarUrl;
    public String uid2AvatarUrl;
    public String content;
    public int type;
    public int status;
    public long mongoTime;

    public String getContent() {
        return content;
    }
}
