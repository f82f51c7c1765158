package com.umeng.common.message;

/**
 * Stand-in for the Umeng push SDK's Log helper (not served by any registry):
 * it forwards to android.util.Log.
 */
public class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
