package com.allabex.gcbcz.realm.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.model.networkpacket.UserProfile;
import com.allabex.gcbcz.realm.DB;
import com.allabex.gcbcz.realm.model.NewPm;
import com.allabex.gcbcz.unit.message.model.PointMessage;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Messages written on the chat screen (unit/message/pm/ActivityPointChat) until the server takes them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewPmTableTest {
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

    static int save(int targetId, String content) {
        NewPm pm = new NewPm();
        pm.setTarget_id(targetId);
        pm.setContent(content);
        return NewPmTable.save(pm);
    }

    @Test
    public void failedSendIsListedForItsTargetUntilDeleted() {
        int a = save(5, "a");
        int b = save(5, "b");
        int c = save(6, "c");
        assertNull(NewPmTable.getTargetFailed(5));

        NewPmTable.changeStatus(b, 1);
        NewPmTable.changeStatus(c, 1);
        ArrayList<PointMessage> failed = NewPmTable.getTargetFailed(5);
        assertEquals(1, failed.size());
        assertEquals(b, failed.get(0).local_id);
        assertEquals("b", failed.get(0).content);

        NewPmTable.delete(b);
        NewPmTable.delete(a);
        assertNull(NewPmTable.getTargetFailed(5));
        assertEquals(1, NewPmTable.getTargetFailed(6).size());
    }
}
