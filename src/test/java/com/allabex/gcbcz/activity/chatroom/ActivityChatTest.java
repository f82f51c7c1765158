/*
 * Tests the chat rooms opened from the home screen's tile, with the app signed in as one member
 * and a PushDevice acting as a second member through the push channel and the server's HTTP calls.
 * Members are created once for the class, and each test starts the push service through the
 * Harness and destroys it afterwards. openRoom goes from the main screen to the room list and into
 * a room. share sends one of my posts as a card through the post chooser. online and listed read a
 * room's member count and the chat list's messages for the checks.
 */
package com.allabex.gcbcz.activity.chatroom;

import static com.allabex.gcbcz.Harness.click;
import static com.allabex.gcbcz.Harness.clickText;
import static com.allabex.gcbcz.Harness.follow;
import static com.allabex.gcbcz.Harness.login;
import static com.allabex.gcbcz.Harness.popup;
import static com.allabex.gcbcz.Harness.shown;
import static com.allabex.gcbcz.Harness.start;
import static com.allabex.gcbcz.Harness.type;
import static com.allabex.gcbcz.Harness.waitUntil;
import static com.allabex.gcbcz.Harness.enc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.allabex.gcbcz.Harness;
import com.allabex.gcbcz.PushDevice;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivityLogin_;
import com.allabex.gcbcz.activity.ActivityMain_;
import com.allabex.gcbcz.activity.ActivityPostChoose;
import com.allabex.gcbcz.activity.ActivityPostChoose_;
import com.allabex.gcbcz.activity.ActivitySelector_;
import com.allabex.gcbcz.activity.rent.ActivityDeviceDetail_;
import com.allabex.gcbcz.activity.tenant.ActivityInquiryDetail_;
import com.allabex.gcbcz.activity.tenant.ActivityPostInquiry_;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.model.networkpacket.message.BaseMsg;
import com.allabex.gcbcz.service.PushService;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;

import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;

/** Chat rooms from the home tile: two members, one on the app, the other a PushDevice. */
@RunWith(RobolectricTestRunner.class)
public class ActivityChatTest {
    /**
     * Three members share one password; NEW never posts anything itself.
     */
    static final String ME = "13300000001", OTHER = "13300000002", NEW = "13300000003", PASSWORD = "secret1", ROOM = "全国设备租赁交流群";

    /**
     * The push service of the current test, set in startPush and destroyed in stopPush.
     */
    private ServiceController<PushService> push;

    @BeforeClass
    public static void members() {
        Harness.server();
        Harness.member(ME, "roomme", PASSWORD);
        Harness.member(OTHER, "roomother", PASSWORD);
        Harness.member(NEW, "roomnew", PASSWORD);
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
    public void messagesWithEmojiGoBothWaysThroughThePushChannel() throws Exception {
        login(ME, PASSWORD);
        try (PushDevice other = new PushDevice(OTHER, PASSWORD)) {
            ActivityChat_ chat = openRoom();
            int room = chat.getIntent().getIntExtra("room_id", 0);
            // The room's online count before the other member enters, which must then rise by
            // exactly one.
            int inside = online(other, room);
            // This room call, with 4 and no text, is followed by a count one higher, so it is what
            // enters the other member.
            other.room(room, 4, null);
            assertEquals(inside + 1, online(other, room));

            // Send is pressed while the field is still empty; the first message the other member
            // receives is the later one, so the empty send went nowhere.
            click(chat, R.id.chat_send);
            type(chat, R.id.et_sendmessage, "早上好");
            // Puts the cursor after the three characters so the emoji lands at the end.
            chat.mEditTextContent.setSelection(3);
            click(chat, R.id.icon_change);
            ((ViewGroup) chat.findViewById(R.id.emojicons)).getChildAt(0).performClick();
            click(chat, R.id.chat_send);
            assertEquals("早上好\uD83D\uDE00", other.next().getString("Content"));
            waitUntil("my message in the room", () -> listed(chat, "早上好\uD83D\uDE00"));

            // With 0 and a text, room delivers a message that the app's list must then show.
            other.room(room, 0, "有挖掘机出租吗");
            waitUntil("the other's message", () -> listed(chat, "有挖掘机出租吗"));
            // The room's history on the server must hold my message too, not only the pushed copy.
            assertTrue(other.call("POST", "message/get/" + room, "zeaho=zeaho").contains("早上好\uD83D\uDE00"));
        }
    }

    @Test
    public void myDeviceAndWantedPostShowAsCardsThatOpenTheirDetails() throws Exception {
        login(ME, PASSWORD);
        try (PushDevice me = new PushDevice(ME, PASSWORD); PushDevice other = new PushDevice(OTHER, PASSWORD)) {
            // My device and wanted post are made through my own PushDevice, so the chooser has one
            // of each; the titles waited for later come from the server.
            me.call("POST", "rent/create", "category_id=11&area_id=110105&brand_id=101&model_id=1001&contact=王工"
                    + "&phone=" + ME + "&price=1800&unit=per_machine_day&images=" + enc("[\"files/1-supply.png\"]"));
            me.call("POST", "tenant/create", "category_id=21&brand_id=104&model_id=1005&area_id=110105&contact=王工&phone=" + ME
                    + "&remark=" + enc("工地急用一台吊车") + "&demand_num=1&duration_day=10&payment_method=cash"
                    + "&price=2000&unit=per_machine_day");
            ActivityChat_ chat = openRoom();
            other.room(chat.getIntent().getIntExtra("room_id", 0), 4, null);

            share(chat, R.id.rent_card_icon, "三一SY215C挖掘机");
            // A device card arrives with TypeId 1 and a wanted-post card with TypeId 2.
            assertEquals(1, other.next().getIntValue("TypeId"));
            // Clicking the card's title in the chat opens the matching detail screen.
            clickText(chat, "三一SY215C挖掘机");
            follow(chat, ActivityDeviceDetail_.class);

            share(chat, R.id.inquiry_card_icon, "求租徐工QY25K汽车起重机");
            assertEquals(2, other.next().getIntValue("TypeId"));
            clickText(chat, "求租徐工QY25K汽车起重机");
            follow(chat, ActivityInquiryDetail_.class);
        }
    }

    /** Leaving the device chooser while its retry loads and coming back finds the answer shown. */
    @Test
    public void theChooserTakesAnAnswerThatCameWhileAway() {
        login(NEW, PASSWORD);
        // Type DEVICE and room 1 open the chooser for my devices; NEW has none, so it shows its
        // retry button.
        ActivityPostChoose_ choose = start(ActivityPostChoose_.class, new Intent(App.Instance, ActivityPostChoose_.class)
                .putExtra("my_activity_type", ActivityPostChoose.DEVICE).putExtra("room_id", 1));
        View retry = choose.findViewById(R.id.btn_retry);
        waitUntil("no devices yet", retry::isShown);
        // The retry's request goes out, and the screen is paused and stopped before it can answer.
        retry.performClick();
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(choose);
        android.callActivityOnStop(choose);
        // Stays away a second of wall-clock time, then brings the screen back through restart,
        // start and resume.
        long back = System.currentTimeMillis() + 1000;
        waitUntil("a second away", () -> System.currentTimeMillis() > back);
        android.callActivityOnRestart(choose);
        android.callActivityOnStart(choose);
        android.callActivityOnResume(choose);
        // Back on screen, the answer that came while stopped, still no devices, must show the
        // retry button again.
        waitUntil("the answer", retry::isShown);
    }

    @Test
    public void aWantedPostWrittenForTheRoomIsSentAsItsCard() throws Exception {
        login(ME, PASSWORD);
        try (PushDevice other = new PushDevice(OTHER, PASSWORD)) {
            ActivityChat_ chat = openRoom();
            other.room(chat.getIntent().getIntExtra("room_id", 0), 4, null);
            // The voice-mode button brings up the card icons beside the input.
            click(chat, R.id.btn_set_mode_voice);
            click(chat, R.id.inquiry_card_icon);
            ActivityPostChoose_ choose = follow(chat, ActivityPostChoose_.class);
            // The ＋ row in the chooser opens a form for a new wanted post.
            waitUntil("the row for a new post", () -> shown(choose, "＋") != null);
            clickText(choose, "＋");
            ActivityPostInquiry_ form = follow(choose, ActivityPostInquiry_.class);
            click(form, R.id.choose_working_place);
            // Accepts the working place offered in the popup.
            popup().findViewById(R.id.ok).performClick();
            click(form, R.id.device_category);
            ActivitySelector_ selector = follow(form, ActivitySelector_.class);
            // One first-row pick in the second list and three in the first, with the main looper
            // idled after each pick before the next list is used.
            for (int list : new int[] {R.id.selector2, R.id.selector1, R.id.selector1, R.id.selector1}) {
                Harness.row(selector.findViewById(list), 0).performClick();
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            type(form, R.id.machine_num, "1");
            type(form, R.id.working_day, "10");
            type(form, R.id.description, "工地急用一台挖掘机");
            type(form, R.id.connect_user_name, "王工");
            click(form, R.id.confirm);
            // The form finishes once the post is made and sent; the other member then receives it
            // as a card.
            waitUntil("the post in the room", form::isFinishing);
            JSONObject card = other.next();
            assertEquals(2, card.getIntValue("TypeId"));
            // The card's Content is itself JSON, and its TenantId must be a real post id, above 0;
            // Content serves as the failure message.
            assertTrue(card.getString("Content"), JSONObject.parseObject(card.getString("Content")).getIntValue("TenantId") > 0);
        }
    }

    /**
     * Native graphics mode gives text real measured sizes, which the height check below depends
     * on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSearchFindsAnEarlierMessageAndIsKept() throws Exception {
        login(ME, PASSWORD);
        try (PushDevice other = new PushDevice(OTHER, PASSWORD)) {
            // Two messages go to room 2 before the app opens the room; only the first contains the
            // search word.
            other.room(2, 0, "出租汽车吊一台");
            other.room(2, 0, "别的话题");
            ActivityChat_ chat = openRoom("北京租赁群");
            // When signed in, the login bar is hidden.
            assertEquals(View.GONE, chat.btnLoginOut.getVisibility());
            // The count reads (N 人在线), where N is the online_count extra the room was opened with.
            assertEquals("(" + chat.getIntent().getIntExtra("online_count", -1) + " 人在线)", chat.onLineCountView.getText().toString());
            // drawn whole in the bar: laid out at least as tall as it needs
            shown(chat, "人在线").measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // The laid-out height must be no less than the height the view measures to
            // unconstrained, so its text is not cut off.
            assertTrue(chat.onLineCountView.getHeight() >= chat.onLineCountView.getMeasuredHeight());
            click(chat, R.id.chat_search);
            assertEquals(View.VISIBLE, chat.card_search.getVisibility());
            type(chat, R.id.edit_text_search, "汽车吊");
            ((TextView) chat.findViewById(R.id.edit_text_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // listContainer shows the one matching message, and listView holds the search history,
            // whose only entry must be the word just searched.
            waitUntil("the found message", () -> chat.listContainer.getVisibility() == View.VISIBLE
                    && chat.listContainer.getAdapter().getCount() == 1);
            assertEquals("汽车吊", chat.listView.getAdapter().getCount() == 1
                    ? ((com.allabex.gcbcz.realm.model.ChatRoomSearchHistory) chat.listView.getAdapter().getItem(0)).getContent() : null);
        }
    }

    @Test
    public void leavingTheRoomEndsTheMembership() throws Exception {
        login(ME, PASSWORD);
        try (PushDevice other = new PushDevice(OTHER, PASSWORD)) {
            ActivityChat_ chat = openRoom();
            int room = chat.getIntent().getIntExtra("room_id", 0);
            int inside = online(other, room);
            click(chat, R.id.chat_back);
            // Destroying the chat queues the leave; the loop below polls the count every 200 ms
            // for up to 25 s until it falls by one.
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(chat);
            // ChatRoomQuitManager posts the queued leaves every 20 s
            for (long end = System.currentTimeMillis() + 25000; online(other, room) != inside - 1; Thread.sleep(200)) {
                assertTrue("the leave", System.currentTimeMillis() < end);
            }
        }
    }

    @Test
    public void loggedOutTheInputOpensTheLoginScreen() {
        // No login is made in this test; the login screen is started first and left as it is.
        start(ActivityLogin_.class);
        ActivityChat_ chat = openRoom();
        // When logged out the input row is hidden, and btnLoginOut offers 登录, which must open the
        // login screen.
        assertEquals(View.GONE, chat.findViewById(R.id.edittext_layout).getVisibility());
        clickText(chat.btnLoginOut, "登录");
        follow(chat, ActivityLogin_.class);
    }

    @Test
    public void aMessageAfterTheHistoryFailedIsShown() throws Exception {
        login(ME, PASSWORD);
        try (PushDevice other = new PushDevice(OTHER, PASSWORD)) {
            ActivityMain_ main = start(ActivityMain_.class);
            click(main, R.id.main_chat_room);
            ActivityChatRoom_ rooms = follow(main, ActivityChatRoom_.class);
            waitUntil("the rooms", () -> shown(rooms, ROOM) != null);
            clickText(rooms, ROOM);
            // Peeks at the room's start intent without taking it, so follow can still pick it up
            // after the server address is switched.
            waitUntil("the room joined", () -> shadowOf(rooms).peekNextStartedActivity() != null);
            ActivityChat_ chat;
            // Port 0 gets a free local port; with App.SERVER pointed at it, the room's history
            // request goes to a socket that accepts and then closes.
            try (ServerSocket down = new ServerSocket(0)) {
                System.setProperty(App.SERVER, "http://127.0.0.1:" + down.getLocalPort() + "/?push=9");
                chat = follow(rooms, ActivityChat_.class);
                // the history request reaches a server that drops it
                down.accept().close();
            } finally {
                // Runs whether or not the room opened, after the socket has been closed.
                Harness.server();
            }
            other.room(chat.getIntent().getIntExtra("room_id", 0), 0, "下午有空吗");
            // A message pushed after the failed history must still reach the list, which first
            // needs an adapter.
            waitUntil("the other's message", () -> chat.listChatView.getAdapter() != null && listed(chat, "下午有空吗"));
        }
    }

    /**
     * Opens the default room, ROOM.
     */
    ActivityChat_ openRoom() {
        return openRoom(ROOM);
    }

    /**
     * The room's name must appear in the list before it can be clicked; the chat returned already
     * has its list adapter set.
     */
    ActivityChat_ openRoom(String name) {
        ActivityMain_ main = start(ActivityMain_.class);
        click(main, R.id.main_chat_room);
        ActivityChatRoom_ rooms = follow(main, ActivityChatRoom_.class);
        waitUntil("the rooms", () -> shown(rooms, name) != null);
        clickText(rooms, name);
        ActivityChat_ chat = follow(rooms, ActivityChat_.class);
        waitUntil("the room's history", () -> chat.listChatView.getAdapter() != null);
        return chat;
    }

    /**
     * Shows the card icons, opens the chooser for the given card icon, picks the post with this
     * title and sends it, then waits for the card to appear in the chat.
     */
    void share(ActivityChat_ chat, int card, String title) {
        click(chat, R.id.btn_set_mode_voice);
        click(chat, card);
        ActivityPostChoose_ choose = follow(chat, ActivityPostChoose_.class);
        waitUntil("my posts", () -> shown(choose, title) != null);
        clickText(choose, title);
        click(choose, R.id.send_choose_content);
        waitUntil("the card in the room", () -> choose.isFinishing() && shown(chat, title) != null);
        // Resumes the chat by hand, as happens when the chooser closes, so the next step works on
        // a resumed screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(chat);
    }

    /**
     * Reads the room list as the device's member and returns -1 when the room is not listed; -1
     * never equals a real count, so a wait on the count keeps going.
     */
    static int online(PushDevice device, int room) {
        for (Object row : JSONObject.parseObject(device.call("GET", "message/group/list", null)).getJSONArray("list_data")) {
            if (((JSONObject) row).getIntValue("group_id") == room) {
                return ((JSONObject) row).getIntValue("online_count");
            }
        }
        return -1;
    }

    /** Whether the room's list holds a message with this text. */
    static boolean listed(ActivityChat_ chat, String text) {
        // Items that are not BaseMsg are skipped, and the match is on the exact Content text.
        for (int i = 0; i < chat.listChatView.getAdapter().getCount(); i++) {
            Object item = chat.listChatView.getAdapter().getItem(i);
            if (item instanceof BaseMsg && text.equals(((BaseMsg) item).Content)) {
                return true;
            }
        }
        return false;
    }
}
