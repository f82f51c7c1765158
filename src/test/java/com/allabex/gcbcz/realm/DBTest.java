package com.allabex.gcbcz.realm;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.realm.model.AppConfig;
import com.allabex.gcbcz.realm.module.ConfigModule;
import com.allabex.gcbcz.realm.table.ConfigTable;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void setUp() {
        DB.Close();
        App.AppRealmDirectory = dir.getRoot() + "/";
    }

    @After
    public void tearDown() {
        DB.Close();
    }

    /** A config file left with another schema can't be opened: DB deletes it and starts it empty. */
    @Test
    public void fileThatFailsToOpenIsDeletedAndReopenedEmpty() {
        RealmConfiguration other = new RealmConfiguration.Builder(new File(App.AppRealmDirectory + "source/"))
                .name("zeaho_config.db").schemaVersion(2).modules(new ConfigModule()).build();
        Realm realm = Realm.getInstance(other);
        AppConfig old = new AppConfig();
        old.setKey("etag");
        old.setValue("old");
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(old);
        realm.commitTransaction();
        realm.close();

        assertEquals("", ConfigTable.GetByKey("etag"));
        ConfigTable.Add("etag", "v1");
        ConfigTable.Add("etag", "v2");
        assertEquals("v2", ConfigTable.GetByKey("etag"));
    }
}
