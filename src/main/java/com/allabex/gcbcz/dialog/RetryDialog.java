/*
 * Shows a retry prompt whose two buttons run caller actions and then close the dialog, with a
 * dismiss listener that is skipped when OK caused the close. SetConfirmListener's wrapper sets
 * okClick before cancelling, and the setOnDismissListener wrapper checks that flag. As a result, a
 * caller's dismiss listener runs for Cancel or any other way of closing, but not for OK.
 */
package com.allabex.gcbcz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.ui.XUI;

public class RetryDialog extends Dialog {
    private Button cancel;
    private Button ok;
    /**
     * Once set to true it stays true for this instance, so later dismissals are not forwarded
     * either.
     */
    private boolean okClick = false;

    public RetryDialog(Context context) {
        super(context, R.style.Release_Dialog);
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_retry, null);
        cancel = (Button) layout.findViewById(R.id.cancel);
        ok = (Button) layout.findViewById(R.id.ok);
        ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(App.DISPLAY_WIDTH - XUI.DipToPx(48),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addContentView(layout, layoutParams1);
    }

    /**
     * Neither button has a handler until its setter is called; each wrapper runs the caller's
     * listener and then cancels.
     */
    public void SetCancelListener(final View.OnClickListener listener) {
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                cancel();
            }
        });

    }

    public void SetConfirmListener(final View.OnClickListener listener) {
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before the listener and cancel(), so the dismiss wrapper, which
                // runs as the dialog closes, already sees it.
                okClick = true;
                listener.onClick(v);
                cancel();
            }
        });
    }

    @Override
    public void setOnDismissListener(final DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Forwards the dismiss only when OK was not pressed.
                if (!okClick) {
                    okClick = false;
                    listener.onDismiss(dialog);
                }
            }
        });
    }

}
