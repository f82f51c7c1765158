/*
 * Fetches string and string-array resources via App.Instance, so callers need no Context.
 */
package com.allabex.gcbcz.util;

import com.allabex.gcbcz.app.App;

public class L {
    public static String S(int resid) {
        return App.Instance.getResources().getString(resid);
    }

    public static String[] AS(int resid) {
        return App.Instance.getResources().getStringArray(resid);
    }
}
