/*
 * Shows a message dialog whose text and OK action come from the caller, with Cancel closing it.
 * Touching outside does not close it. SetContent and SetOkListener fill in the message and the OK
 * handler after construction.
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

public class ReleaseSuccessDialog extends Dialog {
    TextView content;
    Button ok;

    public ReleaseSuccessDialog(final Context context) {
        super(context, R.style.Release_Dialog);
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_release_dialog, null);
        content = (TextView) layout.findViewById(R.id.content);
        Button cancel = (Button) layout.findViewById(R.id.cancel);
        ok = (Button) layout.findViewById(R.id.ok);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        // The width is App.DISPLAY_WIDTH minus a plain 48, and the height wraps the content.
        ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(App.DISPLAY_WIDTH - 48, ViewGroup.LayoutParams.WRAP_CONTENT);
        addContentView(layout, layoutParams1);
        setCanceledOnTouchOutside(false);
    }

    public void SetContent(String text) {
        if (null != content) {
            content.setText(text);
        }
    }

    /**
     * The listener is attached directly, so OK does not close the dialog unless the handler does.
     * Before this call, OK has no handler.
     */
    public void SetOkListener(View.OnClickListener listener) {
        if (null != ok) {
            ok.setOnClickListener(listener);
        }
    }

}
