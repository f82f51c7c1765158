/*
 * Shows either the bid list or one bid's detail page in a WebView, after first writing the stored
 * login and session values as cookies for the portal origin. Links on the portal host stay in the
 * WebView, and any other link goes out as an ACTION_VIEW intent. Page scripts call back through
 * the "projectInfo" bridge to toggle the share button, open a detail page in a new instance of
 * this activity, send the user to login, or return share data that the share button asked for.
 * onCreate reads the detail path before the @AfterViews method uses it to pick list or detail.
 * onStart re-applies cookies and reloads once after a login started from the page.
 */
package com.allabex.gcbcz.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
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
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.L;
import com.allabex.gcbcz.util.SPManager;
import com.allabex.gcbcz.util.XString;
import com.allabex.gcbcz.wxapi.Share;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_project_info)
public class ActivityProjectInfo extends XActivity {
    private static final String tag = ActivityProjectInfo.class.getSimpleName();
    private static final String TAG = ActivityProjectInfo.class.getSimpleName();
    /**
     * Page loaded when the activity was started without a detail path.
     */
    public static final String LIST_URL = "https://m.bidportal.example/bid/list";
    /**
     * Serves as the cookie origin, as the prefix for detail paths, and as the host that
     * isPortalUrl accepts.
     */
    public static final String COOKIE_KEY = "https://m.bidportal.example";
    /**
     * Fixed name=value pairs written as cookies next to the stored login and session values.
     */
    static final String C_FROM = "x_zeaho_from=android";
    static final String C_VERSION = "x_zeaho_version=v2";

    @ViewById(R.id.bar_title)
    public TextView Title;

    public void SetBarTitle(CharSequence title) {
        if (Title != null) Title.setText(title);
    }

    @ViewById(R.id.back)
    public LinearLayout Back;

    @ViewById(R.id.share)
    public ImageView share;

    @ViewById(R.id.fav)
    public ImageView fav;

    @ViewById(R.id.webview)
    WebView webView;

    @ViewById(R.id.center_retry)
    public LinearLayout retry;

    /**
     * Reloading fires onPageStarted again, which re-checks the network and decides whether the
     * retry view or the WebView is shown.
     */
    @Click(R.id.center_retry)
    public void btnRetryClick() {
        webView.reload();
    }

    @Click(R.id.back)
    void backClick() {
        finish();
    }

    /**
     * Set by the goToLogin bridge call and consumed by the next onStart that finds a session.
     */
    private boolean needSetCookie;
    /**
     * Blocks repeated detail launches, since a page can call goToDetail several times before the
     * new activity appears; onStart clears it.
     */
    private AtomicBoolean gotoDetail = new AtomicBoolean(false);
    /**
     * Written only by the onDetail and onList bridge calls.
     */
    private boolean inDetail;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the activity is opened for the list; afterLayoutReady treats null and empty
        // the same.
        url = getIntent().getStringExtra("detail_url");
    }

    /**
     * Each setCookie call adds one cookie string under the portal origin. sync() writes them to
     * cookie storage on platforms that still use CookieSyncManager.
     */
    void setCookie() {
        String gcbSession = SPManager.getString("GCB_SESSION");
        String gcbLogin = SPManager.getString("GcbLoginRemeberMe");
        CookieSyncManager cookieSyncManager;
        cookieSyncManager = CookieSyncManager.createInstance(webView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        // On API 21 and later, cookie acceptance is set per WebView; on older releases only the
        // global accept switch exists.
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        } else {
            cookieManager.setAcceptCookie(true);
        }
        cookieManager.setCookie(COOKIE_KEY, gcbLogin);
        cookieManager.setCookie(COOKIE_KEY, gcbSession);
        cookieManager.setCookie(COOKIE_KEY, C_FROM);
        cookieManager.setCookie(COOKIE_KEY, C_VERSION);
        cookieSyncManager.sync();
    }


    @AfterViews
    void afterLayoutReady() {
        XView.Hide(fav);
        XView.Hide(share);
        // Cookies are written before the first loadUrl so that the first request already carries
        // them.
        setCookie();
        webView.setWebViewClient(new WebViewClient() {
            private boolean load = false;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Checked on every page start: when offline, the retry view replaces the WebView
                // instead of leaving a blank page.
                if (ActivityProjectInfo.this.isNetworkConnected(ActivityProjectInfo.this)) {
                    App.ShowLoadingDialog(ActivityProjectInfo.this);
                    XView.Show(webView);
                    XView.Hide(retry);
                } else {
                    XView.Show(retry);
                    XView.Hide(webView);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means the WebView never loads the URL itself. For example, a
                // "tel:" link fails the http/https check and goes to ACTION_VIEW. If no app
                // handles it, the exception is dropped and nothing happens.
                if (isPortalUrl(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        ActivityProjectInfo.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        // no application can open this link
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Dismisses the dialog shown in onPageStarted.
                App.CancelLoadingDialog();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Failures of images, scripts and other sub-resources are ignored; only a failed
                // main document shows the retry view.
                if (!request.isForMainFrame()) return;
                XView.Show(retry);
                XView.Hide(webView);
            }
        });
        initWebViewSettings();
        webView.setWebChromeClient(new WebChromeClient() {
        });
        // A detail path is appended to the origin. For example, "/bid/7" loads the origin followed
        // by "/bid/7".
        if (XString.IsEmpty(url)) {
            webView.loadUrl(LIST_URL);
            SetBarTitle(L.S(R.string.project_info));
        } else {
            webView.loadUrl(COOKIE_KEY + url);
            SetBarTitle(L.S(R.string.project_detail));
        }
        // Exposed to page script as window.projectInfo; onShareClick's script relies on this name.
        webView.addJavascriptInterface(new JavaScriptInterface(this), "projectInfo");

    }

    /**
     * Returns false for null input, for a missing scheme or host, and for any scheme other than
     * http or https. Hosts are compared without regard to case, and port and path are ignored.
     */
    private static boolean isPortalUrl(String target) {
        if (target == null) return false;
        Uri uri = Uri.parse(target);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme == null || host == null) return false;
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) return false;
        return host.equalsIgnoreCase(Uri.parse(COOKIE_KEY).getHost());
    }

    private void initWebViewSettings() {
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every page load fetch from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.requestFocus();
        webView.setVerticalScrollBarEnabled(false);// 设置不显示 滚动条
        webView.setHorizontalScrollBarEnabled(false);// 设置不显示
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared on each return to this screen so that a further detail tap can open a new
        // instance.
        gotoDetail.set(false);
        // If login was cancelled and there is no session yet, needSetCookie stays true until a
        // later onStart finds one.
        if (App.SESSION != null) {
            if (needSetCookie) {
                needSetCookie = false;
                setCookie();
                webView.reload();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        // getInstance needs the createInstance call in setCookie; that runs in afterLayoutReady,
        // before the first onResume.
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        CookieSyncManager.getInstance().startSync();
    }

    @Click(R.id.share)
    void onShareClick() {
        if (webView != null) {
            // Runs the page's get_share_msg() and passes its result back to onShareData through
            // the bridge.
            webView.loadUrl("javascript:window.projectInfo.onShareData(get_share_msg())");
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ClearCookies(this);
        webView.clearCache(true);
        webView.clearHistory();
        webView = null;
    }


    @UiThread
    public void gotoDetail(String url) {
        if (gotoDetail.get()) return;
        if (XString.IsEmpty(url)) return;
        gotoDetail.set(true);
        Intent intent = new Intent(this, ActivityProjectInfo_.class);
        intent.putExtra("detail_url", url);
        startActivity(intent);
    }

    /**
     * Static, and holds the activity only weakly, so the WebView's reference to the bridge does
     * not keep a destroyed activity alive.
     */
    public static class JavaScriptInterface {
        WeakReference<ActivityProjectInfo> weakActivity;

        public JavaScriptInterface(ActivityProjectInfo activityProjectInfo) {
            this.weakActivity = new WeakReference<>(activityProjectInfo);
        }

        private ActivityProjectInfo getActivity() {
            return weakActivity == null ? null : weakActivity.get();
        }

        /**
         * Bridge methods run off the main thread. Each one hops to the UI thread and fetches the
         * activity again, because it may be gone by then.
         */
        @JavascriptInterface
        public void goToLogin() {
            final ActivityProjectInfo activityProjectInfo = getActivity();
            if (activityProjectInfo != null) {
                activityProjectInfo.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityProjectInfo activity = getActivity();
                        if (activity != null) {
                            // Tells onStart to re-apply cookies and reload once the login screen
                            // returns.
                            activityProjectInfo.needSetCookie = true;
                            Intent intent = new Intent(activity, ActivityLogin_.class);
                            intent.putExtra("need_back", true);
                            activity.startActivity(intent);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void onDetail() {
            final ActivityProjectInfo activityProjectInfo = getActivity();
            if (activityProjectInfo != null) {
                activityProjectInfo.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityProjectInfo activity = getActivity();
                        if (activity != null) {
                            // The share button is shown only while the page reports a detail view.
                            activity.inDetail = true;
                            XView.Show(activity.share);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void onList() {
            final ActivityProjectInfo activityProjectInfo = getActivity();
            if (activityProjectInfo != null) {
                activityProjectInfo.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityProjectInfo activity = getActivity();
                        if (activity != null) {
                            activity.inDetail = false;
                            XView.Hide(activity.share);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void goToDetail(String url) {
            final ActivityProjectInfo activityProjectInfo = getActivity();
            if (activityProjectInfo != null) {
                activityProjectInfo.gotoDetail(url);
            }
        }

        @JavascriptInterface
        public void onShareData(String data) {
            if (XString.IsEmpty(data)) return;
            final ActivityProjectInfo activityProjectInfo = getActivity();
            if (activityProjectInfo == null) return;
            // The JSON is decoded on the bridge thread. If decoding yields null, nothing is shown.
            final BaseShareData baseShareData = BasePacket.DecodeJson(data, BaseShareData.class);
            if (baseShareData != null) {
                activityProjectInfo.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityProjectInfo activity = getActivity();
                        if (activity != null) {
                            Share share = new Share();
                            MyShare myShare = new MyShare();
                            // An empty description is replaced by two spaces before it is handed
                            // to the share content.
                            if (XString.IsEmpty(baseShareData.description)) {
                                baseShareData.description = "  ";
                            }
                            myShare.setShareContent(baseShareData.description);
                            myShare.setTitle(baseShareData.title);
                            myShare.setTargetUrl(baseShareData.url);
                            share.init_center(activity, myShare);
                        }
                    }
                });
            }

        }
    }

}
