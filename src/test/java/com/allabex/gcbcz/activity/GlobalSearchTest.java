/*
 * Drives the global search screens under Robolectric against one harness server started for the
 * whole class, so posts made by one test stay visible to the others and each test searches on a
 * keyword of its own. A test first creates its posts on the server. It then opens search from the
 * home screen's search button, fires the keyboard's search action and waits for the lists to fill.
 * Result rows and the "more" buttons lead on to detail and paging screens, and follow() picks each
 * one up from the intent the previous screen started.
 */
package com.allabex.gcbcz.activity;

import static com.allabex.gcbcz.Harness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.allabex.gcbcz.Harness;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.rent.ActivityDeviceDetail_;
import com.allabex.gcbcz.activity.tenant.ActivityInquiryDetail_;
import com.allabex.gcbcz.app.App;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GlobalSearchTest {

    @BeforeClass
    public static void startServer() {
        Harness.server();
    }

    @Test
    public void keywordFindsDevicesAndWantedPostsPagesMoreAndOpensOne() {
        member("13100001201", "loader1", "secret1");
        // Eleven matching wanted posts are one more than the ten the more page loads first, so
        // reaching the last one takes a second page.
        for (int i = 0; i < 11; i++) {
            wanted("码头装卸需要装载机" + i);
        }
        // This post and the third device lack 码头装卸, so both must stay out of the results.
        wanted("厂房平整需要装载机");
        device("码头装卸用装载机，司机熟练");
        device("码头装卸短租装载机");
        device("厂房平整用装载机");

        ActivityGlobalSearch_ search = searchFromHome();
        search("码头装卸", search);
        waitUntil("the results", () -> search.bodyView.getVisibility() == View.VISIBLE);
        // Only two devices match, and the device list's "more" button is hidden for them.
        assertEquals(2, search.deviceRecyclerView.getAdapter().getItemCount());
        assertEquals(View.GONE, search.findViewById(R.id.device_search_more).getVisibility());
        // The home list shows three wanted posts although eleven match; its first row is number
        // 10, the last one posted, so newest comes first.
        assertEquals(3, search.inquiryRecyclerView.getAdapter().getItemCount());
        assertEquals("码头装卸需要装载机10", text(row(search.inquiryRecyclerView, 0), R.id.search_device_local));

        // a device result leads to the device's detail
        row(search.deviceRecyclerView, 0).performClick();
        // getNextStartedActivity takes the intent the click started; only its target class is
        // checked.
        Intent device = shadowOf(search).getNextStartedActivity();
        assertEquals(ActivityDeviceDetail_.class.getName(), device.getComponent().getClassName());

        // "more" pages through the wanted posts: 10, then the 11th when scrolled to the end
        click(search, R.id.inquiry_search_more);
        ActivityGlobalSearchMore_ more = follow(search, ActivityGlobalSearchMore_.class);
        // Page 1 holds 10 of the 11 posts. Scrolling to its last row, position 9, and idling the
        // main looper 200 ms lets the list ask for more, which brings the count to 11.
        waitUntil("page 1", () -> more.xRecyclerView.getAdapter().getItemCount() == 10);
        more.xRecyclerView.scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitUntil("page 2", () -> more.xRecyclerView.getAdapter().getItemCount() == 11);

        // a wanted-post result opens its detail
        more.xRecyclerView.scrollToPosition(10);
        row(more.xRecyclerView, 10).performClick();
        ActivityInquiryDetail_ detail = follow(more, ActivityInquiryDetail_.class);
        waitUntil("the post", () -> ((TextView) detail.findViewById(R.id.description)).getText().toString()
                .equals("码头装卸需要装载机0"));
    }

    @Test
    public void emptyKeywordSendsNothing() {
        ActivityGlobalSearch_ search = searchFromHome();
        // The keyword is made only of spaces and full-width punctuation, which the screen must
        // treat as empty.
        search(" ！？ ", search);
        // Half a second on the main looper gives any request time to have answered before the
        // checks that no results, no empty view and no toast appeared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitUntil("an answer that should not come", () -> true);
        assertEquals(View.GONE, search.bodyView.getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.center_empty).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** The user leaves the "more" page while a search runs: its results still come in. */
    @Test
    public void morePageLeftWhileSearchingShowsTheResults() {
        member("13100001203", "loader3", "secret3");
        send("13100001203", "secret3", "rent/create", "area_id", "320508", "remark", "隧道掘进用装载机", "contact", "钱先生",
                "phone", "13100001203", "category_id", "12", "brand_id", "103", "price", "900",
                "unit", "per_machine_day", "images", "[\"files/loader.jpg\"]");
        // Opens the more page straight from an intent, with the keyword and the search type r in
        // the FROM_SEARCH_KEY and FROM_SEARCH_TYPE extras.
        ActivityGlobalSearchMore_ more = start(ActivityGlobalSearchMore_.class, new Intent(App.Instance, ActivityGlobalSearchMore_.class)
                .putExtra(ActivityGlobalSearchMore.FROM_SEARCH_KEY, "隧道掘进").putExtra(ActivityGlobalSearchMore.FROM_SEARCH_TYPE, "r"));
        waitUntil("the results", () -> more.xRecyclerView.getAdapter().getItemCount() == 1);
        // A new search is fired and the page is stopped at once, so its answer arrives while
        // stopped; the one matching device must still be listed after it.
        more.mSearchEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(more);
        waitUntil("the results again", () -> more.xRecyclerView.getAdapter().getItemCount() == 1);
    }

    /**
     * Starts the main screen, taps its search button and returns the search screen that the tap
     * started.
     */
    static ActivityGlobalSearch_ searchFromHome() {
        Activity main = start(ActivityMain_.class);
        click(main, R.id.home_search);
        return follow(main, ActivityGlobalSearch_.class);
    }

    /** Types the keyword and presses the keyboard's search key. */
    static void search(String keyword, ActivityGlobalSearch_ search) {
        EditText edit = search.findViewById(R.id.global_search_edit);
        edit.setText(keyword);
        // onEditorAction on the field runs its action listener just as the soft keyboard's search
        // key would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * Posts a wanted post with this remark as member 13100001201, so that member must have been
     * created first; every other field is fixed.
     */
    static void wanted(String remark) {
        send("13100001201", "secret1", "tenant/create", "area_id", "320508", "remark", remark, "contact", "赵先生",
                "phone", "13100001201", "category_id", "12", "duration_day", "5", "demand_num", "1",
                "payment_method", "negotiated", "is_price_negotiated", "1");
    }

    /**
     * Posts a device with this remark as the same member, with the same fixed fields and one image
     * path.
     */
    static void device(String remark) {
        send("13100001201", "secret1", "rent/create", "area_id", "320508", "remark", remark, "contact", "赵先生",
                "phone", "13100001201", "category_id", "12", "brand_id", "103", "price", "900",
                "unit", "per_machine_day", "images", "[\"files/loader.jpg\"]");
    }
}
