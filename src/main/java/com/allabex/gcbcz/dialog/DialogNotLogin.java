/*
 * Shows a prompt with Cancel, which closes it, and OK, which opens ActivityLogin_ and then closes.
 * The only input it takes is the Context, used both to inflate the layout and to start the
 * activity.
 */
package com.allabex.gcbcz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivityLogin_;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.ui.XUI;

public class DialogNotLogin extends Dialog {

    public DialogNotLogin(final Context context) {
        super(context, R.style.Release_Dialog);
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_not_login, null);
        Button cancel = (Button) layout.findViewById(R.id.cancel);
        Button ok = (Button) layout.findViewById(R.id.ok);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //去登录
                Intent intent = new Intent(context, ActivityLogin_.class);
                // The activity is started with the Context given to the constructor, and the
                // dialog is cancelled only after that call returns.
                context.startActivity(intent);
                cancel();
            }
        });
        // The width is the display width minus XUI.DipToPx(48), and the height wraps the content.
        ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(App.DISPLAY_WIDTH - XUI.DipToPx(48), ViewGroup.LayoutParams.WRAP_CONTENT);
        addContentView(layout, layoutParams1);
    }
}
