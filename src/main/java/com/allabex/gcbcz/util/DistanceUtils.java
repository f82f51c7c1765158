/*
 * Returns the display width in pixels, read from the context's resource display metrics.
 */
package com.allabex.gcbcz.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class DistanceUtils {

    /**
     * 获取屏幕宽度
     */

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }
}
