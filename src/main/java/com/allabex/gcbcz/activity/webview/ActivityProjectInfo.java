/*
 * Shows a web page in a WebView and links it to native actions. With no "detail_url" extra it
 * loads LIST_URL, and with one it loads a detail page built from that path. Before any load,
 * setCookie copies two stored session strings into the WebView cookies, and each load sends the
 * client key as a header. Page scripts call back through the "projectInfo" bridge to open login,
 * show or hide the share button, open another instance of this screen for a detail, or hand over
 * share data. An IsLogin bus event sets reloadUrl, and the next onResume then refreshes the
 * cookies and reloads the detail page.
 */
package com.allabex.gcbcz.activity.webview;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivityLogin_;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.app.KeyGenerator;
import com.allabex.gcbcz.base.XActivity;
import com.allabex.gcbcz.model.base.BasePacket;
import com.allabex.gcbcz.model.data.MyShare;
import com.allabex.gcbcz.model.eventpacket.IsLogin;
import com.allabex.gcbcz.model.networkpacket.BaseShareData;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.L;
import com.allabex.gcbcz.util.SPManager;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XString;
import com.allabex.gcbcz.wxapi.Share;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_project_info)
public class ActivityProjectInfo extends XActivity {

    private static final String TAG = ActivityProjectInfo.class.getSimpleName();

    @ViewById(R.id.bar_title)
    public TextView Title;
    @ViewById(R.id.back)
    public LinearLayout Back;
    @ViewById(R.id.center_retry)
    public LinearLayout retry;
    @ViewById(R.id.share)
    public ImageView share;
    @ViewById(R.id.fav)
    public ImageView fav;

    public void SetBarTitle(CharSequence title) {
        if (Title != null)
            Title.setText(title);
    }

    public static final String LIST_URL = "https://m.site.example/bid/list";
    /**
     * This origin is where the cookies are set and what link hosts and detail URLs are compared
     * against.
     */
    public static final String COOKIE_KEY = "https://m.site.example";

    @ViewById(R.id.webview)
    WebView webView;
    @ViewById(R.id.progress_bar)
    ProgressBar progressBar;

    @Click(R.id.back)
    void backClick() {
        finish();
    }

    /**
     * Null or empty means list mode, and anything else is treated as a path under the origin.
     */
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.url = getIntent().getStringExtra("detail_url");
        // This registration lets onLoginResult receive events, and onDestroy removes it.
        XBus.Register(this);
    }

    @AfterViews
    void afterLayoutReady() {
        XView.Hide(fav);
        XView.Hide(share);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The network is checked at every page start, so either the retry view or the
                // WebView is visible, never both.
                if (!isNetworkConnected(ActivityProjectInfo.this)) {
                    XView.Show(retry);
                    XView.Hide(webView);
                } else {
                    XView.Show(webView);
                    XView.Hide(retry);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri target = Uri.parse(url);
                String host = target.getHost();
                if (host != null && (host.equals(Uri.parse(COOKIE_KEY).getHost())
                        || host.equals(Uri.parse(App.Local(COOKIE_KEY)).getHost()))) {
                    view.loadUrl(App.Local(url));
                } else {
                    try {
                        // If no app handles the link, the exception is swallowed and the tap does
                        // nothing.
                        startActivity(new Intent(Intent.ACTION_VIEW, target));
                    } catch (ActivityNotFoundException e) {
                        // no app can open this link
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the main document switches to the retry view, so a missing
                // image or script leaves the page showing.
                if (request.isForMainFrame()) {
                    XView.Show(retry);
                    XView.Hide(webView);
                }
            }

        });
        initWebViewSettings();
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar updates for each value below 100 and hides at 100.
                if (newProgress < 100) {
                    XView.Show(progressBar);
                    progressBar.setProgress(newProgress);
                } else {
                    XView.Hide(progressBar);
                }
            }
        });
        Map<String, String> header = new HashMap<>();
        header.put("X-Gcb-Client-Key", KeyGenerator.GetKeyWeb());

        // The cookies must be set before the first loadUrl so that the first request carries them.
        setCookie();
        if (XString.IsEmpty(url)) {
            webView.loadUrl(App.Local(LIST_URL), header);
            SetBarTitle(L.S(R.string.project_info));
        } else {
            String detailUrl = buildDetailUrl(url);
            // If the path is rejected, nothing loads, but the detail title is still set.
            if (detailUrl != null) {
                webView.loadUrl(App.Local(detailUrl), header);
            }
            SetBarTitle(L.S(R.string.project_detail));
        }
        // The name "projectInfo" must match window.projectInfo in the script that onShareClick
        // runs.
        webView.addJavascriptInterface(new JavaScriptInterface(this), "projectInfo");
    }

    private static String buildDetailUrl(String path) {
        String full = "https://m.site.example" + path;
        Uri base = Uri.parse(COOKIE_KEY);
        Uri target = Uri.parse(full);
        if (base.getHost() != null && base.getHost().equals(target.getHost())
                && base.getScheme().equals(target.getScheme())
                && base.getPort() == target.getPort()) {
            return full;
        }
        return null;
    }

    private void initWebViewSettings() {
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        webView.getSettings().setAppCacheEnabled(true);//启用应用缓存
        webView.getSettings().setDomStorageEnabled(true);//启用本地存储
        webView.getSettings().setDatabaseEnabled(true);   //启用数据库
        webView.getSettings().setUserAgentString(KeyGenerator.GetKeyWeb());// 以客户端 key 作为 userAgent
        webView.requestFocus();
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
    }

    /**
     * The remember-me value is set before the session value, each as a cookie for
     * App.Local(COOKIE_KEY), and then sync() flushes them to storage.
     */
    void setCookie() {
        String s = SPManager.getString("GCB_SESSION");
        String keep = SPManager.getString("GcbLoginRemeberMe");
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(webView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        // setAcceptThirdPartyCookies exists only from API 21 on, so older versions fall back to
        // the global setAcceptCookie.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        } else {
            cookieManager.setAcceptCookie(true);
        }
        cookieManager.setCookie(App.Local(COOKIE_KEY), keep);
        cookieManager.setCookie(App.Local(COOKIE_KEY), s);
        cookieSyncManager.sync();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Returning to this screen clears the guard, so another detail can be opened.
        gotoDetail.set(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        // This is true only after an IsLogin event, so a normal resume does not reload.
        if (reloadUrl) {
            setCookie();
            reloadUrl();
        }
    }

    /**
     * The bridge holds the activity through a WeakReference so that the WebView does not keep a
     * destroyed activity alive. Bridge methods run on the WebView's own thread, so UI work is
     * posted with runOnUiThread.
     */
    public static class JavaScriptInterface {

        WeakReference<ActivityProjectInfo> activityRef;

        public JavaScriptInterface(ActivityProjectInfo activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        private ActivityProjectInfo getActivity() {
            return activityRef == null ? null : activityRef.get();
        }

        @JavascriptInterface
        public void goToLogin() {
            final ActivityProjectInfo activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The reference is read again because the activity may be collected
                        // between posting and running.
                        ActivityProjectInfo currentactivity = getActivity();
                        if (currentactivity != null) {
                            Intent i = new Intent(currentactivity, ActivityLogin_.class);
                            // "need_back" is passed to the login screen, which reads it.
                            i.putExtra("need_back", true);
                            currentactivity.startActivity(i);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void onDetail() {
            final ActivityProjectInfo activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityProjectInfo currentactivity = getActivity();
                        if (currentactivity != null) {
                            XView.Show(currentactivity.share);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void onList() {
            final ActivityProjectInfo activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityProjectInfo currentactivity = getActivity();
                        if (currentactivity != null) {
                            XView.Hide(currentactivity.share);
                        }
                    }
                });
            }
        }

        @JavascriptInterface
        public void goToDetail(String url) {
            final ActivityProjectInfo activity = getActivity();
            if (activity != null) {
                // No runOnUiThread is needed here, since gotoDetail is annotated @UiThread.
                activity.gotoDetail(url);
            }
        }

        @JavascriptInterface
        public void onShareData(final String json) {
            if (XString.IsEmpty(json)) {
                return;
            }
            final ActivityProjectInfo activity = getActivity();
            if (activity != null) {
                // The JSON is decoded on the bridge thread, and a null result ends the call
                // without showing the share UI.
                final BaseShareData shareData = BasePacket.DecodeJson(json, BaseShareData.class);
                if (shareData != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActivityProjectInfo currentactivity = getActivity();
                            if (currentactivity != null) {
                                Share share = new Share();
                                MyShare bean = new MyShare();
                                if (XString.IsEmpty(shareData.description)) {
                                    // An empty description is replaced with two spaces before it
                                    // reaches MyShare.
                                    shareData.description = "  ";
                                }
                                bean.setShareContent(shareData.description);
                                bean.setTitle(shareData.title);
                                bean.setTargetUrl(shareData.url);
                                share.init_center(currentactivity, bean);
                            }
                        }
                    });
                }
            }
        }
    }

    @Click(R.id.share)
    void onShareClick() {
        if (webView != null) {
            // This runs the page's get_share_msg() and passes the result to onShareData through
            // the bridge.
            webView.loadUrl("javascript:window.projectInfo.onShareData(get_share_msg())");
        }
    }

    private boolean reloadUrl;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginResult(IsLogin data) {
        // Only a flag is set here, because login happens in another activity, and onResume acts on
        // it when this screen returns.
        reloadUrl = true;
    }

    private void reloadUrl() {
        Map<String, String> header = new HashMap<>();
        header.put("X-Gcb-Client-Key", KeyGenerator.GetKeyWeb());
        // In list mode there is no url, so nothing is reloaded.
        if (!TextUtils.isEmpty(url)) {
            String detailUrl = buildDetailUrl(url);
            if (detailUrl != null) {
                webView.loadUrl(App.Local(detailUrl), header);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onDestroy() {
        super.onDestroy();
        XBus.Unregister(this);
        webView.clearCache(true);
        webView.clearHistory();
        // After this the field is null, which is why onShareClick checks webView before use.
        webView = null;
    }

    /**
     * This guard stops repeated page taps from stacking several detail screens.
     */
    private AtomicBoolean gotoDetail = new AtomicBoolean(false);

    @UiThread
    public void gotoDetail(String url) {
        // If two taps arrive before onStart, the first sets the flag and starts the activity, and
        // the second returns here.
        if (gotoDetail.get())
            return;
        if (!XString.IsEmpty(url)) {
            gotoDetail.set(true);
            Intent i = new Intent(this, ActivityProjectInfo_.class);
            i.putExtra("detail_url", url);
            startActivity(i);
        }
    }

    @Click(R.id.center_retry)
    public void btnRetryClick() {
        // The reload passes through onPageStarted again, which shows the WebView or keeps the
        // retry view depending on the network.
        webView.reload();
    }
}
