package com.allabex.gcbcz.realm.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.realm.DB;
import com.allabex.gcbcz.realm.model.ChatRoomSearchHistory;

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

/** The chat room's search history (activity/chatroom/ActivityChat). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatRoomSearchHistoryTableTest {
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

    static List<String> contents(ArrayList<ChatRoomSearchHistory> list) {
        List<String> r = new ArrayList<>();
        for (ChatRoomSearchHistory h : list) r.add(h.getContent());
        return r;
    }

    @Test
    public void findLikeMatchesPartsNewestFirstAndASearchAgainMovesUp() throws InterruptedException {
        for (String s : new String[]{"crane 25t", "excavator", "crawler crane", "crane 25t"}) {
            ChatRoomSearchHistoryTable.Add(s);
            Thread.sleep(5);
        }
        assertEquals(Arrays.asList("crane 25t", "crawler crane", "excavator"), contents(ChatRoomSearchHistoryTable.FindAllArray()));
        assertEquals(Arrays.asList("crane 25t", "crawler crane"), contents(ChatRoomSearchHistoryTable.FindLikeArray("crane")));
        assertNull(ChatRoomSearchHistoryTable.FindLikeArray("loader"));

        ChatRoomSearchHistoryTable.Delete(ChatRoomSearchHistoryTable.FindAllArray().get(0));
        assertEquals(Arrays.asList("crawler crane"), contents(ChatRoomSearchHistoryTable.FindLikeArray("crane")));
    }
}
