/*
 * Records which inquiries were read, one row per inquiry id with the time of the last read in
 * milliseconds. CreateOrUpdate upserts that row, FindAll returns all rows unsorted, and Delete
 * removes one, and each method returns quietly when the realm is missing.
 */
package com.allabex.gcbcz.realm.table;

import android.util.Log;

import com.allabex.gcbcz.realm.DB;
import com.allabex.gcbcz.realm.model.InquiryReadHistory;

import io.realm.Realm;
import io.realm.RealmResults;

public class InquiryReadHistoryTable {
    public static final String TAG = "realm";

    public static Realm getDB() {
        return DB.GetInquiryReadHistoryRealm();
    }

    public static void CreateOrUpdate(int inquiryId) {
        // Ids below 1 are rejected and logged, and nothing is written.
        if (inquiryId < 1) {
            Log.e(TAG, "CreateOrUpdate inquiryId < 1");
            return;
        }
        InquiryReadHistory item = new InquiryReadHistory();
        item.sethId(inquiryId);
        item.setUpdateTime(System.currentTimeMillis());
        Realm r = getDB();
        try {
            // A missing realm is turned into an exception so that the same catch logs it.
            if (r == null) throw new RuntimeException("inquiryId history db is null");
            r.beginTransaction();
            r.copyToRealmOrUpdate(item);
            r.commitTransaction();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    public static RealmResults<InquiryReadHistory> FindAll() {
        Realm r = getDB();
        // Null when the realm is unavailable.
        return r == null ? null : r.where(InquiryReadHistory.class).findAll();
    }

    public static void Delete(InquiryReadHistory item) {
        if (item == null) return;
        final Realm r = getDB();
        if (r == null) return;
        try {
            r.beginTransaction();
            item.deleteFromRealm();
            r.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
