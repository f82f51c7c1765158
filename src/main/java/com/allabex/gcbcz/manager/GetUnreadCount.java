package com.allabex.gcbcz.manager;

import com.android.volley.HasUniqueId;
import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.allabex.gcbcz.model.eventpacket.UnReadCount;
import com.allabex.gcbcz.model.networkpacket.BaseNotification;
import com.allabex.gcbcz.model.networkpacket.ListNotification;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Counts the unread official notifications on the first page of the notification list and posts
 * UnReadCount with that count and the newest notification.
 */
public class GetUnreadCount implements HasUniqueId {
    public int UID;
    public static GetUnreadCount instance;

    static final String URL = "https://api.service.example/notify/list/1";

    @Override
    public int GetUniqueId() {
        return UID;
    }

    public static synchronized GetUnreadCount Singleton() {
        if (instance == null) {
            instance = new GetUnreadCount();
        }
        return instance;
    }

    private GetUnreadCount() {
        UID = XID.Get();
    }

    public void Start() {
        XBus.Register(this);
        ApiRequest.POST(this, URL, ListNotification.class).TagAndCancel(URL).Run();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VolleyResponse<ListNotification> response) {
        if (response.RequesterId != UID) return;
        XBus.Unregister(this);
        if (response.Error != null || response.Result == null || response.Result.notify_list == null) return;
        BaseNotification[] list = response.Result.notify_list;
        int count = 0;
        for (BaseNotification n : list) {
            if (!n.is_read) count++;
        }
        XBus.Post(new UnReadCount(count, list.length > 0 ? list[0] : null));
    }
}
