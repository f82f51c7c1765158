package com.allabex.gcbcz.util;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

/**
 * Opens and closes the search bar that stands over a screen's top bar.
 */
public class InitiateSearch {

    /**
     * Toggles by the search card's visibility. Opening hides the top bar, shows the card, its
     * backdrop and the history list, and brings up the keyboard on the search field. Closing
     * clears the field, hides the keyboard, the card, the backdrop, the list and its divider, and
     * shows the top bar again.
     */
    public static void handleToolBar(Context context, CardView search, View toolbar, View viewSearch,
                                     ListView listView, EditText editText, View lineDivider) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (search.getVisibility() == View.VISIBLE) {
            editText.setText("");
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            search.setVisibility(View.GONE);
            viewSearch.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            lineDivider.setVisibility(View.GONE);
            toolbar.setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.GONE);
            viewSearch.setVisibility(View.VISIBLE);
            search.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
