/*
 * Shows the tenant's rental-request subscriptions and keeps them in step with the server. Each
 * onResume POSTs to the list endpoint, and the event bus delivers the reply to onEventMainThread.
 * That handler swaps in the new list, hands it to SubscribeAdapter, posts an unread-count event
 * and redraws the empty view and the add button. Deletes start in SubscribeAdapter under
 * REQUEST_DELET_ID, and OnEventDelete refetches the list when one succeeds. Responses reach this
 * screen only between XBus.Register in onCreate and XBus.Unregister in onDestroy.
 */
package com.allabex.gcbcz.unit.subscribe;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.base.XActivity;
import com.allabex.gcbcz.model.eventpacket.SubscribeHasNew;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.unit.subscribe.model.Subscribe;
import com.allabex.gcbcz.unit.subscribe.model.SubscribeItem;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.views.MsgView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_suscribe)
public class ActivitySubscribe extends XActivity {
    @ViewById(R.id.toolbar)
    Toolbar mToolbar;
    @ViewById(R.id.toolbar_tilte)
    TextView mToolbarTitle;
    @ViewById(R.id.sub_recycler)
    RecyclerView mSubRecyclerView;
    @ViewById(R.id.add_new_sub)
    View mAddNewSub;
    @ViewById(R.id.sub_click_image)
    ImageView mAddImage;
    @ViewById(R.id.sub_click_text)
    TextView mAddText;
    @ViewById(R.id.sub_bottom_info)
    TextView mBottomInfo;
    @ViewById(R.id.sub_top_info)
    TextView mTopInfo;
    @ViewById(R.id.msg_view)
    MsgView mMsgView;
    private SubscribeAdapter mAdapter;
    /**
     * Replaced wholesale by each response's list. The adapter keeps its own reference, so every
     * reassignment must be followed by mAdapter.setData.
     */
    private List<SubscribeItem> dataList = new ArrayList<>();
    /**
     * Last successful response; its is_reach_the_max flag decides whether the add button is
     * enabled.
     */
    private Subscribe allData = new Subscribe();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here, before onResume posts the first request, so the first response has a
        // receiver.
        XBus.Register(this);
    }

    @AfterViews
    public void layoutReady() {
        // The adapter starts with the empty initial list; later lists arrive through setData.
        mAdapter = new SubscribeAdapter(this, dataList);
        mSubRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSubRecyclerView.setAdapter(mAdapter);
        if (mToolbar != null) {
            // The built-in title is blanked because mToolbarTitle shows the screen title instead.
            mToolbar.setTitle("");
            setSupportActionBar(mToolbar);
            mToolbarTitle.setText("求租订阅");
            mToolbar.setNavigationIcon(R.drawable.ic_back);
            mToolbar.setTitleTextColor(Color.WHITE);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Tells list responses (0) apart from delete responses (REQUEST_DELET_ID, 1), since both
     * handlers take VolleyResponse events.
     */
    private final int REQUEST_GET_ID = 0;

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on every resume means a subscription added in ActivityAddSubscribe_ shows up on
        // return.
        getNetData();
    }

    private void getNetData() {
        String url = "https://api.rental.example/subscribe/list/tenant";
        ApiRequest.POST(this, url, Subscribe.class).TagAndCancel(url).RequestId(REQUEST_GET_ID).Run();

    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VolleyResponse<Subscribe> response) {
        // UID filters out responses to other screens' requests, and the request id filters out
        // delete replies.
        if (response.RequesterId == UID && response.RequestId == REQUEST_GET_ID) {
            if (response.Error != null) {
                XUI.Toast("获取数据失败");
            } else {
                allData = response.Result;
                // dataList and allData must be updated before sendNewMsgEvent and swichViewStatus,
                // because both read them.
                dataList = allData.getList_data();
                mAdapter.setData(dataList);
                sendNewMsgEvent();
                swichViewStatus();

            }

        }
    }

    /**
     * Adds up unread_msg_count over all items and posts SubscribeHasNew(0) only when the total is
     * zero. For example, counts 0 and 0 post the event, while 2 and 0 post nothing.
     */
    private void sendNewMsgEvent() {
        int allCount = 0;
        for (int i = 0; i < dataList.size(); i++) {
            allCount += dataList.get(i).getUnread_msg_count();
        }
        if (allCount == 0) {
            XBus.Post(new SubscribeHasNew(0));
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEventDelete(VolleyResponse<String> response) {
        if (response.RequesterId == UID && response.RequestId == REQUEST_DELET_ID) {
            if (response.Error != null) {
                XUI.Toast("删除失败");
            } else {
                XUI.Toast("删除订阅成功");
                // The list is refetched from the server, not edited locally, so positions and the
                // max flag stay correct.
                getNetData();
            }
        }
    }

    /**
     * An empty list shows mMsgView, and reaching the maximum disables the add control. mTopInfo is
     * only ever made visible here.
     */
    private void swichViewStatus() {
        if (dataList.size() > 0) {
            mMsgView.setVisibility(View.GONE);
        } else {
            mMsgView.setVisibility(View.VISIBLE);
        }
        if (allData.is_reach_the_max()) {
            mBottomInfo.setVisibility(View.VISIBLE);
            // Dimmed white (alpha 0x60) marks the add control as unavailable.
            mAddText.setTextColor(Color.parseColor("#60FFFFFF"));
            // Clicks bound by @Click are ignored while the view is not clickable.
            mAddNewSub.setClickable(false);
            mAddImage.setImageResource(R.drawable.add_subscribe_btn_dis);
        } else {
            mAddNewSub.setClickable(true);
            mAddText.setTextColor(Color.WHITE);
            mBottomInfo.setVisibility(View.INVISIBLE);
            mAddImage.setImageResource(R.drawable.add_subscribe_btn);
        }
        if (dataList.size() != 0) {
            mTopInfo.setVisibility(View.VISIBLE);
        }
    }

    @Click(R.id.add_new_sub)
    void addNewSubClick() {
        // ActivityAddSubscribe_ is the subclass AndroidAnnotations generates for an @EActivity.
        Intent intent = new Intent(this, ActivityAddSubscribe_.class);
        startActivity(intent);
    }

    /**
     * Public so that SubscribeAdapter can tag its delete requests with it.
     */
    public final int REQUEST_DELET_ID = 1;

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so that no response is delivered to a destroyed
        // screen.
        XBus.Unregister(this);
        super.onDestroy();
    }
}
