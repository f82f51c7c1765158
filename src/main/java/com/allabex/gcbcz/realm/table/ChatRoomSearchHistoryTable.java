/*
 * Stores chat-room search terms in their own realm and reads them back newest first. Add stamps
 * each term with the current time in milliseconds and upserts it, FindAll and FindLike sort by
 * that time in descending order, and the Array variants copy those live results into plain lists.
 * Every method reaches the realm through getDB, so all of them share one store.
 */
package com.allabex.gcbcz.realm.table;

import com.allabex.gcbcz.realm.DB;
import com.allabex.gcbcz.realm.model.ChatRoomSearchHistory;
import com.allabex.gcbcz.util.XString;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

public class ChatRoomSearchHistoryTable {
    private static Realm getDB() {
        return DB.GetChatRoomSearchHistoryRealm();
    }

    /**
     * Returns null for empty content. On success the result is the managed copy returned by
     * copyToRealmOrUpdate; if the write throws, the unmanaged item built here is returned instead.
     */
    public static ChatRoomSearchHistory Add(String content) {
        if (XString.IsEmpty(content)) return null;
        Realm r = getDB();
        ChatRoomSearchHistory item = new ChatRoomSearchHistory();
        item.setContent(content);
        item.setAddTime(System.currentTimeMillis());
        try {
            r.beginTransaction();
            item = r.copyToRealmOrUpdate(item);
            r.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    public static RealmResults<ChatRoomSearchHistory> FindAll() {
        Realm r = getDB();
        return r.where(ChatRoomSearchHistory.class).findAllSorted("addTime", Sort.DESCENDING);
    }

    public static RealmResults<ChatRoomSearchHistory> FindLike(String src) {
        if (XString.IsEmpty(src)) return null;
        Realm r = getDB();
        // contains matches the text anywhere in content, so "ab" finds both "cab" and "abc".
        return r.where(ChatRoomSearchHistory.class).contains("content", src).findAllSorted("addTime", Sort.DESCENDING);
    }

    /**
     * Null is ignored. An item not stored in this realm makes deleteFromRealm throw; the error is
     * printed and the write cancelled.
     */
    public static void Delete(ChatRoomSearchHistory chatRoomSearchHistory) {
        if (chatRoomSearchHistory == null) return;
        Realm r = getDB();
        try {
            r.beginTransaction();
            chatRoomSearchHistory.deleteFromRealm();
            r.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            if (r.isInTransaction()) r.cancelTransaction();
        }
    }

    public static ArrayList<ChatRoomSearchHistory> FindAllArray() {
        ArrayList<ChatRoomSearchHistory> r;
        RealmResults<ChatRoomSearchHistory> results = FindAll();
        // An empty result yields null rather than an empty list, so callers must check for null.
        if (results == null || results.size() < 1) return null;
        r = new ArrayList<>();
        for (ChatRoomSearchHistory data : results) {
            r.add(data);
        }
        return r;
    }

    public static ArrayList<ChatRoomSearchHistory> FindLikeArray(String src) {
        ArrayList<ChatRoomSearchHistory> r;
        RealmResults<ChatRoomSearchHistory> results = FindLike(src);
        // Null both when src is empty, because FindLike then returns null, and when nothing
        // matches.
        if (results == null || results.size() < 1) return null;
        r = new ArrayList<>();
        for (ChatRoomSearchHistory data : results) {
            r.add(data);
        }
        return r;
    }
}
