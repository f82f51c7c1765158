package com.allabex.gcbcz.app;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

import com.allabex.gcbcz.Constants;
import com.allabex.gcbcz.base.XMultiDexApp;
import com.allabex.gcbcz.dialog.LoadingDialog;
import com.allabex.gcbcz.io.VersionUpdateCrl;
import com.allabex.gcbcz.io.XVolley;
import com.allabex.gcbcz.manager.ChatRoomQuitManager;
import com.allabex.gcbcz.manager.ConfigManager;
import com.allabex.gcbcz.manager.GetServerTime;
import com.allabex.gcbcz.manager.IconManager;
import com.allabex.gcbcz.manager.ResourceManager;
import com.allabex.gcbcz.model.networkpacket.UserProfile;
import com.allabex.gcbcz.model.networkpacket.VersionUpdate;
import com.allabex.gcbcz.service.PushService;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.util.SPManager;
import com.allabex.gcbcz.util.XString;
import com.android.volley.RequestQueue;
import com.android.volley.http.ApiRequest;
import com.android.volley.http.OkHttpStack;
import com.android.volley.http.XOkHttpClient;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;

/**
 * The application: holds the session, the request queue and the app-wide state, and starts the
 * reference data, config, icons, server time and push service.
 */
public class App extends XMultiDexApp {

    /**
     * The one setting that points the app at another server, e.g. this machine:
     * -Dgcb.server=http://127.0.0.1:8123?push=8124 (or System.setProperty before the request).
     * Unset, every address stays what the code gives. Read by Local (HTTP in OkHttpStack, web
     * pages where they are loaded) and LocalPush (the push socket in PushController).
     */
    public static final String SERVER = "gcb.server";

    public static App Instance;

    /**
     * The logged-in member, or null. Stored under the "session" key (UserProfile.SetSession).
     */
    public static UserProfile SESSION;

    /**
     * The push device id from message/device/uuid; 0 or less until one is given.
     */
    public static int UUID;
    public static String PHONE_NUM;
    public static int DISPLAY_WIDTH;
    public static int DISPLAY_HEIGHT;

    /**
     * Server time minus device time, in seconds (GetServerTime).
     */
    public static long TIME_DIFF;
    public static boolean NETWORK_AVAILABLE = true;
    public static int AUTO_UPDATE_WAY;
    public static String AppRealmDirectory;
    public static NotificationManager NM;
    public static RecyclerView.ItemDecoration LIST_DIVIDER;
    public static RecyclerView.ItemDecoration LIST_DIVIDER_FULL;

    /**
     * One queue for every request; ApiRequest runs on ApiQueueHTTPS and cancels by tag on
     * ApiQueue, so both name it.
     */
    public static RequestQueue ApiQueue;
    public static RequestQueue ApiQueueHTTPS;

    /**
     * Facts about the user kept beside the session.
     */
    public static final Exte EXTE = new Exte();

    public static class Exte {
        public String user_phone;
    }

    public VersionUpdate VERSION_UPDATE;
    public String LOCATION_ALL_NAME;
    public int LOCATION_ALL_ID;
    public ChatRoomQuitManager quitChatRoomManager;

    private static LoadingDialog loadingDialog;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        Instance = this;

        File realm = new File(getFilesDir(), "realm");
        realm.mkdirs();
        AppRealmDirectory = realm.getAbsolutePath() + "/";

        NM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        DISPLAY_WIDTH = dm.widthPixels;
        DISPLAY_HEIGHT = dm.heightPixels;

        LIST_DIVIDER_FULL = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        Drawable line = getTheme().obtainStyledAttributes(new int[]{android.R.attr.listDivider}).getDrawable(0);
        if (line != null) divider.setDrawable(new InsetDrawable(line, XUI.DipToPx(15), 0, 0, 0));
        LIST_DIVIDER = divider;

        NETWORK_AVAILABLE = isNetworkAvailable();
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NETWORK_AVAILABLE = isNetworkAvailable();
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        UUID = SPManager.getUUID();
        UserProfile.GetSession();
        AUTO_UPDATE_WAY = SPManager.getInt(Constants.AUTO_UPDATE_WAY);
        if (AUTO_UPDATE_WAY == 0) AUTO_UPDATE_WAY = Constants.AUTO_UPDATE_WIFI;

        ApiQueue = XVolley.newRequestQueue(new OkHttpStack(XOkHttpClient.HttpsGet()));
        ApiQueueHTTPS = ApiQueue;

        quitChatRoomManager = ChatRoomQuitManager.Get();
        getRM().start();
        ConfigManager.Singleton().start();
        IconManager.Singleton().start();
        GetServerTime.Singleton().Start();
        startService(new Intent(this, PushService.class));
    }

    boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public ResourceManager getRM() {
        return ResourceManager.Singleton();
    }

    public boolean isLogin() {
        return SESSION != null && SESSION.id >= 1;
    }

    /**
     * Device time corrected by the server offset, in seconds.
     */
    public static long GetTimeSecond() {
        return System.currentTimeMillis() / 1000 + TIME_DIFF;
    }

    /**
     * Ties this device's push id to the logged-in member, so the member's messages reach it.
     */
    public void bindUUID() {
        if (UUID <= 0 || !isLogin()) return;
        ApiRequest.POST(this, "https://api.service.example/" + Constants.URL_UUID_BIND + UUID, String.class).Run();
    }

    /**
     * The push SDK is not in this build: the alias (the member id) is only kept in SPManager.
     */
    public void setUmengAlias() {
        if (isLogin()) SPManager.setString(SPManager.SP_KEY_PUSH_Alias, String.valueOf(SESSION.id));
    }

    public void deleteUmengAlias() {
        SPManager.setString(SPManager.SP_KEY_PUSH_Alias, "");
    }

    /**
     * Fetches the version rules (VERSION_UPDATE) that the update dialog reads.
     */
    public static void AutoUpdate(Context context) {
        VersionUpdateCrl.SingleTon().Start();
    }

    /**
     * Constants.AUTO_UPDATE_WIFI or AUTO_UPDATE_ALl_WAY, kept across starts.
     */
    public static void SetAutoUpdateWay(int way) {
        AUTO_UPDATE_WAY = way;
        SPManager.setInt(Constants.AUTO_UPDATE_WAY, way);
    }

    /**
     * One loading dialog at a time; a new one replaces the old.
     */
    public static void ShowLoadingDialog(final Context context) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
                try {
                    loadingDialog = new LoadingDialog(context);
                    loadingDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingDialog = null;
                }
            }
        });
    }

    public static void CancelLoadingDialog() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismissLoading();
            }
        });
    }

    private static void dismissLoading() {
        if (loadingDialog != null) {
            try {
                loadingDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadingDialog = null;
        }
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else handler.post(r);
    }

    /**
     * The url with its scheme, host and port replaced by the SERVER setting's; unchanged when the
     * setting is unset or the url is not http(s).
     */
    public static String Local(String url) {
        String server = System.getProperty(SERVER);
        if (XString.IsEmpty(server) || url == null || !url.matches("(?s)^https?://.*")) return url;
        URI base = URI.create(server);
        return url.replaceFirst("^https?://[^/?#]*", base.getScheme() + "://" + base.getRawAuthority());
    }

    /**
     * The push socket address: the SERVER setting's host and its "push" port (default: the given
     * port), or the given address when the setting is unset.
     */
    public static InetSocketAddress LocalPush(String host, int port) {
        String server = System.getProperty(SERVER);
        if (XString.IsEmpty(server)) return new InetSocketAddress(host, port);
        URI base = URI.create(server);
        String query = base.getQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith("push=")) port = XString.ToInt(pair.substring(5));
            }
        }
        return new InetSocketAddress(base.getHost(), port);
    }
}
