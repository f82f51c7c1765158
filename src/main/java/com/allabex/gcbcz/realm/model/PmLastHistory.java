/*
 * Realm row for the conversation list: one row per other member, keyed by pmUserId. It holds that
 * member's name and avatar, the last message's type, text and time, and an unread count. Each
 * public getter and setter goes through the matching realmGet$ or realmSet$ method of
 * PmLastHistoryRealmProxyInterface, and here those only read or write the field. PmHistoryModel
 * copies every field except type into a plain object.
 */
package com.allabex.gcbcz.realm.model;

import io.realm.PmLastHistoryRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * The last private message with one member (pmUserId) and how many of that member's messages
 * are unread.
 */
public class PmLastHistory extends RealmObject implements PmLastHistoryRealmProxyInterface {
    /**
     * As the primary key, pmUserId allows one row per member. A newer last message with the same
     * member therefore has to update this row through an insert-or-update write, because a second
     * plain insert fails.
     */
    @PrimaryKey
    private int pmUserId;
    private String userName;
    private String avatarUrl;
    private int type;
    private String content;
    private long addTime;
    private int count;

    public int getPmUserId() {
        return realmGet$pmUserId();
    }

    public void setPmUserId(int pmUserId) {
        realmSet$pmUserId(pmUserId);
    }

    public String getUserName() {
        return realmGet$userName();
    }

    public void setUserName(String userName) {
        realmSet$userName(userName);
    }

    public String getAvatarUrl() {
        return realmGet$avatarUrl();
    }

    public void setAvatarUrl(String avatarUrl) {
        realmSet$avatarUrl(avatarUrl);
    }

    /**
     * type has only a setter here; realmGet$type is the only way shown to read it back.
     */
    public void setType(int type) {
        realmSet$type(type);
    }

    public String getContent() {
        return realmGet$content();
    }

    public void setContent(String content) {
        realmSet$content(content);
    }

    public long getAddTime() {
        return realmGet$addTime();
    }

    public void setAddTime(long addTime) {
        realmSet$addTime(addTime);
    }

    /**
     * count has no bounds: any int, including a negative one, is stored and returned as given.
     */
    public int getCount() {
        return realmGet$count();
    }

    public void setCount(int count) {
        realmSet$count(count);
    }

    @Override
    public int realmGet$pmUserId() {
        return pmUserId;
    }

    @Override
    public void realmSet$pmUserId(int value) {
        pmUserId = value;
    }

    @Override
    public String realmGet$userName() {
        return userName;
    }

    @Override
    public void realmSet$userName(String value) {
        userName = value;
    }

    @Override
    public String realmGet$avatarUrl() {
        return avatarUrl;
    }

    @Override
    public void realmSet$avatarUrl(String value) {
        avatarUrl = value;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$type(int value) {
        type = value;
    }

    @Override
    public String realmGet$content() {
        return content;
    }

    @Override
    public void realmSet$content(String value) {
        content = value;
    }

    @Override
    public long realmGet$addTime() {
        return addTime;
    }

    @Override
    public void realmSet$addTime(long value) {
        addTime = value;
    }

    @Override
    public int realmGet$count() {
        return count;
    }

    @Override
    public void realmSet$count(int value) {
        count = value;
    }
}
