package com.allabex.gcbcz.realm.table;

import static com.allabex.gcbcz.realm.table.PmLastHistoryTableTest.message;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.model.data.PmModel;
import com.allabex.gcbcz.model.networkpacket.UserProfile;
import com.allabex.gcbcz.realm.DB;

import java.util.ArrayList;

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
public class PmTableTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void setUp() {
        DB.Close();
        App.AppRealmDirectory = dir.getRoot() + "/";
        App.SESSION = new UserProfile();
        App.SESSION.id = 2;
    }

    @After
    public void tearDown() {
        DB.Close();
    }

    /** One conversation, whichever side sent, oldest first; reading it marks its messages read. */
    @Test
    public void conversationIsReadOldestFirstAndMarkedRead() {
        PmTable.AddPm(message(3, 2, 200), false);
        PmTable.AddPm(message(2, 3, 100), false);
        PmTable.AddPm(message(1, 2, 300), false);
        assertEquals(3, PmTable.getLastId());

        ArrayList<PmModel> list = PmTable.GetPmModelByUserId(3);
        assertEquals(2, list.size());
        assertEquals(2, list.get(0).fromUid);
        assertEquals("user3", list.get(0).toName);
        assertEquals(3, list.get(1).fromUid);
        assertEquals(1, PmTable.GetById(1).getStatus());
        assertEquals(0, PmTable.GetById(3).getStatus());
        assertEquals(200, PmTable.getLastServerTime(3));
    }
}
