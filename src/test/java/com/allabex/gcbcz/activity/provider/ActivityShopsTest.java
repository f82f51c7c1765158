/*
 * Tests the supplier list and the shop screens against the test server. twoSuppliers seeds the
 * server once with two company members, each holding one device post and one wanted post created
 * through the server's HTTP endpoints. shopsFromTheHomeScreen goes from the home tile into the
 * list and opens the second supplier's shop. There it switches tabs and checks the call, share and
 * chat actions, and it finally opens the logged-in member's own shop, where contacting is turned
 * off. closedShopsLeaveTheBus checks that the list fragment is registered on the event bus only
 * while its screen lives.
 */
package com.allabex.gcbcz.activity.provider;

import static com.allabex.gcbcz.Harness.click;
import static com.allabex.gcbcz.Harness.follow;
import static com.allabex.gcbcz.Harness.post;
import static com.allabex.gcbcz.Harness.row;
import static com.allabex.gcbcz.Harness.texts;
import static com.allabex.gcbcz.Harness.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import com.allabex.gcbcz.Harness;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivityMain_;
import com.allabex.gcbcz.unit.message.pm.ActivityPointChat_;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.CookieManager;

@RunWith(RobolectricTestRunner.class)
public class ActivityShopsTest {

    @BeforeClass
    public static void twoSuppliers() {
        Harness.server();
        // The two suppliers use different category ids for their device and wanted posts (11/12
        // against 21/22). The second shop's tabs can therefore be checked for the absence of the
        // first supplier's categories.
        shop(Harness.member("13100001501", "shopa", "pass1501"), "甲机械", "13100001501", "11", "12");
        shop(Harness.member("13100001502", "shopb", "pass1502"), "乙吊装", "13100001502", "21", "22");
    }

    /** A supplier with one device and one wanted post, made through the server's endpoints. */
    static void shop(CookieManager member, String name, String phone, String device, String wanted) {
        // The profile update makes the member a company with a name and area 3201; the list rows
        // later show these as the shop name and "江苏 南京市".
        post(member, "home/update-profile", "member_character=company&company_name=" + name + "&area_id=3201");
        // The price of 900 set here is what the shop screens later find as "￥900"; the posts
        // differ between the suppliers only in category and phone.
        post(member, "rent/create", "category_id=" + device + "&area_id=3201&contact=王工&phone=" + phone
                + "&price=900&unit=per_machine_day&images=[\"files/1-supply.png\"]");
        post(member, "tenant/create", "category_id=" + wanted + "&area_id=3201&remark=工地急用一台&contact=王工&phone="
                + phone + "&demand_num=1&duration_day=10&payment_method=cash&price=800&unit=per_machine_day");
    }

    @Test
    public void shopsFromTheHomeScreen() {
        // Logging in as the first supplier makes the own-shop check at the end land on that
        // supplier's shop.
        Harness.login("13100001501", "pass1501");
        ActivityMain_ main = Harness.start(ActivityMain_.class);
        click(main, R.id.main_supplier);
        ActivityShops_ shops = follow(main, ActivityShops_.class);
        View list = shops.findViewById(R.id.recyclerview);
        // Rows arrive from the server, so the test waits for a shop name to appear before reading
        // every row's texts.
        waitUntil("the shops", () -> texts(list).contains("甲机械"));
        String rows = texts(list);
        assertTrue(rows, rows.contains("乙吊装|江苏 南京市|汽车起重机|") && rows.contains("甲机械|江苏 南京市|挖掘机|"));

        // Clearing the queue means the next activity read from the list screen is the one started
        // by the row click.
        shadowOf(shops).clearNextStartedActivities();
        row(list, "乙吊装").performClick();
        ActivityMerchant_ shop = follow(shops, ActivityMerchant_.class);
        View items = shop.findViewById(R.id.recyclerview);
        // The devices tab shows first. It must hold only this supplier's device, at 900, and not
        // the first supplier's category-11 device.
        waitUntil("the shop's devices", () -> texts(items).contains("￥900"));
        assertFalse(texts(items), texts(items).contains("挖掘机"));
        ((TabLayout) items.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // The second tab switches to wanted posts and must likewise exclude the first supplier's
        // category-12 post.
        waitUntil("the shop's wanted posts", () -> texts(items).contains("求租履带起重机"));
        assertFalse(texts(items), texts(items).contains("装载机"));

        // The call button starts a tel: intent with the supplier's own phone. Share wraps its text
        // in a chooser, which is why the inner intent is read from EXTRA_INTENT.
        click(shop, R.id.call_phone);
        assertEquals("tel:13100001502", shadowOf(shop).getNextStartedActivity().getDataString());
        click(shop, R.id.share);
        Intent share = shadowOf(shop).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must begin with the shop name and end in a provider-view link with a
        // numeric id; (?s) lets the dot match across line breaks.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).matches("(?s)乙吊装.*/provider-view/\\d+"));
        click(shop, R.id.pm);
        ActivityPointChat_ chat = follow(shop, ActivityPointChat_.class);
        waitUntil("the chat partner", () -> texts(chat.getWindow().getDecorView()).contains("shopb"));

        // The home screen is still alive under the screens started from it, so the "me" tab and
        // its shop entry are clicked on it directly.
        click(main, R.id.me);
        click(main, R.id.me_shop);
        ActivityMerchant_ own = follow(main, ActivityMerchant_.class);
        View mine = own.findViewById(R.id.recyclerview);
        waitUntil("the own devices", () -> texts(mine).contains("￥900"));
        // The own shop opens on the logged-in supplier's name and lists that supplier's own
        // device.
        assertTrue(texts(mine), texts(mine).startsWith("甲机械|") && texts(mine).contains("挖掘机"));
        // On one's own shop both contact actions are disabled.
        assertFalse(own.pm.isEnabled() || own.callPhone.isEnabled());
    }

    /** The supplier list is on the bus while its screen lives, and leaves it with the screen. */
    @Test
    public void closedShopsLeaveTheBus() {
        // setup runs create, start and resume, so the list fragment is attached and has registered
        // on the bus before the first check.
        ActivityController<ActivityShops_> screen = Robolectric.buildActivity(ActivityShops_.class).setup();
        Fragment list = screen.get().getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(Harness.bus().isRegistered(list));
        // Running the rest of the lifecycle through destroy must unregister the same fragment
        // instance.
        screen.pause().stop().destroy();
        assertFalse(Harness.bus().isRegistered(list));
    }
}
