/*
 * Estimates the offset between server and device clocks in whole seconds. Start records the send
 * time and GETs a server URL, and the matching response's "X-Server-Timestamp" header is corrected
 * by half the round trip. The result is stored in App.TIME_DIFF.
 */
package com.allabex.gcbcz.manager;

import android.util.Log;

import com.android.volley.HasUniqueId;
import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XID;
import com.allabex.gcbcz.util.XString;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GetServerTime implements HasUniqueId{
    public int UID;
    public static GetServerTime instance;

    @Override
    public int GetUniqueId() {
        return UID;
    }

    public static synchronized GetServerTime Singleton()
    {
        if (instance == null)
        {
            instance = new GetServerTime();
        }
        return instance;
    }

    private GetServerTime()
    {
        UID = XID.Get();
    }

    private int startTime = 0;
    static final String URL = "http://www.appserver.example/server-timestamp";
    public void Start() {
        startTime = (int) (System.currentTimeMillis() / 1000);
        // Registering just before the request lets the response event reach onEvent. onEvent
        // unregisters on the first matching response, so each Start registers again.
        XBus.Register(this);
        Log.e("xht", "server time" + URL);
        ApiRequest.GET(this, URL, String.class,null).TagAndCancel(URL).Run();
        }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(VolleyResponse<String> response) {
        if (response.RequesterId == UID) {
            XBus.Unregister(this);
            int endTime = (int) (System.currentTimeMillis() / 1000);
            String time = response.headers.get("X-Server-Timestamp");
            if (!XString.IsEmpty(time))
            {
                int timeStamp = XString.ToInt(time);
              // Adds half the round trip to the header value. Example: sent at 1000, header 1010,
              // received at 1004 gives serverTime 1012 and TIME_DIFF 1012 - 1004 = 8.
              int serverTime = timeStamp + ((endTime - startTime) / 2);
                // A computed server time of 0 sets the difference to 0 instead of subtracting the
                // device time.
                if(serverTime == 0) {
                    App.TIME_DIFF = 0;
                }else{
                    App.TIME_DIFF = serverTime - endTime;
                    Log.d("xht","diff :"+ App.TIME_DIFF);
                }
            }
        }
    }
}
