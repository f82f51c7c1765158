/*
 * Shows a confirmation dialog whose message and OK action are supplied by the caller. The
 * constructor wires only Cancel, which closes the dialog. SetContent fills the message and
 * SetOkListener attaches the caller's handler to OK, so both are meant to be called before show().
 */
package com.allabex.gcbcz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.ui.XUI;

public class BackDialog extends Dialog {
    TextView content;
    Button ok;

    public BackDialog(final Context context) {
        super(context, R.style.Release_Dialog);
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_back, null);
        content = (TextView) layout.findViewById(R.id.content);
        Button cancel = (Button) layout.findViewById(R.id.cancel);
        ok = (Button) layout.findViewById(R.id.ok);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        // The width is the display width less XUI.DipToPx(72), a wider margin than the 48 used by
        // the other dialogs here; the height wraps the content.
        ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(App.DISPLAY_WIDTH - XUI.DipToPx(72), ViewGroup.LayoutParams.WRAP_CONTENT);
        addContentView(layout, layoutParams1);

    }

    public void SetContent(String text) {
        if (null != content) {
            content.setText(text);
        }
    }

    /**
     * The listener is set as given, so clicking OK does not close the dialog unless the handler
     * dismisses it. Until this is called, OK has no handler.
     */
    public void SetOkListener(View.OnClickListener listener) {
        if (null != ok) {
            ok.setOnClickListener(listener);
        }
    }

}
