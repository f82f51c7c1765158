/*
 * Runs as an unbound background service that makes sure the app has a device uuid before it starts
 * a PushController. When App.UUID is not yet positive, it requests one from the remote endpoint
 * and waits for the result on the event bus, retrying on errors. A successful reply is stored in
 * App.UUID and in SPManager, and then the controller is started. onDestroy unregisters from the
 * bus and shuts down the controller if one was started.
 */
package com.allabex.gcbcz.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.HasUniqueId;
import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.io.PushController;
import com.allabex.gcbcz.model.networkpacket.UUID;
import com.allabex.gcbcz.util.SPManager;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PushService extends Service implements HasUniqueId {
    private PushController pushController;
    /**
     * Counts consecutive failed uuid requests. It is reset to 0 on success, and retries stop once
     * it reaches 10.
     */
    private int httpFailedTime = 0;

    /**
     * Taken from XID in onCreate. onEvent compares response.RequesterId with it so that responses
     * meant for other requesters are ignored.
     */
    private int UID;

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before getUUID is issued so that onEvent can receive the response.
        XBus.Register(this);
        UID = XID.Get();
        Log.e("xht", "push service running >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + App.UUID);
        // Zero or negative means no uuid is known yet. A positive value skips the request
        // entirely.
        if (App.UUID <= 0) {
            getUUID();
        } else {
            startPushController();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    void startPushController() {
        pushController = new PushController(this);
        pushController.Start();
    }

    void getUUID() {
        String url = "https://api.service.example/message/device/uuid";
        // The outcome is handled in onEvent, which matches it by this service's unique id.
        ApiRequest.GET(
                this,
                url,
                UUID.class
        ).TagAndCancel(
                url
        ).Run();
    }

    @Override
    public void onDestroy() {
        XBus.Unregister(this);
        super.onDestroy();
        // pushController stays null while the uuid request is still pending, hence the guard.
        if (pushController != null) {
            pushController.ShutDown();
            pushController = null;
        }

    }

    @Override
    public int GetUniqueId() {
        return UID;
    }

    @Subscribe(
            threadMode = ThreadMode.POSTING
    )
    public void onEvent(VolleyResponse<UUID> response) {
        if (response.RequesterId == UID) {
            // Trace: the first failure raises the count to 1 and retries. After the tenth failure
            // the count is 10, neither branch runs, no further request is made and no controller
            // starts.
            if (response.Error != null && httpFailedTime < 10) {
                httpFailedTime++;
                Log.e("xht", "get message id  failed " + httpFailedTime);
                getUUID();
            } else if (response.Error == null) {
                httpFailedTime = 0;
                // App.UUID is set as well as persisted, so a later onCreate in the same process
                // goes straight to startPushController.
                App.UUID = response.Result.uuid;
                SPManager.setUUID(App.UUID);
                Log.e("xht", "get uuid<>>>>>>>>>>>>>>>>>:" + App.UUID);
                startPushController();

            }

        }


    }
}
