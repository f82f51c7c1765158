/*
 * Downloads icon URLs from the server and stores them in ConfigTable by key, then loads them into
 * ImageViews with Glide. start registers on XBus and POSTs the request. onResponse copies string
 * entries under their own keys and flattens entries whose values are nested maps into their inner
 * keys. LoadImage looks up a key's URL in ConfigTable and falls back to a bundled drawable when
 * the URL is empty. The load* helpers each pair one key with its fallback drawable.
 */
package com.allabex.gcbcz.manager;

import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.HasUniqueId;
import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.realm.table.ConfigTable;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XID;
import com.allabex.gcbcz.util.XString;

import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IconManager implements HasUniqueId
{
    private int UID;
    private static IconManager instance;
    private IconManager()
    {
        UID = XID.Get();
    }

    @Override
    public int GetUniqueId()
    {
        return UID;
    }

    public static synchronized IconManager Singleton()
    {
        if (instance == null)
        {
            instance = new IconManager();
        }
        return instance;
    }

    private static final String URL = "https://api.appserver.example/resources/app-icon";
    public void start()
    {
        // Registers on every call before posting, so the response event reaches onResponse.
        XBus.Register(this);
        ApiRequest.POST(this, URL, String.class)
                .TagAndCancel(URL)
                .Run();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponse(VolleyResponse<String> response)
    {
        if(response.RequesterId == UID){
            // Responses for other requesters, errors and empty bodies are ignored.
            if (response.Error == null && !XString.IsEmpty(response.Result))
            {
                JSONObject jsonObject = JSON.parseObject(response.Result);
                Iterator<Map.Entry<String, Object>> iterator = jsonObject.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Object> entry = iterator.next();
                    String key = entry.getKey();
                    Object object = entry.getValue();
                    // A string value is stored under its own top-level key.
                    if (object instanceof String) {
                        String value = (String) entry.getValue();
                        ConfigTable.Add(key, value);
                    } else if (object instanceof Map) {
                        Map<String, String> map = (Map<String, String>) object;
                        for (String nestedKey : map.keySet()) {
                            String val = map.get(nestedKey);
                            ConfigTable.Add(nestedKey,val);
                        }
                    }
                }
            }
        }
    }

    /**
     * Lookups are by key only, so the keys stored by onResponse, top-level or nested, are the ones
     * passed in here.
     */
    public static void LoadImage(String key, int holder, ImageView imageView)
    {
        String url = ConfigTable.GetByKey(key);
        // With no stored URL, any pending Glide load into this view is cancelled and the holder
        // drawable is shown directly.
        if (XString.IsEmpty(url))
        {
            Glide.clear(imageView);
            imageView.setImageResource(holder);
        }
        else
        {
            // Clearing first cancels any earlier load into this view, so it cannot finish on top
            // of the new one.
            Glide.clear(imageView);
            // The holder drawable shows while loading and again if the load fails.
            // DiskCacheStrategy.ALL keeps both the source and the resized image on disk.
            Glide.with(App.Instance)
                    .load(url)
                    .error(holder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(holder)
                    .into(imageView);
        }
    }

    public static void loadSupplier(ImageView imageView) {
        LoadImage("supply", R.drawable.ic_supplier, imageView);
    }

    public static void loadProviderV0(ImageView imageView) {
        // The key names do not line up with the method numbers: V0 uses "provider_v", V1 uses
        // "provider_v2" and V2 uses "provider_v3", each with its own drawable.
        LoadImage("provider_v", R.drawable.ic_supplier_v, imageView);
    }

    public static void loadProviderV1(ImageView imageView) {
        LoadImage("provider_v2", R.drawable.ic_supplier_v1, imageView);
    }

    public static void loadProviderV2(ImageView imageView) {
        LoadImage("provider_v3", R.drawable.ic_supplier_v2, imageView);
    }

    public static void loadProviderV3(ImageView imageView) {

    }

    /**
     * "completed" uses the ic_deal drawable, and loadDeal below uses "transaction_done" with
     * ic_clinch.
     */
    public static void loadCompleted(ImageView imageView) {
        LoadImage("completed", R.drawable.ic_deal, imageView);
    }

    public static void loadDeal(ImageView imageView) {
        LoadImage("transaction_done", R.drawable.ic_clinch, imageView);
    }

    public static void loadUnChecked(ImageView imageView) {
        LoadImage("unchecked", R.drawable.solic_deatil_audit, imageView);
    }

    public static void loadAbnormal(ImageView imageView) {
        LoadImage("transaction_abnormal", R.drawable.solic_deatil_abnormal, imageView);
    }

    public static void loadOnlyProvider(ImageView imageView) {
        LoadImage("only_provider", R.drawable.list_exclusive_supplier, imageView);
    }

    /**
     * The message-list helpers below each pair one key ("system", "subscribe", "recommend_rent",
     * "favorite") with its own list drawable as the fallback.
     */
    public static void loadMessageSystem(ImageView imageView) {
        LoadImage("system", R.drawable.list_system_informs, imageView);
    }

    public static void loadMessageSubscribe(ImageView imageView) {
        LoadImage("subscribe", R.drawable.list_subscribe_inform, imageView);
    }

    public static void loadMessageRecommend_rent(ImageView imageView) {
        LoadImage("recommend_rent", R.drawable.list_recomm_mach, imageView);
    }

    public static void loadMessageFavorite(ImageView imageView) {
        LoadImage("favorite", R.drawable.list_atten_remind, imageView);
    }
}
