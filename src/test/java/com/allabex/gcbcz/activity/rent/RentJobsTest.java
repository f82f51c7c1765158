/*
 * Exercises the rental-device flows against a test server shared by the test classes of one JVM:
 * posting, listing, filtering, detail, favourites, reporting, editing and photo picking.
 * postTwoDevices is setup that any test may call first; a static flag makes only its first run
 * post, and it leaves mine pointing at the My Devices screen opened after the second post. fill
 * and photo drive the post form and its image screen by feeding prepared gallery or camera results
 * back to the app. The MediaScanner shadow makes MediaStore.scanFile give back the file's own Uri.
 * Some tests also create other members' posts straight through the server's endpoints, so the
 * filters have devices from outside the owner to include or leave out.
 */
package com.allabex.gcbcz.activity.rent;

import static com.allabex.gcbcz.Harness.click;
import static com.allabex.gcbcz.Harness.clickText;
import static com.allabex.gcbcz.Harness.follow;
import static com.allabex.gcbcz.Harness.fragment;
import static com.allabex.gcbcz.Harness.home;
import static com.allabex.gcbcz.Harness.login;
import static com.allabex.gcbcz.Harness.member;
import static com.allabex.gcbcz.Harness.popup;
import static com.allabex.gcbcz.Harness.start;
import static com.allabex.gcbcz.Harness.texts;
import static com.allabex.gcbcz.Harness.type;
import static com.allabex.gcbcz.Harness.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.allabex.gcbcz.Harness;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivityImage_;
import com.allabex.gcbcz.activity.ActivityLogin_;
import com.allabex.gcbcz.activity.ActivityMain_;
import com.allabex.gcbcz.activity.ActivityMyDeviceInquiry;
import com.allabex.gcbcz.activity.ActivityMyDeviceInquiry_;
import com.allabex.gcbcz.activity.ActivitySelector_;
import com.allabex.gcbcz.activity.webview.ActivityWebView_;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XRecyclerViewFragment;
import com.allabex.gcbcz.unit.message.pm.ActivityPointChat_;
import com.allabex.gcbcz.dialog.ReleaseSuccessDialog;
import com.allabex.gcbcz.fragment.DeviceLibFragment;
import com.allabex.gcbcz.fragment.MyDeviceFragment;
import com.allabex.gcbcz.dialog.SuggestedPriceDialog;
import com.allabex.gcbcz.views.DialogCustomText;

import kankan.wheel.widget.WheelView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

/**
 * MediaScanner is installed as a shadow for every test in this class, because the camera path of
 * photo relies on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RentJobsTest.MediaScanner.class)
public class RentJobsTest {
    /**
     * The owner's phone serves as the login and is also the number the detail screen must dial.
     */
    static final String OWNER = "13800100001";

    @BeforeClass
    public static void server() {
        Harness.server();
    }

    /** The device's media scanner, as far as the camera Intent needs it: a file keeps its Uri. */
    @Implements(MediaStore.class)
    public static class MediaScanner {
        @Implementation
        protected static Uri scanFile(ContentResolver resolver, File file) {
            // Nothing is scanned: a file at some path comes back as the file: Uri of that same
            // path.
            return Uri.fromFile(file);
        }
    }

    /** The owner posts two devices from the home screen (the second by "post again"). */
    static synchronized void postTwoDevices() throws Exception {
        // Tests run in any order and each calls this first, so the flag makes only the first call
        // post. Being synchronized keeps two callers from both seeing the flag unset.
        if (posted) {
            return;
        }
        member(OWNER, "owner1", "secret1");
        login(OWNER, "secret1");
        Activity main = start(ActivityMain_.class);
        click(main, R.id.main_post_rent);
        ActivityPostRent_ post = follow(main, ActivityPostRent_.class);
        // Province row 0 and excavator are expected to give the monthly guidance range "34000 -
        // 62000" in the price dialog that fill checks.
        fill(post, 0, "34000 - 62000", "土方机械", "挖掘机", "三一", "SY215C");
        click(post, R.id.confirm);
        mine = follow(post, ActivityMyDeviceInquiry_.class);
        // After a post, the app opens My Devices with a success dialog. Its ok button starts a new
        // post form, which is the "post again" path, so the next form is followed from mine.
        dialog(ReleaseSuccessDialog.class).findViewById(R.id.ok).performClick();
        post = follow(mine, ActivityPostRent_.class);
        fill(post, 2, "18000 - 34000", "土方机械", "装载机", "柳工", "CLG856");
        click(post, R.id.confirm);
        mine = follow(post, ActivityMyDeviceInquiry_.class);
        RecyclerView list = mine.findViewById(R.id.recyclerview);
        // Waiting for both items means every test that reads mine's list data afterwards finds the
        // two devices.
        waitUntil("my devices", () -> list.getAdapter().getItemCount() == 2);
        posted = true;
    }

    /**
     * The flag is static, so it stays set for the rest of the JVM's run of this class and is reset
     * only by a new run.
     */
    static boolean posted;
    /** The screen the app opened after the second post. */
    static ActivityMyDeviceInquiry_ mine;

    @Test
    public void postedDevicesShowInMyDevices() throws Exception {
        postTwoDevices();
        String shown = texts(mine.getWindow().getDecorView());
        // Titles join brand, model and category, and both devices must show the 1500 price and the
        // area set through the wheels.
        assertTrue(shown, shown.contains("柳工CLG856装载机") && shown.contains("三一SY215C挖掘机")
                && shown.contains("1500") && shown.contains("南京市 玄武区"));
    }

    @Test
    public void browsesByCategoryAndAreaAndOpensADevice() throws Exception {
        postTwoDevices();
        // Another member's category-12 device in area 320508; its id is kept so that, after
        // filtering to 南京市, it can be found among the nearby devices.
        int suzhou = JSON.parseObject(Harness.post(member("13800100004", "nearby4", "secret4"), "rent/create",
                "category_id=12&area_id=320508&contact=li&phone=13800100004&price=900&unit=per_machine_day"
                        + "&images=[\"files/a.png\"]")).getIntValue("id");
        DeviceLibFragment lib = devices("装载机", 12);
        ActivityRentList_ rents = (ActivityRentList_) lib.getActivity();
        RecyclerView list = rents.findViewById(R.id.recyclerview);
        click(rents, R.id.device_choose_location);
        clickText(popup(), "江苏");
        clickText(popup(), "南京市");
        // Picking a city reloads the list, so the test waits until the first row is the owner's
        // loader before checking what was filtered out.
        waitUntil("the filtered list", () -> list.getChildCount() > 0
                && texts(list.getChildAt(0)).contains("柳工CLG856装载机"));
        // The category filter (12) must have removed the owner's excavator.
        assertTrue(!texts(list).contains("挖掘机"));
        assertEquals("装载机|", texts(rents.findViewById(R.id.device_category)));
        assertTrue(texts(rents.findViewById(R.id.device_choose_location)).startsWith("南京市"));
        // below them the nearby devices (other cities of 江苏), none of the list's own again
        waitUntil("the nearby device", () -> Arrays.stream(lib.existingData.list_data).anyMatch(d -> d.id == suzhou));
        // If no id repeats, the number of distinct ids equals the array length.
        assertEquals(lib.existingData.list_data.length, Arrays.stream(lib.existingData.list_data).map(d -> d.id).distinct().count());
        list.getChildAt(0).performClick();
        ActivityDeviceDetail_ detail = follow(rents, ActivityDeviceDetail_.class);
        // The detail loads asynchronously; a non-empty description shows the response has arrived.
        waitUntil("the device", () -> detail.description.getText().length() > 0);
        assertEquals("车况良好，随时可用", detail.description.getText().toString());
        assertEquals("￥1500", detail.devicePrice.getText().toString());
        // "/2" is the total in the pager counter, from the two photos that fill attaches to each
        // post.
        assertEquals("/2", detail.totalCount.getText().toString());
        // Idling lets the pager lay out its pages, so child 0 exists to be clicked.
        shadowOf(Looper.getMainLooper()).idle();
        detail.imagesPager.getChildAt(0).performClick();
        ActivityImage_ photo = follow(detail, ActivityImage_.class);
        assertEquals(2, photo.mViewPager.getAdapter().getCount());
        // Image URLs reach the viewer as absolute addresses on the test server.
        assertTrue(photo.data.datas[0].url.startsWith(Harness.server().getBaseUrl()));
        // a caption heads the nearby group; the empty notice shows only over an empty list
        int header = IntStream.range(0, lib.existingData.list_data.length)
                .filter(i -> lib.existingData.list_data[i].id < 1).findFirst().getAsInt();
        // Scrolling first lays out the row at that position, so that row can find its view.
        list.scrollToPosition(header);
        View nearby = Harness.row(list, header);
        assertTrue(nearby.findViewById(R.id.nearly_info).isShown() && !nearby.findViewById(R.id.center_empty).isShown());
        assertEquals("以下为附近城市的机械信息", Harness.text(nearby, R.id.nearly_info));
    }

    /** The device list, opened from the home screen and filtered to a category of 土方机械. */
    static DeviceLibFragment devices(String category, int id) {
        Activity main = start(ActivityMain_.class);
        click(main, R.id.main_equipment_lib);
        ActivityRentList_ rents = follow(main, ActivityRentList_.class);
        RecyclerView list = rents.findViewById(R.id.recyclerview);
        // Two or more items before any filter means the owner's devices have loaded. Otherwise the
        // filter clicks could race the first load.
        waitUntil("the devices", () -> list.getAdapter().getItemCount() >= 2);
        DeviceLibFragment lib = fragment(rents, DeviceLibFragment.class);
        // each pick reloads the list; the next comes once it shows, as a user's would
        click(rents, R.id.device_category);
        clickText(popup(), "土方机械");
        clickText(popup(), category);
        // allMatch is true on an empty array, so an empty filtered list also passes this wait; the
        // null check covers the moment before the first response.
        waitUntil("the category", () -> lib.existingData != null
                && Arrays.stream(lib.existingData.list_data).allMatch(d -> d.category_id == id));
        return lib;
    }

    @Test
    public void theSpecFilterListsTheModelsOfThatSpec() throws Exception {
        postTwoDevices();
        // Another member's excavator with a brand and model set, so the spec filter has a device
        // of that spec to return.
        Harness.post(member("13800100005", "spec5", "secret5"), "rent/create", "category_id=11&brand_id=101&model_id=1002"
                + "&area_id=320508&contact=li&phone=13800100005&price=900&unit=per_machine_day&images=[\"files/a.png\"]");
        DeviceLibFragment lib = devices("挖掘机", 11);
        click(lib.getActivity(), R.id.device_trademark);
        clickText(popup(), "20吨以下");
        // The length check is needed because allMatch alone would accept an empty result.
        waitUntil("the spec's devices", () -> lib.existingData != null && lib.existingData.list_data.length > 0
                && Arrays.stream(lib.existingData.list_data).allMatch(d -> d.model_name.equals("SY135C")));
        assertTrue(texts(Harness.row((RecyclerView) lib.getActivity().findViewById(R.id.recyclerview), 0)).contains("20吨以下"));
    }

    @Test
    public void homeShowsRecommendedDevicesThatOpen() throws Exception {
        postTwoDevices();
        Activity main = home();
        RecyclerView list = main.findViewById(R.id.recommend_rent).findViewById(R.id.recyclerview);
        // The wait holds until the list is visible and its height equals the bottom of its last
        // child, meaning layout has settled, before a row is clicked.
        waitUntil("the recommended devices shown", () -> list.getChildCount() > 1 && list.isShown()
                && list.getHeight() == list.getChildAt(list.getChildCount() - 1).getBottom());
        list.getChildAt(0).performClick();
        follow(main, ActivityDeviceDetail_.class);
    }

    @Test
    public void ownerEditsADeviceAndRefreshesMyDevices() throws Exception {
        postTwoDevices();
        login(OWNER, "secret1");
        Activity main = start(ActivityMain_.class);
        click(main, R.id.me_device);
        ActivityMyDeviceInquiry_ mine = follow(main, ActivityMyDeviceInquiry_.class);
        // Clearing the queue lets the share check below read the intent that the share button
        // starts.
        shadowOf(mine).clearNextStartedActivities();
        RecyclerView list = mine.findViewById(R.id.recyclerview);
        // Only the owner's two posts belong to this login, so exactly two rows are expected.
        waitUntil("my devices", () -> list.getChildCount() == 2);
        // The more button on row 1 opens a menu holding the edit entry. The custom dialog then
        // asks for confirmation, and alert_btn_1x gives it.
        list.getChildAt(1).findViewById(R.id.item_btn_more).performClick();
        click(mine, R.id.my_solic_edit_view);
        dialog(DialogCustomText.class).findViewById(R.id.alert_btn_1x).performClick();
        // Advancing the clock by 10 ms runs the delayed start of the edit form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        ActivityPostRent_ edit = follow(mine, ActivityPostRent_.class);
        shadowOf(edit).clearNextStartedActivities();
        // The form is filled from the stored device; seeing its old price of 1500 shows loading is
        // done before the price is overwritten.
        waitUntil("the device to edit", () -> edit.priceBar.getText().toString().equals("1500"));
        type(edit, R.id.price, "1800");
        click(edit, R.id.confirm);
        // Saving opens a new My Devices screen. The earlier one is reloaded by a pull refresh of
        // its list fragment so it shows the new price.
        follow(edit, ActivityMyDeviceInquiry_.class);
        ((XRecyclerViewFragment) mine.getSupportFragmentManager().findFragmentById(R.id.content)).pullRefresh();
        waitUntil("the edited price", () -> texts(list).contains("1800"));
        list.getChildAt(0).findViewById(R.id.item_btn_share).performClick();
        Intent share = shadowOf(mine).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing wraps the text in a chooser; the inner text must carry a /m/rent/ link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/m/rent/"));
    }

    @Test
    public void anotherMemberFavouritesAndCallsTheOwner() throws Exception {
        postTwoDevices();
        member("13800100002", "renter100002", "secret2");
        login("13800100002", "secret2");
        // one of the owner's devices (other test classes in this JVM post devices too)
        int id = fragment(mine, MyDeviceFragment.class).existingData.list_data[0].id;
        Intent intent = new Intent(App.Instance, ActivityDeviceDetail_.class).putExtra("device_id", id);
        ActivityDeviceDetail_ detail = start(ActivityDeviceDetail_.class, intent);
        // A non-empty title shows the detail response has arrived.
        waitUntil("the device", () -> detail.deviceTile.getText().length() > 0);
        click(detail, R.id.fav_action);
        waitUntil("the favourite", () -> detail.favText.getText().toString().equals("已收藏"));
        // A second screen for the same id must show the favourite on opening, so the state is the
        // one stored after the first screen's click.
        ActivityDeviceDetail_ again = start(ActivityDeviceDetail_.class, intent);
        waitUntil("the stored favourite", () -> again.favText.getText().toString().equals("已收藏"));
        shadowOf(again).clearNextStartedActivities();
        click(again, R.id.call_phone_btn);
        // The dial intent does not start at once on the click, so the test waits for it before
        // reading the number.
        waitUntil("the call", () -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals("tel:" + OWNER, shadowOf(again).getNextStartedActivity().getDataString());
        click(again, R.id.pm);
        follow(again, ActivityPointChat_.class);
        click(again, R.id.inform);
        // the report page's form, posted as the page would with the session the WebView holds, is kept
        String page = shadowOf((WebView) follow(again, ActivityWebView_.class).findViewById(R.id.webview)).getLastLoadedUrl();
        String form = Harness.page(page, null);
        // The page's post form is read here: its action, a "信息虚假" reason option and a content
        // field.
        Matcher action = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\"").matcher(form);
        assertTrue(form, action.find() && form.contains("value=\"信息虚假\"") && form.contains("name=\"content\""));
        // The form is sent with the WebView's cookie for the page URL, so the complaint is filed
        // for the logged-in member.
        Harness.page(action.group(1), CookieManager.getInstance().getCookie(page), "reason=" + Harness.enc("信息虚假")
                + "&content=" + Harness.enc("设备已租出"));
        // The server records the complaint under kind "rent" and this device id, with the member,
        // reason and content that were sent.
        JSONObject report = Harness.server().getComplaints("rent", id).get(0);
        assertEquals(App.SESSION.id + " 信息虚假 设备已租出", report.getIntValue("member_id") + " " + report.getString("reason")
                + " " + report.getString("content"));
    }

    @Test
    public void postingNeedsLoginAndEveryPhoto() throws Exception {
        // With no session, the post tile leads to login instead of the form.
        App.SESSION = null;
        Activity main = start(ActivityMain_.class);
        click(main, R.id.main_post_rent);
        follow(main, ActivityLogin_.class);
        member("13800100003", "poster3", "secret3");
        login("13800100003", "secret3");
        Activity home = start(ActivityMain_.class);
        click(home, R.id.main_post_rent);
        ActivityPostRent_ post = follow(home, ActivityPostRent_.class);
        shadowOf(post).clearNextStartedActivities();
        type(post, R.id.price, "1500");
        type(post, R.id.description, "车况良好，随时可用");
        type(post, R.id.connect_user_name, "李师傅");
        // Submitting with price and texts but no photos must toast and start nothing.
        click(post, R.id.confirm);
        assertEquals("请把照片填写完整", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(post).getNextStartedActivity());
        // The refused post left this new member with no devices, so the DEVICE list shows its
        // empty notice.
        Intent intent = new Intent(App.Instance, ActivityMyDeviceInquiry_.class).putExtra("my_activity_type", ActivityMyDeviceInquiry.DEVICE);
        ActivityMyDeviceInquiry_ mine = start(ActivityMyDeviceInquiry_.class, intent);
        waitUntil("my empty list", () -> texts(mine.getWindow().getDecorView()).contains("您还没有发布设备"));
    }

    @Test
    public void aPhotoPickedFromTheGalleryStaysAsItWas() throws Exception {
        member("13800100006", "picker6", "secret6");
        login("13800100006", "secret6");
        // Only the gallery slot is used; the picked file is compared with a fresh image encoded
        // the same way.
        File picked = photo(start(ActivityRentImage_.class), R.id.image1, R.id.choose_from_alum, R.id.delete1);
        File same = File.createTempFile("photo", ".jpg");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 6, 1), "jpg", same);
        // ImageIO gives identical bytes for the identical 8×6 RGB image, so any difference means
        // the app changed the picked file.
        assertArrayEquals(Files.readAllBytes(same.toPath()), Files.readAllBytes(picked.toPath()));
    }

    @Test
    public void aPriceTooLongForANumberShowsTheRange() throws Exception {
        member("13800100007", "pricer7", "secret7");
        login("13800100007", "secret7");
        ActivityPostRent_ post = start(ActivityPostRent_.class);
        fill(post, 0, "34000 - 62000", "土方机械", "挖掘机", "三一", "SY215C");
        // Ten digits exceed the int range, yet the toast must still show the allowed range,
        // 1-999999.
        type(post, R.id.price, "9999999999");
        click(post, R.id.confirm);
        // Nothing is started, so the form stays open.
        assertEquals("价格区间是1-999999", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(post).getNextStartedActivity());
    }

    /**
     * Photos, category, area, date, price and text of the post form, through their screens; the price
     * field first shows the monthly guidance range (tip) of the category.
     */
    static void fill(ActivityPostRent_ post, int province, String tip, String... category) throws Exception {
        click(post, R.id.image_bar);
        click(post, R.id.i_knew);
        ActivityRentImage_ images = follow(post, ActivityRentImage_.class);
        photo(images, R.id.image1, R.id.choose_from_alum, R.id.delete1);
        // One photo comes from each source, so both the gallery and the camera result paths run
        // for every post.
        photo(images, R.id.image2, R.id.take_pic, R.id.delete2);
        click(images, R.id.confirm);
        click(post, R.id.machine_style);
        ActivitySelector_ selector = follow(post, ActivitySelector_.class);
        // The category names are clicked in order, one per level of the selector.
        for (String name : category) {
            clickText(selector, name);
        }
        // The form is resumed by hand so that whatever it does on resume runs after the selector.
        back(post);
        click(post, R.id.choose_working_place);
        View wheels = popup();
        ((WheelView) wheels.findViewById(R.id.w1)).setCurrentItem(province);
        wheels.findViewById(R.id.ok).performClick();
        click(post, R.id.buy_time);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Focusing the price field opens the guidance dialog, which must show the tip range in
        // 元/月.
        post.priceBar.requestFocus();
        assertTrue(texts(dialog(SuggestedPriceDialog.class).getWindow().getDecorView()).contains(tip + "元/月"));
        type(post, R.id.price, "1500");
        // A period typed after "1500" must be ignored, which keeps the price an integer.
        post.priceBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PERIOD));
        assertEquals("1500", post.priceBar.getText().toString());
        assertEquals("元/月", ((TextView) post.findViewById(R.id.unit_name)).getText().toString());
        type(post, R.id.description, "车况良好，随时可用");
        type(post, R.id.connect_user_name, "王师傅");
        // Clearing the queue lets the caller's confirm click be followed to the screen it starts.
        shadowOf(post).clearNextStartedActivities();
    }

    /** Picks a photo for a slot from the gallery or the camera, as their results come back; returns its file. */
    static File photo(ActivityRentImage_ images, int slot, int source, int shown) throws Exception {
        click(images, slot);
        View sheet = popup();
        sheet.findViewById(source).performClick();
        // The request is the gallery or camera intent that the sheet's button started.
        Intent request = shadowOf(images).getNextStartedActivity();
        File file = File.createTempFile("photo", ".jpg");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 6, 1), "jpg", file);
        Intent result = new Intent();
        // The camera gives the app's output Uri in EXTRA_OUTPUT, so the image is copied there and
        // the result carries no data. A gallery result instead carries the file's Uri as its data.
        if (source == R.id.take_pic) {
            Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            Files.copy(file.toPath(), new File(out.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        } else {
            result.setData(Uri.fromFile(file));
        }
        shadowOf(images).receiveResult(request, Activity.RESULT_OK, result);
        // The slot's delete button becomes visible once the photo upload finishes.
        waitUntil("the photo upload", () -> images.findViewById(shown).getVisibility() == View.VISIBLE);
        return file;
    }

    /** The last dialog of this kind the app showed. */
    static Dialog dialog(Class<? extends Dialog> kind) {
        Dialog last = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs are walked in the order shown, keeping the last match, so a later dialog of
            // the kind wins.
            last = kind.isInstance(dialog) ? dialog : last;
        }
        assertNotNull("no " + kind.getSimpleName(), last);
        return last;
    }

    /** The screen comes to the front again, as when the screen it started closes. */
    static void back(Activity screen) {
        // Calls onResume on the screen directly, since it is not resumed again here when the
        // screen it started finishes.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
    }
}
