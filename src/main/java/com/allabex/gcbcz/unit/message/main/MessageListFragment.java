/*
 * Message home page. Once the user is logged in, it fires two requests, one for the message
 * categories and one for private-chat history, and merges both replies into one list that the
 * adapter shows. An AtomicInteger counts requests in flight, so a new load starts only after both
 * replies are back. Each reply handler decrements that count, updates the adapter and recomputes
 * the total unread count, which it posts on the bus. Loads start from afterLayoutReady, onStart,
 * pull-to-refresh and MainMessageRefresh events. A failed reply sets needRefresh, so the next
 * onStart forces a load.
 */
package com.allabex.gcbcz.unit.message.main;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.LinearLayout;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivityLogin_;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XRecyclerViewFragment;
import com.allabex.gcbcz.model.eventpacket.MainMessageRefresh;
import com.allabex.gcbcz.model.eventpacket.TotalUnreadCount;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.unit.message.fav.ActivityBrowseMessage_;
import com.allabex.gcbcz.unit.message.fav.ActivityFavMessage_;
import com.allabex.gcbcz.unit.message.model.ListMainMessage;
import com.allabex.gcbcz.unit.message.model.ListPmHistoryMessage;
import com.allabex.gcbcz.unit.message.model.MainMessage;
import com.allabex.gcbcz.unit.message.model.PmHistoryMessage;
import com.allabex.gcbcz.unit.message.pm.ActivityPointChat_;
import com.allabex.gcbcz.unit.message.recommend.ActivityRecoRent_;
import com.allabex.gcbcz.unit.message.system.ActivitySystemMessage_;
import com.allabex.gcbcz.unit.subscribe.message.ActivitySubscribeMessage_;
import com.allabex.gcbcz.util.XBus;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_message_list)
public class MessageListFragment extends XRecyclerViewFragment {
    /**
     * 30 min × 60 s × 1000 ms = 1,800,000 ms between time-based refreshes.
     */
    final static long time_interval = 30 * 60 * 1000;
    /**
     * 0 means nothing has been loaded yet, which RefreshData treats as a reason to load.
     */
    private long lastRefreshTime = 0;
    @ViewById(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @ViewById(R.id.recyclerview)
    RecyclerView recyclerView;
    @ViewById(R.id.empty)
    LinearLayout empty;
    @ViewById(R.id.not_login)
    LinearLayout notLoginInfo;
    /**
     * Replaced by reset on every load and filled by both reply handlers; the adapter holds the
     * same reference.
     */
    ArrayList<BaseMainMessage> existingData;
    MainRecyclerViewAdapter dataAdapter;
    /**
     * Each request increments it and each reply decrements it; loadData only starts when it is 0
     * or less.
     */
    private AtomicInteger loadCount = new AtomicInteger(); //保证当前异步加载是否为0
    /**
     * Set when a reply fails or a MainMessageRefresh arrives; onStart consumes it to force a load.
     */
    private boolean needRefresh;

    @AfterViews
    public void afterLayoutReady() {
        // Registers for bus events, sticky ones included, which carry the replies and refresh
        // commands handled below; undone in onDestroyView.
        XBus.RegisterSticky(this);
        initRecyclerView(recyclerView, false, false, swipeRefreshLayout);
        dataAdapter = new MainRecyclerViewAdapter(this, empty);
        recyclerView.setAdapter(dataAdapter);

        //如果未登录则显示无法登录的图片
        if (!App.Instance.isLogin())
            XView.Show(notLoginInfo);
        else {
            //先隐藏一下，等刷新结束后看是否显示该view
            XView.Hide(notLoginInfo);
            // The empty view starts visible; isShowEmpty hides it after each reply that leaves
            // rows in the list.
            XView.Show(empty);
            RefreshData(false);
        }
    }

    @Override
    public void pullRefresh() {
        // reset zeroes loadCount, so a pull always gets past the guard in loadData, even while
        // requests are still in flight.
        reset();
        loadData();
    }

    @Override
    public void reset() {
        super.reset();
        // A fresh list; the adapter keeps showing the old one until a reply handler calls SetData.
        existingData = new ArrayList<>();
        loadCount.set(0);
    }

    @Override
    public void onDestroyView() {
        XBus.Unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onStart() {
        super.onStart();
        if (!App.Instance.isLogin())
            XView.Show(notLoginInfo);
        else {
            XView.Hide(notLoginInfo);
            //需要刷新时强制刷新，否则使用时间戳逻辑
            if (needRefresh) {
                // A forced load skips RefreshData's checks on unread count and elapsed time.
                loadData();
                needRefresh = false;
            } else {
                RefreshData(false);
            }
        }
    }

    /**
     * 当进入该页面或该页面Resume后的刷新逻辑
     * 当存在未读消息时刷新
     * 当初次进入该页面时刷新
     * 当从其他apk页面切换过来超过30分钟时刷新
     */
    @Override
    public boolean RefreshData(boolean highStep) {
        boolean rt = true;
        //未读消息数不为0、列表为空、首次刷新或距上次刷新超过30分钟时刷新
        if (totalUnReadCount > 0 || (existingData == null || existingData.size() < 1) || lastRefreshTime == 0 || ((System.currentTimeMillis() - lastRefreshTime) > time_interval))
            loadData();
        else {
            rt = false;
        }
        return rt;
    }

    /**
     * 主动发起需要刷新页面的命令
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNeedRefresh(MainMessageRefresh msg) {
        // The flag is kept even when not loading now, so the next onStart reloads.
        needRefresh = true;
        if (msg.refreshNow)
            loadData();
    }

    void loadData() {
        //用于保证只有在当前异步任务总数为0时才可以刷新
        if (loadCount.get() <= 0) {
            // The timestamp marks when the load starts, not when the replies finish.
            lastRefreshTime = System.currentTimeMillis();
            // dropRefresh comes from the base class; while it is set a loading dialog is shown,
            // and it is then cleared so the dialog appears at most once per setting.
            if (dropRefresh.get())
                App.ShowLoadingDialog(Parent);
            dropRefresh.set(false);
            // Clears the list and the counter before the two requests raise the counter to 2.
            reset();
            loadAllData();
            loadPmHistory();
        }
    }

    /**
     * this is for loadAllData
     */
    final static int LOAD_ALL = 1;

    void loadAllData() {
        loadCount.incrementAndGet();
        Log.e("xht", "refresh data~~~~~~~~");
        String url = "https://api.service.example/notify-all";
        // RequestId LOAD_ALL lets onMainResponse pick this reply out of other VolleyResponse
        // events.
        ApiRequest.POST(this, url, ListMainMessage.class).Sticky().RequestId(LOAD_ALL).TagAndCancel(url).Run();
    }

    /**
     * this is for loadPmHistory
     */
    final static int LOAD_PM = 2;

    void loadPmHistory() {
        loadCount.incrementAndGet();
        String url = "https://api.service.example/chat-message/member/list";
        ApiRequest.POST(this, url, ListPmHistoryMessage.class).Sticky().RequestId(LOAD_PM).TagAndCancel(url).Run();
    }

    /**
     * 前往详情页面
     */
    void goToDetail(Object object) {
        if (object instanceof MainMessage) {
            Intent intent = null;
            // msg_dir chooses the target activity; any other value leaves the intent null, and
            // nothing opens.
            switch (((MainMessage) object).msg_dir) {
                case "system":
                    intent = new Intent(Parent, ActivitySystemMessage_.class);
                    break;
                case "favorite":
                    intent = new Intent(Parent, ActivityFavMessage_.class);
                    break;
                case "browse":
                    intent = new Intent(Parent, ActivityBrowseMessage_.class);
                    break;
                case "subscribe":
                    intent = new Intent(Parent, ActivitySubscribeMessage_.class);
                    break;
                case "recommend_rent":
                    intent = new Intent(Parent, ActivityRecoRent_.class);
                    break;
            }
            if (intent != null)
                startActivity(intent);
        } else if (object instanceof PmHistoryMessage) {
            Intent intent = new Intent(Parent, ActivityPointChat_.class);
            // The chat partner is whichever id is not the session user: with from_id 7 and session
            // id 7, to_id is used.
            int uid = ((PmHistoryMessage) object).from_id;
            if (uid == App.SESSION.id)
                uid = ((PmHistoryMessage) object).to_id;

            intent.putExtra("p_uid", uid);
            startActivity(intent);
        }
    }

    /**
     * 所有消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainResponse(VolleyResponse<ListMainMessage> response) {
        // Generic types are erased, so both handlers receive every VolleyResponse; the requester
        // UID and LOAD_ALL select only this fragment's category reply.
        if (response.RequesterId == UID && response.RequestId == LOAD_ALL) {
            // Decremented on error too, so loadCount returns to 0 and later loads are not blocked.
            loadCount.decrementAndGet();
            App.CancelLoadingDialog();
            swipeRefreshLayout.setRefreshing(false);

            // On error the current list stays shown and needRefresh makes the next onStart reload.
            if (response.Error != null)
                needRefresh = true;
            else {
                //如果出现显示数据处理逻辑, 进行数据整合操作
                if (existingData.size() > 0) {
                    ArrayList<BaseMainMessage> _data = new ArrayList<>();
                    for (MainMessage md : response.Result.list_data)
                        _data.add(md);
                    for (BaseMainMessage dataModel : existingData)
                        _data.add(dataModel);
                    existingData = _data;
                } else {
                    for (MainMessage md : response.Result.list_data)
                        existingData.add(md);
                }
                // SetData is required because existingData may now be a new list.
                dataAdapter.SetData(existingData);
            }
            dataAdapter.notifyDataSetChanged();
            dataAdapter.isShowEmpty();
            // Recomputed after each reply, so after the first reply the total covers only that
            // part of the data.
            postUnReadCount();
        }
    }

    /**
     * 私信消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPmResponse(VolleyResponse<ListPmHistoryMessage> response) {
        if (response.RequesterId == UID && response.RequestId == LOAD_PM) {
            loadCount.decrementAndGet();
            App.CancelLoadingDialog();
            swipeRefreshLayout.setRefreshing(false);

            if (response.Error != null)
                needRefresh = true;
            else {
                // Chats are appended, so they follow the categories if those arrived first.
                for (PmHistoryMessage dataModel1 : response.Result.list_data)
                    existingData.add(dataModel1);
                dataAdapter.SetData(existingData);
            }
            dataAdapter.notifyDataSetChanged();
            dataAdapter.isShowEmpty();

            postUnReadCount();
        }
    }

    /**
     * 总消息未读数
     */
    private int totalUnReadCount = 0;

    /**
     * Runs on a background thread; it posts the total on the bus and stores it for RefreshData.
     * Example: rows with counts 2, 0 and 5 give 7.
     */
    @Background
    public void postUnReadCount() {
        try {
            // A null or empty list posts and stores 0.
            if (existingData == null || existingData.size() < 1) {
                XBus.Post(new TotalUnreadCount(0));
                totalUnReadCount = 0;
            } else {
                int cnt = 0;
                if (existingData != null && existingData.size() > 0) {
                    for (BaseMainMessage data : existingData)
                        cnt += data.unread_count;
                }
                XBus.Post(new TotalUnreadCount(cnt));
                totalUnReadCount = cnt;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Click(R.id.login)
    public void goToLogin() {
        Intent _Intent = new Intent(Parent, ActivityLogin_.class);
        startActivity(_Intent);
    }
}
