package com.allabex.gcbcz.util;

import static com.allabex.gcbcz.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivityMain_;
import com.allabex.gcbcz.activity.rent.ActivityDeviceDetail_;
import com.allabex.gcbcz.activity.tenant.ActivityInquiryDetail_;
import com.allabex.gcbcz.activity.webview.ActivityWebView;
import com.allabex.gcbcz.activity.webview.ActivityWebView_;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.fragment.InfoShowFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * A VIEW link carrying /rent/<id> or /tenant/<id> opens that detail screen with the post's info;
 * the device's report opens the complaint page, whose complaints_finished() closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplinkTest {
    static final String PHONE = "13700000201", PASSWORD = "secret201";

    @BeforeClass
    public static void startServer() {
        server();
        member(PHONE, "applink", PASSWORD);
    }

    @Test
    public void linksOpenStoredDeviceAndWantedPost() {
        // send() posts as the member given by phone and password, with the arguments after the
        // path taken as alternating names and values.
        send(PHONE, PASSWORD, "rent/create", "category_id", "11", "brand_id", "101", "model_id", "1001",
                "area_id", "320102", "contact", "王工", "phone", PHONE, "price", "1500", "unit", "per_machine_day",
                "images", "[\"files/1-supply.png\"]");
        send(PHONE, PASSWORD, "tenant/create", "category_id", "11", "area_id", "320102", "remark", "急需挖掘机两台",
                "contact", "王工", "phone", PHONE, "demand_num", "2", "duration_day", "30", "payment_method", "cash",
                "price", "1200", "unit", "per_machine_day");
        // Each id is the first entry of that list, taken to be the post just made; the two list
        // paths differ in their filter segments.
        int rent = newest("rent/list/v2/0/0/0/1"), tenant = newest("tenant/list/v2/-1/0/0/0/1");

        login(PHONE, PASSWORD);
        ActivityDeviceDetail_ device = follow(link("/rent/" + rent), ActivityDeviceDetail_.class);
        assertInfo(device, R.id.device_detail, "机械信息", "三一");

        click(device, R.id.inform);
        ActivityWebView_ report = follow(device, ActivityWebView_.class);
        WebView page = report.findViewById(R.id.webview);
        assertEquals("举报", report.Title.getText());
        // The report page loads this device's complaint URL on the test server.
        assertEquals(server().getBaseUrl() + "complaints/rent/" + rent, shadowOf(page).getLastLoadedUrl());
        ((ActivityWebView.JavaScriptInterface) shadowOf(page).getJavascriptInterface("projectInfo")).complaints_finished();
        // Advancing the main looper by a second lets the screen close before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(report.isFinishing());
        ActivityInquiryDetail_ inquiry = follow(link("/tenant/" + tenant), ActivityInquiryDetail_.class);
        // 2 is the demand_num sent with the wanted post above.
        assertInfo(inquiry, R.id.project_info, "项目信息", "2");
    }

    /** A link whose device id is followed by a slash opens the home screen. */
    @Test
    public void linkWithATrailingSlashOpensHome() {
        follow(link("/rent/12/"), ActivityMain_.class);
    }

    /** Android starting the link screen from outside (screens started before are forgotten). */
    static Activity link(String path) {
        shadowOf(App.Instance).clearNextStartedActivities();
        // The path goes in the url query parameter of the link, as an outside app would send it.
        return start(ActivityApplink.class, new Intent(Intent.ACTION_VIEW, Uri.parse("gcbcz://open?url=" + path)));
    }

    static int newest(String list) {
        // Returns the id of the first item in the list page's list_data, fetched with no cookies.
        return JSON.parseObject(page(server().getBaseUrl() + list, null)).getJSONArray("list_data").getJSONObject(0).getIntValue("id");
    }

    /** The detail's InfoShowFragment (in slot `slot`) shows the title and a row holding `value`. */
    static void assertInfo(FragmentActivity detail, int slot, String title, String value) {
        // Two waits: first for the fragment to be attached in its slot, then for its rows view to
        // exist.
        waitUntil("the info rows", () -> detail.getSupportFragmentManager().findFragmentById(slot) != null);
        InfoShowFragment info = (InfoShowFragment) detail.getSupportFragmentManager().findFragmentById(slot);
        waitUntil("the info rows", () -> info.rootView != null);
        assertEquals(title, info.title.getText());
        StringBuilder shown = new StringBuilder();
        LinearLayout rows = info.rootView;
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Only rows with a value view count; their values are joined with | so a failure
            // message shows them all.
            TextView v = rows.getChildAt(i).findViewById(R.id.value);
            if (v != null) shown.append(v.getText()).append('|');
        }
        assertTrue(shown.toString(), shown.toString().contains(value));
    }
}
