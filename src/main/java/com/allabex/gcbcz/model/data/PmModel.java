/*
 * Builds a sender-and-receiver view of one private message, either from a received PublicPm or
 * from a stored PM row. Both constructors use the send flag to choose which side is the sender,
 * then copy the message fields. The no-argument constructor leaves every field at its default for
 * the caller to fill in.
 */
package com.allabex.gcbcz.model.data;

import com.allabex.gcbcz.model.networkpacket.PublicPm;
import com.allabex.gcbcz.realm.model.PM;

/**
 * A private message seen from its sender: from* is who sent it, to* who gets it. In PM and
 * PublicPm uid1 is the smaller member id, and send tells that uid1 is the sender.
 */
public class PmModel {
    public int fromUid;
    public String fromName;
    public String fromAvatarUrl;
    public int toUserId;
    public String toName;
    public String toAvatarUrl;
    public String content;
    public int type;
    public int status;
    public long addTime;
    public long mongoTime;

    public PmModel() {
    }

    public PmModel(PublicPm pm) {
        // Example: uid1 3, uid2 8 and send false give fromUid 8 and toUserId 3.
        if (pm.send) {
            from(pm.uid1, pm.uid1Name, pm.uid1AvatarUrl);
            to(pm.uid2, pm.uid2Name, pm.uid2AvatarUrl);
        } else {
            from(pm.uid2, pm.uid2Name, pm.uid2AvatarUrl);
            to(pm.uid1, pm.uid1Name, pm.uid1AvatarUrl);
        }
        content = pm.content;
        type = pm.type;
        status = pm.status;
        // PublicPm carries no add time, so addTime stays 0 when the model comes from the network.
        mongoTime = pm.mongoTime;
    }

    public PmModel(PM pm) {
        if (pm.isSend()) {
            from(pm.getUid1(), pm.getUid1Name(), pm.getUid1AvatarUrl());
            to(pm.getUid2(), pm.getUid2Name(), pm.getUid2AvatarUrl());
        } else {
            from(pm.getUid2(), pm.getUid2Name(), pm.getUid2AvatarUrl());
            to(pm.getUid1(), pm.getUid1Name(), pm.getUid1AvatarUrl());
        }
        content = pm.getContent();
        type = pm.getType();
        status = pm.getStatus();
        // Unlike the PublicPm path, this one copies the stored add time as well.
        addTime = pm.getAddTime();
        mongoTime = pm.getMongoTime();
    }

    /**
     * from and to only assign the three values; neither checks the id or the name.
     */
    void from(int uid, String name, String avatarUrl) {
        fromUid = uid;
        fromName = name;
        fromAvatarUrl = avatarUrl;
    }

    void to(int uid, String name, String avatarUrl) {
        toUserId = uid;
        toName = name;
        toAvatarUrl = avatarUrl;
    }
}
