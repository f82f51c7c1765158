/*
 * Shows a list of rental devices in one of five modes set by the "load_type" argument, loading
 * page by page from an HTTP API and redrawing a RecyclerView. afterLayoutReady registers on the
 * event bus, builds the adapter and calls RefreshData. Each GET reply comes back on the main
 * thread through onEventMainThread and is routed by its request id. List pages build up in
 * existingData through onLoadFinished and are handed to MyRecyclerViewAdapter. In home mode an
 * empty result or a finished single-page list triggers GetNearlyData, which appends nearby-city
 * devices behind a placeholder row. onDestroyView undoes the bus registration and drops the
 * adapter.
 */
package com.allabex.gcbcz.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.rent.ActivityDeviceDetail_;
import com.allabex.gcbcz.adapter.base.BaseRecyclerViewAdapter;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.dialog.BackDialog;
import com.allabex.gcbcz.fragment.base.BaseDeviceInquiryListFragment;
import com.allabex.gcbcz.model.eventpacket.NotifyMainUpdate;
import com.allabex.gcbcz.model.eventpacket.RecommendRentEmpty;
import com.allabex.gcbcz.model.networkpacket.BaseDevice;
import com.allabex.gcbcz.model.networkpacket.ListBaseDevice;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XString;
import com.allabex.gcbcz.util.XTime;

import java.lang.ref.WeakReference;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_device_lib)
public class DeviceLibFragment extends BaseDeviceInquiryListFragment {
    /**
     * Created in afterLayoutReady and set to null in onDestroyView, so it exists only while the
     * view does.
     */
    public MyRecyclerViewAdapter dataAdapter;
    /**
     * Request ids tell the replies apart in onEventMainThread: 1 is a list page, 2 is a favourite
     * deletion and 3 is the nearby-city fallback.
     */
    public static final int REQUEST_LIST = 1;
    public static final int REQUEST_DEL_FAV = 2;
    public static final int REQUEST_LIST_NEARLY = 3;
    private static final String TAG = DeviceLibFragment.class.getSimpleName();

    /**
     * Built on first use by deleteFav and reused after that; only its OK listener changes per
     * call.
     */
    BackDialog deleteDialog;

    /**
     * Rows built up since the last reset; null means no non-empty page has been kept yet. The
     * nearby fallback can also add rows to it.
     */
    public ListBaseDevice existingData;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        LoaderType = args.getInt("load_type");
        memberId = args.getInt("member_id");
        categoryId = args.getInt("category_id");
        areaId = args.getInt("area_id");
    }

    @Click(R.id.btn_retry)
    public void btnRetryClick() {
        // Passes false so the reply is handled as a normal load and not as a pull-to-refresh.
        RefreshData(false);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        XBus.Unregister(this);
        existingData = null;
        dataAdapter.clean();
        dataAdapter = null;
    }

    @AfterViews
    void afterLayoutReady() {
        // Registers before the first request is sent so the reply cannot be missed.
        XBus.Register(this);
        isDevice = true;
        dataAdapter = new MyRecyclerViewAdapter(this);
        super.layoutReady();
        recyclerView.setAdapter(dataAdapter);
        // Clears existingData so the first reply starts a new list and is not appended to an old
        // one.
        reset();
        RefreshData(false);
    }

    @Override
    public void reset() {
        super.reset();
        existingData = null;
    }

    @Override
    public boolean RefreshData(boolean dropRefresh) {
        // The base class decides whether loading may go ahead; when it refuses, no request is
        // sent.
        if (!super.RefreshData(dropRefresh)) {
            Log.e("xht", "super return false");
            return false;
        }
        String url;
        // The URL is chosen by LoaderType. Types 0, 1, 2 and 4 are paged. Type 3 is a single request.
        // Any other value ends loading and reports false without a request.
        switch (LoaderType) {
            case LOAD_BY_HOME: {
                url = "https://api.rental-app.example/rent/list/v2/" + categoryId + "/" + areaId + "/" + normId+ "/" + loadingPage;
                break;
            }
            case LOAD_BY_FAV: {
                url = "https://api.rental-app.example/home/favorite/rent/list/" + loadingPage;
                break;
            }
            case LOAD_BY_MEMBER: {
                url = "https://api.rental-app.example/rent/member/list/" + memberId + "/" + loadingPage;
                break;
            }
            case LOAD_BY_MAIN_RECOMMEND_RENT: {
                url = "https://api.rental-app.example/index/recommend/rent";
                break;
            }
            case LOAD_BY_NEAR_DEVICE: {
                url = "https://api.rental-app.example/rents-nearby/list/" + categoryId + "/" + areaId + "/" + loadingPage;
                break;
            }
            default: {
                loadComplete();
                return false;
            }
        }
        // Hides the retry and empty views while loading. The isRefresh flag set here is cleared
        // again in the REQUEST_LIST branch of the reply handler.
        XView.Hide(retry);
        XView.Hide(emptyView);
        isRefresh.set(true);
        Log.d("xht","request url>>>>>>>>>>>>>>:" + url);
        // REQUEST_LIST sends the reply to the list branch of onEventMainThread.
        ApiRequest.GET(this, url, ListBaseDevice.class).RequestId(REQUEST_LIST).TagAndCancel(url).Run();
        return true;
    }

    public void deleteFav(final int id) {
        if (deleteDialog == null) {
            deleteDialog = new BackDialog(Parent);
            deleteDialog.SetContent("您确定删除该条收藏信息吗？");
        }

        final String url = "https://api.rental-app.example/ajax-favorite/del/rent/" + id;
        // The listener is replaced on every call so the dialog deletes the id that was
        // long-pressed this time.
        deleteDialog.SetOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply is typed String, but EventBus matches on the erased class
                // VolleyResponse, so it still reaches onEventMainThread. That handler reads only
                // Error for this id.
                ApiRequest.POST(DeviceLibFragment.this, url, String.class)
                        .RequestId(REQUEST_DEL_FAV)
                        .TagAndCancel(url)
                        .Run();
                deleteDialog.cancel();
            }
        });
        deleteDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VolleyResponse<ListBaseDevice> message) {
        // Replies carrying another requester's UID belong to other screens and are ignored.
        if (message.RequesterId != UID) {
            return;
        }
        // Runs for every reply of this fragment, including deletions and the nearby fallback.
        loadComplete();

        if (message.RequestId == REQUEST_LIST) {
            App.CancelLoadingDialog();
            isRefresh.set(false);
            if (message.Error != null) {
                XView.Show(retry);
                // Steps back the page counter so that a retry asks for the same page, for example
                // 3 becomes 2. It never goes below 1.
                if (loadingPage > 1) {
                    loadingPage--;
                }
            } else if (message.Result == null || message.Result.list_data == null || message.Result.list_data.length == 0) {
                // An empty result caps paging at one page and announces the empty recommendation
                // list on the bus.
                maxPage = 1;
                XBus.Post(new RecommendRentEmpty());

                if (dropRefresh.get()) {
                    dropRefresh.set(false);
                    dataAdapter.SetData(null);
                    dataAdapter.NotifyDataChanged();
                } else {
                    // An empty first load in home mode falls back to nearby devices, and other
                    // modes show the empty view. If rows were already kept, an empty later page
                    // leaves them on screen.
                    if(existingData == null) {
                        dataAdapter.SetData(null);
                        if(LoaderType == LOAD_BY_HOME){
                            GetNearlyData();
                        } else {
                            XView.Show(emptyView);
                        }
                    } else {
                        dataAdapter.SetData(existingData.list_data);
                    }
                    dataAdapter.NotifyDataChanged();
                }
            } else {
                if (dropRefresh.get()) {
                    dropRefresh.set(false);
                    // A pull-to-refresh that returns data replaces all kept rows with this page.
                    // maxPage is not updated on this path.
                    existingData = message.Result;
                    dataAdapter.SetData(existingData.list_data);
                    dataAdapter.NotifyDataChanged();
                } else {
                    // A normal load takes the page count from the server and appends through
                    // onLoadFinished.
                    maxPage = message.Result.page_count;
                    Log.e("xht", " result length device>>>>>>>>>>>>>>>>>>>>>>:" + message.Result.list_data.length);
                    onLoadFinished(message.Result);
                }
            }
        } else if (message.RequestId == REQUEST_DEL_FAV) {
            if (message.Error != null) {
                XUI.Toast("删除失败，请稍后重试");
            } else {
                XUI.Toast("删除成功");
                // After a deletion succeeds, the list restarts from scratch so the deleted row
                // disappears.
                reset();
                RefreshData(false);
            }
        }
        // Checked separately from the chain above; the request ids are distinct, so only one
        // branch acts on a reply.
        if (message.RequestId == REQUEST_LIST_NEARLY) {
            BaseDevice[] newDatas = null;
            App.CancelLoadingDialog();
            if (message.Error == null) {
                Log.e("xht", " neayly " + (message.Result == null || message.Result.list_data == null ? 0 : message.Result.list_data.length));

                try {
                    // Shows the empty view only when there are no kept rows and the nearby reply
                    // is also empty.
                    if ((existingData == null || existingData.list_data == null || existingData.list_data.length == 0)
                            && (message.Result == null || message.Result.list_data == null || message.Result.list_data.length < 1)) {
                        XView.Show(emptyView);
                    } else if (message.Result != null && message.Result.list_data != null && message.Result.list_data.length >= 1) {
                        if (existingData == null) {
                            // Adds one extra slot at index 0 for a default BaseDevice.
                            // getItemViewType shows it as the "nearby cities" separator when its
                            // id is below 1.
                            BaseDevice[] datas = new BaseDevice[message.Result.list_data.length + 1];
                            datas[0] = new BaseDevice();
                            System.arraycopy(message.Result.list_data,0,datas,1,message.Result.list_data.length);
                            Log.e("xht", "datas.length=" + datas.length);
                            // In this branch the nearby rows go only to the adapter and are not
                            // stored in existingData.
                            dataAdapter.SetData(datas);
                            dataAdapter.notifyDataSetChanged();
                        } else {
                            BaseDevice[] datas = new BaseDevice[message.Result.list_data.length + 1];
                            datas[0] = new BaseDevice();
                            System.arraycopy(message.Result.list_data,0,datas,1,message.Result.list_data.length);

                            // Appends the separator and nearby rows after the kept rows. For
                            // example, 10 kept rows and 4 nearby rows give 15, with the separator
                            // at index 10.
                            newDatas = new BaseDevice[existingData.list_data.length + datas.length];
                            System.arraycopy(existingData.list_data, 0, newDatas, 0, existingData.list_data.length);
                            System.arraycopy(datas,0,newDatas,existingData.list_data.length,datas.length);
                            // Writing the merged array back to existingData makes later appends
                            // keep the nearby rows.
                            existingData.list_data = newDatas;
                            Log.e("xht", "newDatas.length=" + newDatas.length);

                            dataAdapter.SetData(existingData.list_data);
                            dataAdapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * In recommend mode each reply replaces the list. Otherwise the first page is stored, and
     * later pages are appended into a new array with isSkip set.
     */
    void onLoadFinished(ListBaseDevice deviceList) {

        boolean isSkip = false;
        if(LoaderType == LOAD_BY_MAIN_RECOMMEND_RENT) {
            existingData = deviceList;
        } else if(existingData == null){
            existingData = deviceList;
        } else {
            isSkip = true;
            BaseDevice[] datas = new BaseDevice[existingData.list_data.length + deviceList.list_data.length];
            System.arraycopy(existingData.list_data, 0, datas, 0, existingData.list_data.length);
            System.arraycopy(deviceList.list_data, 0, datas, existingData.list_data.length, deviceList.list_data.length);
            existingData.list_data = datas;
        }
        dataAdapter.SetData(existingData.list_data);
        dataAdapter.NotifyDataChanged();

        // Only a home list with fewer than two pages qualifies. With page_count 1 and loadingPage
        // 1, the nearby fallback is requested once the page arrives.
        if(LoaderType == LOAD_BY_HOME && existingData.page_count < 2) {
            if(loadingPage == existingData.page_count)
                GetNearlyData();//请求推荐数据
        }

        // After an append, scrolls to the first new row. For example, 20 kept rows plus 10 new
        // gives 30 rows, and the scroll goes to position 20.
        if(isSkip && (LoaderType == LOAD_BY_FAV || LoaderType == LOAD_BY_HOME)) {
            recyclerView.scrollToPosition(existingData.list_data.length -  deviceList.list_data.length);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page span that onResume starts under the same tag.
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    void GetNearlyData() {
        // Only home mode has a nearby fallback.
        if(LoaderType != LOAD_BY_HOME)
            return;
        // Always asks for the first page of nearby-city results.
        String url = "https://api.rental-app.example/rents-city-nearby/list/" + categoryId+"/"+areaId+"/" + 1;
        ApiRequest.GET(this, url, ListBaseDevice.class).RequestId(REQUEST_LIST_NEARLY).TagAndCancel(url).Run();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NotifyMainUpdate event) {
        // Reloads when the broadcast covers everything or rental news.
        if (event.all || event.newsRent) {
            RefreshData(false);
        }
    }

/*
适配器代码
 */

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public BaseDevice data;
        public ImageView deviceImage, isSupplier;
        public TextView deviceTitle, deviceBrand, deviceArea, deviceBuyTime, deviceModel, devicePrice, devicePriceInfo;
        public View line1;
        public int Id;
        /**
         * Static, so it is computed once from the first holder created and then shared by all
         * rows.
         */
        public static int titleMaxWidth = 0;

        public ViewHolder(View itemView) {
            super(itemView);
            isSupplier = (ImageView) itemView.findViewById(R.id.is_supplier);
            deviceImage = (ImageView) itemView.findViewById(R.id.device_image);
            deviceTitle = (TextView) itemView.findViewById(R.id.device_title);
            if(titleMaxWidth == 0) {
                // The screen width minus the image width minus 51dp converted to pixels. For
                // example, 1080 - 300 - 153 (at density 3) gives 627.
                titleMaxWidth = App.DISPLAY_WIDTH - deviceImage.getLayoutParams().width - XUI.convertDpToPixel(14.0f + 27 + 10, App.Instance);
            }
            deviceBuyTime = (TextView) itemView.findViewById(R.id.device_buy_time);
            deviceBrand = (TextView) itemView.findViewById(R.id.device_brand);
            deviceModel = (TextView) itemView.findViewById(R.id.device_model);
            devicePrice = (TextView) itemView.findViewById(R.id.device_price);
            devicePriceInfo = (TextView) itemView.findViewById(R.id.device_price_info);
            deviceArea = (TextView) itemView.findViewById(R.id.device_area);
            line1 = itemView.findViewById(R.id.line1);
        }
    }

    public static class MyRecyclerViewAdapter extends BaseRecyclerViewAdapter {
        public BaseDevice[] data;
        /**
         * A weak reference, so the adapter does not keep a destroyed fragment alive; clean
         * releases it.
         */
        private WeakReference<DeviceLibFragment> fragmentWeakReference;
        public final static int TYPE_EMPTY_NEAR = 1;
        public final static int TYPE_NORMAL = 2;
        public MyRecyclerViewAdapter(DeviceLibFragment fragment) {
            fragmentWeakReference= new WeakReference<DeviceLibFragment>(fragment);
        }

        @Override
        public void clean() {
            super.clean();
            data = null;
            fragmentWeakReference.clear();
            fragmentWeakReference = null;
        }

        @Override
        public int getItemCount() {
            // No data set, or data set to null, shows no rows.
            return data == null ? 0 : data.length;
        }

        public void SetData(BaseDevice[] data) {
            // Does not notify the RecyclerView; every caller in the fragment notifies it
            // afterwards.
            this.data = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            switch (viewType) {
                case TYPE_NORMAL: {
                    final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_device_list, viewGroup, false);
                    final ViewHolder viewHolder = new ViewHolder(view);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            if (fragmentWeakReference != null) {
                                DeviceLibFragment fragment = fragmentWeakReference.get();
                                if (fragment != null) {
                                    Intent intent = new Intent(fragment.Parent,ActivityDeviceDetail_.class);
                                    // Sends the device bound in onBindViewHolder to the detail
                                    // screen as a JSON string.
                                    intent.putExtra("device_info",viewHolder.data.ToJsonString());
                                    fragment.startActivity(intent);
                                }
                            }
                        }
                    });
                    view.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (fragmentWeakReference != null) {
                                DeviceLibFragment fragment = fragmentWeakReference.get();
                                if (fragment != null) {
                                    // Long-press means "delete favourite" only in favourites mode.
                                    // Otherwise it returns false so the event is not consumed.
                                    if(fragment.LoaderType == LOAD_BY_FAV) {
                                        fragment.deleteFav(viewHolder.Id);
                                        return true;
                                    }
                                }
                            }
                            return false;
                        }
                    });
                    return viewHolder;
                }

                case TYPE_EMPTY_NEAR: {
                    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_empty_nearly_info, viewGroup, false);
                    return new ViewHolderEmpty(view);
                }
            }
            // Any view type other than the two defined ones ends here.
            throw new RuntimeException("device lib data adapter, type error");
        }

        @Override
        public int getItemViewType(int position) {
            BaseDevice data= this.data[position];
            // Real devices have an id of 1 or more. The placeholder inserted by the nearby
            // fallback falls below that and becomes the separator row.
            if(data.id >= 1) {
                return TYPE_NORMAL;
            } else {
                return TYPE_EMPTY_NEAR;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if (data == null) {
                return;
            }
            int index = i;
            BaseDevice example = data[index];
            switch (viewHolder.getItemViewType()) {
                case TYPE_NORMAL: {
                    final ViewHolder v = (ViewHolder) viewHolder;
                    v.Id = example.id;
                    v.data = example;
                    if(example.is_belong_to_provider) {
                        XView.Show(v.isSupplier);
                    } else {
                        XView.Hide(v.isSupplier);
                    }
                    String title = example.getTitle();
                    v.deviceTitle.setText(title);
                    Paint paint = v.deviceTitle.getPaint();
                    float titleLength = paint.measureText(title );
                    ViewGroup.LayoutParams layoutParams = v.deviceTitle.getLayoutParams();
                    // Caps the title at the shared maximum width when its measured text is wider.
                    // Otherwise the width is reset to wrap content, which is needed because
                    // holders are recycled.
                    if((int)titleLength > ViewHolder.titleMaxWidth) {
                        layoutParams.width = ViewHolder.titleMaxWidth;
                    } else {
                        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    v.deviceTitle.setLayoutParams(layoutParams);

                    v.deviceArea.setText(example.area_name);
                    // A price of 0 shows a negotiable-price label with no unit. Otherwise the unit
                    // "per_machine_day" gets the per-shift suffix and every other unit gets the
                    // per-month suffix.
                    if (example.price == 0) {
                        v.devicePrice.setText("面议");
                        XView.Hide(v.devicePriceInfo);
                    } else {
                        v.devicePrice.setText("￥"+example.price);
                        XView.Show(v.devicePriceInfo);
                        if(example.unit.equals("per_machine_day")){
                            v.devicePriceInfo.setText("/台班");
                        } else {
                            v.devicePriceInfo.setText("/月");
                        }
                    }
                    v.deviceBuyTime.setText(XTime.getYear(example.buy_date));
                    // An empty norm hides both the brand text and its divider line.
                    if (XString.IsEmpty(example.norm)) {
                        XView.Hide(v.deviceBrand);
                        XView.Hide(v.line1);
                    } else {
                        XView.Show(v.deviceBrand);
                        v.deviceBrand.setText(example.norm);
                        XView.Show(v.line1);
                    }
                    // Clears any earlier image load on this recycled view before starting the new
                    // one, so an old image cannot land on the wrong row.
                    Glide.clear(v.deviceImage);
                    Glide.with(App.Instance)
                            .load(example.main_image_url)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.no_iamge)
                            .into(v.deviceImage);
                    break;
                }
                case TYPE_EMPTY_NEAR: {
                    BaseDeviceInquiryListFragment.ViewHolderEmpty v = (BaseDeviceInquiryListFragment.ViewHolderEmpty) viewHolder;
                    v.nealyInfo.setText("以下为附近城市的机械信息");
                    // The empty view is shown only when the separator is the first row, which
                    // means there are no regular devices above it.
                    if(i == 0) {
                        XView.Show(v.emptyView);
                    } else {
                        XView.Hide(v.emptyView);
                    }
                    break;
                }
            }
        }
    }
}
