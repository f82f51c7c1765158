package com.allabex.gcbcz.fragment;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.rent.ActivityDeviceDetail_;
import com.allabex.gcbcz.activity.tenant.ActivityInquiryDetail_;
import com.allabex.gcbcz.adapter.base.BaseRecyclerViewAdapter;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.fragment.base.BaseRecyclerFragment;
import com.allabex.gcbcz.model.networkpacket.BaseDevice;
import com.allabex.gcbcz.model.networkpacket.BaseInquiry;
import com.allabex.gcbcz.model.networkpacket.BaseNotification;
import com.allabex.gcbcz.model.networkpacket.ListNotification;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XString;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_notification)
public class SystemNotificationFragment extends BaseRecyclerFragment {

    private static final String TAG = SystemNotificationFragment.class.getSimpleName();
    private static final int LIST_REQUEST = 1;
    private static final int ENTER_REQUEST = 2;
    XRecyclerView xRecyclerView;

    @ViewById(R.id.center_empty)
    public View emptyView;

    @ViewById(R.id.center_retry)
    public View retry;

    @AfterViews
    void afterLayoutReady() {
        xRecyclerView = (XRecyclerView) recyclerView;
        divider = false;
        initRecyclerView();
        dataAdapter = new MyRecyclerViewAdapter(this);
        dataAdapter.SetEmptyView(emptyView);
        xRecyclerView.setAdapter(dataAdapter);
        Reset();
        RefreshData(false);
        xRecyclerView.setLoadingMoreEnabled(false);
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dropRefresh = true;
                        if (loadingPage < max_page) {
                            RefreshData(true);
                        }
                        xRecyclerView.refreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        XBus.Register(this);
    }

    void Reset() {
        loadingPage = 1;
        existingData = null;
    }

    MyRecyclerViewAdapter dataAdapter;

    private int max_page;

    boolean dropRefresh = false;

    private boolean pageAdded = false;


    void RefreshData(boolean add) {
        if (isRefresh.get()) {
            return;
        }
        isRefresh.set(true);
        XView.Hide(retry);
        XView.Hide(emptyView);
        isRefresh.set(true);
        if (!dropRefresh)
            App.ShowLoadingDialog(getActivity());
        pageAdded = add;
        if (add)
            loadingPage++;
        String u = "https://api.service.example/notify/list/" + loadingPage;
        Log.e("xht", "reqeust url:" + u);
        ApiRequest.POST(this, u, ListNotification.class).TagAndCancel(u).RequestId(LIST_REQUEST).Run();
    }

    public LinkedList<BaseNotification> existingData = null;

    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        WeakReference<SystemNotificationFragment> wf;

        TextView timestamp;

        public BaseNotification baseNotification;

        public BaseViewHolder(View v, WeakReference<SystemNotificationFragment> wf) {
            super(v);
            timestamp = (TextView) v.findViewById(R.id.timestamp);
            this.wf = wf;
        }


    }

    public static class LeftViewHolder extends BaseViewHolder {

        ImageView receUserIcon;

        TextView receChatText;

        public LeftViewHolder(View v, WeakReference<SystemNotificationFragment> f) {
            super(v, f);
            receUserIcon = (ImageView) v.findViewById(R.id.chat_point_rece_user_icon);
            receChatText = (TextView) v.findViewById(R.id.chat_point_rece_text);
            receChatText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (wf == null)
                        return;
                    SystemNotificationFragment f = wf.get();
                    if (f == null)
                        return;
                    f.GotoDetail(baseNotification.entity_id, baseNotification.entity_type);
                }
            });
        }
    }

    public static class MyRecyclerViewAdapter extends BaseRecyclerViewAdapter {

        public LinkedList<BaseNotification> data;
        private WeakReference<SystemNotificationFragment> wf;

        public MyRecyclerViewAdapter(SystemNotificationFragment fragment) {
            wf = new WeakReference<>(fragment);
        }

        public void SetData(LinkedList<BaseNotification> data) {
            this.data = data;
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_notification, viewGroup, false);
            return new LeftViewHolder(view, wf);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if (data == null)
                return;
            LeftViewHolder holder = ((LeftViewHolder) viewHolder);
            BaseNotification d = data.get(i);
            holder.baseNotification = d;
            holder.receUserIcon.setImageResource(R.drawable.ic_official_notification);
            holder.timestamp.setText(d.add_time);
            holder.receChatText.setText(Html.fromHtml(d.message_title + " <font color=\"#077bd9\">查看详情</font>"));
        }
    }

    public void GotoDetail(int id, String type) {
        if (XString.IsEmpty(type) || id < 1)
            return;
        Intent intent;
        if (type.equals("rent")) {
            BaseDevice d = new BaseDevice();
            d.id = id;
            intent = new Intent(Parent, ActivityDeviceDetail_.class);
            intent.putExtra("device_info", d.ToJsonString());
        } else {
            BaseInquiry d = new BaseInquiry();
            d.id = id;
            intent = new Intent(Parent, ActivityInquiryDetail_.class);
            intent.putExtra("inquiry_info", d.ToJsonString());
        }
        startActivity(intent);
    }

    @Override
    public void onStop() {
        super.onStop();
        XBus.Unregister(this);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VolleyResponse<Object> response) {
        if (response.RequesterId != UID)
            return;
        App.CancelLoadingDialog();

        switch (response.RequestId) {
            case LIST_REQUEST:
                isRefresh.set(false);
                if (response.Error != null) {
                    if (pageAdded)
                        loadingPage--;
                    XView.Show(retry);
                } else {
                    ListNotification l = ((ListNotification) response.Result);
                    if (response.Result != null && l.notify_list != null) {
                        Log.e("xht", "get notification size:" + l.notify_list.length + "  " + l.page_count);
                        max_page = l.page_count;
                        if (existingData == null) {
                            existingData = new LinkedList<>();
                            for (int i = l.notify_list.length - 1; i >= 0; i--) {
                                existingData.add(l.notify_list[i]);
                            }
                        } else {
                            for (int i = 0; i < l.notify_list.length; i++) {
                                BaseNotification v = l.notify_list[i];
                                existingData.addFirst(v);
                            }
                        }
                    }
                    dataAdapter.SetData(existingData);
                    dataAdapter.NotifyDataChanged();
                    if (l != null && l.notify_list != null) {
                        xRecyclerView.scrollToPosition(l.notify_list.length);
                    }
                }
                break;
        }
    }
}
