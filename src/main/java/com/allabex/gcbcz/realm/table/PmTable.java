/*
 * Stores private messages in the PM realm, one PM row per message, with an id one above the
 * current highest. AddPm normalises each message so that uid1 holds the smaller user id.
 * GetPmByUserId and getLastServerTime order the pair the same way to find a conversation with the
 * session user. The overloads that take a history flag first update PmLastHistoryTable and then
 * insert the message, and reading a conversation through GetPmByUserId also marks its status-0
 * messages as 1.
 */
package com.allabex.gcbcz.realm.table;

import android.util.Log;

import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.model.data.PmModel;
import com.allabex.gcbcz.model.networkpacket.PublicPm;
import com.allabex.gcbcz.realm.DB;
import com.allabex.gcbcz.realm.model.PM;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

public class PmTable {
    public static Realm getDB() {
        return DB.GetPmRealm();
    }

    public static int getLastId() {
        Realm db = getDB();
        RealmResults<PM> results = db.where(PM.class).findAllSorted("id", Sort.DESCENDING);
        // Returns 0 for an empty table, so the first message gets id 1.
        return results == null || results.size() < 1 ? 0 : results.first().getId();
    }

    public static PM GetById(int id) {
        Realm db = getDB();
        PM data = db.where(PM.class).equalTo("id", id).findFirst();
        return data;
    }

    public static void ChangeStatus(int id, int status) {
        Realm db = getDB();
        PM t = db.where(PM.class).equalTo("id", id).findFirst();
        if (t == null) return;
        try {
            db.beginTransaction();
            t.setStatus(status);
            // addTime is overwritten with the current time, so a status change moves the message
            // within the addTime order that GetPmByUserId uses.
            t.setAddTime(App.GetTimeSecond());
            db.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void ChangeStatus(int id, int status, long serverTime) {
        Realm db = getDB();
        PM t = db.where(PM.class).equalTo("id", id).findFirst();
        if (t == null) return;
        try {
            db.beginTransaction();
            t.setStatus(status);
            // Also records the server time, which getLastServerTime later reads back as the latest
            // mongoTime.
            t.setMongoTime(serverTime);
            t.setAddTime(App.GetTimeSecond());
            db.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static PM AddPm(PmModel pmModel, boolean needResetHistory) {
        if (pmModel == null) return null;
        PmLastHistoryTable.AddHistory(pmModel, needResetHistory);
        return AddPm(pmModel);
    }

    /**
     * Unlike the overload with a flag, this one leaves the PmLastHistoryTable summary untouched.
     */
    public static PM AddPm(PublicPm publicPm) {
        PmModel pmModel = new PmModel(publicPm);
        return AddPm(pmModel);
    }

    public static PM AddPm(PublicPm publicPm, boolean needResetHistory) {
        PmModel pmModel = new PmModel(publicPm);
        PmLastHistoryTable.AddHistory(pmModel, needResetHistory);
        return AddPm(pmModel);
    }

    public static PM AddPm(PmModel pmModel) {
        if (pmModel == null) return null;
        Realm db = getDB();
        PM pm = new PM();
        // Example: with ids 1 to 5 stored, getLastId gives 5 and the new message gets 6.
        pm.setId(getLastId() + 1);
        Log.e("xht", "pm now id:" + pm.getId());
        // uid1 always holds the smaller user id of the conversation
        if (pmModel.fromUid < pmModel.toUserId) {
            // send records whether the sender landed in uid1, which happens when fromUid is the
            // smaller id.
            pm.setSend(true);
            pm.setUid1(pmModel.fromUid);
            pm.setUid1AvatarUrl(pmModel.fromAvatarUrl);
            pm.setUid1Name(pmModel.fromName);
            pm.setUid2(pmModel.toUserId);
            pm.setUid2AvatarUrl(pmModel.toAvatarUrl);
            pm.setUid2Name(pmModel.toName);
        } else {
            pm.setSend(false);
            pm.setUid2(pmModel.fromUid);
            pm.setUid2AvatarUrl(pmModel.fromAvatarUrl);
            pm.setUid2Name(pmModel.fromName);
            pm.setUid1(pmModel.toUserId);
            pm.setUid1AvatarUrl(pmModel.toAvatarUrl);
            pm.setUid1Name(pmModel.toName);
        }
        pm.setAddTime(pmModel.addTime);
        // The time falls back in order: first the model's addTime, then its server mongoTime if
        // that is positive, then the current time.
        if (pm.getAddTime() == 0 && pmModel.mongoTime > 0) {
            pm.setAddTime(pmModel.mongoTime);
        }
        if (pm.getAddTime() == 0) {
            pm.setAddTime(App.GetTimeSecond());
        }
        pm.setMongoTime(pmModel.mongoTime);
        pm.setStatus(pmModel.status);
        pm.setType(pmModel.type);
        pm.setContent(pmModel.content);
        try {
            db.beginTransaction();
            // copyToRealm inserts rather than updates. A clash on a primary key throws; the write
            // is then cancelled and the error printed.
            db.copyToRealm(pm);
            db.commitTransaction();
        } catch (Exception e) {
            if (db.isInTransaction()) {
                db.cancelTransaction();
            }
            e.printStackTrace();
        }
        Log.e("xht", "pm after  id:" + getLastId() + " pm id:" + pm.getId());
        // Returns the PM built here rather than the managed copy made by copyToRealm, and returns
        // it even when the insert failed.
        return pm;
    }

    public static RealmResults<PM> GetPmByUserId(int userId) {
        Log.e("xht", " pass userId is :" + userId + "  sessionid:" + App.SESSION.id);
        if (userId < 1) return null;
        Realm db = getDB();
        RealmResults<PM> results;
        // Orders the pair the same way AddPm stored it. When userId equals the session id, the
        // else branch queries rows where uid1 and uid2 both equal that id.
        if (userId < App.SESSION.id) {
            results = db.where(PM.class).equalTo("uid1", userId)
                    .equalTo("uid2", App.SESSION.id).findAllSorted("addTime", Sort.ASCENDING);
        } else {
            results = db.where(PM.class).equalTo("uid1", App.SESSION.id)
                    .equalTo("uid2", userId).findAllSorted("addTime", Sort.ASCENDING);
        }
        try {
            if (results != null && results.size() > 0) {
                for (PM v : results) {
                    // Each unread message is set to 1 in its own transaction; an exception is
                    // printed and the results are still returned.
                    if (v.getStatus() == 0) {
                        db.beginTransaction();
                        v.setStatus(1);
                        db.commitTransaction();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    public static ArrayList<PmModel> GetPmModelByUserId(int userId) {
        ArrayList<PmModel> datas;
        RealmResults<PM> results = GetPmByUserId(userId);
        // Returns null for a non-positive id or an empty conversation.
        if (results == null || results.size() < 1) return null;
        datas = new ArrayList<>();
        for (PM v : results) {
            PmModel data = new PmModel(v);
            datas.add(data);
        }
        return datas;
    }

    public static long getLastServerTime(int userId) {
        Realm db = getDB();
        RealmResults<PM> results;
        if (userId < App.SESSION.id) {
            results = db.where(PM.class).equalTo("uid1", userId)
                    .equalTo("uid2", App.SESSION.id).findAllSorted("mongoTime", Sort.DESCENDING);
        } else {
            results = db.where(PM.class).equalTo("uid1", App.SESSION.id)
                    .equalTo("uid2", userId).findAllSorted("mongoTime", Sort.DESCENDING);
        }
        // Gives the latest server time in the conversation, or 0 when it has no messages.
        return results == null || results.size() < 1 ? 0 : results.first().getMongoTime();
    }
}
