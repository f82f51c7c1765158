/*
 * Shows the user's own device listings as a paged, pull-to-refresh RecyclerView. Each page is
 * requested with ApiRequest.GET, and the result comes back as a VolleyResponse on the main thread
 * through the event bus. Pages build up in existingData until reset() clears it. A row's "more"
 * button passes its device to the bottom view, whose edit action asks for confirmation and then
 * opens the post-rent screen with that device. The screen's visibility is reported to
 * MobclickAgent in onResume and onPause.
 */
package com.allabex.gcbcz.fragment;

import android.app.Dialog;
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
import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.rent.ActivityDeviceDetail_;
import com.allabex.gcbcz.activity.rent.ActivityPostRent_;
import com.allabex.gcbcz.adapter.base.BaseRecyclerViewAdapter;
import com.allabex.gcbcz.base.XRecyclerViewFragment;
import com.allabex.gcbcz.io.XGlide;
import com.allabex.gcbcz.model.data.MyShare;
import com.allabex.gcbcz.model.networkpacket.BaseDevice;
import com.allabex.gcbcz.model.networkpacket.ListBaseDevice;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XTime;
import com.allabex.gcbcz.views.DialogCustomText;
import com.allabex.gcbcz.views.DialogInterface;
import com.allabex.gcbcz.views.MsgView;
import com.allabex.gcbcz.views.WantedBottomView;
import com.allabex.gcbcz.wxapi.Share;

import java.lang.ref.WeakReference;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_my_device_list)
public class MyDeviceFragment extends XRecyclerViewFragment {
    /**
     * Used as the page name in both MobclickAgent calls, so page start and page end pair up.
     */
    private static final String TAG = MyDeviceFragment.class.getSimpleName();
    /**
     * Created in afterLayoutReady and stays null until the views have been injected.
     */
    MyRecyclerViewAdapter dataAdapter;
    @ViewById(R.id.recyclerview)
    public RecyclerView    recyclerView;
    @ViewById(R.id.swipe_refresh)
    public SwipeRefreshLayout swipeRefreshLayout;
    @ViewById(R.id.center_retry)
    public View                retry;
    @ViewById(R.id.msg_view)
    MsgView msgView;
    @ViewById(R.id.bottom_view)
    WantedBottomView bottomView;
    /**
     * Holds every page received since the last reset(); null means no non-empty page has arrived
     * yet.
     */
    public ListBaseDevice existingData;

    public MyDeviceFragment() {
    }

    @AfterViews
    void afterLayoutReady() {
        // Registered here and unregistered in onDestroyView, because the response handler touches
        // views that exist only between these two points.
        XBus.Register(this);
        XView.Show(msgView);
        initRecyclerView(recyclerView, false, true, swipeRefreshLayout);
        dataAdapter = new MyRecyclerViewAdapter(this);
        dataAdapter.SetEmptyView(msgView, swipeRefreshLayout);
        recyclerView.setAdapter(dataAdapter);
        setBottomClick();
        // Clears existingData before the first request, so the first response replaces the list
        // instead of being appended to it.
        reset();
        RefreshData(false);
    }

    @Override
    public void onDestroyView() {
        XBus.Unregister(this);
        super.onDestroyView();
    }

    private void setBottomClick() {
        // Only the edit view's id is handled; clicks on any other view in the bottom view do
        // nothing.
        bottomView.setViewOnClickLisener(new WantedBottomView.ViewOnClickListener() {
            @Override
            public void onClickView(View v) {
                switch (v.getId()) {
                    case R.id.my_solic_edit_view:
                        DialogCustomText.Builder builder = new DialogCustomText.Builder(getActivity());
                        builder.setTitle("温馨提示");
                        builder.setMessage("修改信息后需要重新审核，是否确认修改？");
                        builder.setOnNegativeClickListener("取消", new DialogInterface.NegativeClickListener() {
                            @Override
                            public void onNegativeClick(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
                        builder.setOnPositiveClickListener("确定", new DialogInterface.PositiveClickListener() {
                            @Override
                            public void onPositiveClick(Dialog dialog) {
                                dialog.dismiss();
                                Intent intent = new Intent(getActivity(), ActivityPostRent_.class);
                                // The current item was set by the row's "more" button in
                                // onBindViewHolder; it is passed as JSON under the "device_info"
                                // key.
                                intent.putExtra("device_info", bottomView.getCurrentItemData().ToJsonString());
                                getActivity().startActivity(intent);
                            }
                        });
                        DialogCustomText dialogCustom = builder.create();
                        dialogCustom.show();
                        break;
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Click(R.id.btn_publish_device)
    public void publishDeviceClick() {
        // Starts the same screen as the edit action but with no "device_info" extra.
        Intent intent = new Intent(getActivity(), ActivityPostRent_.class);
        startActivity(intent);
    }

    @Override
    public void reset() {
        super.reset();
        // With existingData null, the next non-empty response is stored as-is rather than merged.
        existingData = null;
    }

    @Override
    public boolean RefreshData(boolean loadMore) {
        // When the superclass refuses the refresh, no request is sent and the retry and message
        // views keep their state.
        if (!super.RefreshData(loadMore)) return false;
        // loadingPage is the last path segment, so page 2 requests ".../list/2".
        String url = "https://api.rentapp.example/home/rent/list/" + loadingPage;
        XView.Hide(retry);
        XView.Hide(msgView);
        // The result is not returned here; it arrives later in onEventMainThread.
        ApiRequest.GET(this, url, ListBaseDevice.class).TagAndCancel(url).Run();
        return true;
    }

    @Click(R.id.btn_retry)
    public void btnRetryClick() {
        // Retry always reloads from a fresh refresh rather than loading more.
        RefreshData(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VolleyResponse<ListBaseDevice> response) {
        // Every subscriber to VolleyResponse receives each response, so those whose RequesterId
        // differs from this fragment's UID are ignored.
        if (response.RequesterId != UID) return;
        // Called before any branching, so the loading state ends for errors and empty pages too.
        loadComplete();
        if (response.Error != null) {
            // error
            XView.Show(retry);
        } else {
            // have result
            if (response.Result != null) maxPage = response.Result.page_count;
            // An empty or missing page leaves existingData unchanged and simply re-shows what is
            // already loaded, or nothing.
            if (response.Result == null || response.Result.list_data == null || response.Result.list_data.length == 0) {
                if (existingData == null) {
                    dataAdapter.SetData(null);
                } else
                    dataAdapter.SetData(existingData.list_data);
                dataAdapter.NotifyDataChanged();
            } else {
                XView.Hide(retry);
                /**
                 * 如果是刷新的话，直接覆盖数据
                 */
                boolean needSkip = false;
                // The first page's object is kept, and later pages only replace its list_data
                // array.
                if (existingData == null) existingData = response.Result;
                else {
                    /**
                     * 如果是载入的新数据，则添加进数据并且跳转
                     */
                    needSkip = true;
                    // Merges old and new rows, for example 10 loaded plus 5 new gives a 15-element
                    // array with the new rows at indexes 10 to 14.
                    int         alreadyHaveLength = existingData.list_data.length +
                            response.Result.list_data.length;
                    BaseDevice[] datas = new BaseDevice[alreadyHaveLength];
                    System.arraycopy(existingData.list_data, 0, datas, 0, existingData.list_data.length);
                    System.arraycopy(response.Result.list_data, 0, datas, existingData.list_data.length,
                                     response.Result.list_data.length);
                    existingData.list_data = datas;
                }
                dataAdapter.SetData(existingData.list_data);
                dataAdapter.NotifyDataChanged();
                // With 10 old and 5 new rows this scrolls to 15 - 5 + 1 = 11.
                if (needSkip) recyclerView.scrollToPosition(existingData.list_data.length -
                                                                    response.Result.list_data.length + 1);
            }
        }
    }

    /**
     * Caches the row's views so binding avoids repeated lookups; the bound device is kept
     * alongside them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView   Title, Info, Price, PriceInfo, UpdateTime;
        public ImageView  Image;
        public BaseDevice baseDevice;
        public Button     share;
        public View rootView;
        private Button     more;
        public TextView   updateTime;
        private TextView   deviceYear;
        private ImageView  wornImage;
        private TextView   deviceStatus;

        public ViewHolder(View v) {
            super(v);
            updateTime = (TextView) v.findViewById(R.id.item_update_time);
            deviceStatus = (TextView) v.findViewById(R.id.status_text);
            wornImage = (ImageView) v.findViewById(R.id.item_worn_img);
            Title = (TextView) v.findViewById(R.id.device_title);
            Image = (ImageView) v.findViewById(R.id.device_image);
            Info = (TextView) v.findViewById(R.id.device_info);
            // Same id as updateTime, so both fields refer to one view.
            UpdateTime = (TextView) v.findViewById(R.id.item_update_time);
            share = (Button) v.findViewById(R.id.item_btn_share);
            more = (Button) v.findViewById(R.id.item_btn_more);
            deviceYear = (TextView) v.findViewById(R.id.device_year);
            rootView = v.findViewById(R.id.device_root_view);
            Price = (TextView) v.findViewById(R.id.device_price);
            PriceInfo = (TextView) v.findViewById(R.id.device_price_info);
        }
    }

    public class MyRecyclerViewAdapter extends BaseRecyclerViewAdapter {
        /**
         * Used by the share click to reach the fragment's activity.
         */
        private WeakReference<MyDeviceFragment> wf;
        public BaseDevice[] data;

        public MyRecyclerViewAdapter(MyDeviceFragment fragment) {
            wf = new WeakReference<>(fragment);
        }

        @Override
        public int getItemCount() {
            // A null array shows zero rows.
            return data == null ? 0 : data.length;
        }

        /**
         * Does not notify the RecyclerView; callers follow it with NotifyDataChanged, as
         * onEventMainThread does.
         */
        public void SetData(BaseDevice[] data) {
            this.data = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_my_device,
                                                                         viewGroup, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (data != null) {
                final ViewHolder v = (ViewHolder) viewHolder;
                // Stored on the holder so click listeners read the device bound at click time,
                // since holders are reused for other positions.
                v.baseDevice = data[position];
                XGlide.LoadDeviceImage(v.baseDevice.main_image_url, v.Image);
                v.Title.setText(v.baseDevice.getTitle());
                v.UpdateTime.setText(XTime.timeForShowBefore(v.baseDevice.refresh_time, false) + "更新");
                v.Info.setText(v.baseDevice.area_name);
                v.deviceYear.setText(v.baseDevice.buy_date);
                // A price of 0 shows the "negotiable" text and hides the unit label.
                if(v.baseDevice.price == 0){
                    v.Price.setText("面议");
                    XView.Hide(v.PriceInfo);
                }else {
                    // Otherwise the number is shown as text with its unit beside it.
                    v.Price.setText(v.baseDevice.price + "");
                    XView.Show(v.PriceInfo);
                    v.PriceInfo.setText(v.baseDevice.unit_name);
                }
                v.more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v1) {
                        // The bottom view keeps this device so its edit action can read it back
                        // with getCurrentItemData.
                        bottomView.setCurrentItemData(v.baseDevice);
                        bottomView.show("type_device");
                    }
                });
                // The switch has only a default branch, so every is_busy value is handled the same
                // way.
                switch (v.baseDevice.is_busy) {
                    default:
                        v.rootView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(), ActivityDeviceDetail_.class);
                                intent.putExtra("device_info", v.baseDevice.ToJsonString());
                                startActivity(intent);
                            }
                        });
                        // The checking state is tested before the published state. Each branch
                        // sets one of background or image and clears the other, so a reused holder
                        // shows no leftover state.
                        if(v.baseDevice.IsChecking()){
                            v.wornImage.setImageDrawable(null);
                            v.wornImage.setBackgroundResource(R.color.checking);
                            v.deviceStatus.setText("审核中");
                        } else if(v.baseDevice.IsPublished()){
                            v.wornImage.setBackgroundResource(0);
                            v.wornImage.setImageResource(R.color.pub);
                            v.deviceStatus.setText("已发布");
                        } else {
                            v.wornImage.setBackgroundResource(0);
                            v.wornImage.setImageDrawable(null);
                            v.deviceStatus.setText("");
                        }

                        // Sharing is offered only for published devices.
                        if(v.baseDevice.IsPublished()){
                            XView.Show(v.share);
                        }else {
                            XView.Hide(v.share);
                        }
                        v.share.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Builds the share content from the device's remark, title and
                                // mobile share URL.
                                Share share = new Share();
                                MyShare bean = new MyShare();
                                bean.setShareContent(v.baseDevice.remark);
                                bean.setTitle(v.baseDevice.title);
                                bean.setTargetUrl(v.baseDevice.mobile_share_url);
                                share.init_center(wf.get().getActivity(), bean);
                            }
                        });
                        break;
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page that onResume started, using the same TAG.
        MobclickAgent.onPageEnd(MyDeviceFragment.TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(MyDeviceFragment.TAG);
    }
}
