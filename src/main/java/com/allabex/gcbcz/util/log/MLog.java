package com.allabex.gcbcz.util.log;

import android.util.Log;

import java.util.Arrays;

/**
 * Error log that prints only in DEBUG.DEVELOP_MODE. With two or more values the first is the tag.
 */
public class MLog {
    public static final String TAG = "xht";

    public static void e(Object... values) {
        if (!DEBUG.DEVELOP_MODE || values == null) return;
        if (values.length >= 2) {
            Log.e(String.valueOf(values[0]), Arrays.deepToString(Arrays.copyOfRange(values, 1, values.length)));
        } else {
            Log.e(TAG, Arrays.deepToString(values));
        }
    }
}
