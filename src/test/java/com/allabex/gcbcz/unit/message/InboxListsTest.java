/*
 * Robolectric test of the inbox's four message lists against the test server. The class setup runs
 * once. It makes two members and gives each a device. It posts my wanted request. The other member
 * then views and favourites my device, and the server approves my device with a remark. The single
 * test logs in as me and opens each inbox row from the main screen. It waits for each list to show
 * its expected item, then clicks that item to check which screen and which record id it opens. The
 * helpers open and opened both read the main or list activity's queue of started activities.
 */
package com.allabex.gcbcz.unit.message;

import static com.allabex.gcbcz.Harness.click;
import static com.allabex.gcbcz.Harness.clickText;
import static com.allabex.gcbcz.Harness.follow;
import static com.allabex.gcbcz.Harness.home;
import static com.allabex.gcbcz.Harness.login;
import static com.allabex.gcbcz.Harness.member;
import static com.allabex.gcbcz.Harness.post;
import static com.allabex.gcbcz.Harness.row;
import static com.allabex.gcbcz.Harness.shown;
import static com.allabex.gcbcz.Harness.waitUntil;
import static com.allabex.gcbcz.Harness.enc;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.allabex.gcbcz.Harness;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivityMain_;
import com.allabex.gcbcz.activity.provider.ActivityMerchant_;
import com.allabex.gcbcz.activity.rent.ActivityDeviceDetail_;
import com.allabex.gcbcz.unit.message.fav.ActivityBrowseMessage_;
import com.allabex.gcbcz.unit.message.fav.ActivityFavMessage_;
import com.allabex.gcbcz.unit.message.recommend.ActivityRecoRent_;
import com.allabex.gcbcz.unit.message.system.ActivitySystemMessage_;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.CookieManager;

/** The inbox's lists: a review result, who favourited and viewed my device, and recommended devices. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp") // the four inbox rows on one screen
public class InboxListsTest {
    /**
     * The phone numbers identify the two members; ME is the one logged in through the app, OTHER
     * only acts through the server.
     */
    static final String ME = "13400000021", OTHER = "13400000022", PASSWORD = "secret2";
    /**
     * Filled in by posts() and read by the test: my device's id, the other member's device id, and
     * the other member's id as the server reports it.
     */
    static int myRent, otherRent, otherId;

    /** My device and wanted post; the other member views and favourites the device and offers a matching one. */
    @BeforeClass
    public static void posts() {
        Harness.server();
        CookieManager me = member(ME, "inboxme", PASSWORD), other = member(OTHER, "inboxother", PASSWORD);
        myRent = rent(me, ME);
        post(me, "tenant/create", "category_id=22&area_id=310115&remark=crawler&contact=Li&phone=" + ME
                + "&demand_num=1&duration_day=10&payment_method=cash&price=5000&unit=per_machine_day");
        otherRent = rent(other, OTHER);
        // The other member's id is read from the member_id of their device page, so the favourite
        // list's profile can be compared with it.
        otherId = JSON.parseObject(Harness.page(Harness.server().getBaseUrl() + "rent/" + otherRent, null)).getIntValue("member_id");
        // Fetching my device page with the other member's cookies is the view that the browse list
        // is later waited on for.
        Harness.page(Harness.server().getBaseUrl() + "rent/" + myRent, cookies(other));
        post(other, "ajax-favorite/add/rent/" + myRent, "");
        // The review remark is the text the system-message list is waited on and clicked by.
        Harness.server().reviewPost("rent", myRent, true, "资料齐全");
    }

    /**
     * Posts a device for the member with one image and returns its id from the JSON answer.
     * Category 22 is the same as in my wanted post.
     */
    static int rent(CookieManager member, String phone) {
        return JSON.parseObject(post(member, "rent/create", "category_id=22&area_id=310115&contact=Li&phone=" + phone
                + "&price=5000&unit=per_machine_day&images=" + enc("[\"files/1-supply.png\"]"))).getIntValue("id");
    }

    /**
     * Joins the member's cookies, each followed by "; ", into the string Harness.page takes as its
     * second argument.
     */
    static String cookies(CookieManager member) {
        StringBuilder all = new StringBuilder();
        member.getCookieStore().getCookies().forEach(c -> all.append(c).append("; "));
        return all.toString();
    }

    @Test
    public void listsShowTheirItemsAndOpenThem() {
        login(ME, PASSWORD);
        ActivityMain_ main = home();
        // The mag_tab shows the inbox whose rows open() waits for and clicks.
        click(main, R.id.mag_tab);

        ActivitySystemMessage_ system = open(main, "系统消息", ActivitySystemMessage_.class);
        waitUntil("the review result", () -> shown(system, "资料齐全") != null);
        assertEquals(myRent, JSON.parseObject(opened(system, "资料齐全", ActivityDeviceDetail_.class)
                .getStringExtra("device_info")).getIntValue("id"));

        ActivityFavMessage_ fav = open(main, "有人收藏了您的出租", ActivityFavMessage_.class);
        waitUntil("who favourited", () -> shown(fav, "inboxother") != null);
        assertEquals(otherId, JSON.parseObject(opened(fav, "inboxother", ActivityMerchant_.class)
                .getStringExtra("user_profile")).getIntValue("id"));
        ActivityBrowseMessage_ browse = open(main, "有人浏览了您的出租", ActivityBrowseMessage_.class);
        waitUntil("who viewed", () -> shown(browse, "inboxother") != null);

        ActivityRecoRent_ reco = open(main, "为您推荐设备", ActivityRecoRent_.class);
        waitUntil("the recommendation", () -> shown(reco, "履带起重机") != null);
        assertEquals(otherRent, JSON.parseObject(opened(reco, "履带起重机", ActivityDeviceDetail_.class)
                .getStringExtra("device_info")).getIntValue("id"));
    }

    /**
     * Waits for the inbox row, then clears earlier started activities so follow() reads the one
     * this click starts, and returns that screen.
     */
    static <A extends Activity> A open(ActivityMain_ main, String row, Class<A> screen) {
        waitUntil("the inbox row " + row, () -> shown(main, row) != null);
        shadowOf(main).clearNextStartedActivities();
        clickText(main, row);
        return follow(main, screen);
    }

    /** Clicks the list row showing the text; the Intent it started, checked to be for the screen. */
    static Intent opened(Activity list, String text, Class<? extends Activity> screen) {
        // Clicking the row starts the detail screen; Robolectric records the Intent instead of
        // launching it.
        row(list.findViewById(R.id.recyclerview), text).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        // Fails with both class names shown if the row opened a different screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
