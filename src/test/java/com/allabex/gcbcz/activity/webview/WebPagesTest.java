/*
 * Checks that each in-app web page opens from its home-screen entry with the expected title and a
 * URL on the local server, and that the bridge methods the pages call start the right screens. The
 * helpers read the WebView's last loaded URL and its bridge object registered as "projectInfo".
 * Tests can then call bridge methods directly and pull their arguments from the fetched page
 * source, without running the page's script. The member is created once for the class, and only
 * the tile test logs in.
 */
package com.allabex.gcbcz.activity.webview;

import static com.allabex.gcbcz.Harness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivityLogin_;
import com.allabex.gcbcz.activity.ActivityMain_;
import com.allabex.gcbcz.activity.rent.ActivityPostRent_;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.fragment.NewsFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The in-app web pages: each opens from where the app opens it and loads the local server's page. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    @BeforeClass
    public static void startServer() {
        server();
        member("13700000171", "webpages", "secret171");
    }

    /** Entrust, market, case and banner tiles; the entrust page's post_rent opens the post form. */
    @Test
    public void homeTilesOpenTheirPageTypes() {
        login("13700000171", "secret171");
        // Waits for banners to reach the app's store before the home screen opens, since the
        // banner tile clicked at the end needs them.
        waitUntil("banners", () -> App.Instance.getRM().GetBanner() != null);
        ActivityMain_ main = home();

        click(main, R.id.main_entrust);
        ActivityWebView_ entrust = opens(main, "委托租赁", "entrust");
        assertEquals(View.VISIBLE, entrust.call_phone.getVisibility());
        // Calls post_rent as the page's script would, which must open the post form.
        bridge(entrust).post_rent();
        follow(entrust, ActivityPostRent_.class);

        click(main, R.id.main_market);
        opens(main, "市场行情", "market-quotation/show");

        TextView firstCase = main.findViewById(R.id.main_case_text1);
        waitUntil("cases", () -> firstCase.getText().length() > 0);
        click(main, R.id.main_case_item1);
        // The case page fetched from the server must contain the case title that the home tile
        // shows.
        assertTrue(page(url(opens(main, "施工案例详情", "article/")), null).contains(firstCase.getText()));

        ViewPager banner = main.findViewById(R.id.slide_bannder);
        banner.getChildAt(0).performClick();
        opens(main, "委托租赁", "entrust");
    }

    /** The news list loads from the server; a row opens its page, whose share reaches the share sheet. */
    @Test
    public void newsRowOpensArticleAndShares() {
        ActivityMain_ main = home();
        NewsFragment news = (NewsFragment) main.getSupportFragmentManager().findFragmentById(R.id.news_list);
        // The local server serves two news items, and the list must show both before a row is
        // clicked.
        waitUntil("news", () -> news.recyclerView.getAdapter().getItemCount() == 2);
        news.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        ActivityWebView_ web = opens(main, "行业资讯", "article/");
        assertEquals(View.VISIBLE, web.share.getVisibility());

        // Pulls the object literal handed to JSON.stringify out of the article page: the share
        // data the page would pass to onShareData.
        Matcher share = Pattern.compile("JSON.stringify\\((\\{.*?\\})\\);").matcher(page(url(web), null));
        assertTrue(share.find());
        bridge(web).onShareData(share.group(1));
        // Sharing starts a chooser that wraps a text intent carrying the article title and the
        // page URL.
        Intent chooser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("租赁设备安全操作须知") && text.contains(url(web)));
    }

    /** Project info: the tender list, a detail through goToDetail, and the login the page asks for. */
    @Test
    public void projectInfoListOpensDetail() {
        ActivityMain_ main = home();
        click(main, R.id.main_engineinfo);
        ActivityProjectInfo_ list = follow(main, ActivityProjectInfo_.class);
        assertEquals(server().getBaseUrl() + "bid/list", url(list));

        // The first goToDetail argument starts with a slash, which is dropped before it is joined
        // to the base URL, itself ending in one.
        Matcher detail = Pattern.compile("goToDetail\\('([^']+)'\\)").matcher(page(url(list), null));
        assertTrue(detail.find());
        new ActivityProjectInfo.JavaScriptInterface(list).goToDetail(detail.group(1));
        ActivityProjectInfo_ shown = follow(list, ActivityProjectInfo_.class);
        assertEquals("项目详情", shown.Title.getText());
        assertEquals(server().getBaseUrl() + detail.group(1).substring(1), url(shown));

        new ActivityProjectInfo.JavaScriptInterface(shown).goToLogin();
        // The login screen must be told to return to the page afterwards.
        assertTrue(follow(shown, ActivityLogin_.class).getIntent().getBooleanExtra("need_back", false));
    }

    static ActivityWebView_ opens(Activity from, String title, String path) {
        ActivityWebView_ web = follow(from, ActivityWebView_.class);
        assertEquals(title, web.Title.getText());
        assertTrue(url(web), url(web).startsWith(server().getBaseUrl() + path));
        WebView view = web.findViewById(R.id.webview);
        // The page request must carry the client key header, and that header must equal the
        // WebView's user agent string.
        assertEquals(shadowOf(view).getLastAdditionalHttpHeaders().get("X-Gcb-Client-Key"), view.getSettings().getUserAgentString());
        return web;
    }

    static String url(Activity web) {
        return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    static ActivityWebView.JavaScriptInterface bridge(ActivityWebView web) {
        // The bridge is the object registered on the WebView under the name projectInfo.
        return (ActivityWebView.JavaScriptInterface) shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("projectInfo");
    }
}
