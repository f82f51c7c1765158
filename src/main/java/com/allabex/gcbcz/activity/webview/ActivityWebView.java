/*
 * Hosts one WebView page, chosen by an integer type and an optional URL taken from the launching
 * intent. onCreate reads the extras, then afterLayoutReady installs the clients, settings and
 * session cookies before one switch picks the bar title, the visible buttons and the page to load.
 * Each page load in that switch goes through App.Local, and most also carry the X-Gcb-Client-Key
 * header. Pages call back through the projectInfo JavaScript bridge to post rent, dial, close the
 * screen or supply share data. The type field is shared by the switch, the toolbar icons and the
 * analytics page name.
 */
package com.allabex.gcbcz.activity.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.rent.ActivityPostRent_;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.app.KeyGenerator;
import com.allabex.gcbcz.base.XActivity;
import com.allabex.gcbcz.model.base.BasePacket;
import com.allabex.gcbcz.model.data.MyShare;
import com.allabex.gcbcz.model.networkpacket.BaseShareData;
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

//这里显示了各种专题需要网页的代码
@EActivity(R.layout.activity_service_terms)
public class ActivityWebView extends XActivity {

    /**
     * Page type codes read from the web_view_type extra; SERVICE_TERMS and NOTIFICATION_SETTING
     * open the same terms page, and an unknown code falls to the default branch with the intent
     * URL.
     */
    public static final int KP_INFO = 3;
    public static final int SERVICE_TERMS = 1;
    public static final int NOTIFICATION_SETTING = 2;
    public static final int TYPE_CASE = 4;//施工案例详情
    public static final int TYPE_NEWS = 5;//行业资讯
    public static final int TYPE_INFORM = 6;//举报
    public static final int TYPE_LEASE = 7;//租赁
    public static final int TYPE_ENTRUST = 8;
    public static final int TYPE_INTEGRATION = 9;//我的兵币
    public static final int TYPE_QUOTATION = 10;//市场行情
    private static final String TAG = ActivityWebView.class.getSimpleName();
    /**
     * Fixed addresses used by the entrust, points and quotation types instead of the intent URL;
     * each still passes through App.Local before loading.
     */
    public static final String URL_ENTRUST = "https://m.rental-portal.example/entrust";
    public static final String URL_INTEGRATION = "https://m.rental-portal.example/member-points/center";
    public static final String URL_QUOTATION = "https://m.rental-portal.example/market-quotation/show";
    @ViewById(R.id.webview)
    WebView webView;

    @ViewById(R.id.progress_bar)
    ProgressBar progressBar;


    /**
     * Retry bar, shown when a page starts without network or the main frame fails; clicking it
     * shows the WebView again, undoing the hide from onReceivedError, and reloads the current
     * page.
     */
    @ViewById(R.id.center_retry)
    public LinearLayout retry;
    //重试
    @Click(R.id.center_retry)
    public void btnRetryClick() {
        XView.Show(webView);
        webView.reload();
    }

    //返回
    @ViewById(R.id.back)
    public LinearLayout Back;

    @Click(R.id.back)
    void backClick() {
        finish();
    }

    @ViewById(R.id.bar_title)
    public TextView Title;

    @ViewById(R.id.fav)
    public ImageView fav;
    @ViewById(R.id.share)
    public ImageView share;

    @ViewById(R.id.call_phone)
    public ImageView call_phone;
    /**
     * Starts as the intent extra but can be overridden in onCreate; it is also appended to the
     * analytics page name in onPause and onResume.
     */
    private int type;//页面类型
    /**
     * Does nothing while the title view is still null.
     */
    public void SetBarTitle(CharSequence title) {
        if (Title != null) {
            Title.setText(title);
        }
    }

    /**
     * Both come from the intent; url is used only by the types that load a caller-given page, and
     * title only by the default branch.
     */
    String url;
    String title;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra gives 0, which the switch sends to the default branch.
        type = intent.getIntExtra("web_view_type", 0);
        url = intent.getStringExtra("web_view_url");
        title = intent.getStringExtra("web_view_title");
        Log.e("dev", "webView url:" + url);
        // Any URL ending in entrust forces the entrust page: a URL ending in /entrust sent with
        // type 5 becomes type 8, shows the phone button and loads URL_ENTRUST rather than the
        // given URL.
        if (!XString.IsEmpty(url) && url.endsWith("entrust")) {
            type = TYPE_ENTRUST;
        }
        // Without a type or a URL there is nothing to show, so the screen closes.
        if (type == 0 && XString.IsEmpty(url)) {
            finish();
        }
    }

    @AfterViews
    void afterLayoutReady() {
        // All three toolbar icons start hidden; only the news branch shows share and only the
        // entrust branch shows the phone button.
        XView.Hide(fav);
        XView.Hide(share);
        XView.Hide(call_phone);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page start checks connectivity again, so the retry bar follows the
                // current network state.
                if (isNetworkConnected(ActivityWebView.this)) {
                    XView.Hide(retry);
                } else {
                    XView.Show(retry);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link containing tel:400 is dialed through Call400 instead of being loaded;
                // returning true tells the WebView the URL was handled.
                if (url.contains("tel:400"))
                {
                    Call400();
                    return  true;
                }
                // Other links are loaded again by hand so the client key header and the App.Local
                // mapping also apply to in-page navigation, not just the first load.
                Map<String, String> header = new HashMap<String, String>();
                header.put("X-Gcb-Client-Key", KeyGenerator.GetKeyWeb());
                view.loadUrl(App.Local(url), header);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Sub-resource failures such as a broken image are ignored; only a failed main
                // page swaps the WebView for the retry bar.
                if (request.isForMainFrame()) {
                    XView.Show(retry);
                    XView.Hide(webView);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // For example, progress 40 shows the bar at 40 percent; at 100 the bar hides.
                if (newProgress < 100) {
                    XView.Show(progressBar);
                    progressBar.setProgress(newProgress);
                } else {
                    XView.Hide(progressBar);
                }
            }
        });

        // Settings and cookies are set before any load in the switch, so the first request already
        // carries them.
        initWebViewSettings();
        Map<String, String> header = new HashMap<String, String>();
        header.put("X-Gcb-Client-Key", KeyGenerator.GetKeyWeb());
        setCookie();
        switch (type) {
            case SERVICE_TERMS:
            case NOTIFICATION_SETTING:
                SetBarTitle(L.S(R.string.terms_of_service));
                webView.loadUrl(App.Local("https://m.rental-portal.example/protocol/"));
                break;
            case KP_INFO:
                SetBarTitle(L.S(R.string.kp_score_info));
                webView.loadUrl(App.Local("https://m.rental-portal.example/spectrum-index"));
                break;
            case TYPE_CASE:
                SetBarTitle("施工案例详情");
                // The projectInfo bridge is added in the case, news, inform, lease, entrust and
                // default branches; the terms, score info, points and quotation pages get no
                // bridge.
                webView.addJavascriptInterface(new JavaScriptInterface(this), "projectInfo");
                webView.loadUrl(App.Local(url),header);
                break;
            case TYPE_NEWS:
                XView.Show(share);
                SetBarTitle("行业资讯");
                webView.addJavascriptInterface(new JavaScriptInterface(this), "projectInfo");
                webView.loadUrl(App.Local(url),header);
                break;
            case TYPE_INFORM:
                SetBarTitle("举报");
                webView.addJavascriptInterface(new JavaScriptInterface(this), "projectInfo");
                webView.loadUrl(App.Local(url),header);
                break;
            case TYPE_LEASE:
                SetBarTitle("清单式租赁");
                webView.addJavascriptInterface(new JavaScriptInterface(this), "projectInfo");
                // Downloads in the lease page are handed to whatever app handles ACTION_VIEW for
                // that URL rather than fetched by the WebView.
                webView.setDownloadListener(new DownloadListener() {
                    @Override
                    public void onDownloadStart(String url, String userAgent,
                                                String contentDisposition, String mimetype,
                                                long contentLength) {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
                webView.loadUrl(App.Local(url),header);
                break;
            case TYPE_ENTRUST:
                XView.Show(call_phone);
                SetBarTitle("委托租赁");
                webView.addJavascriptInterface(new JavaScriptInterface(this), "projectInfo");
                // Uses the fixed entrust address and ignores url, even when onCreate derived the
                // type from it.
                webView.loadUrl(App.Local(URL_ENTRUST),header);
                break;
            case TYPE_INTEGRATION:
                SetBarTitle("我的兵币");
                webView.loadUrl(App.Local(URL_INTEGRATION),header);
                break;
            case TYPE_QUOTATION:
                SetBarTitle("市场行情");
                webView.loadUrl(App.Local(URL_QUOTATION),header);
                break;
            default:
                // Covers type 0 and any unknown code, titled and loaded from the intent extras.
                SetBarTitle(title);
                webView.addJavascriptInterface(new JavaScriptInterface(this), "projectInfo");
                webView.loadUrl(App.Local(url),header);
                break;
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initWebViewSettings() {
        webView.getSettings().setAllowFileAccess(true);// 允许访问文件
        webView.getSettings().setJavaScriptEnabled(true);
        // Pages are always fetched from the network, while DOM storage and the database are on for
        // page scripts.
        webView.getSettings().setCacheMode( WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The user agent string is replaced by the same key value that is sent in the
        // X-Gcb-Client-Key header.
        webView.getSettings().setUserAgentString(KeyGenerator.GetKeyWeb());
        webView.requestFocus();
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
    }

    /**
     * Copies two saved session values into the WebView cookie store for the site base address,
     * then syncs so later loads see them.
     */
    void setCookie() {
        String cookie = SPManager.getString("GCB_SESSION");
        String cookie2 = SPManager.getString("GcbLoginRemeberMe");
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(webView.getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        // setAcceptThirdPartyCookies exists from Lollipop on; older versions only get the global
        // accept switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        } else {
            cookieManager.setAcceptCookie(true);
        }
        // Both values are set on the same App.Local-mapped base address, cookie2 first.
        cookieManager.setCookie(App.Local("https://m.rental-portal.example"), cookie2);
        cookieManager.setCookie(App.Local("https://m.rental-portal.example"), cookie);
        cookieSyncManager.sync();
    }

    @Click(R.id.share)
    void onShareClick() {
        if (webView != null) {
            // Runs get_share_msg() inside the page and hands its result to the projectInfo bridge,
            // ending in onShareData; this depends on the bridge being registered for the current
            // type, which the news branch does.
            webView.loadUrl("javascript:window.projectInfo.onShareData(get_share_msg())");
        }
    }

    @Click(R.id.call_phone)
    void onPhoneClick() {
        Call400();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page name is TAG plus type, for example ActivityWebView5 for news, so each page type
        // is counted separately.
        MobclickAgent.onPageEnd(TAG + type);
        MobclickAgent.onPause(this);//注意PageEnd,Pause的先后顺序
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG + type);
        MobclickAgent.onResume(this);//注意PageStart,Resume的先后顺序
    }


    @UiThread
    void postRent() {
        //去发布界面
        startActivityWithLogin(ActivityPostRent_.class);
    }

    /**
     * Exposed to page scripts as projectInfo; it holds the activity weakly so the WebView's
     * reference does not keep a finished activity alive.
     */
    public static class JavaScriptInterface {
        WeakReference<ActivityWebView> activityRef;

        public JavaScriptInterface(ActivityWebView activity) {

            activityRef = new WeakReference<ActivityWebView>(activity);
        }

        private ActivityWebView getActivity() {
            return activityRef == null ? null : activityRef.get();
        }

        @JavascriptInterface
        public void post_rent()
        {
            //去发布界面
            ActivityWebView activityWebView = getActivity();
            // With the activity gone, the user is told to post from the home page instead.
            if(activityWebView == null)
            {
                XUI.Toast("请到主页发布出租");
                return;
            }
            activityWebView.postRent();

        }

        @JavascriptInterface
        public void call_phone()
        {
            ActivityWebView activityUserRent = getActivity();
            // Dials from the bridge; nothing happens once the activity is gone.
            if(activityUserRent!=null){
                activityUserRent.Call400();
            }
        }

        //未登录情况下去登陆页面
        @JavascriptInterface
        public void goToLogin() {
            // Takes the same path as post_rent, so any login step comes from
            // startActivityWithLogin.
            this.post_rent();
        }


        @JavascriptInterface
        public void complaints_finished() {
            final ActivityWebView activityWebView = getActivity();
            if (activityWebView != null) {
                // Closes the activity 1000 ms after the page reports the complaint is done;
                // entrust_finished follows the same pattern.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activityWebView.finish();
                    }
                },1000);

            }
        }

        @JavascriptInterface
        public void entrust_finished() {
            final ActivityWebView activityWebView = getActivity();
            if (activityWebView != null) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activityWebView.finish();
                    }
                },1000);

            }
        }
        @JavascriptInterface
        public void share_start() {
            final ActivityWebView activityWebView = getActivity();
            if (activityWebView != null) {
                // WebView calls must run on the main thread, so the same share script the share
                // button uses is posted there.
                activityWebView.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activityWebView.webView.loadUrl("javascript:window.projectInfo.onShareData(get_share_msg())");
                    }
                });

            }
        }
        @JavascriptInterface
        public void onShareData(String data) {
            // Null or empty payloads are dropped before any decoding.
            if (XString.IsEmpty(data)) {
                return;
            }
            final ActivityWebView activityProjectInfo = getActivity();
            if (activityProjectInfo != null) {
                // The JSON is decoded on the bridge thread; when DecodeJson returns null, nothing
                // is shared.
                final BaseShareData baseShareData = BasePacket.DecodeJson(data, BaseShareData.class);
                if (baseShareData != null) {
                    activityProjectInfo.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The activity is fetched again because it may have been collected
                            // between posting the runnable and running it.
                            ActivityWebView activityProjectInfo1 = getActivity();
                            if (activityProjectInfo1 != null) {
                                Share share = new Share();
                                MyShare bean = new MyShare();
                                // An empty description becomes two spaces before the share bean is
                                // built and passed, with the activity, to Share.init_center.
                                if(XString.IsEmpty(baseShareData.description)){
                                    baseShareData.description = "  ";
                                }
                                bean.setShareContent(baseShareData.description);
                                bean.setTitle(baseShareData.title);
                                bean.setTargetUrl(baseShareData.url);
                                share.init_center(activityProjectInfo1,bean);
                            }
                        }
                    });
                }
            }
        }
    }
}
