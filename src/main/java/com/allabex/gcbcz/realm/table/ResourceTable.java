/*
 * Keeps downloaded resource lists (category, area, brand, lease, norms and category attributes) as
 * strings on a single Resource row with id 1. CreateOrUpdate writes one list, chosen by a type
 * code, into that row and creates the row on first use. GetResourceByType reads one list back by
 * the same codes, and GetResource returns the first row or null. The type codes in both switches
 * must match.
 */
package com.allabex.gcbcz.realm.table;

import android.util.Log;

import com.allabex.gcbcz.realm.DB;
import com.allabex.gcbcz.realm.model.Resource;

import io.realm.Realm;
import io.realm.RealmResults;

public class ResourceTable {
    public final static String TAG = "r-r";

    public static Realm getDB() {
        return DB.GetResourceRealm();
    }

    // type: 1 category, 2 area, 3 brand, 6 lease, 7 norms, 8 category attr
    public static synchronized void CreateOrUpdate(int type, String data) {
        if (data == null) {
            Log.e(TAG, "data is empty");
            return;
        }
        Realm r = getDB();
        if (r == null) {
            Log.e(TAG, "realm  db resource is null");
            return;
        }
        // An existing row is managed, so its setters need the transaction that opens before the
        // switch. A new row is unmanaged, so it is filled first and then copied in within its own
        // transaction below.
        Resource resource = GetResource();
        boolean hasData = true;
        if (resource == null) {
            hasData = false;
            resource = new Resource();
            // The fixed id 1 lets later calls find this row through GetResource and update it.
            resource.setId(1);
        }
        Log.e(TAG, "data length:" + data.length());
        try {
            if (hasData) {
                Log.e(TAG, "begin Transaction");
                r.beginTransaction();
            }
            // A type that matches no case changes nothing, but a new row is still stored and an
            // existing one is committed unchanged.
            switch (type) {
                case 2:
                    Log.e(TAG, "go in set area");
                    try {
                        resource.setArea(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "after aginc go in set area exception");
                    }
                    Log.e(TAG, "after aginc go in set area");
                    break;
                case 1:
                    Log.e(TAG, "go in set categories");
                    resource.setCategory(data);
                    Log.e(TAG, "after go in set categories");
                    break;
                case 6:
                    Log.e(TAG, "after go in set lease");
                    resource.setLease(data);
                    Log.e(TAG, "after go in set lease");
                    break;
                case 3:
                    Log.e(TAG, "go in set brand");
                    resource.setBrand(data);
                    Log.e(TAG, "agin after go in set area");
                    break;
                case 7:
                    Log.e(TAG, "go in set norms");
                    resource.setNorms(data);
                    Log.e(TAG, "after go in set norms");
                    break;
                case 8:
                    Log.e(TAG, "go in set category attr");
                    resource.setAttr(data);
                    Log.e(TAG, "after go in set category attr");
                    break;
            }
            if (!hasData) {
                Log.e(TAG, "begin Transaction");
                r.beginTransaction();
                r.copyToRealmOrUpdate(resource);
            }
            r.commitTransaction();
            Log.e(TAG, "after Transaction");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "create or update failed");
        }
    }

    public static String GetResourceByType(int type) {
        String r = null;
        Realm realm = getDB();
        RealmResults<Resource> rs = realm.where(Resource.class).findAll();
        // Returns null when no resource row exists or when the type matches no case.
        if (rs == null || rs.size() <= 0) return null;
        Resource data = rs.first();
        if (data == null) return null;
        switch (type) {
            case 6:
                r = data.getLease();
                break;
            case 2:
                r = data.getArea();
                break;
            case 3:
                r = data.getBrand();
                break;
            case 1:
                r = data.getCategory();
                break;
            case 7:
                r = data.getNorms();
                break;
            case 8:
                r = data.getAttr();
                break;
        }
        return r;
    }

    public static Resource GetResource() {
        Realm realm = getDB();
        RealmResults<Resource> rs = realm.where(Resource.class).findAll();
        Resource data = null;
        // Uses only the first row, as GetResourceByType does.
        if (rs != null && rs.size() > 0) {
            data = rs.first();
        }
        return data;
    }
}
