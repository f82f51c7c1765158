package com.allabex.gcbcz.model.data;

import com.allabex.gcbcz.realm.model.PmLastHistory;

/**
 * The last message with one member and the count of unread ones.
 */
public class PmHistoryModel {
    public int pmUserId;
    public String userName;
    public String avatarUrl;
    public String content;
    public long addTime;
    public int count;

    public PmHistoryModel(PmLastHistory history) {
        pmUserId = history.getPmUserId();
        userName = history.getUserName();
        avatarUrl = history.getAvatarUrl();
        content = history.getContent();
        addTime = history.getAddTime();
        count = history.getCount();
    }
}
