/*
 * Lists recommended-rental messages with pull-to-refresh and paging inherited from
 * XRecyclerViewFragment. Once the views are injected, it builds the adapter and requests the first
 * page. A POST goes out for the current loadingPage, and its reply comes back as an event-bus
 * VolleyResponse, which is accepted only when it matches this fragment's UID. Each page's items
 * are put in front of the accumulated list, then the whole list is handed to the adapter and the
 * view scrolls to the last row. Bus registration lasts from onStart to onStop, so replies arriving
 * while stopped are not delivered here.
 */
package com.allabex.gcbcz.unit.message.recommend;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.rent.ActivityDeviceDetail_;
import com.allabex.gcbcz.base.XRecyclerViewFragment;
import com.allabex.gcbcz.unit.message.model.ListRecoRentMessage;
import com.allabex.gcbcz.unit.message.model.RecoRentMessage;
import com.allabex.gcbcz.util.XBus;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_system_message)
public class RecoRentFragment extends XRecyclerViewFragment {
    private static final String TAG = RecoRentFragment.class.getSimpleName();

    @ViewById(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @ViewById(R.id.recyclerview)
    RecyclerView recyclerView;
    @ViewById(R.id.center_retry)
    public View retry;
    @ViewById(R.id.center_empty)
    public View emptyView;

    ArrayList<RecoRentMessage> existingData;
    RecoRentRecyclerViewAdapter adapter;

    /**
     * Runs once the annotated views are bound, so emptyView and recyclerView are non-null when the
     * adapter is built.
     */
    @AfterViews
    void afterLayoutReady() {
        adapter = new RecoRentRecyclerViewAdapter(RecoRentFragment.this, emptyView);
        initRecyclerView(recyclerView, false, false, swipeRefreshLayout);
        recyclerView.setAdapter(adapter);
        RefreshData(false);
    }

    @Override
    public void pullRefresh() {
        // Sets the inherited dropRefresh flag before asking for data.
        dropRefresh.set(true);
        RefreshData(true);
    }

    @Override
    public boolean RefreshData(boolean append) {
        // When the base class declines the refresh, no request is sent and false is returned to
        // the caller.
        if (!super.RefreshData(append)) {
            Log.e("xht", "refresh data false");
            return false;
        } else {
            String url = "https://api.app.example/recommend-message/tenant/list/" + loadingPage;
            Log.e("xht", "url:" + url);
            // The fragment is passed as the requester, which is what makes the reply's RequesterId
            // match this.UID in onResponse; the request is tagged with its own URL.
            ApiRequest.POST(RecoRentFragment.this, url, ListRecoRentMessage.class).TagAndCancel(url).Run();
            return true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        XBus.Register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponse(VolleyResponse<ListRecoRentMessage> response) {
        // The bus delivers every response of this type to every registered subscriber, so replies
        // belonging to other requesters are ignored.
        if (response.RequesterId == this.UID) {
            // Called before the error check, so the loading state ends even when the request
            // failed; on error the list is left unchanged.
            loadComplete();
            if (response.Error == null) {
                maxPage = response.Result.page_count;
                // For example, existing [A,B] and page [C,D] give [C,A,B] and then [D,C,A,B]: the
                // page's order is reversed and placed before older rows.
                for (RecoRentMessage item : response.Result.list_data) {
                    Log.e("xht", "pre append:");
                    existingData = preAppend(existingData, item);
                }
                // preAppend may return a new list object, so the adapter is given the final
                // reference only after the loop.
                adapter.setData(existingData);
                adapter.notifyDataSetChanged();
                adapter.showEmpty();
                // Jumps to the last row.
                recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        XBus.Unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG); // （仅有手动方式集成统计时调用，页面名称可自定义）
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); // 统计页面(仅有手动方式集成统计时调用，页面名称可自定义)
    }

    /**
     * Puts data first and returns the list. A null list becomes a new one-element list. A
     * non-empty list is copied into a new list, so each call costs one pass over all earlier
     * items.
     */
    private ArrayList<RecoRentMessage> preAppend(ArrayList<RecoRentMessage> list, RecoRentMessage data) {
        if (list == null) list = new ArrayList<>();
        if (list.size() < 1) {
            list.add(data);
        } else {
            ArrayList<RecoRentMessage> result = new ArrayList<>();
            result.add(data);
            for (RecoRentMessage v : list) {
                result.add(v);
            }
            list = result;
        }
        return list;
    }

    /**
     * Rows without a rent device do nothing. Otherwise the device is passed to the detail activity
     * as a JSON string under "device_info", using the inherited Parent context.
     */
    public void gotoDetail(RecoRentMessage recoRentMessage) {
        if (recoRentMessage.rent != null) {
            Intent intent = new Intent(Parent, ActivityDeviceDetail_.class);
            intent.putExtra("device_info", recoRentMessage.rent.ToJsonString());
            startActivity(intent);
        }
    }
}
