/*
 * Shows a dialog with two radio choices for how automatic downloads run, and saves the choice only
 * when OK is pressed. When the dialog is built, the current setting is read from
 * App.AUTO_UPDATE_WAY into updateWay and used to check one radio button. The radio group listener
 * then overwrites updateWay as the user picks. OK passes updateWay to App.SetAutoUpdateWay, while
 * Cancel closes without saving, so the global value stays as it was.
 */
package com.allabex.gcbcz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.ui.XUI;

public class AutoDownLoadSetting extends Dialog {
    /**
     * Working copy of the setting: 1 matches the only_wifi button and 2 the all_way button. It is
     * read once at construction, so it reflects App.AUTO_UPDATE_WAY as it was when the dialog was
     * built.
     */
    int updateWay = App.AUTO_UPDATE_WAY;

    public AutoDownLoadSetting(final Context context) {
        super(context, R.style.Release_Dialog);
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_auto_update, null);
        RadioGroup choose = (RadioGroup) layout.findViewById(R.id.selector);
        RadioButton wifi = (RadioButton) layout.findViewById(R.id.only_wifi);
        RadioButton all = (RadioButton) layout.findViewById(R.id.all_way);
        // Any value other than 1 or 2 leaves both buttons as the layout declares them.
        switch (updateWay) {
            case 1:
                all.setChecked(false);
                wifi.setChecked(true);
                break;
            case 2:
                all.setChecked(true);
                wifi.setChecked(false);
                break;
            default:
                break;
        }

        // The listener is registered after the initial checks, so the setup above does not run it
        // and only later picks change updateWay.
        choose.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.only_wifi:
                        updateWay = 1;
                        break;
                    case R.id.all_way:
                        updateWay = 2;
                        break;
                    default:
                        break;
                }
            }
        });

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
                App.SetAutoUpdateWay(updateWay);
                cancel();
            }
        });
        // The layout was inflated without a parent, so its root's own size is dropped. This sets
        // the width to the display width minus XUI.DipToPx(48) and lets the height follow the
        // content.
        ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(App.DISPLAY_WIDTH - XUI.DipToPx(48), ViewGroup.LayoutParams.WRAP_CONTENT);
        addContentView(layout, layoutParams1);

    }

}
