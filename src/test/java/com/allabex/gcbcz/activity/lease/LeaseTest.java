/*
 * Drives the lease flow end to end under Robolectric against a test server started once for the
 * class. The flow goes from the home tile into the lease form, through the selector and device
 * screens once for each machine, and then into the web view that shows the quotation. addMachine
 * is the step the test repeats: it opens the selector, picks a category row and its first
 * standard, enters count and days, and checks that the device and selector screens both close.
 * Machines can only be added after the app has its lease categories, so the test waits for them
 * once the empty-submit check is done.
 */
package com.allabex.gcbcz.activity.lease;

import static com.allabex.gcbcz.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivitySelector_;
import com.allabex.gcbcz.activity.webview.ActivityWebView_;
import com.allabex.gcbcz.app.App;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class LeaseTest {
    @BeforeClass
    public static void startServer() {
        server();
    }

    /** Home tile → lease form; two machines from the selector with count and days; the quotation page. */
    @Test
    public void leaseListOfTwoMachinesGivesQuotationPage() {
        Activity main = home();
        click(main, R.id.main_list_lease);
        ActivityLeaseInit_ lease = follow(main, ActivityLeaseInit_.class);

        // With no machine in the list, submitting must be refused with a toast, before anything
        // else is filled in.
        click(lease, R.id.init_submit);
        assertEquals("请添加您的机械", ShadowToast.getTextOfLatestToast());

        // The selector's first list is built from the lease categories the app holds, so picking
        // before they arrive would leave no row at the requested position to click.
        waitUntil("lease categories", () -> App.Instance.getRM().getLeaseSelect() != null);
        // The same category row is added twice on purpose: the two entries stay separate rows
        // rather than merging, which the later delete and quotation checks depend on.
        addMachine(lease, 0, "5", "1");
        addMachine(lease, 0, "2", "3");
        addMachine(lease, 1, "1", "6");
        // Child 0 is the "已选设备" caption row, so machine rows start at index 1 and the first
        // machine added is child 1.
        waitUntil("the rows", () -> lease.deviceList.getChildCount() > 1);
        View first = lease.deviceList.getChildAt(1);
        assertEquals("已选设备|", texts(lease.deviceList.getChildAt(0)));
        assertTrue(texts(first), texts(first).startsWith("挖掘机|20吨|5|"));
        first.findViewById(R.id.delete).performClick();
        // The caption plus three machine rows made four items; deleting the count-5 row leaves
        // three, so the quotation must show the other two and no "× 5".
        assertEquals(3, lease.deviceList.getAdapter().getItemCount());

        type(lease, R.id.builder_company, "城建三公司");
        type(lease, R.id.user_name, "张工");
        type(lease, R.id.user_phone, "13712345678");
        type(lease, R.id.project_name, "地铁五号线");
        // Now that a machine is listed and the contact fields are filled, the same submit opens
        // the web view instead of showing a toast.
        click(lease, R.id.init_submit);
        ActivityWebView_ web = follow(lease, ActivityWebView_.class);
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        // The quotation is a server page under lease/list/, fetched again here so its text can be
        // checked.
        assertTrue(url, url.startsWith(server().getBaseUrl() + "lease/list/"));
        String page = page(url, null);
        assertTrue(page, page.contains("挖掘机 20吨 × 2") && page.contains("汽车起重机 25吨 × 1") && !page.contains("× 5"));
    }

    /** Picks category row `category` in the selector, its first standard, then count and days. */
    static void addMachine(Activity lease, int category, String count, String days) {
        click(lease, R.id.add_device);
        ActivitySelector_ selector = follow(lease, ActivitySelector_.class);
        // Clicking a category fills the second list through tasks posted to the main looper;
        // idling runs them so that position 0 of select2 exists before it is clicked.
        selector.select1.findViewHolderForAdapterPosition(category).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        selector.select2.findViewHolderForAdapterPosition(0).itemView.performClick();
        ActivityLeaseDevice_ device = follow(selector, ActivityLeaseDevice_.class);
        type(device, R.id.machine_num, count);
        type(device, R.id.working_day, days);
        click(device, R.id.lease_submit);
        // Submitting the device screen must finish both it and the selector, which returns control
        // to the lease form for the next call.
        assertTrue(device.isFinishing() && selector.isFinishing());
    }
}
