/*
 * Shows a detail page for either a provider or a plain member. It chooses between them from the
 * intent extras and lists that party's devices and rental inquiries under a header and a two-tab
 * row. onCreate decodes the extras and sets type and userId, and afterLayoutReady then requests
 * either the provider profile or the member's character. The response handlers may switch type,
 * chain a provider-profile request, reset paging and load page one of both lists. All replies and
 * tab switches arrive as events on the bus registered between onStart and onStop, filtered by
 * RequesterId and RequestId. deviceRefresh and tenantRefresh allow one request in flight per list,
 * and isDevice decides which list the shared adapter shows and which one load-more extends.
 */
package com.allabex.gcbcz.activity.provider;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivityLogin_;
import com.allabex.gcbcz.activity.rent.ActivityDeviceDetail_;
import com.allabex.gcbcz.activity.tenant.ActivityInquiryDetail_;
import com.allabex.gcbcz.adapter.base.BaseRecyclerViewAdapter;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XFragmentActivity;
import com.allabex.gcbcz.fragment.ShopInfoFragment;
import com.allabex.gcbcz.fragment.ShopInfoFragment_;
import com.allabex.gcbcz.io.XGlide;
import com.allabex.gcbcz.manager.IconManager;
import com.allabex.gcbcz.model.data.MyShare;
import com.allabex.gcbcz.model.data.ShopInfo;
import com.allabex.gcbcz.model.networkpacket.BaseDevice;
import com.allabex.gcbcz.model.networkpacket.BaseInquiry;
import com.allabex.gcbcz.model.networkpacket.BaseProvider;
import com.allabex.gcbcz.model.networkpacket.ListBaseDevice;
import com.allabex.gcbcz.model.networkpacket.ListBaseInquiry;
import com.allabex.gcbcz.model.networkpacket.UserCharacter;
import com.allabex.gcbcz.model.networkpacket.UserProfile;
import com.allabex.gcbcz.realm.table.InquiryReadHistoryTable;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.unit.message.pm.ActivityPointChat_;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XString;
import com.allabex.gcbcz.util.XTime;
import com.allabex.gcbcz.wxapi.Share;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_merchant)
public class ActivityMerchant extends XFragmentActivity {

    /**
     * Suffix appended to every share title built in shareClick.
     */
    public static final String SHARE_TITLE_END = "【微官网】- 示例机械租赁";
    /**
     * Values of type; onCreate picks MERCHANT when a provider extra decodes, and the response
     * handlers may later switch between the two.
     */
    public static final int USER = 2;
    public static final int MERCHANT = 1;
    /**
     * Request ids that route replies. All five handlers take VolleyResponse, whose generic
     * parameter is erased, so each of them is called for every reply and relies on RequestId to
     * pick its own.
     */
    public static final int LOAD_DEVICE = 1;
    public static final int LOAD_TENANT = 2;
    public static final int LOAD_PROVIDER_PROFILE = 3;
    public static final int LOAD_USER_CHARACTER = 4;
    public static final int LOAD_USER_PROFILE = 5;
    /**
     * Set from the intent and later replaced by the full profile in onProviderProfile; null for
     * member pages that have no provider.
     */
    BaseProvider baseProvider;
    UserProfile userProfile;
    ArrayList<Object> devices;
    ArrayList<Object> tenants;
    /**
     * creator_id of the provider on merchant pages, the member's own id otherwise. changeUi
     * compares it with the session id, and getUserProfile fetches by it.
     */
    int userId;
    public int type;
    boolean fromPm;
    MyRecyclerViewAdapter adapter;
    @ViewById(R.id.pm)
    public Button pm;
    @ViewById(R.id.call_phone)
    public LinearLayout callPhone;
    @ViewById(R.id.share)
    public Button share;
    /**
     * The last page requested for each list, and the page count reported by the last successful
     * reply. Max pages stay 0 until a reply arrives, so load-more does nothing before then.
     */
    public int deviceLoadingPage;
    public int tenantLoadingPage;
    public int deviceMaxPage;
    public int tenantMaxPage;
    /**
     * True while the devices tab is selected; onLoadMore and the load handlers use it to pick
     * which list to extend or display.
     */
    public boolean isDevice = true;
    /**
     * Set while a page request for that list is in flight and cleared by its reply handler, so
     * overlapping calls to RefreshData return early.
     */
    public AtomicBoolean deviceRefresh = new AtomicBoolean(false);
    public AtomicBoolean tenantRefresh = new AtomicBoolean(false);
    @ViewById(R.id.bar_title)
    public TextView Title;

    /**
     * Guards against being called before the title view is bound.
     */
    public void SetBarTitle(CharSequence title) {
        if (Title != null) {
            Title.setText(title);
        }
    }

    // 返回按钮
    @Click(R.id.back)
    void backClick() {
        finish();
    }

    @ViewById(R.id.recyclerview)
    public XRecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both extras hold JSON. If both decode, the provider wins and the page starts as
        // MERCHANT; if neither does, the activity finishes.
        super.onCreate(savedInstanceState);
        // On API 21 and above the status bar is drawn by the window and tinted with the app colour
        // instead of being translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Translucent status bar
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // status bar color
            window.setStatusBarColor(getResources().getColor(R.color.c_color));
        }
        Intent intent = getIntent();
        String src = intent.getStringExtra("user_profile");
        if (!XString.IsEmpty(src)) {
            userProfile = UserProfile.DecodeJson(src, UserProfile.class);
        }
        String psrc = intent.getStringExtra("provider_profile");
        if (!XString.IsEmpty(psrc)) {
            baseProvider = BaseProvider.DecodeJson(psrc, BaseProvider.class);
        }
        if (userProfile == null && baseProvider == null) {
            finish();
        } else {
            if (baseProvider != null) {
                type = MERCHANT;
                userId = baseProvider.creator_id;
            } else {
                type = USER;
                userId = userProfile.id;
            }
            fromPm = getIntent().getBooleanExtra("from_pm", false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Replies are only delivered while registered, which is why in-flight flags are replayed
        // below.
        XBus.Register(this);
        // A page request still marked in flight may have had its reply dropped while stopped, so
        // the current page is requested again.
        if (deviceRefresh.getAndSet(false)) {
            RefreshDataDevice(false);
        }
        if (tenantRefresh.getAndSet(false)) {
            RefreshDataTenant(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        XBus.Unregister(this);
    }

    @AfterViews
    void afterLayoutReady() {
        // changeUi must run before the adapter is built, and the adapter takes the type known at
        // this point; the response handlers update adapter.type later.
        SetBarTitle("商家详情");

        changeUi();
        initRecyclerView();
        adapter = new MyRecyclerViewAdapter(this, type);
        recyclerView.setAdapter(adapter);

        String url = "https://api.app.example/";
        // A merchant page fetches the full provider profile. A member page first asks for the
        // member's character to learn whether the member owns a provider. Both keep the loading
        // dialog open until a reply handler cancels it.
        if (type == MERCHANT) {
            url += "provider/get-profile/" + baseProvider.id;
            App.ShowLoadingDialog(this);
            ApiRequest.POST(this, url, BaseProvider.class).TagAndCancel(url).RequestId(LOAD_PROVIDER_PROFILE).Run();
        } else if (type == USER) {
            url += "member/character/" + userProfile.id;
            App.ShowLoadingDialog(this);
            ApiRequest.POST(this, url, UserCharacter.class).TagAndCancel(url).RequestId(LOAD_USER_CHARACTER).Run();
        } else {
            finish();
        }
    }

    /**
     * Starts both lists over at page 1 with no items, so the next replies build fresh lists. Max
     * pages and in-flight flags are not touched.
     */
    void resetAll() {
        deviceLoadingPage = 1;
        devices = null;
        tenantLoadingPage = 1;
        tenants = null;
    }

    /**
     * With more false the current page is re-requested; with more true the page advances only
     * while below the known maximum. For example, page 2 of 3 advances to page 3, while page 3 of
     * 3 returns without a request.
     */
    void RefreshDataDevice(boolean more) {
        if (deviceRefresh.get()) {
            return;
        } else if (more) {
            if (deviceLoadingPage >= deviceMaxPage) {
                return;
            } else {
                deviceLoadingPage++;
            }
        }
        deviceRefresh.set(true);
        String url = "https://api.app.example/";
        switch (type) {
            case MERCHANT:
                url += "rent/provider/list/" + baseProvider.id + "/" + deviceLoadingPage;
                break;
            case USER:
                url += "rent/member/list/" + userId + "/" + deviceLoadingPage;
                break;
            default:
                return;
        }
        // The reply reaches onDeviceLoad, which clears deviceRefresh.
        ApiRequest.GET(this, url, ListBaseDevice.class).RequestId(LOAD_DEVICE).TagAndCancel(url).Run();
    }

    /**
     * Same paging rules as RefreshDataDevice, applied to the inquiry list; replies go to
     * OnTenantLoad.
     */
    void RefreshDataTenant(boolean more) {
        if (tenantRefresh.get()) {
            return;
        } else if (more) {
            if (tenantLoadingPage >= tenantMaxPage) {
                return;
            } else {
                tenantLoadingPage++;
            }
        }
        tenantRefresh.set(true);
        String url = "https://api.app.example/";
        switch (type) {
            case MERCHANT:
                url += "tenant/provider/list/" + baseProvider.id + "/" + tenantLoadingPage;
                break;
            case USER:
                url += "tenant/member/list/" + userId + "/" + tenantLoadingPage;
                break;
            default:
                return;
        }
        ApiRequest.GET(this, url, ListBaseInquiry.class).TagAndCancel(url).RequestId(LOAD_TENANT).Run();
    }

    /**
     * Pull-to-refresh is off and load-more is on; each load-more extends whichever list the tab
     * row last selected.
     */
    public void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(Parent);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                // The Handler binds to the calling thread's looper, and the work runs 100 ms
                // later.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // Ends the footer's loading state at once; the new page is appended
                            // later by the load handler.
                            recyclerView.loadMoreComplete();
                            if (isDevice) {
                                RefreshDataDevice(true);
                            } else {
                                RefreshDataTenant(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 100);
            }
        });
    }

    /**
     * A logged-in user viewing their own page cannot message or call themselves. It runs again
     * after the provider profile arrives, because userId may change to creator_id.
     */
    void changeUi() {
        if (App.Instance.isLogin()) {
            if (userId == App.SESSION.id) {
                pm.setEnabled(false);
                callPhone.setEnabled(false);
            }
        }
    }

    /**
     * When the page was opened from a chat, finishing returns to that chat instead of stacking
     * another one. Otherwise a chat opens only if a member profile is known.
     */
    void toPm() {
        if (fromPm) {
            finish();
        } else {
            try {
                Intent intent = new Intent(this, ActivityPointChat_.class);
                if (userProfile != null) {
                    intent.putExtra("p_uid", userProfile.id);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Click(R.id.call_phone)
    void callPhoneClick() {
        if (!App.Instance.isLogin()) {
            Intent intent = new Intent(this, ActivityLogin_.class);
            startActivity(intent);
        } else {
            // Reads the phone from baseProvider, so this path needs a provider to have been
            // decoded or loaded.
            CallPhone(baseProvider.contact_phone);
        }
    }

    /**
     * Merchant pages have no member profile at first, so one is fetched by userId;
     * onEventMainThread then calls toPm.
     */
    @Click(R.id.pm)
    void pmClick() {
        if (!App.Instance.isLogin()) {
            Intent intent = new Intent(this, ActivityLogin_.class);
            startActivity(intent);
        } else if (userProfile != null) {
            toPm();
        } else {
            getUserProfile();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProviderProfile(VolleyResponse<BaseProvider> response) {
        if (response.RequesterId == UID) {
            if (response.RequestId == LOAD_PROVIDER_PROFILE) {
                App.CancelLoadingDialog();
                if (response.Error != null) {
                    XUI.Toast("暂无信息");
                } else {
                    XView.Show(share);
                    // The full profile replaces the one from the intent, and creator_id refreshes
                    // userId before changeUi re-checks ownership.
                    baseProvider = response.Result;
                    userId = baseProvider.creator_id;
                    if (type == MERCHANT) {
                        XView.Show(callPhone);
                    }
                    changeUi();
                    // Paging is reset before both first-page requests, so each list starts at page
                    // 1 and its reply builds a new list.
                    resetAll();
                    RefreshDataDevice(false);
                    RefreshDataTenant(false);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCharacter(VolleyResponse<UserCharacter> response) {
        if (response.RequesterId != UID) {
            return;
        }
        if (response.RequestId == LOAD_USER_CHARACTER) {
            if (response.Error != null) {
                App.CancelLoadingDialog();
                type = USER;
                resetAll();
                RefreshDataDevice(false);
                RefreshDataTenant(false);
                // The adapter's type is what the header holder reads on its next bind, so it must
                // follow the activity's type.
                adapter.type = type;
                XView.Show(share);
            } else {
                if (response.Result.provider_id == 0) {
                    App.CancelLoadingDialog();
                    type = USER;
                    adapter.type = type;
                    XView.Hide(callPhone);
                    resetAll();
                    RefreshDataDevice(false);
                    RefreshDataTenant(false);
                    XView.Show(share);
                } else {
                    XView.Show(callPhone);
                    type = MERCHANT;
                    adapter.type = type;
                    String url = "https://api.app.example/" + "provider/get-profile/" + response.Result.provider_id;
                    ApiRequest.POST(this, url, BaseProvider.class).TagAndCancel(url).RequestId(LOAD_PROVIDER_PROFILE).Run();
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSwitch(SwitchSignal switchSignal) {
        isDevice = switchSignal.isDevice;
        if (isDevice) {
            adapter.SetData(devices);
            adapter.notifyDataSetChanged();
        } else {
            adapter.SetData(tenants);
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceLoad(VolleyResponse<ListBaseDevice> response) {
        if (response.RequesterId == UID) {
            if (response.RequestId == LOAD_DEVICE) {
                deviceRefresh.set(false);
                if (response.Error != null) {
                    // A failed page steps the counter back, but never below 1, so the next
                    // load-more retries it. For example, a failed page 3 leaves the counter at 2,
                    // and the next load-more requests page 3 again.
                    if (deviceLoadingPage > 1) {
                        deviceLoadingPage--;
                    }
                } else {
                    // Items are appended to the running list, and the adapter is refreshed only
                    // while the devices tab is visible; otherwise onSwitch shows them later.
                    deviceMaxPage = response.Result.page_count;
                    if (devices == null) {
                        devices = new ArrayList<>();
                    }
                    for (BaseDevice v : response.Result.list_data) {
                        devices.add(v);
                    }
                    if (isDevice) {
                        adapter.SetData(devices);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnTenantLoad(VolleyResponse<ListBaseInquiry> response) {
        if (response.RequesterId == UID) {
            if (response.RequestId == LOAD_TENANT) {
                tenantRefresh.set(false);
                if (response.Error != null) {
                    if (tenantLoadingPage > 1) {
                        tenantLoadingPage--;
                    }
                } else {
                    tenantMaxPage = response.Result.page_count;
                    if (tenants == null) {
                        tenants = new ArrayList<>();
                    }
                    for (BaseInquiry v : response.Result.list_data) {
                        tenants.add(v);
                    }
                    if (!isDevice) {
                        adapter.SetData(tenants);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * On merchant pages userId is the provider's creator_id, so this fetches the owner's member
     * profile for chat.
     */
    public void getUserProfile() {
        App.ShowLoadingDialog(this);
        String url = "https://api.app.example/";
        url += "home/get-profile/" + userId;
        ApiRequest.GET(this, url, UserProfile.class).RequestId(LOAD_USER_PROFILE).TagAndCancel(url).Run();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VolleyResponse<UserProfile> response) {
        if (response.RequesterId == UID) {
            if (response.RequestId == LOAD_USER_PROFILE) {
                App.CancelLoadingDialog();
                if (response.Error != null) {
                    XUI.Toast("访问失败请重新操作");
                } else {
                    userProfile = response.Result;
                    toPm();
                }
            }
        }
    }

    @Click(R.id.share)
    void shareClick() {
        Share share = new Share();
        MyShare bean = new MyShare();
        if (type == MERCHANT) {
            bean.setTitle(baseProvider.short_name + SHARE_TITLE_END);
            if (!XString.IsEmpty(baseProvider.logo)) {
                bean.setShareImage(baseProvider.logo);
            }
            bean.setShareContent(baseProvider.provider_introduction);
        } else if (type == USER) {
            bean.setTitle("商家详情" + SHARE_TITLE_END);
            bean.setShareContent("个人");
        }
        // The link uses the provider page whenever a provider is known and the member's shop list
        // otherwise, which needs userProfile.
        if (baseProvider != null) {
            bean.setTargetUrl("https://m.app.example/provider-view/" + baseProvider.id);
        } else {
            bean.setTargetUrl("https://m.app.example/shop/" + userProfile.id + "/rent/list");
        }
        share.init_center(this, bean);
    }

    /**
     * One device row. The click opens the device detail screen with the bound device as JSON, and
     * the weak reference keeps recycled rows from holding the activity.
     */
    public static class RentViewHolder extends RecyclerView.ViewHolder {

        /**
         * Computed once by the first holder and shared by all rows: display width minus the
         * image's layout width minus 51dp. For example, 1080 px minus a 300 px image minus 153 px
         * at 3x density gives 627 px. showDevice uses it to cap long titles.
         */
        public static int titleMaxWidth = 0;
        WeakReference<ActivityMerchant> wf;
        public int Id;
        public BaseDevice data;
        public View line1;
        public ImageView isSupplier;
        public ImageView deviceImage;
        public TextView deviceTitle;
        public TextView deviceBuyTime;
        public TextView deviceBrand;
        public TextView deviceModel;
        public TextView devicePrice;
        public TextView devicePriceInfo;
        public TextView deviceArea;

        public RentViewHolder(View v, WeakReference<ActivityMerchant> f) {
            super(v);
            wf = f;
            isSupplier = (ImageView) v.findViewById(R.id.is_supplier);
            deviceImage = (ImageView) v.findViewById(R.id.device_image);
            deviceTitle = (TextView) v.findViewById(R.id.device_title);
            if (titleMaxWidth == 0) {
                titleMaxWidth = App.DISPLAY_WIDTH -
                        deviceImage.getLayoutParams().width - XUI.convertDpToPixel(51, App.Instance);
            }
            deviceBuyTime = (TextView) v.findViewById(R.id.device_buy_time);
            deviceBrand = (TextView) v.findViewById(R.id.device_brand);
            deviceModel = (TextView) v.findViewById(R.id.device_model);
            devicePrice = (TextView) v.findViewById(R.id.device_price);
            devicePriceInfo = (TextView) v.findViewById(R.id.device_price_info);
            deviceArea = (TextView) v.findViewById(R.id.device_area);
            line1 = v.findViewById(R.id.line1);
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The activity may already be gone when a recycled row is clicked.
                    if (wf == null) {
                        return;
                    }
                    ActivityMerchant activity = wf.get();
                    if (activity == null) {
                        return;
                    } else {
                        Intent intent = new Intent(activity, ActivityDeviceDetail_.class);
                        intent.putExtra("device_info", data.ToJsonString());
                        activity.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * One inquiry row. The click records the bound inquiry id in the read history before opening
     * the detail screen. Id and baseInquiry are filled by showTenant.
     */
    public static class TenantViewHolder extends RecyclerView.ViewHolder {
        public int Id;
        public int index;
        public boolean read;
        public BaseInquiry baseInquiry;
        public ImageView status;
        private WeakReference<ActivityMerchant> fragmentWeakReference;
        public TextView title;
        public TextView price;
        public TextView priceUnit;
        public TextView updateTime;
        public TextView workingDay;
        public TextView beginWorkingDay;
        public TextView score;
        public TextView area;
        public ImageView is_supplier;

        public TenantViewHolder(View v, WeakReference<ActivityMerchant> wf) {
            super(v);
            fragmentWeakReference = wf;
            status = (ImageView) v.findViewById(R.id.status);
            title = (TextView) v.findViewById(R.id.title);
            price = (TextView) v.findViewById(R.id.price);
            priceUnit = (TextView) v.findViewById(R.id.price_unit);
            updateTime = (TextView) v.findViewById(R.id.update_time);
            workingDay = (TextView) v.findViewById(R.id.working_day);
            beginWorkingDay = (TextView) v.findViewById(R.id.begin_working_day);
            score = (TextView) v.findViewById(R.id.score);
            area = (TextView) v.findViewById(R.id.area);
            is_supplier = (ImageView) v.findViewById(R.id.is_supplier);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fragmentWeakReference == null) {
                        return;
                    }
                    ActivityMerchant activity = fragmentWeakReference.get();
                    if (activity == null) {
                        return;
                    } else {
                        InquiryReadHistoryTable.CreateOrUpdate(Id);
                        Intent intent = new Intent(activity, ActivityInquiryDetail_.class);
                        intent.putExtra("inquiry_info", baseInquiry.ToJsonString());
                        activity.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * The tab row. Position 0 posts a signal for the device list and position 1 for the inquiry
     * list, and the activity's onSwitch swaps the adapter data.
     */
    public static class ButtonViewHolder extends RecyclerView.ViewHolder {

        TabLayout tabLayout;

        public ButtonViewHolder(View itemView) {
            super(itemView);
            tabLayout = (TabLayout) itemView.findViewById(R.id.tab_layout);
            tabLayout.addTab(tabLayout.newTab().setText("机械"));
            tabLayout.addTab(tabLayout.newTab().setText("求租"));
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    switch (tab.getPosition()) {
                        case 0:
                            XBus.Post(new SwitchSignal(true));
                            break;
                        case 1:
                            XBus.Post(new SwitchSignal(false));
                            break;
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }
    }

    /**
     * The top row. type is refreshed on every bind, so one holder can switch between the member
     * bar and the shop bar.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        ShopInfoFragment shop;
        WeakReference<ActivityMerchant> wf;
        public RelativeLayout shopBar;
        public LinearLayout userBar;
        public int type;
        public ImageView companyLogo;
        public ImageView userAvatar;
        public ImageView isSupplier;
        public ImageView vip;
        public TextView companyName;
        public TextView companyInfo;
        public TextView userName;

        public HeaderViewHolder(View view, WeakReference<ActivityMerchant> wf, int type) {
            super(view);
            this.wf = wf;
            this.type = type;
            shopBar = (RelativeLayout) view.findViewById(R.id.shop_bar);
            userBar = (LinearLayout) view.findViewById(R.id.user_bar);
            companyLogo = (ImageView) view.findViewById(R.id.company_logo);
            userAvatar = (ImageView) view.findViewById(R.id.user_avatar);
            isSupplier = (ImageView) view.findViewById(R.id.is_supplier);
            vip = (ImageView) view.findViewById(R.id.vip);
            companyName = (TextView) view.findViewById(R.id.company_name);
            companyInfo = (TextView) view.findViewById(R.id.company_info);
            userName = (TextView) view.findViewById(R.id.user_name);
        }

        /**
         * Any type other than the two known values leaves both bars as they were.
         */
        public void showInfo() {
            switch (type) {
                case MERCHANT:
                    showShop();
                    break;
                case USER:
                    showUser();
                    break;
                default:
                    break;
            }
        }

        /**
         * A missing activity or member profile throws inside the try and is only logged, leaving
         * the bar empty.
         */
        void showUser() {
            XView.Show(userBar);
            XView.Hide(shopBar);
            try {
                UserProfile userProfile = wf.get().userProfile;
                XGlide.LoadAvatar(userProfile.avatar_url, userAvatar);
                userName.setText(userProfile.username);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Builds a shop info fragment from the provider's contact, phone and profile, then places
         * it in shop_info_bar through the activity's fragment manager before filling the bar's own
         * views.
         */
        void showShop() {
            XView.Hide(userBar);
            XView.Show(shopBar);
            try {
                BaseProvider baseProvider = wf.get().baseProvider;
                if (this.shop == null) {
                    ShopInfoFragment shop = new ShopInfoFragment_();

                    Bundle bShop = new Bundle();
                    bShop.putInt("load_type", ShopInfoFragment.MERCHANT);
                    bShop.putString("shop_info", new ShopInfo(
                                    baseProvider.contact,
                                    baseProvider.contact_phone,
                                    baseProvider,
                                    false,
                                    0
                            ).ToJsonString()
                    );

                    shop.setArguments(bShop);
                    wf.get().FM.beginTransaction().replace(R.id.shop_info_bar, shop).commit();
                }
                companyName.setText(baseProvider.short_name);
                if (!XString.IsEmpty(baseProvider.logo)) {
                    // Clearing first stops a pending load from a recycled bind from landing on
                    // this view.
                    Glide.clear(companyLogo);
                    Glide.with(App.Instance).load(baseProvider.logo).error(R.drawable.ic_picture)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_picture).into(companyLogo);
                }
                IconManager.loadSupplier(isSupplier);
                // Levels 0 to 2 map to their own badge; any other level leaves the vip image as it
                // was.
                switch (baseProvider.provider_level) {
                    case 0:
                        IconManager.loadProviderV0(vip);
                        break;
                    case 1:
                        IconManager.loadProviderV1(vip);
                        break;
                    case 2:
                        IconManager.loadProviderV2(vip);
                        break;
                    default:
                        break;
                }

                if (XString.IsEmpty(baseProvider.provider_introduction)) {
                    companyInfo.setText("暂无简介");
                } else {
                    companyInfo.setText(baseProvider.provider_introduction);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Placeholder row shown when the visible list is null or empty; its centre block is sized to
     * half the display height.
     */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout centerView;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            centerView = (LinearLayout) itemView.findViewById(R.id.center_empty);
            ViewGroup.LayoutParams layoutParams = centerView.getLayoutParams();
            layoutParams.height = App.DISPLAY_HEIGHT / 2;
            centerView.setLayoutParams(layoutParams);

        }
    }

    /**
     * Row layout: position 0 is the header, position 1 the tab row, and every position from 2 on
     * is a list item. With no items, position 2 is the empty placeholder, giving three rows.
     */
    public static class MyRecyclerViewAdapter extends BaseRecyclerViewAdapter {

        public static final int TYPE_HEADER = 1;
        public static final int TYPE_BUTTONS = 2;
        public static final int TYPE_RENT = 3;
        public static final int TYPE_TENANT = 4;
        public static final int TYPE_EMPTY = 5;
        WeakReference<ActivityMerchant> wf;
        public int type;
        ArrayList<Object> data;

        public MyRecyclerViewAdapter(ActivityMerchant activityMerchant, int type) {
            wf = new WeakReference<>(activityMerchant);
            this.type = type;
        }

        public void SetData(ArrayList<Object> data) {
            this.data = data;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            } else if (position == 1) {
                return TYPE_BUTTONS;
            } else if (data != null && data.size() >= 1) {
                Object o = getItem(position);
                if (o instanceof BaseDevice) {
                    return TYPE_RENT;
                } else if (o instanceof BaseInquiry) {
                    return TYPE_TENANT;
                } else {
                    return super.getItemViewType(position);
                }
            } else
                return TYPE_EMPTY;
        }

        @Override
        public int getItemCount() {
            // Two fixed rows plus the items; 4 items give 6 rows, and an empty or null list gives
            // 3.
            if (data != null && data.size() >= 1) {
                return data.size() + 2;
            } else {
                return 3;
            }
        }

        Object getItem(int pos) {
            return data.get(pos - 2);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder holder;
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            switch (viewType) {
                case TYPE_HEADER: {
                    View view = layoutInflater.inflate(R.layout.row_merchant_head, viewGroup, false);
                    holder = new HeaderViewHolder(view, wf, type);
                    break;
                }
                case TYPE_BUTTONS: {
                    View b = layoutInflater.inflate(R.layout.row_merchant_button, viewGroup, false);
                    holder = new ButtonViewHolder(b);
                    break;
                }
                case TYPE_RENT: {
                    View r = layoutInflater.inflate(R.layout.row_device_list, viewGroup, false);
                    holder = new RentViewHolder(r, wf);
                    break;
                }
                case TYPE_TENANT: {
                    View t = layoutInflater.inflate(R.layout.row_inquiry_info_list, viewGroup, false);
                    holder = new TenantViewHolder(t, wf);
                    break;
                }
                case TYPE_EMPTY: {
                    View empty = layoutInflater.inflate(R.layout.empty_view, viewGroup, false);
                    holder = new EmptyViewHolder(empty);
                    break;
                }
                default:
                    // Only the five declared kinds can be inflated.
                    throw new RuntimeException("type error in activity merchant onCreateViewHolder");
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            switch (viewHolder.getItemViewType()) {
                case TYPE_HEADER: {
                    HeaderViewHolder holder = (HeaderViewHolder) viewHolder;
                    // The holder may have been created under an older type, so the adapter's
                    // current type is pushed in before each bind.
                    holder.type = type;
                    holder.showInfo();
                    break;
                }
                case TYPE_BUTTONS:
                    ButtonViewHolder holder = (ButtonViewHolder) viewHolder;
                    break;
                case TYPE_RENT:
                    RentViewHolder r = (RentViewHolder) viewHolder;
                    BaseDevice item = (BaseDevice) getItem(position);
                    showDevice(r, item);
                    break;
                case TYPE_TENANT:
                    TenantViewHolder t = (TenantViewHolder) viewHolder;
                    BaseInquiry inquiry = (BaseInquiry) getItem(position);
                    showTenant(t, inquiry);
                    break;
                case TYPE_EMPTY:
                    break;
                default:
                    throw new RuntimeException("type error in activity merchant onBindViewHolder");
            }
        }

        /**
         * The title is measured with its own paint. Text wider than titleMaxWidth is given exactly
         * that width, otherwise the view wraps its content.
         */
        void showDevice(RentViewHolder v, BaseDevice device) {
            v.Id = device.id;
            v.data = device;
            if (device.is_belong_to_provider) {
                XView.Show(v.isSupplier);
            } else {
                XView.Hide(v.isSupplier);
            }
            String title = device.getTitle();
            v.deviceTitle.setText(title);
            Paint paint = v.deviceTitle.getPaint();
            float titleLength = paint.measureText(title);
            ViewGroup.LayoutParams layoutParams = v.deviceTitle.getLayoutParams();
            if ((int) titleLength > RentViewHolder.titleMaxWidth) {
                layoutParams.width = RentViewHolder.titleMaxWidth;
            } else {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            v.deviceTitle.setLayoutParams(layoutParams);

            v.deviceArea.setText(device.area_name);
            // A price of 0 shows the negotiable label with no unit. Otherwise the unit text is the
            // per-shift label only for per_machine_day and the monthly label for any other unit.
            if (device.price == 0) {
                v.devicePrice.setText("面议");
                XView.Hide(v.devicePriceInfo);
            } else {
                v.devicePrice.setText("￥" + device.price);
                XView.Show(v.devicePriceInfo);
                if (device.unit.equals("per_machine_day")) {
                    v.devicePriceInfo.setText("/台班");
                } else {
                    v.devicePriceInfo.setText("/月");
                }
            }
            v.deviceBuyTime.setText(XTime.getYear(device.buy_date));
            // The brand text and its separator line hide together when norm is empty.
            if (XString.IsEmpty(device.norm)) {
                XView.Hide(v.deviceBrand);
                XView.Hide(v.line1);
            } else {
                XView.Show(v.deviceBrand);
                v.deviceBrand.setText(device.norm);
                XView.Show(v.line1);
            }
            // Clearing before loading stops a recycled row from briefly showing the previous
            // device's image.
            Glide.clear(v.deviceImage);
            Glide.with(App.Instance).load(device.main_image_url).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.no_iamge).into(v.deviceImage);
        }

        /**
         * The status icon follows a fixed order: completed, then unshelved, then abnormal, and
         * hidden when none apply. Only the first matching flag decides the icon.
         */
        void showTenant(TenantViewHolder v, BaseInquiry baseInquiry) {
            v.Id = baseInquiry.id;
            v.baseInquiry = baseInquiry;
            v.read = baseInquiry.is_read;
            if (baseInquiry.is_completed) {
                XView.Show(v.status);
                IconManager.loadDeal(v.status);
            } else if (baseInquiry.is_unshelved) {
                XView.Show(v.status);
                IconManager.loadCompleted(v.status);
            } else if (baseInquiry.is_tran_abnormal) {
                XView.Show(v.status);
                IconManager.loadAbnormal(v.status);
            } else {
                XView.Hide(v.status);
            }
            // A score of 0 or below shows the pending-verification text instead of a percentage.
            if (baseInquiry.average_score > 0) {
                v.score.setText(baseInquiry.average_score + "%");
            } else {
                v.score.setText("等待核实");
            }
            // Read inquiries get a grey title. The flag comes from the server item, not from the
            // local read history written on click.
            if (v.read) {
                v.title.setTextColor(Color.parseColor("#888888"));
            } else {
                v.title.setTextColor(Color.parseColor("#282828"));
            }
            v.title.setText(baseInquiry.GetListTitle());
            // 进行价格判断
            if (baseInquiry.price == 0) {
                v.price.setText("面议");
                XView.Hide(v.priceUnit);
            } else {
                v.price.setText(baseInquiry.price + " ");
                XView.Show(v.priceUnit);
                if (baseInquiry.unit.equals("per_machine_day")) {
                    v.priceUnit.setText("/台班");
                } else {
                    v.priceUnit.setText("/月");
                }
            }
            v.workingDay.setText(baseInquiry.duration_day + "天");
            v.updateTime.setText(XTime.timeForShowBefore(baseInquiry.refresh_time, false));
            v.beginWorkingDay.setText("暂时没有");
            v.area.setText(baseInquiry.area_name);
            if (baseInquiry.IsSupplierUse()) {
                XView.Show(v.is_supplier);
            } else {
                XView.Hide(v.is_supplier);
            }
        }
    }

    /**
     * Bus event posted by the tab row and consumed by onSwitch. The boxed constructor argument is
     * only ever given true or false.
     */
    private static class SwitchSignal {
        public boolean isDevice;

        public SwitchSignal(Boolean isDevice) {
            this.isDevice = isDevice;
        }
    }
}
