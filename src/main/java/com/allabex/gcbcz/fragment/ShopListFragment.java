/*
 * Shows a paged list of providers in a RecyclerView, optionally topped by one banner row. Setup
 * registers the fragment on the event bus, attaches the adapter, clears earlier pages and requests
 * the first one. RefreshData posts the request for the current page. onResponse receives the
 * result as a bus event, appends the new providers to existingData and pushes that list into the
 * adapter. The adapter shifts every row index by one while the banner is shown, and it opens the
 * banner page or a provider's detail screen through a weak reference back to the fragment.
 */
package com.allabex.gcbcz.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.provider.ActivityMerchant_;
import com.allabex.gcbcz.activity.webview.ActivityWebView_;
import com.allabex.gcbcz.adapter.base.BaseRecyclerViewAdapter;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XRecyclerViewFragment;
import com.allabex.gcbcz.manager.IconManager;
import com.allabex.gcbcz.model.networkpacket.BaseBanner;
import com.allabex.gcbcz.model.networkpacket.BaseProvider;
import com.allabex.gcbcz.model.networkpacket.ListBaseBanner;
import com.allabex.gcbcz.model.networkpacket.ListBaseProvide;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.XBus;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_shop_list)
public class ShopListFragment extends XRecyclerViewFragment {
    @ViewById(R.id.swipe_refresh)
    public SwipeRefreshLayout swipeRefreshLayout;
    @ViewById(R.id.recyclerview)
    public RecyclerView recyclerView;
    @ViewById(R.id.center_empty)
    public View centerEmpty;
    @ViewById(R.id.btn_retry)
    public Button retry;
    @ViewById(R.id.center_empty)
    public View centerRetry;
    MyRecycleViewAdapter dataAdapter;
    /**
     * Accumulates providers across pages. It is null after reset, so the next successful response
     * starts a new list instead of appending to the old one.
     */
    ArrayList<BaseProvider> existingData;

    /**
     * Registration happens before the first request so the response event can reach onResponse.
     * reset() runs before RefreshData(false), so stale pages are never appended to.
     */
    @AfterViews
    void afterLayoutReady() {
        XBus.Register(this);
        initRecyclerView(recyclerView, false, true, swipeRefreshLayout);
        dataAdapter = new MyRecycleViewAdapter(this);
        recyclerView.setAdapter(dataAdapter);
        dataAdapter.SetEmptyView(centerEmpty);
        reset();
        RefreshData(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the Register call in afterLayoutReady, so responses arriving after the view
        // is gone are not delivered here.
        XBus.Unregister(this);
    }

    @Override
    public void reset() {
        super.reset();
        // Only the page list is cleared here. The adapter keeps its current reference until the
        // next SetData call.
        existingData = null;
    }

    @Override
    public boolean RefreshData(boolean fromStart) {
        if (!super.RefreshData(fromStart)) {
            return false;
        }
        XView.Hide(centerEmpty);
        XView.Hide(centerRetry);
        // The page number is appended to the path, so loadingPage 3 requests the
        // ".../provider/list/3" endpoint.
        final String url = "https://api.app.example/provider/list/" + loadingPage;
        // The result does not come back here; it is delivered as a VolleyResponse event to
        // onResponse.
        ApiRequest.POST(this, url, ListBaseProvide.class)
                .TagAndCancel("provider/list/")
                .Run();
        return true;
    }

    /**
     * The whole provider is passed to the merchant screen as a JSON string under the
     * "provider_profile" extra.
     */
    void gotoDetail(BaseProvider provider) {
        Intent intent = new Intent(getActivity(), ActivityMerchant_.class);
        intent.putExtra("provider_profile", provider.ToJsonString());
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponse(VolleyResponse<ListBaseProvide> received) {
        // Responses whose RequesterId differs from this fragment's UID are ignored, because other
        // screens' responses travel on the same bus.
        if (received.RequesterId != UID) {
            return;
        }
        // Called before the error check, so both the failure path and the success path end the
        // loading state.
        loadComplete();
        if (received.Error != null) {
            //loaded failed
            if (loadingPage > 1) {
                // On failure the page counter steps back by one, never below 1. For example, a
                // failed page 3 leaves loadingPage at 2.
                loadingPage -= 1;
            }
            return;
        }
        //loaded success,test max page
        maxPage = received.Result.page_count;
        if (existingData == null) {
            existingData = new ArrayList<>();
        }
        // New providers are appended in response order, and duplicates are not filtered.
        for (BaseProvider provide : received.Result.list_data) {
            existingData.add(provide);
        }
        // The adapter holds the same list object, so later appends are visible to it after the
        // next notify call.
        dataAdapter.SetData(existingData);
        dataAdapter.NotifyDataChanged();
    }

    /**
     * Holds the banner image, whose height is fixed to DISPLAY_WIDTH / 25 * 4. Integer division
     * happens first, so a width of 1080 gives 43 * 4 = 172 px.
     */
    public static class BannerHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public BannerHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.banner);
            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.height = App.DISPLAY_WIDTH / 25 * 4;
            imageView.setLayoutParams(params);
        }

    }

    /**
     * The provider field is set in onBindViewHolder and read by the row's click listener, so a
     * click opens whichever provider the recycled row shows at that moment.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView area;
        public ImageView supplier;
        public ImageView vip;
        public TagFlowLayout tagFlowLayout;
        public ImageView logo;
        public TextView title;
        BaseProvider provider;

        public ViewHolder(View itemView) {
            super(itemView);
            tagFlowLayout = (TagFlowLayout) itemView.findViewById(R.id.tags);
            logo = (ImageView) itemView.findViewById(R.id.shop_image);
            supplier = (ImageView) itemView.findViewById(R.id.is_supplier);
            vip = (ImageView) itemView.findViewById(R.id.vip);
            title = (TextView) itemView.findViewById(R.id.title);
            area = (TextView) itemView.findViewById(R.id.area);
        }
    }

    /**
     * Serves two view types. When showBanner is true, position 0 is the banner and positions 1..n
     * map to data indices 0..n-1.
     */
    public static class MyRecycleViewAdapter extends BaseRecyclerViewAdapter {
        public static final int TYPE_BANNER = 1;
        public static final int TYPE_NORMAL = 2;
        ArrayList<BaseProvider> data;
        BaseBanner baseBanner;
        /**
         * A WeakReference does not keep the fragment alive, so every use must handle get()
         * returning null.
         */
        WeakReference<ShopListFragment> fragmentRef;
        /**
         * Stays true unless banner config exists and its is_show flag is false.
         */
        boolean showBanner = true;


        public MyRecycleViewAdapter(ShopListFragment self) {
            this.fragmentRef = new WeakReference<ShopListFragment>(self);
            // Banner config is read once, at construction. If the config or the provider banner is
            // missing, baseBanner stays null and the banner still shows with a built-in image and
            // link.
            ListBaseBanner listBaseBanner = App.Instance.getRM().GetBanner();
            if (listBaseBanner != null) {
                baseBanner = listBaseBanner.GetProviderBanner();
                if (baseBanner != null) {
                    if (baseBanner.is_show) {
                        showBanner = true;
                    } else {
                        showBanner = false;
                    }
                }
            }
        }

        public void SetData(ArrayList<BaseProvider> newData) {
            this.data = newData;
        }

        @Override
        public int getItemCount() {
            // The count is 0 until the first page arrives, so the banner is not shown on its own.
            // With the banner on, 10 providers give 11 items.
            if (data == null) {
                return 0;
            } else {
                if (!showBanner) {
                    return data.size();
                } else {
                    return data.size() + 1;
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (showBanner && position == 0) {
                return TYPE_BANNER;
            } else {
                return TYPE_NORMAL;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
                case TYPE_BANNER: {
                    View banner = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_merchant_banner, parent, false);
                    // Opens a web page when the fragment still exists. A null baseBanner falls
                    // back to a fixed title and URL; otherwise the banner's title and page_url are
                    // used.
                    banner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ShopListFragment fragment = fragmentRef.get();
                            if (fragment != null) {
                                Intent intent = new Intent(fragment.Parent, ActivityWebView_.class);
                                if (baseBanner == null) {
                                    intent.putExtra("web_view_title", "供应商招募");
                                    intent.putExtra("web_view_url", "https://m.app.example/supplier");
                                } else {
                                    intent.putExtra("web_view_title", baseBanner.title);
                                    intent.putExtra("web_view_url", baseBanner.page_url);
                                }
                                fragment.startActivity(intent);
                            }
                        }
                    });
                    viewHolder = new BannerHolder(banner);
                    break;
                }
                case TYPE_NORMAL: {
                    View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_shop_list, parent, false);
                    final ViewHolder viewHolder1 = new ViewHolder(row);
                    viewHolder = viewHolder1;

                    // If the fragment has been collected, get() returns null and the resulting
                    // exception is printed and swallowed, so the click does nothing.
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                fragmentRef.get().gotoDetail(viewHolder1.provider);
                            } catch (Exception ignore) {
                                ignore.printStackTrace();
                            }
                        }
                    });
                    break;
                }
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Binding is skipped while there is no data, which also leaves the banner row unbound.
            if (data == null || data.size() < 1) {
                return;
            }
            switch (holder.getItemViewType()) {
                case TYPE_BANNER: {
                    BannerHolder v = (BannerHolder) holder;
                    if (baseBanner != null) {
                        if (baseBanner.is_show) {
                            // Clearing first stops an earlier load for this recycled view from
                            // landing after the new one.
                            Glide.clear(v.imageView);
                            Glide.with(App.Instance)
                                    .load(baseBanner.image_url)
                                    .placeholder(R.drawable.banner_merchant)
                                    .error(R.drawable.banner_merchant)
                                    .into(v.imageView);
                        } else {
                            XView.Hide(v.imageView);
                        }
                    } else {
                        v.imageView.setImageResource(R.drawable.banner_merchant);
                    }
                    break;
                }
                case TYPE_NORMAL: {
                    ViewHolder v = (ViewHolder) holder;
                    if (showBanner) {
                        // Removes the banner offset. For example, adapter position 1 becomes data
                        // index 0.
                        position -= 1;
                    }
                    BaseProvider provider = data.get(position);
                    v.provider = provider;
                    // A new TagAdapter is built on every bind, inflating one category label per
                    // tag string.
                    v.tagFlowLayout.setAdapter(new TagAdapter<String>(provider.category_tags) {
                        @Override
                        public View getView(FlowLayout parent, int position, String s) {
                            TextView tv = (TextView)
                                    LayoutInflater.from(App.Instance).inflate(R.layout.label_category, v.tagFlowLayout, false);
                            tv.setText(s);
                            return tv;
                        }
                    });
                    Glide.clear(v.logo);
                    Glide.with(App.Instance)
                            .load(provider.logo)
                            .error(R.drawable.ic_picture)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_picture)
                            .into(v.logo);
                    IconManager.loadSupplier(v.supplier);
                    // provider_level values 0, 1 and 2 each load a different level icon. Any other
                    // value loads no icon here.
                    switch (provider.provider_level) {
                        case 0: {
                            IconManager.loadProviderV0(v.vip);
                            break;
                        }
                        case 1: {
                            IconManager.loadProviderV1(v.vip);
                            break;
                        }
                        case 2: {
                            IconManager.loadProviderV2(v.vip);
                            break;
                        }
                    }
                    v.area.setText(provider.area_name);
                    v.title.setText(provider.short_name);
                    break;
                }
            }
        }

    }


}
