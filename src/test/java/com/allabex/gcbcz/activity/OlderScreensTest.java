/*
 * Opens older screens straight from intents built here, then checks what they show and where their
 * buttons lead, all against one harness server shared by the class. Setup creates an owner and a
 * viewer and posts one device and one wanted post as the owner. It keeps the first entry of the
 * server's rent list in the static rent, whose member_id and id the profile and notification tests
 * read. Tests that need a signed-in user log in first. firstRow waits for a list fragment to
 * appear and returns its first row.
 */
package com.allabex.gcbcz.activity;

import static com.allabex.gcbcz.Harness.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.rent.ActivityDeviceDetail_;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.fragment.DeviceLibFragment;
import com.allabex.gcbcz.fragment.InquiryListFragment;
import com.allabex.gcbcz.fragment.SystemNotificationFragment;
import com.allabex.gcbcz.unit.message.pm.ActivityPointChat_;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.CookieManager;
import java.time.Duration;
import java.util.function.Supplier;
import java.util.stream.IntStream;

/** The older screens without a twin, each opened from the Intent Android would start it with. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    /**
     * Both members share one password; OWNER posts in setup and VIEWER only looks.
     */
    static final String OWNER = "13700000212", VIEWER = "13700000211", PASSWORD = "secret21";
    static JSONObject rent;

    @BeforeClass
    public static void startServer() {
        server();
        member(OWNER, "owner212", PASSWORD);
        member(VIEWER, "viewer211", PASSWORD);
        send(OWNER, PASSWORD, "rent/create", "category_id", "12", "brand_id", "103", "model_id", "1004",
                "area_id", "320102", "contact", "赵工", "phone", OWNER, "price", "900", "unit", "per_machine_day",
                "images", "[\"files/1-supply.png\"]");
        send(OWNER, PASSWORD, "tenant/create", "category_id", "21", "area_id", "320102", "remark", "求租汽车起重机一台",
                "contact", "赵工", "phone", OWNER, "demand_num", "1", "duration_day", "10", "payment_method", "cash",
                "price", "2000", "unit", "per_machine_day");
        // page fetches the rent list as text with no member's cookies, and entry 0 of its
        // list_data becomes rent.
        rent = JSON.parseObject(page(server().getBaseUrl() + "rent/list/v2/0/0/0/1", null)).getJSONArray("list_data").getJSONObject(0);
    }

    /** A user's card: name, their devices and wanted posts; the button opens a private chat. */
    @Test
    public void userProfileShowsCardDevicesAndWantedPosts() {
        login(VIEWER, PASSWORD);
        int owner = rent.getIntValue("member_id");
        // The profile screen takes the member's id as an int extra named member_id.
        ActivityUserProfile_ card = start(ActivityUserProfile_.class,
                new Intent(App.Instance, ActivityUserProfile_.class).putExtra("member_id", owner));
        // The name comes from the server, so the test waits until the owner's username shows.
        waitUntil("the card", () -> "owner212".contentEquals(card.username.getText()));
        // Each list fragment loads on its own, and firstRow waits for each one before its row is
        // read.
        assertTrue(texts(firstRow(card, DeviceLibFragment.class)).contains("柳工"));
        assertTrue(texts(firstRow(card, InquiryListFragment.class)).contains("汽车起重机"));
        click(card, R.id.btn);
        // The chat screen must be started with p_uid equal to the profile's member id.
        assertEquals(owner, follow(card, ActivityPointChat_.class).getIntent().getIntExtra("p_uid", 0));
    }

    /** A card whose member the server doesn't know: its button opens no chat. */
    @Test
    public void userProfileThatFailedToLoadOpensNoChat() {
        login(VIEWER, PASSWORD);
        // 99999 names no member, so the load fails with a toast, and the button must then start
        // nothing.
        ActivityUserProfile_ card = start(ActivityUserProfile_.class,
                new Intent(App.Instance, ActivityUserProfile_.class).putExtra("member_id", 99999));
        waitUntil("the failed load", () -> "访问失败请重新操作".equals(ShadowToast.getTextOfLatestToast()));
        click(card, R.id.btn);
        assertNull(shadowOf(card).getNextStartedActivity());
    }

    /** The official notifications: a review result, whose row opens the device it is about. */
    @Test
    public void notificationsListReviewResultsAndOpenTheirPost() {
        // Approves the setup device with an empty reason, which gives the owner a review
        // notification.
        server().reviewPost("rent", rent.getIntValue("id"), true, "");
        login(OWNER, PASSWORD);
        ActivityNotification_ notes = start(ActivityNotification_.class);
        // The notification list is the fragment placed in R.id.content.
        SystemNotificationFragment list = (SystemNotificationFragment) notes.getSupportFragmentManager().findFragmentById(R.id.content);
        View row = row(list.recyclerView, 0);
        assertTrue(texts(row).contains("审核通过"));
        row.findViewById(R.id.chat_point_rece_text).performClick();
        Intent detail = follow(notes, ActivityDeviceDetail_.class).getIntent();
        // The detail screen gets the device as JSON text in device_info, and its id must be the
        // reviewed device's.
        assertEquals(rent.getIntValue("id"), JSON.parseObject(detail.getStringExtra("device_info")).getIntValue("id"));
    }

    /** More than a page of notifications: pulling the list down puts the earlier page above, oldest first. */
    @Test
    public void anEarlierPageOfNotificationsGoesAboveInOrder() {
        // A fresh member, so the only notifications counted here are these twelve.
        CookieManager reviewed = member("13700000213", "reviewed213", PASSWORD);
        for (int i = 0; i < 12; i++) {
            // Each device is posted and approved in turn, which makes 12 notifications: two more
            // than the first page of 10.
            server().reviewPost("rent", JSON.parseObject(post(reviewed, "rent/create", "category_id=22&area_id=320508&contact=赵工"
                    + "&phone=13700000213&price=900&unit=per_machine_day&images=" + enc("[\"files/1-supply.png\"]"))).getIntValue("id"), true, "");
        }
        login("13700000213", PASSWORD);
        ActivityNotification_ notes = start(ActivityNotification_.class);
        SystemNotificationFragment list = (SystemNotificationFragment) notes.getSupportFragmentManager().findFragmentById(R.id.content);
        waitUntil("the first page", () -> list.existingData != null && list.existingData.size() == 10);
        list.recyclerView.scrollToPosition(0);
        idle();
        // A down at the list's top and an up at its full height, with no move between them, is the
        // pull-down that asks for the earlier page.
        list.recyclerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 0, 0));
        list.recyclerView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, list.recyclerView.getHeight(), 0));
        // Idles the main looper for a second so the refresh runs before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil("the earlier page", () -> list.existingData.size() == 12);
        // The list must already be in ascending entity_id order, so its sorted copy has to equal
        // it element by element.
        int[] ids = list.existingData.stream().mapToInt(n -> n.entity_id).toArray();
        assertArrayEquals(IntStream.of(ids).sorted().toArray(), ids);
    }

    /** The old device library host lists the devices; a row opens the device. */
    @Test
    public void deviceChooseListsDevicesAndOpensOne() {
        // No login is made here; DEVICE in my_activity_type gives the screen the title 设备库.
        ActivityDeviceChoose_ choose = start(ActivityDeviceChoose_.class,
                new Intent(App.Instance, ActivityDeviceChoose_.class).putExtra("my_activity_type", ActivityDeviceChoose.DEVICE));
        assertEquals("设备库", ((TextView) choose.findViewById(R.id.bar_title)).getText());
        View row = firstRow(choose, DeviceLibFragment.class);
        row.performClick();
        follow(choose, ActivityDeviceDetail_.class);
    }

    /**
     * The Supplier searches the fragment manager again on every call because the fragment may not
     * exist yet. Once the first instance of the class has a view, row 0 of its R.id.recyclerview
     * is returned; the class's simple name labels the wait.
     */
    static View firstRow(FragmentActivity screen, Class<? extends Fragment> list) {
        Supplier<Fragment> shown = () -> screen.getSupportFragmentManager().getFragments().stream()
                .filter(list::isInstance).findFirst().orElse(null);
        waitUntil(list.getSimpleName(), () -> shown.get() != null && shown.get().getView() != null);
        return row((RecyclerView) shown.get().getView().findViewById(R.id.recyclerview), 0);
    }
}
