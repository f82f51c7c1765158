/*
 * Builds a two-button confirmation dialog whose content width is the display width minus 48dp.
 * SetCancelListener and SetConfirmListener each wrap the caller's listener so it runs first and
 * the dialog is cancelled after it. The okClick flag links confirm to dismissal: a listener given
 * to setOnDismissListener is told only about dismissals that did not follow a confirm click.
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

public class WornDeleteDialog extends Dialog {

    private Button cancel,ok;
    public WornDeleteDialog(Context context) {
        super(context, R.style.Release_Dialog);
        View Layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.worn_delet_dialog, null);
        cancel=(Button) Layout.findViewById(R.id.cancel);
        ok=(Button) Layout.findViewById(R.id.ok);
        ViewGroup.LayoutParams l = new ViewGroup.LayoutParams(App.DISPLAY_WIDTH- XUI.DipToPx(48),ViewGroup.LayoutParams.WRAP_CONTENT);
        addContentView(Layout, l);
    }
    public void SetCancelListener(final View.OnClickListener listener){
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller's listener runs while the dialog is still open and must be non-null;
                // cancel() then closes the dialog, which also fires the dismiss listener.
                listener.onClick(view);
                cancel();
            }
        });
    }
    public void SetConfirmListener(final View.OnClickListener listener){
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before cancel(), so the dismiss wrapper already sees true and skips the
                // caller's dismiss listener for this close.
                okClick=true;
                listener.onClick(view);
                cancel();
            }
        });
    }
    private boolean okClick=false;
    @Override
    public void setOnDismissListener(final OnDismissListener listener) {
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!okClick) {
                    okClick = false;
                    listener.onDismiss(dialogInterface);
                }
            }
        });
    }
}
