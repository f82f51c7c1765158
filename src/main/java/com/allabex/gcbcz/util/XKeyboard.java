/*
 * Hides the soft keyboard for an activity, either through its focused view or through a given text
 * view.
 */
package com.allabex.gcbcz.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

public class XKeyboard {
    /**
     * 关闭键盘
     *
     * @param a Activity
     */
    public static void Close(Activity a) {
        View view = a.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding needs a window token from an attached view; with no focused view, the window is
        // set to always-hidden soft input instead, which takes effect when the window next gains
        // focus.
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } else {
            Log.d("XKeyboard", "close failed ");
            a.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }



    public static void Close(Activity a, TextView view) {
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
