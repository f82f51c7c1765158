/*
 * Exercises the Realm-backed table helpers directly, with no server: PM messages and their
 * per-conversation summaries, unsent messages, chat search history, inquiry read marks and cached
 * resources. Before each test the database is closed, its folder is pointed at a fresh temporary
 * folder and the session user is reset. The tables read App.SESSION.id to tell the two sides of a
 * conversation apart. Closing again after each test keeps one test's rows away from the next.
 */
package com.allabex.gcbcz.realm.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import android.app.Application;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.model.data.PmHistoryModel;
import com.allabex.gcbcz.model.data.PmModel;
import com.allabex.gcbcz.model.networkpacket.UserProfile;
import com.allabex.gcbcz.realm.DB;
import com.allabex.gcbcz.realm.model.ChatRoomSearchHistory;
import com.allabex.gcbcz.realm.model.InquiryReadHistory;
import com.allabex.gcbcz.realm.model.NewPm;
import com.allabex.gcbcz.unit.message.model.PointMessage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules the local tables hold, each on a fresh database folder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TablesTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void setUp() {
        // Closes first so the next table access opens a database in this test's folder, not one
        // from an earlier test.
        DB.Close();
        App.AppRealmDirectory = dir.getRoot() + "/";
        App.SESSION = new UserProfile();
        App.SESSION.id = 1;
    }

    @After
    public void tearDown() {
        DB.Close();
    }

    /**
     * Content is "at " plus the time, so "at 300" identifies the message stamped 300.
     */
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
        // Fails unless exactly one conversation summary exists, then returns it.
        assertEquals(1, PmLastHistoryTable.GetAllHistoryModel().size());
        return PmLastHistoryTable.GetAllHistoryModel().get(0);
    }

    @Test
    public void countsEachNewMessageOnceUntilReset() {
        PmTable.AddPm(message(2, 1, 100), false);
        assertEquals(1, summary().count);
        // The same sender and mongoTime count as the same message, so adding it again leaves the
        // count at 1.
        PmTable.AddPm(message(2, 1, 100), false);
        assertEquals(1, summary().count);
        PmTable.AddPm(message(2, 1, 200), false);
        assertEquals(2, summary().count);
        PmLastHistoryTable.ResetCount(2);
        assertEquals(0, summary().count);
        // A message the user sent (true flag) updates the summary's content but not its unread
        // count, and the summary stays named for the other side, user2.
        PmTable.AddPm(message(1, 2, 300), true);
        assertEquals(0, summary().count);
        assertEquals("user2", summary().userName);
        assertEquals("at 300", summary().content);
    }

    /** One conversation, whichever side sent, oldest first; reading it marks its messages read. */
    @Test
    public void conversationIsReadOldestFirstAndMarkedRead() {
        // With the session user as 2, the messages between 2 and 3 form the conversation and the
        // one from 1 does not.
        App.SESSION.id = 2;
        PmTable.AddPm(message(3, 2, 200), false);
        PmTable.AddPm(message(2, 3, 100), false);
        PmTable.AddPm(message(1, 2, 300), false);
        // After three adds the last id is 3, so local ids run 1, 2, 3 in the order added.
        assertEquals(3, PmTable.getLastId());

        // Comes back oldest first by mongoTime: 100 sent by 2, then 200 from 3.
        ArrayList<PmModel> list = PmTable.GetPmModelByUserId(3);
        assertEquals(2, list.size());
        assertEquals(2, list.get(0).fromUid);
        assertEquals("user3", list.get(0).toName);
        assertEquals(3, list.get(1).fromUid);
        // Reading the conversation set local id 1 (from 3) to status 1, while id 3, from user 1
        // and outside it, stays 0.
        assertEquals(1, PmTable.GetById(1).getStatus());
        assertEquals(0, PmTable.GetById(3).getStatus());
        // 200 is the newest mongoTime in the conversation with 3.
        assertEquals(200, PmTable.getLastServerTime(3));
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
        // Freshly saved messages are not failed, and with no failed message the helper returns
        // null rather than an empty list.
        assertNull(NewPmTable.getTargetFailed(5));

        // Status 1 marks a send as failed; of these two, only b is for target 5.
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

    static List<String> contents(ArrayList<ChatRoomSearchHistory> list) {
        List<String> r = new ArrayList<>();
        for (ChatRoomSearchHistory h : list) r.add(h.getContent());
        return r;
    }

    @Test
    public void findLikeMatchesPartsNewestFirstAndASearchAgainMovesUp() throws InterruptedException {
        // The short sleep gives each add its own time, so the newest-first order is settled.
        // Adding "crane 25t" again moves it to the front without a second row.
        for (String s : new String[]{"crane 25t", "excavator", "crawler crane", "crane 25t"}) {
            ChatRoomSearchHistoryTable.Add(s);
            Thread.sleep(5);
        }
        assertEquals(Arrays.asList("crane 25t", "crawler crane", "excavator"), contents(ChatRoomSearchHistoryTable.FindAllArray()));
        assertEquals(Arrays.asList("crane 25t", "crawler crane"), contents(ChatRoomSearchHistoryTable.FindLikeArray("crane")));
        // No match returns null.
        assertNull(ChatRoomSearchHistoryTable.FindLikeArray("loader"));

        // Deleting the newest entry, "crane 25t", leaves one crane match.
        ChatRoomSearchHistoryTable.Delete(ChatRoomSearchHistoryTable.FindAllArray().get(0));
        assertEquals(Arrays.asList("crawler crane"), contents(ChatRoomSearchHistoryTable.FindLikeArray("crane")));
    }

    /** One mark per inquiry; the list drops old marks while it walks them. */
    @Test
    public void oneMarkPerInquiryAndMarksDropWhileListed() {
        InquiryReadHistoryTable.CreateOrUpdate(7);
        InquiryReadHistoryTable.CreateOrUpdate(8);
        // Marking 7 again keeps one mark, and id 0 adds none, so two marks remain.
        InquiryReadHistoryTable.CreateOrUpdate(7);
        InquiryReadHistoryTable.CreateOrUpdate(0);
        assertEquals(2, InquiryReadHistoryTable.FindAll().size());

        for (InquiryReadHistory d : InquiryReadHistoryTable.FindAll()) {
            // Deleting while the live result is walked is allowed, and the deleted mark is gone on
            // the next FindAll.
            if (d.gethId() == 7) InquiryReadHistoryTable.Delete(d);
        }
        assertEquals(1, InquiryReadHistoryTable.FindAll().size());
        assertEquals(8, InquiryReadHistoryTable.FindAll().first().gethId());
    }

    @Test
    public void eachTypeIsKeptBesideTheOthers() {
        // Each type number holds one string. A second write for type 2 replaces the first, and a
        // type never written returns null.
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
