/*
 * Shows a horizontal strip of the other devices listed by one member, leaving out the device this
 * screen is about. Once the views are ready, the fragment asks the API for the member's device
 * list and gets the reply as a bus event. While the fragment is started it is registered on that
 * bus, and replies meant for other requesters are ignored. The shared refresh flag allows only one
 * request at a time. The static adapter reaches the fragment through a weak reference and opens
 * the detail screen for a tapped device.
 */
package com.allabex.gcbcz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.allabex.gcbcz.base.XRecyclerFragment;
import com.allabex.gcbcz.model.eventpacket.UserOtherDevice;
import com.allabex.gcbcz.model.networkpacket.BaseDevice;
import com.allabex.gcbcz.model.networkpacket.ListBaseDevice;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.XBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_horizontal_device_lib)
public class DeviceHorizontalListFragment extends XRecyclerFragment {

    private static final String TAG = DeviceLibFragment.class.getSimpleName();

    public MyRecyclerViewAdapter dataAdapter;

    /**
     * Id of the device this strip is shown beside; it is filtered out of the results.
     */
    private int deviceID;
    /**
     * Member whose devices are requested; it forms the last segment of the request URL.
     */
    private int memberId;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Bundle.getInt returns 0 for a missing key, so absent arguments request member 0 and
        // exclude no real device id.
        deviceID = args.getInt("device_id");
        memberId = args.getInt("member_id");
    }

    @AfterViews
    void afterLayoutReady() {
        // The layout manager is set before the adapter, and the adapter must exist before
        // RefreshData, because the response handler writes into dataAdapter.
        initRecyclerView();
        dataAdapter = new MyRecyclerViewAdapter(this);
        recyclerView.setAdapter(dataAdapter);
        RefreshData();
    }

    @Override
    public void initRecyclerView() {
        layoutManager = new LinearLayoutManager(Parent);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so replies are delivered only while the
        // fragment is visible.
        XBus.Register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        XBus.Unregister(this);
        // A response arriving while unregistered is dropped, so the pending flag is cleared here.
        isRefresh.set(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Events stop at onStop, which comes before this, so the response handler never meets the
        // adapter after it is nulled here.
        dataAdapter.clean();
        dataAdapter = null;
    }

    public void RefreshData() {
        // While a request is pending, further calls do nothing until a response or onStop clears
        // the flag.
        if (!isRefresh.get()) {
            String url = "https://api.rental.example/rent/member/list/" + memberId;
            isRefresh.set(true);
            ApiRequest.GET(this, url, ListBaseDevice.class).TagAndCancel(url).Run();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VolleyResponse<ListBaseDevice> response) {
        // Every listener of this response type gets every reply on the bus, so one addressed to
        // another requester is skipped without touching the flag.
        if (response.RequesterId != UID) return;
        isRefresh.set(false);
        // An error, a missing body or an empty list all hide the strip rather than showing an
        // empty row.
        if (response.Error != null || response.Result == null || response.Result.list_data == null || response.Result.list_data.length == 0) {
            XView.Hide(recyclerView);
            return;
        }
        // leave out the device this list is shown beside
        ArrayList<BaseDevice> newData = new ArrayList<>();
        for (BaseDevice baseDevice : response.Result.list_data) {
            if (baseDevice.id != deviceID)
                newData.add(baseDevice);
        }
        // For example, with deviceID 5, a reply of [5, 7] leaves [7] and shows one card, while a
        // reply of [5] leaves nothing and hides the strip.
        BaseDevice[] data = null;
        if (newData.size() > 0)
            data = newData.toArray(new BaseDevice[newData.size()]);
        if (data == null || data.length < 1) {
            XView.Hide(recyclerView);
        } else {
            dataAdapter.SetData(data);
            dataAdapter.NotifyDataChanged();
            XView.Show(recyclerView);
            // Tells other subscribers that at least one other device is now on show.
            XBus.Post(new UserOtherDevice(true));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page timing is closed on pause and opened on resume under the same TAG.
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    public static class MyRecyclerViewAdapter extends BaseRecyclerViewAdapter {

        /**
         * A weak reference keeps this static adapter from holding the fragment alive, and clean
         * clears it.
         */
        private WeakReference<DeviceHorizontalListFragment> fragmentWeakReference;
        public BaseDevice[] data;

        public MyRecyclerViewAdapter(DeviceHorizontalListFragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void clean() {
            super.clean();
            data = null;
            fragmentWeakReference.clear();
            fragmentWeakReference = null;
            xRecyclerView = null;
        }

        @Override
        public int getItemCount() {
            // No data, as after clean or before the first reply, yields zero rows.
            return (data == null ? 0 : data.length);
        }

        public void SetData(BaseDevice[] d) {
            this.data = d;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_device_horizontal_list, viewGroup, false);
            final ViewHolder viewHolder = new ViewHolder(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks after clean, or after the fragment is collected, are ignored.
                    if (fragmentWeakReference == null) return;
                    DeviceHorizontalListFragment fragment = fragmentWeakReference.get();
                    if (fragment == null) return;
                    Intent intent = new Intent(fragment.Parent, ActivityDeviceDetail_.class);
                    // viewHolder.data is read at click time, so a recycled holder opens whichever
                    // device it was last bound to.
                    intent.putExtra("device_info", viewHolder.data.ToJsonString());
                    fragment.startActivity(intent);
                }
            });
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if (data == null) return;
            ViewHolder v = (ViewHolder) viewHolder;
            BaseDevice d = data[i];
            v.Id = d.id;
            v.data = d;
            // Only 0 and 1 set a status icon; any other value leaves the icon the view had before.
            switch (d.is_busy) {
                case 0:
                    v.deviceStatus.setImageResource(R.drawable.ic_list_rent);
                    break;
                case 1:
                    v.deviceStatus.setImageResource(R.drawable.ic_list_busy);
                    break;
            }
            v.deviceTitle.setText(d.list_title);
            // Clearing first cancels any load still pending for this recycled ImageView, so an
            // older image cannot land over the new one.
            Glide.clear(v.deviceImage);
            Glide.with(App.Instance)
                    .load(d.main_image_url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.no_iamge)
                    .into(v.deviceImage);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Id and data are filled in by onBindViewHolder, not by this constructor.
         */
        public int Id;
        public ImageView deviceStatus;
        public ImageView deviceImage;
        public TextView deviceTitle;
        public BaseDevice data;

        public ViewHolder(View v) {
            super(v);
            deviceStatus = (ImageView) v.findViewById(R.id.device_status);
            deviceImage = (ImageView) v.findViewById(R.id.device_image);
            deviceTitle = (TextView) v.findViewById(R.id.device_title);
        }
    }
}
