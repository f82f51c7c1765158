package com.allabex.gcbcz.realm.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * 报价单已读历史: the id of a read inquiry and when it was last read, in milliseconds.
 */
public class InquiryReadHistory extends RealmObject {
    @PrimaryKey
    private int hId;
    private long updateTime;

    public int gethId() {
        return hId;
    }

    public void sethId(int hId) {
        this.hId = hId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
