/*
 * Robolectric tests of private chat. Other members act through PushDevice clients against the test
 * server. The app, logged in as one member, receives pushes through a PushService that starts
 * before each test and is destroyed after it. One test follows unread messages from badge and
 * notification through the inbox into the conversation, then checks a live message, a message from
 * a third member, and an emoji answer. Another checks that each sender's notification opens that
 * sender's conversation. The last two point the app at a failing or silent server to check
 * resending and overlapping sends. conversation() and id() are helpers they share.
 */
package com.allabex.gcbcz.unit.message.pm;

import static com.allabex.gcbcz.Harness.click;
import static com.allabex.gcbcz.Harness.clickText;
import static com.allabex.gcbcz.Harness.follow;
import static com.allabex.gcbcz.Harness.idle;
import static com.allabex.gcbcz.Harness.login;
import static com.allabex.gcbcz.Harness.row;
import static com.allabex.gcbcz.Harness.shown;
import static com.allabex.gcbcz.Harness.start;
import static com.allabex.gcbcz.Harness.texts;
import static com.allabex.gcbcz.Harness.type;
import static com.allabex.gcbcz.Harness.waitUntil;
import static com.allabex.gcbcz.Harness.enc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.alibaba.fastjson.JSONObject;
import com.allabex.gcbcz.Harness;
import com.allabex.gcbcz.PushDevice;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivityMain_;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.realm.table.PmLastHistoryTable;
import com.allabex.gcbcz.service.PushService;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.net.ServerSocket;

/** Private messages: the other member (a PushDevice) writes, the app's member reads and answers. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPointChatTest {
    /**
     * The first test uses this set of members; the other three tests share the second set.
     */
    static final String ME = "13400000001", OTHER = "13400000002", THIRD = "13400000003", PASSWORD = "secret1";
    static final String ME2 = "13400000004", OTHER2 = "13400000005", THIRD2 = "13400000006";

    /**
     * Set in startPush before each test and destroyed in stopPush after it.
     */
    private ServiceController<PushService> push;

    @BeforeClass
    public static void members() {
        Harness.server();
        Harness.member(ME, "pmme", PASSWORD);
        Harness.member(OTHER, "pmother", PASSWORD);
        Harness.member(THIRD, "pmthird", PASSWORD);
        Harness.member(ME2, "pmme2", PASSWORD);
        Harness.member(OTHER2, "pmother2", PASSWORD);
        Harness.member(THIRD2, "pmthird2", PASSWORD);
    }

    @Before
    public void startPush() {
        push = Harness.push();
    }

    @After
    public void stopPush() {
        push.destroy();
    }

    @Test
    public void messagesRaiseTheBadgeAndAreReadAndAnsweredInOrder() throws Exception {
        login(ME, PASSWORD);
        ActivityMain_ main = start(ActivityMain_.class);
        try (PushDevice other = new PushDevice(OTHER, PASSWORD); PushDevice third = new PushDevice(THIRD, PASSWORD)) {
            // App.SESSION is the member the app is logged in as; its id addresses the message to
            // that member.
            other.call("POST", "chat-message/send/" + App.SESSION.id, "content=" + enc("你好"));
            // The text ends in a surrogate pair, so the badge, inbox and conversation are checked
            // with a character outside the basic plane too.
            other.call("POST", "chat-message/send/" + App.SESSION.id, "content=" + enc("挖掘机还在吗\uD83D\uDE00"));
            // The badge must be visible and read 2, one per unread message.
            waitUntil("the unread badge", () -> main.count.getVisibility() == View.VISIBLE
                    && main.count.getText().toString().equals("2"));
            // Runs pending main-looper work before view positions are read.
            idle();
            View tabs = (View) main.findViewById(R.id.mag_tab).getParent();
            int[] badge = new int[2], bar = new int[2];
            main.count.getLocationInWindow(badge);
            tabs.getLocationInWindow(bar);
            // The badge's vertical span must lie inside the tab bar's: its top at or below the
            // bar's top, its bottom at or above the bar's bottom.
            assertTrue(badge[1] >= bar[1] && badge[1] + main.count.getHeight() <= bar[1] + tabs.getHeight());
            NotificationManager notifications = (NotificationManager) App.Instance.getSystemService(Context.NOTIFICATION_SERVICE);
            // The first notification's title is the sender's user name.
            assertEquals("pmother", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));

            click(main, R.id.mag_tab);
            waitUntil("the inbox row", () -> shown(main, "挖掘机还在吗\uD83D\uDE00") != null);
            clickText(main, "挖掘机还在吗\uD83D\uDE00");
            ActivityPointChat_ chat = follow(main, ActivityPointChat_.class);
            // existingData holds the loaded messages oldest first, which the two asserts below
            // rely on.
            waitUntil("the conversation", () -> chat.existingData != null && chat.existingData.size() == 2);
            assertEquals("你好", chat.existingData.get(0).content);
            assertEquals("挖掘机还在吗\uD83D\uDE00", chat.existingData.get(1).content);
            other.call("POST", "chat-message/send/" + App.SESSION.id, "content=" + enc("几点能看"));
            // A message arriving while the conversation is open must be added to its data and
            // shown in the list.
            waitUntil("the live message", () -> chat.existingData.size() == 3 && texts(chat.recyclerView).contains("几点能看"));
            // another member's message goes to the inbox, not into this conversation
            third.call("POST", "chat-message/send/" + App.SESSION.id, "content=" + enc("明天来看"));
            // Two last-message history entries, one per sender, show the third member's message
            // was stored. idle() then lets any late update land before the size check.
            waitUntil("the third's message stored", () -> PmLastHistoryTable.GetAllHistoryModel().size() == 2);
            idle();
            assertEquals(3, chat.existingData.size());

            type(chat, R.id.text, "在的");
            // Putting the cursor at 2, the end of the two-character text, places the emoji chosen
            // next after it.
            chat.chatContent.setSelection(2);
            // Opens the emoji panel, whose first cell is clicked next; the answer must end with
            // that emoji.
            click(chat, R.id.icon_change);
            ((ViewGroup) chat.findViewById(R.id.emojicons)).getChildAt(0).performClick();
            click(chat, R.id.send);
            // next() is the next push the other device receives; its Content field holds the
            // message as JSON.
            JSONObject answer = JSONObject.parseObject(other.next().getString("Content"));
            assertEquals("在的\uD83D\uDE00", answer.getString("content"));

            // The wait below relies on a stop and start of the main screen to show my answer in
            // the inbox.
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
            InstrumentationRegistry.getInstrumentation().callActivityOnStart(main);
            waitUntil("the inbox with my answer", () -> shown(main, "在的\uD83D\uDE00") != null);
            // The badge falls to 1, with only the third member's message still unread.
            assertEquals("1", main.count.getText().toString());
            // Climbs from the message text to its row to read that row's own unread count.
            assertEquals("1", ((TextView) ((View) shown(main, "明天来看").getParent().getParent()).findViewById(R.id.count)).getText().toString());
        }
    }

    @Test
    public void eachNotificationOpensItsSendersConversation() throws Exception {
        login(ME2, PASSWORD);
        start(ActivityMain_.class);
        try (PushDevice other = new PushDevice(OTHER2, PASSWORD); PushDevice third = new PushDevice(THIRD2, PASSWORD)) {
            other.call("POST", "chat-message/send/" + App.SESSION.id, "content=" + enc("有吊车吗"));
            third.call("POST", "chat-message/send/" + App.SESSION.id, "content=" + enc("有叉车吗"));
            NotificationManager notifications = (NotificationManager) App.Instance.getSystemService(Context.NOTIFICATION_SERVICE);
            // opened() is null until a notification with that title exists, so the wait ends only
            // when both have arrived.
            waitUntil("both notifications", () -> opened(notifications, "pmother2") != null && opened(notifications, "pmthird2") != null);
            // Each notification's intent must carry its sender's id as PASS_UID; 0 is the default
            // read when the extra is missing.
            assertEquals(id(other), opened(notifications, "pmother2").getIntExtra(ActivityPointChat.PASS_UID, 0));
            assertEquals(id(third), opened(notifications, "pmthird2").getIntExtra(ActivityPointChat.PASS_UID, 0));
        }
    }

    @Test
    public void aFailedMessageSentAgainIsListedOnce() throws Exception {
        login(ME2, PASSWORD);
        try (PushDevice other = new PushDevice(OTHER2, PASSWORD)) {
            ActivityPointChat_ chat = conversation(id(other));
            // With the app pointed at this address the send fails; the finally block points it
            // back at the test server whatever happens.
            System.setProperty(App.SERVER, "http://127.0.0.1:9/?push=9");
            try {
                type(chat, R.id.text, "下午到");
                click(chat, R.id.send);
                // Status 1 on the last message marks its send as failed.
                waitUntil("the failed send", () -> chat.existingData.get(chat.existingData.size() - 1).status == 1);
            } finally {
                Harness.server();
            }
            // Index of the failed message, the last one in the list.
            int sent = chat.existingData.size() - 1;
            // Clicking the failed row's status mark sends it again, and status 2 marks it sent.
            row(chat.recyclerView, sent).findViewById(R.id.chat_point_msg_status).performClick();
            waitUntil("the send again", () -> chat.existingData.get(sent).status == 2);
            // A freshly started conversation screen must list the resent text exactly once.
            ActivityPointChat_ again = conversation(id(other));
            assertEquals(1, again.existingData.stream().filter(m -> m.content.equals("下午到")).count());
        }
    }

    @Test
    public void aMessageSentWhileTheOneBeforeIsOnItsWayLeavesThatOneItsAnswer() throws Exception {
        login(ME2, PASSWORD);
        // Port 0 takes any free port; connections to this socket queue but are never answered.
        try (PushDevice other = new PushDevice(OTHER2, PASSWORD); ServerSocket slow = new ServerSocket(0)) {
            ActivityPointChat_ chat = conversation(id(other));
            // a server that takes the sends and answers none until it goes away
            System.setProperty(App.SERVER, "http://127.0.0.1:" + slow.getLocalPort() + "/?push=9");
            try {
                type(chat, R.id.text, "几台");
                click(chat, R.id.send);
                type(chat, R.id.text, "什么价");
                click(chat, R.id.send);
                // Closing the socket ends both pending sends; the wait then needs every message to
                // leave status 0, each send with its own outcome.
                slow.close();
                waitUntil("both answers", () -> chat.existingData.stream().noneMatch(m -> m.status == 0));
            } finally {
                Harness.server();
            }
        }
    }

    /**
     * Opens the conversation with the member id as PASS_UID, and waits until maxPage is above 0
     * before handing the screen back.
     */
    static ActivityPointChat_ conversation(int with) {
        ActivityPointChat_ chat = start(ActivityPointChat_.class, new Intent(App.Instance, ActivityPointChat_.class).putExtra(ActivityPointChat.PASS_UID, with));
        waitUntil("the conversation", () -> chat.maxPage > 0);
        return chat;
    }

    /** What the notification with this title opens, or null. */
    static Intent opened(NotificationManager notifications, String title) {
        // Returns the saved intent of the first notification whose title extra matches.
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            if (title.equals(n.extras.getString("android.title"))) {
                return shadowOf(n.contentIntent).getSavedIntent();
            }
        }
        return null;
    }

    /**
     * Asks the server for the device's own profile and returns its id.
     */
    static int id(PushDevice member) {
        return JSONObject.parseObject(member.call("GET", "home/get-profile", null)).getIntValue("id");
    }
}
