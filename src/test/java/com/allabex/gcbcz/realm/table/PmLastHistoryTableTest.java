package com.allabex.gcbcz.realm.table;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.model.data.PmHistoryModel;
import com.allabex.gcbcz.model.data.PmModel;
import com.allabex.gcbcz.model.networkpacket.UserProfile;
import com.allabex.gcbcz.realm.DB;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Private messages as the push channel stores them (PmTable.AddPm), with one summary per member. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PmLastHistoryTableTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void setUp() {
        DB.Close();
        App.AppRealmDirectory = dir.getRoot() + "/";
        App.SESSION = new UserProfile();
        App.SESSION.id = 1;
    }

    @After
    public void tearDown() {
        DB.Close();
    }

    static PmModel message(int from, int to, long mongoTime) {
        PmModel m = new PmModel();
        m.fromUid = from;
        m.fromName = "user" + from;
        m.toUserId = to;
        m.toName = "user" + to;
        m.content = "at " + mongoTime;
        m.mongoTime = mongoTime;
        return m;
    }

    static PmHistoryModel summary() {
        assertEquals(1, PmLastHistoryTable.GetAllHistoryModel().size());
        return PmLastHistoryTable.GetAllHistoryModel().get(0);
    }

    @Test
    public void countsEachNewMessageOnceUntilReset() {
        PmTable.AddPm(message(2, 1, 100), false);
        assertEquals(1, summary().count);
        PmTable.AddPm(message(2, 1, 100), false);
        assertEquals(1, summary().count);
        PmTable.AddPm(message(2, 1, 200), false);
        assertEquals(2, summary().count);
        PmLastHistoryTable.ResetCount(2);
        assertEquals(0, summary().count);
        PmTable.AddPm(message(1, 2, 300), true);
        assertEquals(0, summary().count);
        assertEquals("user2", summary().userName);
        assertEquals("at 300", summary().content);
    }
}
