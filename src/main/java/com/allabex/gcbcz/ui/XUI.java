/*
 * UI helpers that use the App.Instance context. Toast posts its work to a main-looper Handler so
 * any thread can call it, and the dp converters read the display metrics.
 */
package com.allabex.gcbcz.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;

import com.allabex.gcbcz.app.App;

public class XUI {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Short toast; callable from any thread.
     */
    public static void Toast(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                android.widget.Toast.makeText(App.Instance, text, android.widget.Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static int convertDpToPixel(float dp, Context context) {
        // The cast truncates the pixel value toward zero: 1.5 dp at density 1.5 is 2.25, which
        // gives 2.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int DipToPx(float dp) {
        return convertDpToPixel(dp, App.Instance);
    }
}
