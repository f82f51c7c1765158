/*
 * Hosts a WebView screen whose page, title and toolbar buttons are chosen by an integer type and
 * an optional URL from the launching Intent. onCreate reads those extras and may remap the type
 * before afterLayoutReady runs after the views bind. afterLayoutReady installs a client that swaps
 * between the page and a retry panel, applies settings, and loads a page per type, some with an
 * extra header and stored session cookies. Pages call back through the nested JavaScriptInterface
 * registered as "projectInfo", which holds the activity weakly and can open the rent-posting
 * screen, place a call, close the screen after a delay, or return share data.
 */
package com.allabex.gcbcz.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.base.XActivity;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.data.MyShare;
import com.allabex.gcbcz.networkpacket.BaseShareData;
import com.allabex.gcbcz.networkpacket.base.BasePacket;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.L;
import com.allabex.gcbcz.util.SPManager;
import com.allabex.gcbcz.util.XString;
import com.allabex.gcbcz.wxapi.Share;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_service_terms)
public class ActivityWebView extends XActivity {

    /**
     * Values for the "web_view_type" extra that afterLayoutReady switches on; a missing extra
     * reads as 0, which matches no constant and falls into the default branch, which uses the url
     * and title extras.
     */
    public static final int KP_INFO = 3;
    public static final int SERVICE_TERMS = 1;
    public static final int NOTIFICATION_SETTING = 2;
    /**
     * 行业资讯
     */
    public static final int TYPE_NEWS = 5;
    /**
     * 施工案例
     */
    public static final int TYPE_CASE = 4;
    /**
     * 举报
     */
    public static final int TYPE_INFORM = 6;
    /**
     * 清单式租赁
     */
    public static final int TYPE_LEASE = 7;
    /**
     * 委托租赁
     */
    public static final int TYPE_ENTRUST = 8;
    /**
     * 兵币积分
     */
    public static final int TYPE_INTEGRATION = 9;
    /**
     * 市场行情
     */
    public static final int TYPE_QUOTATION = 10;

    /**
     * Fixed pages loaded for TYPE_INTEGRATION, TYPE_ENTRUST and TYPE_QUOTATION whatever the url
     * extra holds; onCreate also matches URL_ENTRUST to force TYPE_ENTRUST.
     */
    public static final String URL_INTEGRATION = "https://m.portal.example/member-points/center";
    public static final String URL_ENTRUST = "https://m.portal.example/entrust";
    public static final String URL_QUOTATION = "https://m.portal.example/market-quotation/show";

    /**
     * Combined with type to name the analytics page in onResume and onPause, e.g.
     * "ActivityWebView7" for TYPE_LEASE.
     */
    private final static String TAG = ActivityWebView.class.getSimpleName();

    /**
     * URL under which setCookie stores both saved values.
     */
    public static final String COOKIE_KEY = "https://m.portal.example";
    /**
     * Hidden in afterLayoutReady and shown again only for TYPE_ENTRUST.
     */
    @ViewById(R.id.call_phone)
    public ImageView call_phone;
    @ViewById(R.id.bar_title)
    public TextView Title;
    @ViewById(R.id.back)
    public LinearLayout Back;

    /**
     * 重试
     */
    @ViewById(R.id.center_retry)
    public LinearLayout retry;

    /**
     * Shown only for TYPE_NEWS; a click asks the page for its share data.
     */
    @ViewById(R.id.share)
    public ImageView share;
    /**
     * 收藏，默认隐藏
     */
    @ViewById(R.id.fav)
    public ImageView fav;

    /**
     * Package access because JavaScriptInterface.share_start reaches this field directly.
     */
    @ViewById(R.id.webview)
    WebView webView;
    /**
     * Set from Intent extras in onCreate; the url extra is not used by the types that load fixed
     * addresses.
     */
    String url, title;
    private int type;

    @UiThread
    void postRent() {
        startActivityWithLogin(ActivityPostRent_.class);
    }

    @AfterViews
    void afterLayoutReady() {

        // All three icons start hidden; the type branches below re-show only the one they need.
        XView.Hide(fav);
        XView.Hide(share);
        XView.Hide(call_phone);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The connection is checked at each page start; when offline the retry panel
                // replaces the page instead of showing the loading dialog.
                if (isNetworkConnected(ActivityWebView.this)) {
                    App.ShowLoadingDialog(ActivityWebView.this);
                    XView.Show(webView);
                    XView.Hide(retry);
                } else {
                    XView.Show(retry);
                    XView.Hide(webView);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView rather than handed to another app;
                // returning true tells the WebView the navigation is handled here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes the dialog opened in onPageStarted.
                App.CancelLoadingDialog();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of images, scripts or frames are ignored; only a failed main page swaps
                // in the retry panel. This overload is only called on API 23 and above.
                if (!request.isForMainFrame()) return;
                XView.Show(retry);
                XView.Hide(webView);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
        });
        // Settings go in before any loadUrl so the first page already has JavaScript and DOM
        // storage.
        initWebViewSettings();
        // Sent only with loads that pass this map; SERVICE_TERMS, NOTIFICATION_SETTING and KP_INFO
        // load without it.
        Map<String, String> header = new HashMap<>();
        header.put("x-zeaho-from", "android");
        switch (type) {
            case SERVICE_TERMS:
                SetBarTitle(L.S(R.string.terms_of_service));
                webView.loadUrl("https://m.portal.example/protocol/");
                break;
            case NOTIFICATION_SETTING:
                SetBarTitle(L.S(R.string.terms_of_service));
                webView.loadUrl("http://wx.portal.example/mtips/");
                break;
            case KP_INFO:
                SetBarTitle(L.S(R.string.kp_score_info));
                webView.loadUrl("https://m.portal.example/spectrum-index");
                break;
            case TYPE_LEASE:
                SetBarTitle("清单式租赁");
                // The bridge is registered before loadUrl so scripts on the first page can call
                // "projectInfo"; the KP_INFO, TYPE_INTEGRATION and TYPE_QUOTATION branches
                // register none.
                webView.addJavascriptInterface(new JavaScriptInterface(this), "projectInfo");
                // Downloads are passed out as an ACTION_VIEW Intent, so another app fetches or
                // opens the file.
                DownloadListener downloadListener = new DownloadListener() {
                    public void onDownloadStart(String url, String userAgent,
                                                String contentDisposition, String mimetype,
                                                long contentLength) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                };
                webView.setDownloadListener(downloadListener);
                webView.loadUrl(url, header);
                break;
            case TYPE_CASE:
                SetBarTitle("施工案例详情");
                webView.addJavascriptInterface(new JavaScriptInterface(this), "projectInfo");
                webView.loadUrl(url, header);
                break;
            case TYPE_NEWS:
                XView.Show(share);
                SetBarTitle("行业资讯");
                webView.addJavascriptInterface(new JavaScriptInterface(this), "projectInfo");
                webView.loadUrl(url, header);
                break;
            case TYPE_ENTRUST:
                XView.Show(call_phone);
                SetBarTitle("委托租赁");
                // Cookies are written before the load so the first request carries them.
                setCookie();
                webView.addJavascriptInterface(new JavaScriptInterface(this), "projectInfo");
                webView.loadUrl(URL_ENTRUST, header);
                break;
            case TYPE_INFORM:
                SetBarTitle("举报");
                setCookie();
                webView.addJavascriptInterface(new JavaScriptInterface(this), "projectInfo");
                webView.loadUrl(url, header);
                break;
            case TYPE_INTEGRATION:
                setCookie();
                SetBarTitle("我的兵币");
                webView.loadUrl(URL_INTEGRATION, header);
                break;
            case TYPE_QUOTATION:
                SetBarTitle("市场行情");
                webView.loadUrl(URL_QUOTATION, header);
                break;
            default:
                // The title extra becomes the bar title; if it was not supplied, null is passed on
                // to SetBarTitle.
                SetBarTitle(title);
                webView.addJavascriptInterface(new JavaScriptInterface(this), "projectInfo");
                webView.loadUrl(url, header);
                break;
        }
    }

    void setCookie() {
        // Both values are read from SPManager and each is passed whole as a cookie string for
        // COOKIE_KEY.
        String value = SPManager.getString("GCB_SESSION");
        String valueSms = SPManager.getString("GcbLoginRemeberMe");
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(webView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        // API 21 added third-party cookie control per WebView; older releases only get the global
        // accept switch.
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        } else {
            cookieManager.setAcceptCookie(true);
        }
        cookieManager.setCookie(COOKIE_KEY, valueSms);
        cookieManager.setCookie(COOKIE_KEY, value);
        // Flushes the cookie store, which older releases need before the WebView sees new cookies.
        cookieSyncManager.sync();
    }

    private void initWebViewSettings() {
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setJavaScriptEnabled(true);
        WebSettings webSetting = webView.getSettings();
        // LOAD_NO_CACHE makes each page load fetch from the network rather than from the HTTP
        // cache.
        webSetting.setCacheMode(webSetting.LOAD_NO_CACHE);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);

        webView.requestFocus();
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
    }

    @Click(R.id.share)
    void onShareClick() {
        if (webView != null) {
            // Runs the page's get_share_msg and hands its result to the bridge's onShareData,
            // which opens the share panel; this depends on the bridge being registered, as
            // TYPE_NEWS does.
            webView.loadUrl("javascript:window.projectInfo.onShareData(get_share_msg())");
        }
    }

    @Click(R.id.back)
    void backClick() {
        finish();
    }

    @Click(R.id.call_phone)
    void onPhoneClick() {
        Call400();
    }

    @Click(R.id.center_retry)
    public void btnRetryClick() {
        // Reloading fires onPageStarted again, which rechecks the network and swaps the retry
        // panel back out.
        webView.reload();
    }

    public void SetBarTitle(CharSequence title) {
        // Guarded because the view field stays null if the layout has no bar_title.
        if (Title != null) {
            Title.setText(title);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each type is reported as its own page, paired with onPageEnd in onPause.
        MobclickAgent.onPageStart(TAG + type);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG + type);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing type extra yields 0.
        type = intent.getIntExtra("web_view_type", 0);
        url = intent.getStringExtra("web_view_url");
        title = intent.getStringExtra("web_view_title");
        if (!XString.IsEmpty(url)) {
            // A trimmed url equal to URL_ENTRUST forces TYPE_ENTRUST, so that page gets its
            // cookies and phone button whatever type the caller passed.
            switch (url.trim()) {
                case URL_ENTRUST:
                    type = TYPE_ENTRUST;
                    break;
                default:
                    break;
            }
        }
        // With neither a type nor a url there is nothing to load, so the screen is closed.
        if (type == 0 && XString.IsEmpty(url)) {
            finish();
        }
    }

    /**
     * Static with a weak reference so the bridge, which the WebView keeps, does not hold the
     * activity alive after it closes.
     */
    public static class JavaScriptInterface {
        WeakReference<ActivityWebView> activityRef;

        public JavaScriptInterface(ActivityWebView activityRef) {
            this.activityRef = new WeakReference<ActivityWebView>(activityRef);
        }

        private ActivityWebView getActivity() {
            // Returns null once the activity has been collected.
            return activityRef == null ? null : activityRef.get();
        }

        @JavascriptInterface
        public void post_rent() {
            ActivityWebView activityWebView = getActivity();
            if (activityWebView == null) {
                // When the activity is gone the page's request can't open the posting screen, so
                // the user is told to post from the home screen.
                XUI.Toast("请到主页发布出租");
            } else {
                activityWebView.postRent();
            }
        }

        @JavascriptInterface
        public void call_phone() {
            ActivityWebView activityWebView = getActivity();
            if (activityWebView != null) {
                activityWebView.Call400();
            }
        }

        @JavascriptInterface
        public void complaints_finished() {
            final ActivityWebView activityWebView = getActivity();
            if (activityWebView != null) {
                // Finishing waits 1000 ms, giving the page a moment after reporting the complaint
                // done.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activityWebView.finish();
                    }
                }, 1000);
            }
        }

        /**
         * Same delayed close as complaints_finished, called by the entrust page when it is done.
         */
        @JavascriptInterface
        public void entrust_finished() {
            final ActivityWebView activityWebView = getActivity();
            if (activityWebView != null) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activityWebView.finish();
                    }
                }, 1000);
            }
        }

        @JavascriptInterface
        public void share_start() {
            final ActivityWebView activityWebView = getActivity();
            if (activityWebView != null) {
                // loadUrl must run on the UI thread, so the call is posted there; its result
                // returns through onShareData.
                activityWebView.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activityWebView.webView.loadUrl("javascript:window.projectInfo.onShareData(get_share_msg())");
                    }
                });
            }
        }

        @JavascriptInterface
        public void onShareData(String shareData) {
            // Empty data, a collected activity or JSON that does not decode end the request with
            // nothing shown.
            if (XString.IsEmpty(shareData)) return;
            final ActivityWebView activityProjectInfo = getActivity();
            if (activityProjectInfo == null) return;
            final BaseShareData baseShareData = (BaseShareData) BasePacket.DecodeJson(shareData, BaseShareData.class);
            if (baseShareData == null) return;
            activityProjectInfo.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The activity is looked up again because it may have been released between
                    // posting and running.
                    ActivityWebView activity = getActivity();
                    if (activity != null) {
                        Share share = new Share();
                        MyShare bean = new MyShare();
                        // An empty description is replaced by two spaces before it becomes the
                        // share content.
                        if (XString.IsEmpty(baseShareData.description)) baseShareData.description = "  ";
                        bean.setShareContent(baseShareData.description);
                        bean.setTitle(baseShareData.title);
                        bean.setTargetUrl(baseShareData.url);
                        share.init_center(activity, bean);
                    }
                }
            });
        }
    }
}
