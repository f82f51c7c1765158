/*
 * Drives the wanted-post screens end to end under Robolectric, against a local server started once
 * for the class. One test posts, edits, takes down and re-lists a renter's own posts. One browses
 * another member's crane posts and pays points for a contact. One checks the empty-city notice
 * with its nearby posts. The tests chain screens through the static helpers below, which open a
 * row's action sheet, confirm dialogs, fill the post form and find a list row by its shown title.
 * Several helpers clear the activity's recorded starts before a click, so the next follow reads
 * the screen that click opens.
 */
package com.allabex.gcbcz.activity.tenant;

import static com.allabex.gcbcz.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.allabex.gcbcz.Harness;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivityMain_;
import com.allabex.gcbcz.activity.ActivitySelector_;
import com.allabex.gcbcz.activity.ActivityMyDeviceInquiry_;
import com.allabex.gcbcz.dialog.CutIntegrationDialog;
import com.allabex.gcbcz.dialog.ReleaseSuccessDialog;
import com.allabex.gcbcz.fragment.InquiryListFragment;
import com.allabex.gcbcz.views.DialogCustomText;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WantedPostsTest {
    /**
     * The list titles the two posts in the first test get: the area wheel's default city, then the
     * category and brand picked in post(). Brand row 1 gives SANY's title and brand row 2 gives
     * CAT's, which the edit and unshelve steps rely on.
     */
    static final String SANY = "北京市 求租三一挖掘机", CAT = "北京市 求租卡特彼勒挖掘机";

    /**
     * Each test signs up a member with its own phone number on this shared server, so their posts
     * and points do not mix.
     */
    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Test
    public void postEditCancelAndComplete() {
        member("13100001101", "renter1", "secret1");
        login("13100001101", "secret1");
        Activity main = home();
        click(main, R.id.main_post_inquiry);
        ActivityPostInquiry_ form = follow(main, ActivityPostInquiry_.class);

        // an empty form shows its message and sends nothing (the list below holds two posts)
        sent(form, R.id.confirm);
        // Validation shows only a toast. later() then runs the main looper so that any start
        // posted by the click would be recorded before the check that none was.
        assertEquals("请选择机械类型", ShadowToast.getTextOfLatestToast());
        later();
        assertNull(shadowOf(form).peekNextStartedActivity());

        // post one, then "post again"
        ActivityMyDeviceInquiry_ mine = post(form, 1, "需要一台挖掘机做土方");
        // shown() looks past any loading dialogs to the success dialog. Its ok button leads back
        // to the post form, which the next line follows from the list screen.
        shown(ReleaseSuccessDialog.class).findViewById(R.id.ok).performClick();
        mine = post(follow(mine, ActivityPostInquiry_.class), 2, "需要挖掘机两台，工期一月");

        // edit the first one: its price
        RecyclerView list = mine.findViewById(R.id.recyclerview);
        // Rows appear only after the list loads from the server, so the test waits for the first
        // post's row before opening its sheet.
        waitUntil("my two posts", () -> titled(list, R.id.device_title, SANY) != null);
        // The form must come back holding 1500, the price post() typed, which shows it opened on
        // this post and not on a blank one.
        ActivityPostInquiry_ edit = edit(mine, SANY, R.id.my_solic_edit_view, "1500");
        type(edit, R.id.rend_price, "1800");
        sent(edit, R.id.confirm);
        mine = follow(edit, ActivityMyDeviceInquiry_.class);
        RecyclerView edited = mine.findViewById(R.id.recyclerview);
        // Waiting on both the count and the title keeps the check from reading a half-filled list
        // right after the save.
        waitUntil("my two posts", () -> edited.getAdapter().getItemCount() == 2 && titled(edited, R.id.device_title, SANY) != null);
        assertEquals("￥1800", text(titled(edited, R.id.device_title, SANY), R.id.device_price));

        // take the edited one down (deal cancelled), mark the other done on the platform
        unshelve(mine, SANY, R.id.deal_cancel);
        // Each post gets a different reason button; the statuses checked below follow from these
        // two choices.
        unshelve(mine, CAT, R.id.platform_finish);
        // Opening the list again from the home screen's own entry gives a freshly loaded list that
        // carries the new statuses.
        click(main, R.id.me_inquiry);
        mine = follow(main, ActivityMyDeviceInquiry_.class);
        RecyclerView again = mine.findViewById(R.id.recyclerview);
        waitUntil("my two posts", () -> again.getAdapter().getItemCount() == 2 && titled(again, R.id.device_title, CAT) != null);
        assertEquals("已完成", text(titled(again, R.id.device_title, SANY), R.id.status_text));
        assertEquals("已成交", text(titled(again, R.id.device_title, CAT), R.id.status_text));

        // put the taken-down one back up (上架): its edit form, saved, lists it again
        ActivityPostInquiry_ shelve = edit(mine, SANY, R.id.my_solic_shelve_view, "1800");
        sent(shelve, R.id.confirm);
        RecyclerView back = follow(shelve, ActivityMyDeviceInquiry_.class).findViewById(R.id.recyclerview);
        waitUntil("the post back up", () -> titled(back, R.id.device_title, SANY) != null
                && text(titled(back, R.id.device_title, SANY), R.id.status_text).equals("已发布"));
        // The public list on the server is checked too, fetched with no cookie, so the post is
        // back for everyone and not only in the owner's list.
        assertTrue(page(server().getBaseUrl() + "tenant/list/v2/-1/0/11/0/1", null).contains(SANY));
    }

    /** Opens a post's edit form from its sheet's button (edit, or 上架), past the confirm dialog. */
    static ActivityPostInquiry_ edit(Activity mine, String title, int button, String price) {
        // Each row's more button opens the action sheet that holds the edit, shelve and unshelve
        // buttons.
        titled(mine.findViewById(R.id.recyclerview), R.id.device_title, title).findViewById(R.id.item_btn_more).performClick();
        click(mine, button);
        // Clears the starts recorded so far, so the follow below finds only the form that the
        // dialog's confirm opens.
        shadowOf(mine).clearNextStartedActivities();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_1x).performClick();
        // Runs the main looper for 100 ms so the start posted by the confirm takes place.
        later();
        ActivityPostInquiry_ form = follow(mine, ActivityPostInquiry_.class);
        // The form fills from the server after it opens; the expected price shows this post's data
        // has arrived.
        waitUntil("the post in the form", () -> text(form, R.id.rend_price).equals(price));
        return form;
    }

    @Test
    public void browseReadPayForContactAndFavourite() {
        member("13100001102", "renter2", "secret2");
        // Two crane posts in the same area that differ only in brand (104 and 0) and carry the
        // renter's own phone as their contact.
        wanted("13100001102", "secret2", "104", "13100001102");
        wanted("13100001102", "secret2", "0", "13100001102");
        // The viewer is a different member, so reading the contact costs points instead of being
        // the poster's own.
        member("13100001103", "owner3", "secret3");
        login("13100001103", "secret3");
        Activity main = home();
        click(main, R.id.main_inquiry_msg);
        ActivityTenantList_ list = follow(main, ActivityTenantList_.class);
        click(list, R.id.device_category);
        View categories = popup();
        // The category is chosen by row position in the popup's two columns, so a change in the
        // order of the category data breaks this step.
        row(categories.findViewById(R.id.selector1), 2).performClick();
        row(categories.findViewById(R.id.selector2), 1).performClick();
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        waitUntil("the two cranes", () -> titled(rows, R.id.title, "求租汽车起重机") != null && titled(rows, R.id.title, "求租徐工汽车起重机") != null);
        View crane = titled(rows, R.id.title, "求租徐工汽车起重机");
        // An unread row's title is drawn in #282828; after it is opened, the loop further down
        // expects #888888.
        assertEquals(Color.parseColor("#282828"), ((TextView) crane.findViewById(R.id.title)).getCurrentTextColor());

        // open it: the contact costs points, paid once after the confirm
        crane.performClick();
        ActivityInquiryDetail_ detail = follow(list, ActivityInquiryDetail_.class);
        waitUntil("the post", () -> text(detail, R.id.title).contains("徐工汽车起重机"));
        click(detail, R.id.call_phone);
        // The first contact request asks for points in a CutIntegrationDialog. Its ok pays, and
        // the phone then appears in a DialogCustomText.
        waitUntil("the points dialog", () -> ShadowDialog.getLatestDialog() instanceof CutIntegrationDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        waitUntil("the phone", () -> ShadowDialog.getLatestDialog() instanceof DialogCustomText);
        // The shown phone must be the contact phone the post was made with.
        assertEquals("13100001102", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.alert_title));
        click(detail, R.id.fav_bar);
        waitUntil("the favourite", () -> text(detail, R.id.fav_text).equals("已收藏"));

        // the list opened again marks it read
        ActivityTenantList_ again = start(ActivityTenantList_.class, list.getIntent());
        RecyclerView all = again.findViewById(R.id.recyclerview);
        waitUntil("the crane", () -> titled(all, R.id.title, "求租徐工汽车起重机") != null);
        // Every shown row with a title must be grey exactly when it is the opened crane. The
        // assertion message names the row that fails.
        for (int i = 0; i < all.getChildCount(); i++) {
            TextView title = all.getChildAt(i).findViewById(R.id.title);
            if (title != null) {
                boolean grey = title.getCurrentTextColor() == Color.parseColor("#888888");
                assertEquals(title.getText().toString(), title.getText().toString().equals("求租徐工汽车起重机"), grey);
            }
        }

        // the sign-up points are spent: the other post's contact is refused
        titled(rows, R.id.title, "求租汽车起重机").performClick();
        ActivityInquiryDetail_ other = follow(list, ActivityInquiryDetail_.class);
        waitUntil("the post", () -> text(other, R.id.title).contains("汽车起重机"));
        // sent() clears earlier starts, so the start checked below is the one that follows the
        // refusal.
        sent(other, R.id.call_phone);
        waitUntil("the refusal", () -> "账户兵币不足".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal also starts a screen with web_view_type 9. The 0 default makes a missing
        // extra fail the check.
        assertEquals(9, shadowOf(other).getNextStartedActivity().getIntExtra("web_view_type", 0));
    }

    @Test
    public void aCityWithNoneShowsTheEmptyNoticeAndItsNearbyCities() {
        member("13100001104", "renter4", "secret4");
        // A crawler-crane post (category 22) in one area, made straight through the endpoint and
        // not through the form.
        send("13100001104", "secret4", "tenant/create", "area_id", "320106", "remark", "需要一台履带吊", "contact", "王先生",
                "phone", "13100001104", "category_id", "22", "duration_day", "10", "demand_num", "1",
                "payment_method", "cash", "price", "3000", "is_price_negotiated", "0", "unit", "per_machine_day");
        Activity main = home();
        click(main, R.id.main_inquiry_msg);
        ActivityTenantList_ list = follow(main, ActivityTenantList_.class);
        // existingData is the fragment's last loaded page; the category wait reads its list_data.
        InquiryListFragment posts = fragment(list, InquiryListFragment.class);
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        // each pick reloads the list; the next comes once it shows, as a user's would
        waitUntil("the posts", () -> rows.getAdapter().getItemCount() > 0);
        click(list, R.id.device_category);
        clickText(popup(), "起重机械");
        clickText(popup(), "履带起重机");
        // allMatch is true on an empty array, so this wait also passes when the filter finds
        // nothing; it only needs some loaded page.
        waitUntil("the crawler cranes", () -> posts.existingData != null
                && Arrays.stream(posts.existingData.list_data).allMatch(p -> p.category_id == 22));
        click(list, R.id.device_choose_location);
        clickText(popup(), "江苏");
        clickText(popup(), "苏州市");
        // With no post in the chosen city, the adapter's first item is the TYPE_EMPTY_NEAR header
        // and posts from nearby cities follow it, so the count must exceed one.
        waitUntil("the nearby posts", () -> rows.getAdapter().getItemCount() > 1
                && rows.getAdapter().getItemViewType(0) == InquiryListFragment.MyRecyclerViewAdapter.TYPE_EMPTY_NEAR);
        View header = row(rows, 0);
        assertTrue(header.findViewById(R.id.center_empty).isShown() && header.findViewById(R.id.nearly_info).isShown());
        // The header must show the empty notice and then the nearby-cities notice, in that order.
        assertEquals("暂无信息|以下为附近城市的求租信息|", texts(header));
    }

    /** A wanted post for a crane in Shanghai, made through the server's endpoint. */
    static void wanted(String phone, String password, String brand, String contactPhone) {
        // Category 21, area, price and unit are fixed, so each call differs only in brand and
        // contact phone.
        send(phone, password, "tenant/create", "area_id", "310101", "remark", "需要一台汽车起重机吊装", "contact", "李先生",
                "phone", contactPhone, "category_id", "21", "brand_id", brand, "duration_day", "10", "demand_num", "1",
                "payment_method", "cash", "price", "2000", "is_price_negotiated", "0", "unit", "per_machine_day");
    }

    /**
     * Takes a post down through its action sheet, with the reason chosen by radio button id, and
     * waits for the server's confirmation toast.
     */
    static void unshelve(Activity mine, String title, int reason) {
        titled(mine.findViewById(R.id.recyclerview), R.id.device_title, title).findViewById(R.id.item_btn_more).performClick();
        click(mine, R.id.my_solic_unshelve_view);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(reason)).setChecked(true);
        clickText(dialog.getWindow().getDecorView(), "确认");
        waitUntil("the server's answer", () -> "下架成功".equals(ShadowToast.getTextOfLatestToast()));
        // Resets the toasts, so a second unshelve call cannot be satisfied by this call's 下架成功
        // toast.
        ShadowToast.reset();
    }

    /** The home screen, with its permissions granted so it asks for none. */
    static Activity home() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        return start(ActivityMain_.class);
    }

    /** Clicks a view whose work ends on the server; screens started before it are left behind. */
    static void sent(Activity screen, int id) {
        shadowOf(screen).clearNextStartedActivities();
        click(screen, id);
    }

    static void later() {
        // Runs whatever the main looper has due within the next 100 ms of Robolectric's clock,
        // such as starts posted with a short delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Fills the form (area through the wheel, category through the selector) and sends it. */
    static ActivityMyDeviceInquiry_ post(ActivityPostInquiry_ form, int brand, String remark) {
        click(form, R.id.choose_working_place);
        // The area wheel's ok accepts its default area, which supplies the city at the start of
        // the post titles.
        popup().findViewById(R.id.ok).performClick();
        click(form, R.id.device_category);
        ActivitySelector_ selector = follow(form, ActivitySelector_.class);
        // The selector is walked by row positions, each pick idling the looper so the next column
        // is filled before the next click.
        pick(selector, R.id.selector2, 0);
        pick(selector, R.id.selector1, brand);
        pick(selector, R.id.selector1, 0);
        pick(selector, R.id.selector1, 0);
        type(form, R.id.machine_num, "2");
        type(form, R.id.working_day, "30");
        type(form, R.id.description, remark);
        type(form, R.id.connect_user_name, "王先生");
        type(form, R.id.rend_price, "1500");
        // Confirms the default unit label before sending.
        assertEquals("元/台班", text(form, R.id.unit_name));
        sent(form, R.id.confirm);
        return follow(form, ActivityMyDeviceInquiry_.class);
    }

    /** The last dialog of this kind shown (loading dialogs come and go around it). */
    static <D extends Dialog> D shown(Class<D> kind) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from newest to oldest, so the latest matching dialog wins over earlier ones of the
        // same kind.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (kind.isInstance(shown.get(i))) {
                return kind.cast(shown.get(i));
            }
        }
        throw new AssertionError("no " + kind.getSimpleName());
    }

    /** The row of a list whose view `id` shows this title, or null. */
    static View titled(RecyclerView list, int id, String title) {
        // Only attached child views are searched, so a row that is not laid out is not found; this
        // is why callers wait for it.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);
            if (view != null && view.getText().toString().equals(title)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static void pick(Activity screen, int list, int row) {
        row(screen.findViewById(list), row).performClick();
        // Idling lets the work that follows the click run before the next pick.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
