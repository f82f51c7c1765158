/*
 * Realm row for one stored private message between two members, keyed by id. It keeps both
 * members' ids, names and avatar URLs in the uid1 and uid2 slots rather than as sender and
 * receiver. PmModel reads send to turn a row into sender and receiver form. Each accessor is a
 * plain read or write of one field, with no checks.
 */
package com.allabex.gcbcz.realm.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * 私信: one private message between uid1 and uid2, uid1 being the smaller user id. send is true
 * when uid1 sent it.
 */
public class PM extends RealmObject {
    /**
     * id is the primary key, so a plain insert of a second row with the same id fails, and an
     * insert-or-update write replaces the first row.
     */
    @PrimaryKey
    private int id;
    /**
     * Flipping send swaps which slot PmModel treats as the sender, while the names and avatars
     * stay in place.
     */
    private boolean send;
    private int uid1;
    private int uid2;
    private String uid1Name;
    private String uid2Name;
    private String uid1AvatarUrl;
    private String uid2AvatarUrl;
    private long addTime;
    /**
     * mongoTime is kept beside addTime. PmModel copies both from a row, but a PublicPm brings only
     * mongoTime.
     */
    private long mongoTime;
    private int status;
    private int type;
    private String content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public int getUid1() {
        return uid1;
    }

    public void setUid1(int uid1) {
        this.uid1 = uid1;
    }

    public int getUid2() {
        return uid2;
    }

    public void setUid2(int uid2) {
        this.uid2 = uid2;
    }

    public String getUid1Name() {
        return uid1Name;
    }

    public void setUid1Name(String uid1Name) {
        this.uid1Name = uid1Name;
    }

    public String getUid2Name() {
        return uid2Name;
    }

    public void setUid2Name(String uid2Name) {
        this.uid2Name = uid2Name;
    }

    public String getUid1AvatarUrl() {
        return uid1AvatarUrl;
    }

    public void setUid1AvatarUrl(String uid1AvatarUrl) {
        this.uid1AvatarUrl = uid1AvatarUrl;
    }

    public String getUid2AvatarUrl() {
        return uid2AvatarUrl;
    }

    public void setUid2AvatarUrl(String uid2AvatarUrl) {
        this.uid2AvatarUrl = uid2AvatarUrl;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public long getMongoTime() {
        return mongoTime;
    }

    public void setMongoTime(long mongoTime) {
        this.mongoTime = mongoTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
