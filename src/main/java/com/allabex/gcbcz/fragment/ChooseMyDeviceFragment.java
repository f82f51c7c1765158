/*
 * Lists the user's rental devices one page at a time from the rent list endpoint. The user can
 * pick one, and a footer row opens the screen for posting a new device. afterLayoutReady wires the
 * adapter, resets paging and requests page 1, and the scroll listener asks for the next page once
 * the footer comes into view. Answers arrive over XBus in onEventMainThread(VolleyResponse), which
 * appends each page to existingData and rebinds the adapter. Row taps and the footer also post
 * events on XBus that this fragment receives itself, so it has to stay registered from
 * afterLayoutReady until onDestroyView.
 */
package com.allabex.gcbcz.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivityPostChoose;
import com.allabex.gcbcz.activity.rent.ActivityPostRent_;
import com.allabex.gcbcz.adapter.base.BaseRecyclerViewAdapter;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XRecyclerFragment;
import com.allabex.gcbcz.io.XGlide;
import com.allabex.gcbcz.model.eventpacket.GoPostInquiryOrDevice;
import com.allabex.gcbcz.model.networkpacket.BaseDevice;
import com.allabex.gcbcz.model.networkpacket.ListBaseDevice;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.XBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_choose_device)
public class ChooseMyDeviceFragment extends XRecyclerFragment {

    private static final String TAG = ChooseMyDeviceFragment.class.getSimpleName();
    @ViewById(R.id.center_empty)
    LinearLayout emptyView;
    MyRecyclerViewAdapter dataAdapter;
    RecyclerView mRecyclerView;

    /**
     * Each row layout holds both a device row and the footer, and the adapter shows one and hides
     * the other for each position. The footer click posts a DEVICE event instead of starting an
     * activity, so the fragment's subscriber does the navigation.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public BaseDevice baseDevice;
        public RelativeLayout DeviceRow;
        public ImageView DeviceImage, DeviceCheck;
        public TextView DeviceTitle, DeviceLocal;
        public View line;
        public LinearLayout SendNew;

        public ViewHolder(View v) {
            super(v);
            this.DeviceRow = (RelativeLayout) v.findViewById(R.id.choose_device_row);
            this.DeviceImage = (ImageView) v.findViewById(R.id.choose_device_image);
            this.DeviceCheck = (ImageView) v.findViewById(R.id.choose_device_check);
            this.DeviceTitle = (TextView) v.findViewById(R.id.choose_device_title);
            this.DeviceLocal = (TextView) v.findViewById(R.id.choose_device_local);
            this.line = v.findViewById(R.id.line);
            this.SendNew = (LinearLayout) v.findViewById((R.id.send_new_info));
            SendNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    XBus.Post(new GoPostInquiryOrDevice(GoPostInquiryOrDevice.DEVICE));
                }
            });
        }
    }

    /**
     * Positions 0 to length-1 bind devices and the last position binds the footer; the selection
     * state mCurrentSelect and isEnableSelect come from BaseRecyclerViewAdapter.
     */
    public static class MyRecyclerViewAdapter extends BaseRecyclerViewAdapter {
        public BaseDevice[] data;

        @Override
        public int getItemCount() {
            // one extra row at the end for the "send new" footer
            return data == null ? 1 : data.length + 1;
        }

        /**
         * Stores the array as given; callers follow it with NotifyDataChanged, as Reset and the
         * response handler do.
         */
        public void SetData(BaseDevice[] data) {
            this.data = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_choose_device, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            // While data is null the item count is 1, so only position 0, the footer, passes this
            // check.
            if (data != null || position == getItemCount() - 1) {
                ViewHolder holder = (ViewHolder) viewHolder;
                // Holders are recycled between footer and device positions, so each branch sets
                // the visibility of all three views instead of relying on the inflated defaults.
                if (position == getItemCount() - 1) {
                    XView.Show(holder.SendNew);
                    XView.Hide(holder.DeviceRow);
                    XView.Hide(holder.line);
                } else {
                    XView.Show(holder.line);
                    XView.Hide(holder.SendNew);
                    XView.Show(holder.DeviceRow);
                    holder.baseDevice = data[position];
                    XGlide.LoadChatDeviceImage(holder.baseDevice.main_image_url, holder.DeviceImage);
                    holder.DeviceTitle.setText(holder.baseDevice.list_title);
                    holder.DeviceLocal.setText("所在地： " + holder.baseDevice.area_name);
                    // The check mark follows the adapter's selected position; after row 2 is
                    // tapped, a rebind shows it only at position 2.
                    holder.DeviceCheck.setVisibility((position == mCurrentSelect ? View.VISIBLE : View.INVISIBLE));
                    View.OnClickListener gotoDetail = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taps do nothing while selection is disabled. Otherwise the row is
                            // marked and the BaseDevice is posted, and
                            // onEventMainThread(BaseDevice) stores it as SelectBaseDevice.
                            if (isEnableSelect) {
                                setCurrentSelect(position);
                                XBus.Post(data[position]);
                            }
                        }
                    };
                    holder.DeviceRow.setOnClickListener(gotoDetail);
                }
            }
        }
    }

    /**
     * Holds the first page received; its list_data grows as later pages are appended, and its
     * page_count bounds paging in the scroll listener.
     */
    public ListBaseDevice existingData;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with Register in afterLayoutReady so a destroyed view stops receiving list answers
        // and row events.
        XBus.Unregister(this);
    }

    @AfterViews
    void afterLayoutReady() {
        // Registration comes before the first request so that request's answer can be delivered.
        XBus.Register(this);
        mRecyclerView = recyclerView;
        divider = false;
        initRecyclerView();
        dataAdapter = new MyRecyclerViewAdapter();
        mRecyclerView.setAdapter(dataAdapter);

        Reset();
        RefreshData(false);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                LinearLayoutManager llm = layoutManager;
                int childCount = dataAdapter.getItemCount();
                Log.d("xht-x", "child count :" + childCount);
                int lastPos = llm.findLastVisibleItemPosition();
                Log.d("xht-x", "last pos:" + lastPos);
                // The footer is the last adapter position, so reaching it means the loaded rows
                // have run out. With 10 devices the count is 11, so lastPos 10 with loadingPage 1
                // and page_count 3 requests page 2. Before any page arrives existingData is null
                // and the request also goes ahead.
                if (lastPos == childCount - 1 && (existingData == null || loadingPage < existingData.page_count)) {
                    RefreshData(true);
                }
            }
        });

    }

    /**
     * Drops all loaded pages and goes back to page 1, which leaves only the footer in the adapter.
     */
    public void Reset() {
        existingData = null;
        loadingPage = 1;
        dataAdapter.SetData(null);
        dataAdapter.NotifyDataChanged();
    }

    /**
     * Holds the last device posted by a row tap; it is null until a tap and Reset does not clear
     * it.
     */
    public BaseDevice SelectBaseDevice = null;

    /**
     * Set from every response's error state. When it is true the next append keeps loadingPage, so
     * a failed page 2 is requested again as page 2 instead of page 3.
     */
    private boolean lastPageFailed = false;

    /**
     * isRefresh lets only one request run at a time, and the response handler clears it. Appending
     * bumps the page first unless the last request failed, while a plain refresh asks for the
     * current page again.
     */
    public void RefreshData(boolean add) {
        if (!isRefresh.get()) {
            if (add && !lastPageFailed) {
                loadingPage++;
            }
            String url = "https://api.service.example/home/rent/list/" + loadingPage;
            XView.Hide(emptyView);
            isRefresh.set(true);
            App.ShowLoadingDialog(Parent);
            // The answer comes back as a VolleyResponse on XBus. This request sets no RequestId,
            // so the handler matches on RequesterId alone.
            ApiRequest.GET(this, url, ListBaseDevice.class).TagAndCancel(url).Run();
        }
    }

    @Click(R.id.btn_retry)
    public void btnRetryClick() {
        RefreshData(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GoPostInquiryOrDevice data) {
        if (data.Type == GoPostInquiryOrDevice.DEVICE) {
            Intent intent = new Intent(Parent, ActivityPostRent_.class);
            intent.putExtra("add_from_type", 1);
            intent.putExtra("room_id", ((ActivityPostChoose) Parent).roomId);
            startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BaseDevice baseDevice) {
        if (baseDevice != null) {
            SelectBaseDevice = baseDevice;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VolleyResponse<ListBaseDevice> response) {
        // Only answers requested by this fragment are handled; other answers of the same type on
        // the bus are ignored.
        if (response.RequesterId == UID) {
            App.CancelLoadingDialog();
            isRefresh.set(false);
            // On error the empty view is shown, but the adapter keeps whatever rows were already
            // loaded.
            lastPageFailed = response.Error != null;
            if (response.Error != null) {
                XView.Show(emptyView);
            } else if (response.Result != null && response.Result.list_data != null && response.Result.list_data.length != 0) {
                XView.Hide(emptyView);
                boolean needSkip = false;

                // The first non-empty page becomes existingData, and later pages are concatenated
                // onto its list_data array.
                if (existingData == null) {
                    existingData = response.Result;
                } else {
                    needSkip = true;
                    int length = existingData.list_data.length;
                    BaseDevice[] datas = new BaseDevice[length + response.Result.list_data.length];
                    System.arraycopy(existingData.list_data, 0, datas, 0, existingData.list_data.length);
                    System.arraycopy(response.Result.list_data, 0, datas, existingData.list_data.length, response.Result.list_data.length);
                    existingData.list_data = datas;
                }

                dataAdapter.SetData(existingData.list_data);
                dataAdapter.NotifyDataChanged();

                if (needSkip) {
                    // Passes the old row count plus one: 10 loaded rows and 10 new ones give 20 -
                    // 10 + 1 = 11.
                    ResetRecyclerViewPos(mRecyclerView, existingData.list_data.length - response.Result.list_data.length + 1);
                }
            } else {
                // An empty or missing page keeps the rows already loaded; the empty view appears
                // only if nothing has loaded yet.
                if (existingData == null) {
                    dataAdapter.SetData(null);
                    XView.Show(emptyView);
                } else {
                    dataAdapter.SetData(existingData.list_data);
                }
                dataAdapter.NotifyDataChanged();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics page timing is keyed by TAG, and this end call pairs with the start call in
        // onResume.
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }
}
