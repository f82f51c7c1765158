/*
 * Keeps one lazily opened Realm database per kind of local data in static fields and hands each
 * out through its own getter. The two private-message realms live in the signed-in user's
 * directory from App.SESSION.GetRealmDbFile(), and their getters return null without a session.
 * The other four realms share the "source/" directory under App.AppRealmDirectory. Each getter
 * opens its realm on first call with schema version 1 and a single module. If opening throws, the
 * getter closes every open realm, deletes that realm's files and opens it again, so the stored
 * data of a realm that fails to open is lost. Close shuts all open realms and clears their fields.
 */
package com.allabex.gcbcz.realm;

import android.util.Log;

import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.realm.module.ChatRoomSearchHistoryModule;
import com.allabex.gcbcz.realm.module.ConfigModule;
import com.allabex.gcbcz.realm.module.InquiryReadHistoryModule;
import com.allabex.gcbcz.realm.module.NewPMModule;
import com.allabex.gcbcz.realm.module.PMModule;
import com.allabex.gcbcz.realm.module.ResourceModule;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;

public class DB {

    /**
     * Each field is null until its getter opens it, and Close sets it back to null. If the retry
     * after deletion also fails, the field stays null and the getter returns null.
     */
    private static Realm PmRealm;
    private static Realm NewPmRealm;
    private static Realm InquiryReadHistoryRealm;
    private static Realm ChatRoomSearchHistory;
    private static Realm ResourceRealm;
    private static Realm ConfigRealm;

    /**
     * 私信
     */
    public static Realm GetPmRealm() {
        // Without a signed-in user there is no per-user directory, so no realm is opened.
        if (App.SESSION == null) {
            return null;
        }
        if (PmRealm == null) {
            // The directory is fixed by the user id at first opening and the instance is cached.
            // Close must run before another user's messages can be opened.
            RealmConfiguration realmConfig = new RealmConfiguration.Builder(App.SESSION
                    .GetRealmDbFile())
                    .name("zeaho_pm.db")
                    .schemaVersion(1)
                    .modules(new PMModule())
                    .build();
            try {
                PmRealm = Realm.getInstance(realmConfig);
            } catch (Exception exception) {
               exception.printStackTrace();
                try {
                    // Close runs before deleteRealm because Realm will not delete the files of a
                    // realm that still has open instances. It closes all six realms, not just this
                    // one, so Realm references that callers already hold become closed.
                    Close();
                    // Deletion discards everything stored in this realm, and the reopened file
                    // starts empty at schema version 1.
                    Realm.deleteRealm(realmConfig);
                    PmRealm = Realm.getInstance(realmConfig);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return PmRealm;
    }

    /**
     * Same open-and-recover pattern as GetPmRealm, with its own per-user file and module.
     */
    public static Realm GetNewPmRealm() {
        if (App.SESSION == null) {
            return null;
        }
        if (NewPmRealm == null) {
            RealmConfiguration realmConfig = new RealmConfiguration.Builder(App.SESSION
                    .GetRealmDbFile())
                    .name("zeaho_new_pm.db")
                    .schemaVersion(1)
                    .modules(new NewPMModule())
                    .build();
            try {
                NewPmRealm = Realm.getInstance(realmConfig);
            } catch (Exception exception) {
                exception.printStackTrace();
                try {
                    Close();
                    Realm.deleteRealm(realmConfig);
                    NewPmRealm = Realm.getInstance(realmConfig);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return NewPmRealm;
    }

    /**
     * 报价单已读历史
     */
    public static Realm GetInquiryReadHistoryRealm() {
        // No session check here: this realm and the following three use the shared getFile()
        // directory, so they can be opened before sign-in.
        if (InquiryReadHistoryRealm == null) {
            RealmConfiguration realmConfig = new RealmConfiguration.Builder(getFile())
                    .name("zeaho_inquiry_read_history.db")
                    .schemaVersion(1)
                    .modules(new InquiryReadHistoryModule())
                    .build();
            try {
                InquiryReadHistoryRealm = Realm.getInstance(realmConfig);
            } catch (Exception exception) {
                exception.printStackTrace();
                try {
                    Close();
                    Realm.deleteRealm(realmConfig);
                    InquiryReadHistoryRealm = Realm.getInstance(realmConfig);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return InquiryReadHistoryRealm;
    }


    public static Realm GetChatRoomSearchHistoryRealm() {
        if (ChatRoomSearchHistory == null) {
            RealmConfiguration realmConfig = new RealmConfiguration.Builder(getFile())
                    .name("zeaho_chat_room_search.db")
                    .schemaVersion(1)
                    .modules(new ChatRoomSearchHistoryModule())
                    .build();
            try {
                ChatRoomSearchHistory = Realm.getInstance(realmConfig);
            } catch (Exception exception) {
                exception.printStackTrace();
                try {
                    Close();
                    Realm.deleteRealm(realmConfig);
                    ChatRoomSearchHistory = Realm.getInstance(realmConfig);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ChatRoomSearchHistory;
    }

    public static Realm GetResourceRealm() {
        if (ResourceRealm == null) {
            RealmConfiguration realmConfig = new RealmConfiguration.Builder(getFile())
                    .name("zeaho_resource.db")
                    .schemaVersion(1)
                    .modules(new ResourceModule())
                    .build();
            try {
                ResourceRealm = Realm.getInstance(realmConfig);
            } catch (Exception exception) {
                exception.printStackTrace();
                // The opening failure is also logged under the tag "r-r" before the
                // delete-and-reopen attempt.
                Log.e("r-r", "get resource realm failed");
                try {
                    Close();
                    Realm.deleteRealm(realmConfig);
                    ResourceRealm = Realm.getInstance(realmConfig);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ResourceRealm;
    }

    public static Realm GetConfigRealm() {
        if (ConfigRealm == null) {
            RealmConfiguration realmConfig = new RealmConfiguration.Builder(getFile())
                    .name("zeaho_config.db")
                    .schemaVersion(1)
                    .modules(new ConfigModule())
                    .build();
            try {
                ConfigRealm = Realm.getInstance(realmConfig);
            } catch (Exception exception) {
                exception.printStackTrace();
                try {
                    Close();
                    Realm.deleteRealm(realmConfig);
                    ConfigRealm = Realm.getInstance(realmConfig);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return ConfigRealm;
    }

    private static File getFile() {
        // mkdir creates only the "source/" level, so App.AppRealmDirectory itself must already
        // exist.
        File f = new File(App.AppRealmDirectory + "source/");
        if (!f.exists()) {
            f.mkdir();
        }
        Log.e("xht", "f is null?" + (f == null));
        return f;
    }

    /**
     * A realm is closed only if it is still open, and its field is then nulled so the next getter
     * builds a fresh instance instead of returning the closed one.
     */
    public static void Close() {
        if (PmRealm != null && !PmRealm.isClosed()) {
            PmRealm.close();
            PmRealm = null;
        }
        if (NewPmRealm != null && !NewPmRealm.isClosed()) {
            NewPmRealm.close();
            NewPmRealm = null;
        }
        if (ChatRoomSearchHistory != null && !ChatRoomSearchHistory.isClosed()) {
            ChatRoomSearchHistory.close();
            ChatRoomSearchHistory = null;
        }
        if (ResourceRealm != null && !ResourceRealm.isClosed()) {
            ResourceRealm.close();
            ResourceRealm = null;
        }
        if (InquiryReadHistoryRealm != null && !InquiryReadHistoryRealm.isClosed()) {
            InquiryReadHistoryRealm.close();
            InquiryReadHistoryRealm = null;
        }
        if (ConfigRealm != null && !ConfigRealm.isClosed()) {
            ConfigRealm.close();
            ConfigRealm = null;
        }
    }


}
