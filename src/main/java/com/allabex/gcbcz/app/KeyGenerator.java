package com.allabex.gcbcz.app;

import android.content.pm.PackageInfo;

/**
 * The client key sent as X-Gcb-Client-Key: it names the app, its platform and version (and, for
 * API calls, the push device id), so the server can tell which client is calling.
 */
public class KeyGenerator {

    public static String version() {
        try {
            PackageInfo info = App.Instance.getPackageManager().getPackageInfo(App.Instance.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String GetKey() {
        return "gcb-android/" + version() + " device/" + App.UUID;
    }

    /**
     * For web pages; also used as their User-Agent.
     */
    public static String GetKeyWeb() {
        return "gcb-android-web/" + version();
    }
}
