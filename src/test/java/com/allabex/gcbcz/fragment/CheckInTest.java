/*
 * Checks the home check-in tile against the local server. The first tap of the day shows success
 * and opens the points center page, where the balance is 15. A second tap is refused, opens
 * nothing and leaves the balance at 15.
 */
package com.allabex.gcbcz.fragment;

import static com.allabex.gcbcz.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivityMain_;
import com.allabex.gcbcz.activity.webview.ActivityWebView_;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckInTest {
    @BeforeClass
    public static void startServer() {
        server();
        member("13700000191", "checkin", "secret191");
    }

    /** The home check-in tile adds points once a day and opens the points page with the session cookie. */
    @Test
    public void checkInAddsPointsOnceADay() {
        login("13700000191", "secret191");
        ActivityMain_ main = home();
        click(main, R.id.main_checkin);
        ActivityWebView_ points = follow(main, ActivityWebView_.class);
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        String url = shadowOf((WebView) points.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(server().getBaseUrl() + "member-points/center", url);
        String cookies = CookieManager.getInstance().getCookie(url);
        // The page is fetched with the WebView's cookies for that URL, so the balance shown
        // belongs to this member's session.
        assertTrue(page(url, cookies).contains("<p id=\"points\">15</p>"));

        click(main, R.id.main_checkin);
        waitUntil("the refusal", () -> "签到失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        // No screen opens on the refusal, and the server's balance is unchanged.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(15, server().getPoints("13700000191"));
    }
}
