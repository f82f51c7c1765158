/*
 * Shows subscription messages in one of two modes, chosen by the subscribe id in the intent: zero
 * lists subscription reminders, and any other id lists recent updates for that subscription page
 * by page. onCreate reads the id and registers on the event bus, afterViewsReady builds the
 * adapter and list and starts the first load, and RefreshData sends the request. The answer comes
 * back over the bus to onEventMainThread. That handler fills dataList, which the adapter also
 * holds, and then gives the adapter either that list or a reversed copy. Paging state such as
 * loadingPage, maxPage and dropRefresh is inherited from the base class.
 */
package com.allabex.gcbcz.unit.subscribe.message;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.base.XRecyclerViewActivity;
import com.allabex.gcbcz.model.eventpacket.SubscribeHasNew;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.unit.subscribe.model.SubscribeMessage;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.views.MsgView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.subscribe_msg_activity)
public class ActivitySubscribeMessage extends XRecyclerViewActivity {

    @ViewById(R.id.toolbar)
    Toolbar mToolbar;
    @ViewById(R.id.toolbar_tilte)
    TextView mToolbarTitle;
    @ViewById(R.id.sub_msg_list)
    RecyclerView mSubMsgList;
    @ViewById(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefresh;
    @ViewById(R.id.msg_view)
    MsgView msgView;

    private final int REQUEST_GET_ID = 0;
    public final static String SUBSCRIBE_ID = "subscribe_id";
    private SubscribeMessageAdapter mMessageAdapter;

    private SubscribeMessage allData = new SubscribeMessage();
    private List<SubscribeMessage.listData> dataList = new ArrayList<>();
    /**
     * Zero, which is also the default when the intent carries no id, selects reminder mode.
     */
    private long subscribeId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XBus.Register(this);
        subscribeId = getIntent().getLongExtra(SUBSCRIBE_ID, 0);
    }

    @Override
    public void pullRefresh() {
        // Marks the load as started by the pull gesture before it runs; the flag belongs to the
        // base class.
        dropRefresh.set(true);
        RefreshData(true);
    }

    @Override
    public boolean RefreshData(boolean loadMore) {
        // The base class decides whether a load may start now; when it refuses, no request is sent
        // and false is returned.
        if (!super.RefreshData(loadMore)) return false;
        String url;
        // Reminder mode uses one address with no page; subscription mode appends the id and the
        // inherited page counter, so id 42 on page 2 gives …/list/42/2.
        if (subscribeId == 0) {
            url = "https://api.equipment-hire.example/subscribe-message/list/";
        } else {
            url = "https://api.equipment-hire.example/subscribe/tenant/message/list/" + subscribeId + "/" + (loadingPage);
        }

        // The request is tagged with its own address, and its result arrives on the event bus
        // instead of being returned here.
        ApiRequest.POST(this, url, SubscribeMessage.class)
                .TagAndCancel(url)
                .RequestId(REQUEST_GET_ID)
                .Run();
        return true;
    }

    @AfterViews
    public void afterViewsReady() {
        // The adapter holds the same dataList instance that the handler appends to; id 0 selects
        // the reminder layout and time headers.
        mMessageAdapter = new SubscribeMessageAdapter(this, dataList, subscribeId == 0 ? true : false);
        mSubMsgList.setLayoutManager(new LinearLayoutManager(this));
        mSubMsgList.setAdapter(mMessageAdapter);
        initRecyclerView(mSubMsgList, false, false, mSwipeRefresh);

        if (mToolbar != null) {
            mToolbar.setTitle("");
            setSupportActionBar(mToolbar);
            if (subscribeId != 0) {
                mToolbarTitle.setText("最近更新");
            } else {
                mToolbarTitle.setText("订阅提醒");
            }
            mToolbar.setNavigationIcon(R.drawable.ic_back);
            mToolbar.setTitleTextColor(Color.WHITE);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // The first load runs only once the views exist, because the answer handler writes to the
        // list and adapter built above.
        RefreshData(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VolleyResponse<SubscribeMessage> response) {
        // Every registered listener for this response type receives each answer, so only an answer
        // whose requester id equals this activity's UID is handled.
        if (response.RequesterId == UID) {
            // This runs before the error check so that the loading state also ends on failure.
            loadComplete();
            if (response.Error != null) {
                XUI.Toast("获取数据失败");
                return;
            }
            allData = response.Result;
            /* 计算总页数 */
            maxPage = allData.getPage_count();
            /* 将数据添加到列表中 */
            // Reminder mode's address carries no page, so every answer is the first page again.
            if (subscribeId == 0) {
                dataList.clear();
            }
            dataList.addAll(allData.getList_data());
            // The empty view follows the size of this answer's list, not the size of the
            // accumulated dataList.
            if (allData.getList_data().size() == 0) {
                msgView.setVisibility(View.VISIBLE);
            } else {
                msgView.setVisibility(View.GONE);
            }
            if (subscribeId == 0) {
                // Reminders are shown in the reverse of the received order and scrolled to the
                // last row; received A, B, C become rows C, B, A, and the list ends on A.
                mMessageAdapter.setMessageData(formatMessageList());
                mSubMsgList.scrollToPosition(mMessageAdapter.getItemCount() - 1);
            } else {
                mMessageAdapter.setMessageData(dataList);
            }
            if (subscribeId == 0) {
                // Posted with zero after each successful reminder load.
                XBus.Post(new SubscribeHasNew(0));
            }
        }
    }

    /* 反向数据列表 */
    private List<SubscribeMessage.listData> formatMessageList() {
        // Builds a new list so that dataList keeps the received order.
        List<SubscribeMessage.listData> tmp = new ArrayList<>();
        for (int i = dataList.size() - 1; i > -1; --i) {
            tmp.add(dataList.get(i));
        }
        return tmp;
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown so that no bus answer reaches a destroyed activity.
        XBus.Unregister(this);
        super.onDestroy();
    }
}
