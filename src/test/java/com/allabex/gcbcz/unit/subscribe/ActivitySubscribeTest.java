/*
 * Robolectric tests of wanted-post subscriptions. The setup creates four members, and one of them
 * subscribes directly through the server. subscriptions() opens the list from the me tab.
 * subscribe() drives the add screen through its type selector, province side bar and city list,
 * then submits and waits for a toast. The tests add and delete subscriptions and follow the
 * matches made by wanted() into the inbox. They also check that pulling the reminders list does
 * not repeat rows, and that a repeated subscription is refused while the add screen stays open.
 */
package com.allabex.gcbcz.unit.subscribe;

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

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.allabex.gcbcz.Harness;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivityMain_;
import com.allabex.gcbcz.activity.ActivitySelector_;
import com.allabex.gcbcz.activity.tenant.ActivityInquiryDetail_;
import com.allabex.gcbcz.unit.message.main.MessageListFragment;
import com.allabex.gcbcz.unit.subscribe.message.ActivitySubscribeMessage_;
import com.allabex.gcbcz.views.SideBar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.CookieManager;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ActivitySubscribeTest {
    /**
     * The member whose wanted posts are matched against the subscriptions; wanted() posts as this
     * member.
     */
    static CookieManager poster;

    @BeforeClass
    public static void members() {
        Harness.server();
        Harness.member("13100001601", "subscriber", "pass1601");
        Harness.member("13100001603", "twice", "pass1603");
        poster = Harness.member("13100001602", "poster", "pass1602");
        // The reminded member subscribes to category 22 in area 110105 through the server, the
        // pair wanted() uses in the reminders test.
        post(Harness.member("13100001604", "reminded", "pass1604"), "subscribe/create/tenant", "category_id=22&area_id=110105");
    }

    /** Opens "my subscriptions" from the me tab of the main screen. */
    static ActivitySubscribe_ subscriptions(ActivityMain_ main) {
        click(main, R.id.me);
        click(main, R.id.me_subscribe);
        return follow(main, ActivitySubscribe_.class);
    }

    /**
     * Adds a subscription through the add screen: group and category, then the province by its
     * pinyin letter on the side bar, then the city (none for 全国).
     */
    static Activity subscribe(ActivitySubscribe_ list, String group, String category, String letter, String province,
                          String city) {
        click(list, R.id.add_new_sub);
        ActivityAddSubscribe_ add = follow(list, ActivityAddSubscribe_.class);
        click(add, R.id.select_type);
        Activity selector = follow(add, ActivitySelector_.class);
        row(selector.findViewById(R.id.selector1), group).performClick();
        // Each idle lets a click take effect before the next view is looked up.
        Harness.idle();
        row(selector.findViewById(R.id.selector2), category).performClick();
        Harness.idle();
        click(add, R.id.select_position);
        Harness.idle();
        View bar = add.findViewById(R.id.province_side_bar);
        // Aims at the middle of the letter's cell: the bar's height is split into 27 equal cells,
        // and index plus 0.5 gives the centre. For example, index 2 on a 540-pixel bar gives y =
        // 2.5 × 540 / 27 = 50.
        float y = (Arrays.asList(SideBar.LETTERS).indexOf(letter) + 0.5f) * bar.getHeight() / 27;
        // A down then an up at the same point select the letter and scroll the province list to
        // it.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        Harness.idle();
        row(add.findViewById(R.id.province_select_list), province).findViewById(R.id.province_item).performClick();
        Harness.idle();
        if (city != null) {
            row(add.findViewById(R.id.city_select_list), city).findViewById(R.id.city_name).performClick();
            Harness.idle();
        }
        // Reset so the wait below sees only the toast this submit raises.
        ShadowToast.reset();
        click(add, R.id.submit_view);
        waitUntil("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        // Returned so a caller can check whether the add screen closed.
        return add;
    }

    @Test
    public void subscribeAndSeeMatchingWantedPosts() {
        Harness.login("13100001601", "pass1601");
        ActivityMain_ main = Harness.start(ActivityMain_.class);
        ActivitySubscribe_ list = subscriptions(main);
        subscribe(list, "土方机械", "挖掘机", "J", "江苏", "南京市");
        assertEquals("添加订阅成功", ShadowToast.getTextOfLatestToast());
        subscribe(list, "起重机械", "汽车起重机", "S", "上海", "不限");
        assertEquals("添加订阅成功", ShadowToast.getTextOfLatestToast());
        subscribe(list, "土方机械", "装载机", "*", "全国", null);
        assertEquals("添加订阅成功", ShadowToast.getTextOfLatestToast());

        // A fresh list screen shows what the server stored for this member.
        ActivitySubscribe_ again = subscriptions(main);
        View rows = again.findViewById(R.id.sub_recycler);
        // Row texts are matched as they are joined, category then place, each followed by |.
        waitUntil("both subscriptions", () -> texts(rows).contains("挖掘机|江苏 南京市|") && texts(rows).contains("汽车起重机|上海|"));
        // A long click on the row asks to delete it; the dialog's ok confirms.
        row(rows, "汽车起重机").findViewById(R.id.click_view).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitUntil("the deletion", () -> !texts(rows).contains("汽车起重机") && texts(rows).contains("装载机|全国|"));

        // Three posts from the poster; the matches below must show excavator and loader posts and
        // no truck crane.
        wanted("11", "320102");
        wanted("12", "3201");
        wanted("21", "3101");
        ActivityMain_ home = Harness.start(ActivityMain_.class);
        click(home, R.id.mag_tab);
        View inbox = Harness.fragment(home, MessageListFragment.class).getView().findViewById(R.id.recyclerview);
        waitUntil("the inbox", () -> texts(inbox).contains("订阅消息"));
        // msgBall is visible before the matches are opened and must be gone after.
        assertEquals(View.VISIBLE, home.msgBall.getVisibility());
        shadowOf(home).clearNextStartedActivities();
        row(inbox, "订阅消息").performClick();
        ActivitySubscribeMessage_ matches = follow(home, ActivitySubscribeMessage_.class);
        View found = matches.findViewById(R.id.sub_msg_list);
        waitUntil("the matches", () -> texts(found).contains("挖掘机") && texts(found).contains("装载机"));
        assertFalse(texts(found), texts(found).contains("汽车起重机"));
        assertEquals(View.GONE, home.msgBall.getVisibility());
        row(found, "挖掘机").findViewById(R.id.click_view).performClick();
        ActivityInquiryDetail_ detail = follow(matches, ActivityInquiryDetail_.class);
        waitUntil("the wanted post", () -> texts(detail.getWindow().getDecorView()).contains("工地急用一台"));
    }

    /** Reminders past one page: pulling the list down shows each match once, not twice. */
    @Test
    public void pullingTheRemindersDownDoesNotRepeatThem() {
        // Eleven matching posts are one more than the first page of 10, so the list has a second
        // page.
        for (int i = 0; i < 11; i++) {
            wanted("22", "110105");
        }
        Harness.login("13100001604", "pass1604");
        ActivitySubscribeMessage_ reminders = Harness.start(ActivitySubscribeMessage_.class);
        RecyclerView list = reminders.findViewById(R.id.sub_msg_list);
        waitUntil("the first page", () -> list.getAdapter().getItemCount() == 10);
        // pullRefresh reloads from the start; once loading turns false the count must still be one
        // page of 10.
        reminders.pullRefresh();
        waitUntil("the reload", () -> !reminders.loading.get());
        assertEquals(10, list.getAdapter().getItemCount());
    }

    /** Another member's wanted post, made through the server's endpoint. */
    static void wanted(String category, String area) {
        post(poster, "tenant/create", "category_id=" + category + "&area_id=" + area + "&remark=工地急用一台&contact=李工"
                + "&phone=13100001602&demand_num=1&duration_day=5&payment_method=cash&price=700&unit=per_machine_day");
    }

    @Test
    public void theSamePairTwiceIsRefused() {
        Harness.login("13100001603", "pass1603");
        ActivitySubscribe_ list = subscriptions(Harness.start(ActivityMain_.class));
        // The first subscription succeeds and its add screen closes; the identical second one gets
        // the refusal toast and stays open.
        assertTrue(subscribe(list, "土方机械", "挖掘机", "B", "北京", "北京市").isFinishing());
        Activity add = subscribe(list, "土方机械", "挖掘机", "B", "北京", "北京市");
        assertEquals("您已订阅此类求租，请重新选择", ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }
}
