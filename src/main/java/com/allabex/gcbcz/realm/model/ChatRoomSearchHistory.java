package com.allabex.gcbcz.realm.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * 聊天室搜索历史: one row per search term, keyed by the term itself.
 */
public class ChatRoomSearchHistory extends RealmObject {
    @PrimaryKey
    private String content;
    private long addTime;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }
}
