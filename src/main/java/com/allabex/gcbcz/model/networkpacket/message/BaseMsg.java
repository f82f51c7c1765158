/*
 * Common envelope of a chat message: the sending user and device, the target user or group, an
 * official flag, the send time, the sender's display details and an admin id. TypeId selects one
 * of the TYPE_ constants, and Content holds the body as a string.
 */
package com.allabex.gcbcz.model.networkpacket.message;

import com.allabex.gcbcz.model.base.BasePacket;

public class BaseMsg extends BasePacket {
    public final static int TYPE_TEXT             = 0;
    public final static int TYPE_DEVICE           = 1;
    public final static int TYPE_INQUIRY          = 2;
    public final static int TYPE_USER_PROFILE     = 3;
    public final static int TYPE_SOCKET_POSITION  = 4;
    public final static int TYPE_PM               = 5;
    public final static int TYPE_PROVIDER_PROFILE = 6;

    public int      FromUserId;
    public int      FromDeviceId;
    public int      ToUserId;
    public int      GroupId;
    public boolean  IsOfficial;
    public String   Content;
    public String   SendTime;
    public int      TypeId;
    public String   FromUserName;
    public String   FromUserCharacter;
    public String   FromUserCompanyName;
    public String   FromUserIconUrl;
    public int      AdminId;
}
