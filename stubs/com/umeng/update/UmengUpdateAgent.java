package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Umeng update SDK's UmengUpdateAgent (not served by any registry). It reports
 * no update of its own: it asks the app's server (the backend replacement, through the system
 * property gcb.server) for the latest version its version-ctrl/android publishes, against the
 * installed package's versionName. The listener hears 0 (newer one there, path = its package) or
 * 1 (none) on the main thread. Without the setting it checks nothing.
 */
public class UmengUpdateAgent {

    private static UmengUpdateListener listener;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateCheckConfig(boolean checkConfig) {
    }

    public static void setDeltaUpdate(boolean delta) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener l) {
        listener = l;
    }

    public static void update(final Context context) {
        final String server = System.getProperty("gcb.server");
        final UmengUpdateListener l = listener;
        if (server == null || server.isEmpty() || l == null) return;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(new URL(server), "/version-ctrl/android").openConnection();
                    c.setRequestMethod("POST");
                    c.setDoOutput(true);
                    try (OutputStream out = c.getOutputStream()) {
                        out.write("check=1".getBytes(StandardCharsets.UTF_8));
                    }
                    String body;
                    try (InputStream in = c.getInputStream()) {
                        body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    }
                    JSONObject published = JSON.parseObject(body);
                    String installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                    final boolean newer = newer(published.getString("version"), installed);
                    final UpdateResponse response = new UpdateResponse();
                    response.path = published.getString("path");
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            l.onUpdateReturned(newer ? 0 : 1, newer ? response : null);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "update-check").start();
    }

    /** "4.3.0" is newer than "4.2.3"; parts are compared as numbers, a missing part counts 0. */
    static boolean newer(String latest, String installed) {
        String[] a = latest.split("\\."), b = installed.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) return x > y;
        }
        return false;
    }
}
