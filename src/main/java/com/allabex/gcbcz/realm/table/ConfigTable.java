/*
 * Keeps string settings as key-value rows in the config realm: Add overwrites the value of an
 * existing key inside a write transaction or inserts a new row, and GetByKey reads it back.
 */
package com.allabex.gcbcz.realm.table;

import com.allabex.gcbcz.realm.DB;
import com.allabex.gcbcz.realm.model.AppConfig;

import io.realm.Realm;

public class ConfigTable {
    public static Realm getDB() {
        return DB.GetConfigRealm();
    }

    public static void Add(String key, String value) {
        final Realm r = getDB();
        if (r == null) return;
        // Looking the key up first means a repeated Add changes the stored row's value instead of
        // building a new object.
        AppConfig appConfig = r.where(AppConfig.class).equalTo("key", key).findFirst();
        if (appConfig != null) {
            try {
                r.beginTransaction();
                appConfig.setValue(value);
                r.commitTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }
        appConfig = new AppConfig();
        appConfig.setKey(key);
        appConfig.setValue(value);
        try {
            r.beginTransaction();
            r.copyToRealmOrUpdate(appConfig);
            r.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String GetByKey(String key) {
        Realm r = getDB();
        // A missing realm and a missing key both give an empty string, which callers cannot tell
        // apart from a stored empty value.
        if (r == null) return "";
        AppConfig appConfig = r.where(AppConfig.class).equalTo("key", key).findFirst();
        return appConfig == null ? "" : appConfig.getValue();
    }
}
