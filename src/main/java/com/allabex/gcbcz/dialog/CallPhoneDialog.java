/*
 * Shows a two-button prompt titled with a phone number and, on confirm, asks the most recent
 * activity to place the call. Show builds a new DialogCustomText through its Builder on each call,
 * and nothing is kept between calls.
 */
package com.allabex.gcbcz.dialog;

import android.app.Activity;
import android.app.Dialog;

import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XActivity;
import com.allabex.gcbcz.views.DialogCustomText;
import com.allabex.gcbcz.views.DialogInterface;

public class CallPhoneDialog {

    public static void Show(final String phoneNum, Activity activity) {
        // The activity argument is used only to build the dialog, not to place the call.
        final DialogCustomText.Builder builder = new DialogCustomText.Builder(activity);
        builder.setMessage("\u9632\u9a97\u63d0\u793a\uff1a\u5982\u9047\u65e0\u6548\u3001\u865a\u5047\u3001\u8bc8\u9a97\u4fe1\u606f\uff0c\u6216\u6c42\u79df\u65b9\u8981\u6c42\u63d0\u524d\u6536\u53d6\u4fe1\u606f\u670d\u52a1\u7b49\u8d39\u7528\uff0c\u8bf7\u52ff\u76f4\u63a5\u6253\u6b3e\u7ed9\u6c42\u79df\u65b9\uff0c\u5e76\u4e3e\u62a5\u6b64\u4fe1\u606f\u3002");
        builder.setTitle(phoneNum);
        builder.setOnNegativeClickListener("\u53d6\u6d88", new DialogInterface.NegativeClickListener() {
            @Override
            public void onNegativeClick(Dialog dialog) {
                dialog.dismiss();
            }
        });
        builder.setOnPositiveClickListener("\u62e8\u53f7", new DialogInterface.PositiveClickListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                dialog.dismiss();
                // The call goes through App.Instance.getLastActivity() rather than the activity
                // argument. If that activity is not an XActivity, the cast throws and the
                // exception is only printed, so the dialog closes with no call made.
                try {
                    ((XActivity) App.Instance.getLastActivity()).CallPhone(phoneNum);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        DialogCustomText dialogCustom = builder.create();
        dialogCustom.show();
    }
}
