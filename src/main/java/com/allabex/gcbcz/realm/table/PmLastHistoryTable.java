/*
 * Keeps one summary row per conversation partner in the PM realm: the partner's id, name and
 * avatar, the last message's content and type, its time and an unread count. AddHistory builds
 * that row from a PmModel and upserts it, and ResetCount clears the count. GetAllHistory and
 * GetAllHistoryModel list the rows latest first.
 */
package com.allabex.gcbcz.realm.table;

import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.model.data.PmHistoryModel;
import com.allabex.gcbcz.model.data.PmModel;
import com.allabex.gcbcz.realm.DB;
import com.allabex.gcbcz.realm.model.PmLastHistory;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

public class PmLastHistoryTable {
    public static Realm getDB() {
        return DB.GetPmRealm();
    }

    public static void AddHistory(PmModel pmModel, boolean needReset) {
        Realm db = getDB();
        PmLastHistory pmLastHistory = new PmLastHistory();
        // The partner is whichever side is not the session user: if the session user sent the
        // message, the recipient is stored, otherwise the sender.
        if (App.SESSION.id == pmModel.fromUid) {
            pmLastHistory.setPmUserId(pmModel.toUserId);
            pmLastHistory.setUserName(pmModel.toName);
            pmLastHistory.setAvatarUrl(pmModel.toAvatarUrl);
        } else {
            pmLastHistory.setPmUserId(pmModel.fromUid);
            pmLastHistory.setUserName(pmModel.fromName);
            pmLastHistory.setAvatarUrl(pmModel.fromAvatarUrl);
        }
        pmLastHistory.setContent(pmModel.content);
        pmLastHistory.setType(pmModel.type);
        if (needReset) {
            pmLastHistory.setCount(0);
        } else {
            PmLastHistory pmLastHistory1 = db.where(PmLastHistory.class).equalTo("pmUserId", pmLastHistory.getPmUserId()).findFirst();
            // The stored addTime marks the last counted message. Example: a row with count 2 and
            // addTime 100 becomes 3 for mongoTime 120 but stays 2 for mongoTime 100, so the same
            // message delivered twice counts once. A partner with no row starts at 1.
            if (pmLastHistory1 != null && pmLastHistory1.getAddTime() != pmModel.mongoTime) {
                pmLastHistory.setCount(pmLastHistory1.getCount() + 1);
            } else {
                if (pmLastHistory1 == null) {
                    pmLastHistory.setCount(1);
                } else {
                    pmLastHistory.setCount(pmLastHistory1.getCount());
                }
            }
        }
        // Uses the server time when it is positive, otherwise the current time from
        // App.GetTimeSecond.
        if (pmModel.mongoTime > 0) {
            pmLastHistory.setAddTime(pmModel.mongoTime);
        } else {
            pmLastHistory.setAddTime(App.GetTimeSecond());
        }
        try {
            db.beginTransaction();
            db.copyToRealmOrUpdate(pmLastHistory);
            db.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static RealmResults<PmLastHistory> GetAllHistory() {
        final Realm db = getDB();
        return db.where(PmLastHistory.class).findAllSorted("addTime", Sort.DESCENDING);
    }

    public static ArrayList<PmHistoryModel> GetAllHistoryModel() {
        ArrayList<PmHistoryModel> results;
        RealmResults<PmLastHistory> r = GetAllHistory();
        // Returns null rather than an empty list when there is no history.
        if (r == null || r.size() < 1) return null;
        results = new ArrayList<>();
        for (PmLastHistory v : r) {
            PmHistoryModel pmHistoryModel = new PmHistoryModel(v);
            results.add(pmHistoryModel);
        }
        return results;
    }

    public static void ResetCount(int userId) {
        Realm db = getDB();
        PmLastHistory pmLastHistory = db.where(PmLastHistory.class).equalTo("pmUserId", userId).findFirst();
        // Skips the write when there is no row or when the count is already 0.
        if (pmLastHistory == null || pmLastHistory.getCount() == 0) return;
        try {
            db.beginTransaction();
            pmLastHistory.setCount(0);
            db.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
