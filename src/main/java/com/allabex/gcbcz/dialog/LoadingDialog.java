/*
 * Shows a fixed-size progress dialog in the Loading_Dialog style, sized 148 by 60 dp through
 * XUI.convertDpToPixel, with no buttons or callers' hooks.
 */
package com.allabex.gcbcz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.ui.XUI;

public class LoadingDialog extends Dialog {
    public LoadingDialog(final Context context) {
        super(context, R.style.Loading_Dialog);
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_loading, null);
        ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(XUI.convertDpToPixel(148, context), XUI.convertDpToPixel(60, context));
        addContentView(layout, layoutParams1);
        // Touches outside the box do not close it. Back still cancels it, because setCancelable is
        // left unchanged.
        setCanceledOnTouchOutside(false);
    }
}
