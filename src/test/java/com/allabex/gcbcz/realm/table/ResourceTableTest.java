package com.allabex.gcbcz.realm.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.realm.DB;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Reference data as manager/ResourceManager stores it: one row, one column per type. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceTableTest {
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

    @Test
    public void eachTypeIsKeptBesideTheOthers() {
        assertNull(ResourceTable.GetResourceByType(2));
        ResourceTable.CreateOrUpdate(2, "[areas]");
        ResourceTable.CreateOrUpdate(1, "[categories]");
        ResourceTable.CreateOrUpdate(2, "[areas 2]");
        assertEquals("[areas 2]", ResourceTable.GetResourceByType(2));
        assertEquals("[categories]", ResourceTable.GetResourceByType(1));
        assertNull(ResourceTable.GetResourceByType(3));
        assertNull(ResourceTable.GetResourceByType(5));
    }
}
