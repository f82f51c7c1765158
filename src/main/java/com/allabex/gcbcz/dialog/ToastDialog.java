/*
 * Fills a caller-supplied Dialog with the toast_dialog layout, showing one message and one button,
 * then shows it centered and filling the window. The string overload does the work; the
 * resource-id overload only turns the id into text and delegates. A non-null listener replaces the
 * default button action, so the dialog then stays open unless that listener dismisses it; with
 * null the button just dismisses the dialog.
 */
package com.allabex.gcbcz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.allabex.gcbcz.R;

public final class ToastDialog {
    public static void showDialog(Context context, final Dialog tastDialog, String info, final android.view.View.OnClickListener Listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.toast_dialog, null);
        TextView tvInfo = (TextView) view.findViewById(R.id.tvToastDialog);
        tvInfo.setText(info);
        tastDialog.setContentView(view);
        Window window = tastDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        // -1 is MATCH_PARENT for width and height, so the dialog window takes the whole screen;
        // the centered gravity is applied through the attributes set next.
        tastDialog.getWindow().setLayout(-1, -1);
        tastDialog.getWindow().setAttributes(lp);
        tastDialog.show();
        Button btnFirst = (Button) view.findViewById(R.id.btnToastDialog);
        if (Listener != null) {
            btnFirst.setOnClickListener(Listener);
        } else {
            btnFirst.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tastDialog.dismiss();
                }
            });
        }
    }

    public static void showDialog(Context context, Dialog tastDialog, int info, final android.view.View.OnClickListener Listener) {
        showDialog(context, tastDialog, context.getString(info), Listener);
    }
}
