/*
 * Shows a confirm/cancel dialog in which Cancel just closes and OK runs a caller-supplied action
 * and then closes. OK has no handler until SetOnOkListener is called, so it is meant to be called
 * before the dialog is shown.
 */
package com.allabex.gcbcz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.ui.XUI;

public class CutIntegrationDialog extends Dialog {
    Button ok;

    public CutIntegrationDialog(Context context) {
        super(context, R.style.Release_Dialog);
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_cut_intergration, null);
        ok = (Button) layout.findViewById(R.id.ok);
        Button cancel = (Button) layout.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(App.DISPLAY_WIDTH - XUI.DipToPx(48), ViewGroup.LayoutParams.WRAP_CONTENT);
        addContentView(layout, layoutParams1);
    }

    /**
     * Wraps the listener so the caller's code runs first and the dialog is cancelled afterwards,
     * even if the caller does not close it. Calling this again replaces the previous wrapper.
     */
    public void SetOnOkListener(final View.OnClickListener listener) {
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClick(view);
                cancel();
            }
        });
    }
}
