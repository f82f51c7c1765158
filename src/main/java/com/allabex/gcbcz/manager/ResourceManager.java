/*
 * Downloads selector lists (categories, areas, brands with their children, lease categories,
 * norms), a per-category attribute map and banners, keeps them in static fields and stores them
 * locally for later runs. start registers this object with XBus and sends all seven requests. Each
 * @Subscribe handler keeps only responses whose RequesterId and RequestId match, stores the
 * X-E-Tag header under the request URL, updates its static field and writes the result as JSON to
 * ResourceTable. A not-modified reply, or a getter that finds its field null, reloads the saved
 * JSON through setDataFromDB; the GuidancePrice overloads read prices from the brand tree.
 */
package com.allabex.gcbcz.manager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.HasUniqueId;
import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.allabex.gcbcz.model.base.BasePacket;
import com.allabex.gcbcz.model.data.ListSelectorData;
import com.allabex.gcbcz.model.data.SelectorData;
import com.allabex.gcbcz.model.networkpacket.CategoryAttr;
import com.allabex.gcbcz.model.networkpacket.ListBaseBanner;
import com.allabex.gcbcz.model.networkpacket.ListCategoryAttr;
import com.allabex.gcbcz.realm.model.Resource;
import com.allabex.gcbcz.realm.table.ConfigTable;
import com.allabex.gcbcz.realm.table.ResourceTable;
import com.allabex.gcbcz.util.SPManager;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XID;
import com.allabex.gcbcz.util.XString;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds its data in static fields, so every instance reads and writes the same lists; Singleton
 * hands out one shared instance, but the constructor is public too.
 */
public class ResourceManager implements HasUniqueId {
    /**
     * Each URL is also the SPManager key for its stored ETag, which getResource reads and the
     * handlers write and clear.
     */
    final static String categoryUrl = "https://api.app.example/resources/categories";
    final static String areasUrl = "https://api.app.example/resources/areas";
    final static String brandsUrl = "https://api.app.example/resources/brands-models";
    final static String leaseCategoryUrl = "https://api.app.example/resources/lease-category-attr";
    final static String normCategoryUrl = "https://api.app.example/resources/all_norms";
    final static String attrCategoryUrl = "https://api.app.example/resources/category_attr_value";

    public static String TAG = "r-r";
    public static ResourceManager Instance;
    /**
     * Stay null until a response or a saved copy is parsed; every getter treats null as "not
     * loaded yet".
     */
    static SelectorData[] AREA_SELECT;
    static SelectorData[] CATEGORY_SELECT;
    static SelectorData[] BRAND_SELECT;
    static SelectorData[] LEASE_SELECT;
    static SelectorData[] NORM_SELECT;
    /**
     * Maps a category id to its attributes; getAttrSelect looks entries up by that id.
     */
    static Map<Integer, CategoryAttr[]> ATTR_SELECT;
    /**
     * The request ids also serve as the resource type keys in ResourceTable, because setDataToDB
     * is called with response.RequestId and setDataFromDB reads back with the same id.
     */
    public static final int REQUEST_FOR_CATEGORIES = 1;
    public static final int REQUEST_FOR_AREA = 2;
    public static final int REQUEST_FOR_BRAND = 3;
    public static final int REQUEST_FOR_CHAT_GROUP = 4;
    public static final int REQUEST_FOR_BANNERS = 5;
    public static final int REQUEST_FOR_LEASE = 6;
    public static final int REQUEST_FOR_NORM = 7;
    public static final int REQUEST_FOR_CATEGORY_ATTR = 8;
    public static final int REQUEST_FOR_PM_HISTORY = 9;
    /**
     * Not a request id; it is the setDataFromDB case that fills all six fields from the single
     * Resource row.
     */
    public static final int SET_FROM_DB_ALL = 1000;
    private static final String APP_BANNERS = "app_banners";
    /**
     * Each instance takes its own id from XID; the handlers compare response.RequesterId with it
     * to skip responses requested by other objects.
     */
    public int UID = XID.Get();
    /**
     * Filled from the banner response or from the JSON saved in ConfigTable under APP_BANNERS.
     */
    static ListBaseBanner BANNERS;

    /**
     * Synchronized, so two threads calling it at once still share a single instance.
     */
    public static synchronized ResourceManager Singleton() {
        if (Instance == null) {
            Instance = new ResourceManager();
        }
        return Instance;
    }

    public ResourceManager() {

    }

    /**
     * Registers before sending anything, so the annotated handlers below are already subscribed
     * when the responses are posted.
     */
    public void start() {
        Log.e(TAG, "resource manager register~~~~~~~~~~~~~~");
        XBus.Register(this);
        getLeaseResource();
        getCategory();
        getArea();
        getBrand();
        getBanners();
        getNormCategory();
        getAttrCategory();
    }

    /**
     * After this the handlers get no more responses, but the static data already loaded stays in
     * place.
     */
    public void stop() {
        XBus.Unregister(this);
    }

    @Override
    public int GetUniqueId() {
        return UID;
    }

    void getCategory() {
        Log.e(TAG, "request get c>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>:" + categoryUrl);
        getResource(categoryUrl, REQUEST_FOR_CATEGORIES);
    }

    void getNormCategory() {
        Log.e(TAG, "request get n>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>:" + normCategoryUrl);
        getResource(normCategoryUrl, REQUEST_FOR_NORM);
    }

    void getArea() {
        Log.e(TAG, "request get a>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>:" + areasUrl);
        getResource(areasUrl, REQUEST_FOR_AREA);
    }

    void getBrand() {
        Log.e(TAG, "request get b>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>:" + brandsUrl);
        getResource(brandsUrl, REQUEST_FOR_BRAND);
    }

    void getLeaseResource() {
        Log.e(TAG, "request get l>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>:" + leaseCategoryUrl);
        getResource(leaseCategoryUrl, REQUEST_FOR_LEASE);
    }

    // The stored ETag for each URL lets the server skip unchanged resources.
    void getResource(String url, int requestId) {
        String etag = SPManager.getString(url);
        ApiRequest.GET(this, url, ListSelectorData.class)
                .TagAndCancel(url)
                .RequestId(requestId)
                .ETag(etag)
                .Run();
    }

    /**
     * Kept separate from getResource because the attribute response decodes into ListCategoryAttr
     * instead of ListSelectorData; it uses the same ETag scheme.
     */
    void getAttrCategory() {
        String etag = SPManager.getString(attrCategoryUrl);
        ApiRequest.GET(this, attrCategoryUrl, ListCategoryAttr.class)
                .TagAndCancel(attrCategoryUrl)
                .RequestId(REQUEST_FOR_CATEGORY_ATTR)
                .ETag(etag)
                .Run();
    }

    /**
     * Sends no ETag, and requestForBanners stores none, so banners are fetched in full on every
     * call.
     */
    void getBanners() {
        String bbUrl = "https://api.app.example/message/banners/v3";
        ApiRequest.GET(this, bbUrl, ListBaseBanner.class)
                .TagAndCancel(bbUrl)
                .RequestId(REQUEST_FOR_BANNERS)
                .Run();
    }


    /**
     * Saves the whole response as JSON under the resource type, replacing any earlier row of that
     * type; setDataFromDB reads it back with the same type.
     */
    void setDataToDB(int resourceType, ListSelectorData listSelectorData) {
        String data = listSelectorData.ToJsonString();
        Log.e(TAG, "set resource to db data is null:" + XString.IsEmpty(data));
        ResourceTable.CreateOrUpdate(resourceType, data);
    }

    void setDataToDB(int resourceType, ListCategoryAttr listSelectorData) {
        String data = listSelectorData.ToJsonString();
        Log.e(TAG, "set resource to db data is null:" + XString.IsEmpty(data));
        ResourceTable.CreateOrUpdate(resourceType, data);
    }

    /**
     * Parses saved JSON into AREA_SELECT. If the text is empty, does not decode, or decodes with
     * null data, the stored tag for the URL is cleared, so the next request does not send an old
     * tag while nothing usable is in memory.
     */
    void setArea(String data) {
        if (XString.IsEmpty(data)) {
            SPManager.setString(areasUrl, "");
        } else {
            ListSelectorData listSelectorData = BasePacket.DecodeJson(data, ListSelectorData.class);
            if (listSelectorData == null) {
                SPManager.setString(areasUrl, "");
            } else {
                AREA_SELECT = listSelectorData.data;
                if (AREA_SELECT == null) {
                    SPManager.setString(areasUrl, "");
                }
            }
        }
    }

    void setBrand(String data) {
        if (XString.IsEmpty(data)) {
            SPManager.setString(brandsUrl, "");
        } else {
            ListSelectorData listSelectorData = BasePacket.DecodeJson(data, ListSelectorData.class);
            if (listSelectorData == null) {
                SPManager.setString(brandsUrl, "");
            } else {
                BRAND_SELECT = listSelectorData.data;
                if (BRAND_SELECT == null) {
                    SPManager.setString(brandsUrl, "");
                }
            }
        }
    }

    void setCategory(String data) {
        if (XString.IsEmpty(data)) {
            SPManager.setString(categoryUrl, "");
        } else {
            ListSelectorData listSelectorData = BasePacket.DecodeJson(data, ListSelectorData.class);
            if (listSelectorData == null) {
                SPManager.setString(categoryUrl, "");
            } else {
                CATEGORY_SELECT = listSelectorData.data;
                if (CATEGORY_SELECT == null) {
                    SPManager.setString(categoryUrl, "");
                }
            }
        }
    }

    void setLease(String data) {
        if (XString.IsEmpty(data)) {
            SPManager.setString(leaseCategoryUrl, "");
        } else {
            ListSelectorData listSelectorData = BasePacket.DecodeJson(data, ListSelectorData.class);
            if (listSelectorData == null) {
                SPManager.setString(leaseCategoryUrl, "");
            } else {
                LEASE_SELECT = listSelectorData.data;
                if (LEASE_SELECT == null) {
                    SPManager.setString(leaseCategoryUrl, "");
                }
            }
        }
    }

    void setNorm(String data) {
        if (XString.IsEmpty(data)) {
            SPManager.setString(normCategoryUrl, "");
        } else {
            ListSelectorData listSelectorData = BasePacket.DecodeJson(data, ListSelectorData.class);
            if (listSelectorData == null) {
                SPManager.setString(normCategoryUrl, "");
            } else {
                NORM_SELECT = listSelectorData.data;
                if (NORM_SELECT == null) {
                    SPManager.setString(normCategoryUrl, "");
                }
            }
        }
    }

    /**
     * Same pattern as the list setters, but the JSON decodes to the category-id-to-attributes map.
     */
    void setAttr(String data) {
        if (XString.IsEmpty(data)) {
            SPManager.setString(attrCategoryUrl, "");
        } else {
            ListCategoryAttr listSelectorData = BasePacket.DecodeJson(data, ListCategoryAttr.class);
            if (listSelectorData == null) {
                SPManager.setString(attrCategoryUrl, "");
            } else {
                ATTR_SELECT = listSelectorData.data;
                if (ATTR_SELECT == null) {
                    SPManager.setString(attrCategoryUrl, "");
                }
            }
        }
    }

    // Loads cached resources from the database, posted to the main thread.
    void setDataFromDB(final int requestId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String data = null;
                // For a single type, an empty saved row returns early without calling a setter, so
                // the stored tag is kept; in the all case data stays null and the Resource row
                // supplies each value.
                if (requestId != SET_FROM_DB_ALL) {
                    data = ResourceTable.GetResourceByType(requestId);
                    if (XString.IsEmpty(data)) {
                        Log.e(TAG, "set data from db src is null~~~~~~~~~~" + requestId);
                        return;
                    } else {
                        Log.e(TAG, "set data from db src is good~~~~~~~~~~" + requestId + "  " + data.length());
                    }
                }
                switch (requestId) {
                    case REQUEST_FOR_CATEGORIES:
                        setCategory(data);
                        break;
                    case REQUEST_FOR_AREA:
                        setArea(data);
                        break;
                    case REQUEST_FOR_BRAND:
                        setBrand(data);
                        break;
                    case REQUEST_FOR_LEASE:
                        setLease(data);
                        break;
                    case REQUEST_FOR_NORM:
                        setNorm(data);
                        break;
                    case REQUEST_FOR_CATEGORY_ATTR:
                        setAttr(data);
                        break;
                    // Reads one Resource row and passes each column to its setter; when a column
                    // is empty, that setter clears the URL's stored tag.
                    case SET_FROM_DB_ALL:
                        Resource resource = ResourceTable.GetResource();
                        if (resource != null) {
                            setArea(resource.getArea());
                            setBrand(resource.getBrand());
                            setCategory(resource.getCategory());
                            setLease(resource.getLease());
                            setNorm(resource.getNorms());
                            setAttr(resource.getAttr());
                        }
                        break;
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestForCategoryAttr(VolleyResponse<ListCategoryAttr> response) {
        // Every ListCategoryAttr response goes through this handler, so the requester and request
        // id checks filter out responses for other callers.
        if (response.RequesterId != UID || response.RequestId != REQUEST_FOR_CATEGORY_ATTR) {
            return;
        }
        if (response.Error != null) {
            Log.e("xht", " attr request failed~~~~~~~~~~~~~~~~~");
            // A not-modified reply means the server kept the data the stored tag refers to, so
            // when the map is not in memory the saved copy is loaded from the database instead.
            if (response.Error.ErrorCode == ApiRequest.RES_NOT_MODIFIED) {
                if (ATTR_SELECT == null) {
                    setDataFromDB(response.RequestId);
                }
            }
            return;
        }
        // The new tag is saved before the data is checked; if the data turns out to be null, the
        // tag is cleared again just below.
        String etag = response.headers.get("X-E-Tag");
        if (!XString.IsEmpty(etag)) {
            SPManager.setString(attrCategoryUrl, etag);
            Log.e(TAG, "n url:" + etag);
        }
        Log.e("xht", " attr request success~~~~~~~~~~~~~~~~~");
        ATTR_SELECT = response.Result.data;
        // Clears the tag when the body has no data, so the next request does not send a tag for a
        // resource that was never saved.
        if (ATTR_SELECT == null) {
            SPManager.setString(attrCategoryUrl, "");
        } else {
            Log.e("xht", " attr request success~~~~~~~~~~~~~~~~~" + ATTR_SELECT.isEmpty());
            setDataToDB(response.RequestId, response.Result);
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestForBanners(VolleyResponse<ListBaseBanner> response) {
        // Errors are dropped without retry; GetBanner later falls back to the saved copy or sends
        // a new request.
        if (response.RequesterId != UID || response.RequestId != REQUEST_FOR_BANNERS || response.Error != null) {
            return;
        }
        BANNERS = response.Result;
        // Saves only a non-empty list, so an empty reply never overwrites banners that were saved
        // earlier.
        if (BANNERS != null && BANNERS.list_data != null && BANNERS.list_data.length > 0) {
            ConfigTable.Add(APP_BANNERS, BasePacket.EncodeJsonString(BANNERS));
        }
        Log.e(ResourceManager.TAG, "banners~ >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>" + BasePacket.EncodeJsonString(BANNERS));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestForCategory(VolleyResponse<ListSelectorData> response) {
        if (response.RequesterId != UID || response.RequestId != REQUEST_FOR_CATEGORIES) {
            return;
        }
        // Any error other than not-modified is only dropped here; the category getter asks again
        // the next time it finds the field null.
        if (response.Error != null) {
            if (response.Error.ErrorCode == ApiRequest.RES_NOT_MODIFIED) {
                if (CATEGORY_SELECT == null) {
                    setDataFromDB(response.RequestId);
                }
                Log.e(TAG, " f after set data: category id null" + (CATEGORY_SELECT == null));
            }
            return;
        }
        String etag = response.headers.get("X-E-Tag");
        if (!XString.IsEmpty(etag)) {
            SPManager.setString(categoryUrl, etag);
            Log.e(TAG, "c url:" + etag);
        }
        // Replaces the in-memory list directly from the response; the stored JSON is updated only
        // when the list is not null.
        CATEGORY_SELECT = response.Result.data;
        if (CATEGORY_SELECT == null) {
            SPManager.setString(categoryUrl, "");
        } else {
            setDataToDB(response.RequestId, response.Result);
            Log.e(TAG, " s after set data: category id null" + (CATEGORY_SELECT == null));
        }
    }


    /**
     * Same flow as requestForCategory but for areas: filter, fall back on not-modified, save the
     * tag, store the list and persist it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setRequestForArea(VolleyResponse<ListSelectorData> response) {
        if (response.RequesterId != UID || response.RequestId != REQUEST_FOR_AREA) {
            return;
        }
        if (response.Error != null) {
            if (response.Error.ErrorCode == ApiRequest.RES_NOT_MODIFIED) {
                if (AREA_SELECT == null) {
                    setDataFromDB(response.RequestId);
                }
            }
            return;
        }
        String etag = response.headers.get("X-E-Tag");
        if (!XString.IsEmpty(etag)) {
            SPManager.setString(areasUrl, etag);
            Log.e(TAG, "a url:" + etag);
        }
        AREA_SELECT = response.Result.data;
        if (AREA_SELECT == null) {
            SPManager.setString(areasUrl, "");
        } else {
            setDataToDB(response.RequestId, response.Result);
        }
    }


    /**
     * Same flow for lease categories, keyed by leaseCategoryUrl.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setRequestForLease(VolleyResponse<ListSelectorData> response) {
        if (response.RequesterId != UID || response.RequestId != REQUEST_FOR_LEASE) {
            return;
        }
        if (response.Error != null) {
            if (response.Error.ErrorCode == ApiRequest.RES_NOT_MODIFIED) {
                if (LEASE_SELECT == null) {
                    setDataFromDB(response.RequestId);
                }
            }
            return;
        }
        String etag = response.headers.get("X-E-Tag");
        if (!XString.IsEmpty(etag)) {
            SPManager.setString(leaseCategoryUrl, etag);
            Log.e(TAG, "l url:" + etag);
        }
        LEASE_SELECT = response.Result.data;
        if (LEASE_SELECT == null) {
            SPManager.setString(leaseCategoryUrl, "");
        } else {
            setDataToDB(response.RequestId, response.Result);
        }
    }


    /**
     * Same flow for the brand tree that the GuidancePrice overloads walk.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setRequestForBrand(VolleyResponse<ListSelectorData> response) {
        if (response.RequesterId != UID || response.RequestId != REQUEST_FOR_BRAND) {
            return;
        }
        if (response.Error != null) {
            if (response.Error.ErrorCode == ApiRequest.RES_NOT_MODIFIED) {
                if (BRAND_SELECT == null) {
                    setDataFromDB(response.RequestId);
                }
            }
            return;
        }
        String etag = response.headers.get("X-E-Tag");
        if (!XString.IsEmpty(etag)) {
            SPManager.setString(brandsUrl, etag);
            Log.e(TAG, "b url:" + etag);
        }
        BRAND_SELECT = response.Result.data;
        if (BRAND_SELECT == null) {
            SPManager.setString(brandsUrl, "");
        } else {
            setDataToDB(response.RequestId, response.Result);
        }

    }

    /**
     * Same flow for norms; the tag goes under normCategoryUrl.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setRequestForNorm(VolleyResponse<ListSelectorData> response) {
        if (response.RequesterId != UID || response.RequestId != REQUEST_FOR_NORM) {
            return;
        }
        if (response.Error != null) {
            if (response.Error.ErrorCode == ApiRequest.RES_NOT_MODIFIED) {
                if (NORM_SELECT == null) {
                    setDataFromDB(response.RequestId);
                }
            }
            return;
        }
        String etag = response.headers.get("X-E-Tag");
        if (!XString.IsEmpty(etag)) {
            SPManager.setString(normCategoryUrl, etag);
            Log.e(TAG, "n url:" + etag);
        }
        NORM_SELECT = response.Result.data;
        if (NORM_SELECT == null) {
            SPManager.setString(normCategoryUrl, "");
        } else {
            setDataToDB(response.RequestId, response.Result);
        }

    }

    /**
     * Returns the list already in memory when there is one; otherwise it schedules a load of the
     * saved copy, and if the field is still null, clears the stored tag and requests the list
     * again, returning null for this call.
     */
    public SelectorData[] getCategorySelect() {
        if (CATEGORY_SELECT == null) {
            setDataFromDB(REQUEST_FOR_CATEGORIES);
        }
        if (CATEGORY_SELECT == null) {
            Log.e(TAG, "get category form db failed~~~~~~~~~");
            SPManager.setString(categoryUrl, "");
            getCategory();
        }

        return CATEGORY_SELECT;
    }

    public SelectorData[] getAreaSelect() {
        if (AREA_SELECT == null) {
            setDataFromDB(REQUEST_FOR_AREA);
        }
        if (AREA_SELECT == null) {
            Log.e(TAG, "get area form db failed~~~~~~~~~");
            SPManager.setString(areasUrl, "");
            getArea();
        }
        return AREA_SELECT;
    }

    public SelectorData[] getBrandSelect() {
        if (BRAND_SELECT == null) {
            setDataFromDB(REQUEST_FOR_BRAND);
        }
        if (BRAND_SELECT == null) {
            Log.e(TAG, "get brand form db failed~~~~~~~~~");
            SPManager.setString(brandsUrl, "");
            getBrand();
        }
        return BRAND_SELECT;

    }

    public SelectorData[] getLeaseSelect() {
        if (LEASE_SELECT == null) {
            setDataFromDB(REQUEST_FOR_LEASE);
        }
        if (LEASE_SELECT == null) {
            Log.e(TAG, "get lease category form db failed~~~~~~~~~");
            SPManager.setString(leaseCategoryUrl, "");
            getLeaseResource();
        }
        return LEASE_SELECT;

    }

    /**
     * Returns null until the map is loaded, and also when the category id has no entry.
     */
    public CategoryAttr[] getAttrSelect(int categoryId) {
        if (ATTR_SELECT == null) {
            setDataFromDB(REQUEST_FOR_CATEGORY_ATTR);
        }
        CategoryAttr[] data = null;
        if (ATTR_SELECT == null) {
            Log.e(TAG, "get attr category form db failed~~~~~~~~~");
            SPManager.setString(attrCategoryUrl, "");
            getAttrCategory();
        } else {
            data = ATTR_SELECT.get(categoryId);
        }
        return data;

    }
    /**
     * Returns the whole shared map, not a copy, so a change made by a caller is seen by every
     * other reader.
     */
    public Map<Integer, CategoryAttr[]> getAttr() {
        if (ATTR_SELECT == null) {
            setDataFromDB(REQUEST_FOR_CATEGORY_ATTR);
        }
        Map<Integer, CategoryAttr[]> data = null;
        if (ATTR_SELECT == null) {
            Log.e(TAG, "get attr category form db failed~~~~~~~~~");
            SPManager.setString(attrCategoryUrl, "");
            getAttrCategory();
        } else {
            data = ATTR_SELECT;
        }
        return data;

    }

    /**
     * Same load, clear and request sequence as getCategorySelect, for norms.
     */
    public SelectorData[] getNormSelect() {
        if (NORM_SELECT == null) {
            setDataFromDB(REQUEST_FOR_NORM);
        }
        if (NORM_SELECT == null) {
            Log.e(TAG, "get norm category form db failed~~~~~~~~~");
            SPManager.setString(normCategoryUrl, "");
            getNormCategory();
        }
        return NORM_SELECT;
    }

    /**
     * Scans the top-level brand entries for the id and returns that entry's guidance_price;
     * returns 0 when cID is below 1, the list is null or empty, or no entry matches.
     */
    public int GuidancePrice(int cID) {
        int returnValue = 0;
        if (cID >= 1 && BRAND_SELECT != null && BRAND_SELECT.length >= 1) {
            for (SelectorData select : BRAND_SELECT) {
                if (select.id == cID) {
                    returnValue = select.guidance_price;
                    return returnValue;
                }
            }
        }
        return returnValue;
    }

    /**
     * Walks category, then brand; a brand price of 0 falls back to the category price. With
     * category 3 at 100 and its brand 7 at 0, GuidancePrice(3, 7) returns 100.
     */
    public int GuidancePrice(int cID, int bID) {
        int returnValue = 0;
        if (cID >= 1 && BRAND_SELECT != null && BRAND_SELECT.length >= 1) {
            // A missing brand id (below 1) means only the category price is wanted.
            if (bID < 1) {
                return GuidancePrice(cID);
            } else {
                for (SelectorData select : BRAND_SELECT) {
                    if (select.id == cID) {
                        // A category with no children has no brand level, so its own price is
                        // returned whatever bID is.
                        if (select.children != null && select.children.length >= 1) {
                            for (SelectorData brand : select.children) {
                                if (brand.id == bID) {
                                    returnValue = brand.guidance_price;
                                    if (returnValue == 0) {
                                        returnValue = select.guidance_price;
                                    }
                                    return returnValue;
                                }
                            }
                        } else {
                            returnValue = select.guidance_price;
                            return returnValue;
                        }
                    }
                }
            }
        }
        return returnValue;
    }

    /**
     * Walks category, brand and model, falling back upward whenever a price is 0: with category 3
     * at 100, brand 7 at 0 and model 9 at 0, GuidancePrice(3, 7, 9) returns 100; if model 9 were
     * 80 it returns 80.
     */
    public int GuidancePrice(int cID, int bID, int mID) {
        int returnValue = 0;
        if (cID >= 1 && BRAND_SELECT != null && BRAND_SELECT.length >= 1) {
            // Missing ids pass the call to the overload for the shallower level, so a bID below 1
            // ignores mID.
            if (bID < 1) {
                return GuidancePrice(cID);
            } else if (mID < 1) {
                return GuidancePrice(cID, bID);
            } else {
                for (SelectorData select : BRAND_SELECT) {
                    if (select.id == cID) {
                        // With no brand level under the category, the category price is returned
                        // at once.
                        if (select.children == null || select.children.length < 1) {
                            returnValue = select.guidance_price;
                            return returnValue;
                        } else {
                            for (SelectorData brand : select.children) {
                                if (brand.id == bID) {
                                    // A brand with no models returns its own price, or the
                                    // category price when its price is 0.
                                    if (brand.children == null || brand.children.length < 1) {
                                        returnValue = brand.guidance_price;
                                        if (returnValue == 0) {
                                            returnValue = select.guidance_price;
                                        }
                                        return returnValue;
                                    } else {
                                        // If the brand has models but none matches mID, the loops
                                        // end and the method returns 0 without falling back to a
                                        // parent price.
                                        for (SelectorData model : brand.children) {
                                            if (model.id == mID) {
                                                returnValue = model.guidance_price;
                                                if (returnValue == 0) {
                                                    returnValue = brand.guidance_price;
                                                }
                                                if (returnValue == 0) {
                                                    returnValue = select.guidance_price;
                                                }
                                                return returnValue;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return returnValue;
    }

    /**
     * Looks in memory first, then in the JSON saved in ConfigTable; only when both are missing
     * does it request banners and return null for this call.
     */
    public ListBaseBanner GetBanner() {
        ListBaseBanner banners = null;
        if (BANNERS != null) {
            banners = BANNERS;
        } else {
            String bannerData = ConfigTable.GetByKey(APP_BANNERS);
            if (!XString.IsEmpty(bannerData)) {
                BANNERS = BasePacket.DecodeJson(bannerData, ListBaseBanner.class);
            }
            if (BANNERS != null) {
                banners = BANNERS;
            } else {
                // The response fills BANNERS through requestForBanners, so a later call can return
                // it.
                getBanners();
            }
        }
        return banners;
    }

}
