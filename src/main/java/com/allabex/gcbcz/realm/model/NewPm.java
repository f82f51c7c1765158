/*
 * Realm row for one outgoing private message, keyed by id. Each accessor is a plain read or write
 * of one field, and type has a setter but no getter.
 */
package com.allabex.gcbcz.realm.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A private message written on this device to target_id, kept until the server takes it. status 1
 * marks a failed send.
 */
public class NewPm extends RealmObject {
    /**
     * As the primary key, id must be unique among NewPm rows. A plain insert of an id that already
     * exists fails, while an insert-or-update write replaces the stored row.
     */
    @PrimaryKey
    private int id;
    private int target_id;
    private int status;
    private int type;
    private long addTime;
    private String content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTarget_id() {
        return target_id;
    }

    public void setTarget_id(int target_id) {
        this.target_id = target_id;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
