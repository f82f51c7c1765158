/*
 * Loads the paged list of system messages and lets the user open or share the item each message
 * refers to. RefreshData, gated by the base class, posts a page request. The reply comes back on
 * the main thread through XBus, and the fragment is subscribed only between onStart and onStop.
 * onResponse merges the reply into existingData and hands it to the adapter. share fetches the
 * referenced rent device or tenant inquiry, and its reply opens the share panel; goToDetail builds
 * an Intent for the matching detail or edit screen. Each subscriber checks the requester UID and
 * request id, so it ignores replies meant for other screens or requests.
 */
package com.allabex.gcbcz.unit.message.system;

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
import com.allabex.gcbcz.activity.tenant.ActivityInquiryDetail_;
import com.allabex.gcbcz.activity.tenant.ActivityPostInquiry_;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XRecyclerViewFragment;
import com.allabex.gcbcz.model.data.MyShare;
import com.allabex.gcbcz.model.networkpacket.BaseDevice;
import com.allabex.gcbcz.model.networkpacket.BaseInquiry;
import com.allabex.gcbcz.unit.message.model.ListSystemMessage;
import com.allabex.gcbcz.unit.message.model.SystemMessage;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.wxapi.Share;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_system_message)
public class SystemMessageFragment extends XRecyclerViewFragment {
    private static final String TAG = SystemMessageFragment.class.getSimpleName();
    /**
     * These request ids tell the three bus subscribers apart.
     */
    public static final int REQUEST_MESSAGE = 1;
    public static final int REQUEST_RENT = 2;
    public static final int REQUEST_TENANT = 3;

    @ViewById(R.id.center_empty)
    public View emptyView;

    @ViewById(R.id.center_retry)
    public View retry;

    @ViewById(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;

    @ViewById(R.id.recyclerview)
    RecyclerView recyclerView;

    SysMessRecyclerViewAdapter adapter;

    @AfterViews
    void afterLayoutReady() {
        // The adapter gets the empty view so it can show or hide it after each load.
        adapter = new SysMessRecyclerViewAdapter(this, emptyView);

        initRecyclerView(recyclerView, false, false, swipeRefreshLayout);
        recyclerView.setAdapter(adapter);
        // The first load passes false, while pullRefresh sets dropRefresh and passes true; the
        // base RefreshData interprets both.
        RefreshData(false);
    }

    @Override
    public void pullRefresh() {
        dropRefresh.set(true);
        RefreshData(true);
    }

    /**
     * Messages collected across loads, with the newest batch at the front; null until the first
     * successful reply.
     */
    ArrayList<SystemMessage> existingData;

    @Override
    public boolean RefreshData(boolean lModel) {
        // When the base class refuses the load, no request is sent and false tells the caller that
        // nothing started.
        if (!super.RefreshData(lModel)) {
            Log.e("xht","refresh data false");
            return false;
        }
        String url = "https://api.service.example/system-message/list/" + loadingPage;
        Log.e("xht","url:"+url);
        // The reply reaches onResponse through the bus, tagged with request id REQUEST_MESSAGE.
        ApiRequest.POST(this, url, ListSystemMessage.class).RequestId(REQUEST_MESSAGE).TagAndCancel(url).Run();
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        XBus.Register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResponse(VolleyResponse<ListSystemMessage> response) {
        if (response.RequesterId != UID || response.RequestId != REQUEST_MESSAGE) return;

        // loadComplete runs before the error check, so the loading state also ends when a request
        // fails.
        loadComplete();
        if (response.Error == null) {
            maxPage = response.Result.page_count;
            for (SystemMessage tmp : response.Result.list_data) {
                Log.e("xht","pre append:");
                // preAppend puts each item at the front, so a batch lands in reverse order ahead
                // of older items: existing [A, B] with list_data [C, D] becomes [C, A, B] and then
                // [D, C, A, B].
                existingData = preAppend(existingData, tmp);
            }
            adapter.setData(existingData);
            adapter.notifyDataSetChanged();
            adapter.showEmpty();
            // Scrolls to the last row, which holds the end of the earliest loaded items.
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    public void share(SystemMessage systemMessage){
        // Only rent and tenant messages send a request; any other kind does nothing and shows no
        // loading dialog.
        if (systemMessage.isRent()){
            App.ShowLoadingDialog(Parent);
            String requestUrl = "https://api.service.example/rent/" + systemMessage.entity_id;
            ApiRequest.GET(this, requestUrl, BaseDevice.class).RequestId(REQUEST_RENT).TagAndCancel(requestUrl).Run();
        }else if (systemMessage.isTenant()){
            String requestUrl = "https://api.service.example/tenant/" + systemMessage.entity_id;
            ApiRequest.GET(this, requestUrl, BaseInquiry.class).RequestId(REQUEST_TENANT).TagAndCancel(requestUrl).Run();
            App.ShowLoadingDialog(Parent);
        }
    }

    /**
     * Order matters here: a failed tenant message is checked first, so it opens the post-inquiry
     * screen with its own tenant data before the isRent or isTenant tests are reached.
     */
    public void goToDetail(SystemMessage systemMessage){
        Intent intent = null;
        if (systemMessage.isTenantFailed()){
            Log.e("xht","tenant failed");
            intent = new Intent(getActivity(), ActivityPostInquiry_.class);
            intent.putExtra("inquiry_info", systemMessage.tenant.ToJsonString());
        }else if (systemMessage.isRent()){
            Log.e("xht","is rent");
            // Only the id is filled in, and the detail screen receives this minimal device as
            // JSON.
            BaseDevice device = new BaseDevice();
            device.id = systemMessage.entity_id;
            intent = new Intent(Parent, ActivityDeviceDetail_.class);
            intent.putExtra("device_info", device.ToJsonString());
        }else if (systemMessage.isTenant()) {
            Log.e("xht","isTenant");
            BaseInquiry inquiry = new BaseInquiry();
            inquiry.id = systemMessage.entity_id;
            intent = new Intent(Parent, ActivityInquiryDetail_.class);
            intent.putExtra("inquiry_info", inquiry.ToJsonString());
        }
        // When no kind matches, intent stays null and nothing is launched.
        if (intent != null) startActivity(intent);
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

    /**
     * Returns a list with data first, followed by the old items. A null or empty list gets data
     * added in place; otherwise a new list is built and returned, so callers must keep the
     * returned reference.
     */
    private ArrayList<SystemMessage> preAppend(ArrayList<SystemMessage> list, SystemMessage data) {
        if (list == null) list = new ArrayList<>();
        if (list.size() < 1) {
            list.add(data);
        } else {
            ArrayList<SystemMessage> res = new ArrayList<>();
            res.add(data);
            for (SystemMessage tmp : list) {
                res.add(tmp);
            }
            list = res;
        }
        return list;
    }

    private void shareTenant(BaseInquiry inquiry) {
        Share share = new Share();
        MyShare myShare = new MyShare();
        myShare.setShareContent(inquiry.remark);
        myShare.setTitle(inquiry.title);
        myShare.setTargetUrl(inquiry.mobile_share_url);
        share.init_center(Parent, myShare);
    }

    private void shareRent(BaseDevice baseDevice) {
        Share share = new Share();
        MyShare myShare = new MyShare();
        myShare.setShareContent(baseDevice.remark);
        myShare.setTitle(baseDevice.title);
        myShare.setTargetUrl(baseDevice.mobile_share_url);
        // The first image, when there is one, becomes the share picture.
        if (baseDevice.images != null && baseDevice.images.length > 0)
            myShare.setShareImage(baseDevice.images[0].url);
        share.init_center(Parent, myShare);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestBaseDevice(VolleyResponse<BaseDevice> response) {
        if (response.RequesterId != UID || response.RequestId != REQUEST_RENT) return;
        // The loading dialog opened in share is closed whether the request succeeded or failed; on
        // error nothing is shared.
        App.CancelLoadingDialog();
        if(response.Error == null) {
            shareRent(response.Result);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestDetail(VolleyResponse<BaseInquiry> response) {
        if (response.RequesterId != UID || response.RequestId != REQUEST_TENANT) return;
        App.CancelLoadingDialog();
        if(response.Error == null) {
            shareTenant(response.Result);
        }
    }
}
