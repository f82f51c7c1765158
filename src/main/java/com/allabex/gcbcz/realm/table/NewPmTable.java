/*
 * Holds outgoing point messages in their own realm and tracks their status. save assigns an id
 * when the model has none, resets status and type to 0, stamps the time and upserts the row.
 * changeStatus and delete then find the row by that id, and getTargetFailed reads back the
 * status-1 rows of one target as PointMessage objects.
 */
package com.allabex.gcbcz.realm.table;

import com.allabex.gcbcz.realm.DB;
import com.allabex.gcbcz.realm.model.NewPm;
import com.allabex.gcbcz.unit.message.model.PointMessage;
import com.allabex.gcbcz.util.XID;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

public class NewPmTable {
    public static Realm getDB() {
        return DB.GetNewPmRealm();
    }

    public static int getLastId() {
        final Realm db = getDB();
        RealmResults<NewPm> results = db.where(NewPm.class).findAllSorted("id", Sort.DESCENDING);
        // An empty table gives 0; otherwise the result is the highest id plus XID.Get(), and save
        // adds 1 to it.
        return results == null || results.size() < 1 ? 0 : results.first().getId() + XID.Get();
    }

    public static int save(final NewPm model) {
        final Realm db = getDB();
        // Only ids below 1 are replaced, so a caller-supplied id is kept and an existing row with
        // that id is overwritten.
        if (model.getId() < 1) model.setId(getLastId() + 1);
        model.setStatus(0);
        model.setAddTime(System.currentTimeMillis());
        model.setType(0);
        db.beginTransaction();
        db.copyToRealmOrUpdate(model);
        db.commitTransaction();
        return model.getId();
    }

    public static void changeStatus(int id, int status) {
        Realm db = getDB();
        NewPm data = db.where(NewPm.class).equalTo("id", id).findFirst();
        if (data == null) return;
        try {
            db.beginTransaction();
            data.setStatus(status);
            // addTime is refreshed along with the status, so it records the last status change,
            // not the first save.
            data.setAddTime(System.currentTimeMillis());
            db.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void delete(int id) {
        Realm db = getDB();
        NewPm data = db.where(NewPm.class).equalTo("id", id).findFirst();
        if (data == null) return;
        db.beginTransaction();
        data.deleteFromRealm();
        db.commitTransaction();
    }

    public static ArrayList<PointMessage> getTargetFailed(int targetId) {
        final Realm db = getDB();
        // Sorted oldest first; the result is null, not an empty list, when nothing matches.
        RealmResults<NewPm> dbResult = db.where(NewPm.class).equalTo("target_id", targetId).equalTo("status", 1)
                .findAllSorted("addTime", Sort.ASCENDING);
        ArrayList<PointMessage> result = null;
        if (dbResult != null && dbResult.size() >= 1) {
            result = new ArrayList<>();
            for (NewPm newPm : dbResult) {
                result.add(new PointMessage(newPm));
            }
        }
        return result;
    }
}
