package com.allabex.gcbcz.ui;

import android.view.View;

public class XView {
    public static void Show(View v) {
        if (v != null) v.setVisibility(View.VISIBLE);
    }

    /**
     * Hidden views take no space.
     */
    public static void Hide(View v) {
        if (v != null) v.setVisibility(View.GONE);
    }

    /**
     * Hidden, but keeps its space.
     */
    public static void HideInvisible(View v) {
        if (v != null) v.setVisibility(View.INVISIBLE);
    }
}
