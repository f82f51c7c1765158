/*
 * Fetches the app configuration from the server with a POST and stores every key/value pair of the
 * JSON reply in ConfigTable. The reply arrives as a VolleyResponse on XBus, which the private
 * constructor subscribes to, so Singleton must create the instance before start is called. The
 * "400_phone" value is also cached in a static field that getPhone400 reads.
 */
package com.allabex.gcbcz.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.HasUniqueId;
import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.allabex.gcbcz.realm.table.ConfigTable;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XID;
import com.allabex.gcbcz.util.XString;

import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Api config string
 */
public class ConfigManager implements HasUniqueId
{
    /**
     * Taken from XID at construction. onVolleyRequest handles a response only when its RequesterId
     * equals this value.
     */
    private int UID = 0;
    private static ConfigManager instance;
    private static final String URL = "https://api.appserver.example/resources/app-config";
    private static String PHONE_400 ;

    private ConfigManager()
    {
        XBus.Register(this);
        UID = XID.Get();
    }

    @Override
    public int GetUniqueId()
    {
        return UID;
    }

    public static synchronized ConfigManager Singleton()
    {
        if (instance == null)
        {
            instance = new ConfigManager();
        }
        return instance;
    }

    public void start()
    {
        ApiRequest.POST(this, URL, String.class)
                .TagAndCancel(URL)
                .Run();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolleyRequest(VolleyResponse<String> response)
    {
        // Runs on the main thread. Error responses are ignored, and each value is cast to String,
        // so the reply is read as a flat map of string values.
        if (response.RequesterId == UID)
        {
            if (response.Error == null)
            {
                JSONObject config = JSON.parseObject(response.Result);
                if (config == null)
                    return;
                Iterator<Map.Entry<String, Object>> iterator = config.entrySet().iterator();
                while (iterator.hasNext())
                {
                    Map.Entry<String, Object> entry = iterator.next();
                    String key = entry.getKey();
                    String value = (String) entry.getValue();
                    if (key.equals("400_phone")) {
                        PHONE_400 = value;
                    }
                    ConfigTable.Add(key, value);
                }
            }
        }
    }

    /**
     * Returns the cached field when it is non-empty. Otherwise it reads "400_phone" from
     * ConfigTable and caches that, which covers the time before a response has set the field.
     */
    public static String getPhone400() {
        if (XString.IsEmpty(PHONE_400)) {
            PHONE_400 = ConfigTable.GetByKey("400_phone");
        }
        return PHONE_400;
    }

}
