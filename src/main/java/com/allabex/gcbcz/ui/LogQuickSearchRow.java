/*
 * Lays out a horizontal row in code: a text view that takes all spare width and a close icon at
 * its natural size, both centred vertically inside 12 dp of padding. setLog fills in the text. The
 * row sets no click handling, so a caller gets the icon through getClearImage and attaches its
 * own.
 */
package com.allabex.gcbcz.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allabex.gcbcz.realm.model.ChatRoomSearchHistory;

/**
 * One row of the search history list: the searched text and a clear button, built in code.
 */
public class LogQuickSearchRow extends LinearLayout {

    private TextView content;
    private ImageView clearImage;

    public LogQuickSearchRow(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        setPadding(pad, pad, pad, pad);
        content = new TextView(context);
        // Width 0 with weight 1 lets the text fill whatever space the icon leaves, so a long
        // search term cannot push the icon off the row.
        addView(content, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        clearImage = new ImageView(context);
        clearImage.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        addView(clearImage, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * A null log shows an empty row.
     */
    public void setLog(ChatRoomSearchHistory log) {
        content.setText(log == null ? "" : log.getContent());
    }

    public ImageView getClearImage() {
        return clearImage;
    }
}
