/*
 * Lazily creates one shared manager and uses it to show at most one not-logged-in dialog at a
 * time. showDialog may be called from any thread: it posts to the main looper, where the newest
 * alive activity is checked and the dialog is built on it.
 */
package com.allabex.gcbcz.dialog.manager;

import android.os.Handler;
import android.os.Looper;

import com.allabex.gcbcz.activity.ActivityShowCase;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XActivity;
import com.allabex.gcbcz.dialog.DialogNotLogin;

public class LoginDialogManager {
    public static LoginDialogManager instance;

    private LoginDialogManager() {
    }

    public static synchronized LoginDialogManager singleton() {
        if (instance == null) {
            instance = new LoginDialogManager();
        }
        return instance;
    }

    private DialogNotLogin lastDialog;

    public synchronized void showDialog() {

        // Posting keeps lastDialog and all dialog work on the main thread; the synchronized lock
        // covers only the posting itself.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    XActivity activity = (XActivity) App.Instance.getAliveLastActivity();
                    if (activity == null || activity instanceof ActivityShowCase)
                        return;
                    if (lastDialog != null && lastDialog.isShowing())
                        return;
                } catch (Exception e) {
                    // If the checks throw, for example when the activity is not an XActivity, the
                    // error is printed and the code still goes on to create and show a dialog.
                    e.printStackTrace();
                }
                try {
                    lastDialog = new DialogNotLogin(App.Instance.getAliveLastActivity());
                    lastDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
