/*
 * Shows a paged list of inquiries fetched from the tenant list endpoint and runs the per-item
 * actions on them. Once the views are bound, a page request is sent; its response comes back over
 * the event bus, is appended to existingData and handed to MyRecyclerViewAdapter, whose ViewHolder
 * rows render price, score and status. A row's more button fills the shared bottom sheet, whose
 * buttons open confirmation dialogs that post a MyInquiryAction, and onEvent turns that action
 * into a POST request. Every response arrives as a VolleyResponse event and is matched to this
 * fragment by UID and request id, and events reach the fragment only between onStart and onStop.
 */
package com.allabex.gcbcz.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivityMyDeviceInquiry;
import com.allabex.gcbcz.activity.tenant.ActivityInquiryDetail_;
import com.allabex.gcbcz.activity.tenant.ActivityPostInquiry_;
import com.allabex.gcbcz.adapter.base.BaseRecyclerViewAdapter;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XRecyclerViewFragment;
import com.allabex.gcbcz.model.data.MyShare;
import com.allabex.gcbcz.model.eventpacket.MyInquiryAction;
import com.allabex.gcbcz.model.networkpacket.BaseInquiry;
import com.allabex.gcbcz.model.networkpacket.ListBaseInquiry;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.views.DialogCustom;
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

@EFragment(R.layout.fragment_my_inquiry_list)
public class MyInquiryFragment extends XRecyclerViewFragment
{
    /**
     * Request ids attached to each network call so responses can be matched back to the call that
     * made them. REQUEST_CANCEL and REQUEST_DEL are also passed to showDialog as the action type
     * that its confirm button posts.
     */
    public static final int REQUEST_LIST = 1;
    public static final int REQUEST_DEL = 2;
    public static final int REQUEST_REFRESH = 3;
    public static final int REQUEST_CANCEL = 4;
    public static final int REQUEST_FINISH = 5;
    private static final String TAG = MyInquiryFragment.class.getSimpleName();
    /**
     * Empty-state view: handed to the adapter as its empty view and hidden whenever a new page
     * request starts.
     */
    @ViewById(R.id.msg_view)
    MsgView msgView;
    @ViewById(R.id.recyclerview)
    public RecyclerView recyclerView;
    @ViewById(R.id.swipe_refresh)
    public SwipeRefreshLayout swipeRefreshLayout;
    @ViewById(R.id.my_inquiry_tips)
    public LinearLayout imquiryTips;
    /**
     * Shared bottom sheet of item actions; ViewHolder's more button sets its current item and
     * shows it, and both dialogs dismiss it on confirm.
     */
    @ViewById(R.id.bottom_view)
    WantedBottomView bottomView;
    MyRecyclerViewAdapter dataAdapter;
    /**
     * Shown only when a list request fails, and hidden again at the start of each RefreshData and
     * after a non-empty page arrives.
     */
    @ViewById(R.id.center_retry)
    public View retry;
    /**
     * All pages loaded so far. Null means nothing has arrived yet, so the first response is stored
     * as is, and each later page's list_data is concatenated onto this object's array; reset sets
     * it back to null.
     */
    public ListBaseInquiry existingData;

    @Click(R.id.center_retry)
    void retryClick()
    {
        // Retries from the first page, the same call afterLayoutReady makes.
        RefreshData(false);
    }

    @Override
    public void onDestroyView()
    {

        super.onDestroyView();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Paired with the Register in onStart, so neither list responses nor MyInquiryAction
        // events are handled while the fragment is stopped.
        XBus.Unregister(this);
    }

    @AfterViews
    void afterLayoutReady()
    {
        // The swipe layout is passed to the base class so pull-to-refresh and load-more go through
        // the overridden RefreshData.
        initRecyclerView(recyclerView, false, true, swipeRefreshLayout);
        XView.Show(msgView);
        // The adapter must exist before reset runs a few lines down, because reset calls
        // dataAdapter.SetData.
        dataAdapter = new MyRecyclerViewAdapter(this);
        dataAdapter.SetEmptyView(msgView, swipeRefreshLayout);
        recyclerView.setAdapter(dataAdapter);

        showTips(imquiryTips);

        bottomView.setViewOnClickLisener(new WantedBottomView.ViewOnClickListener()
        {

            @Override
            public void onClickView(View v)
            {

                // Each bottom-sheet button acts on whichever inquiry the last pressed more button
                // stored in the sheet.
                final BaseInquiry data = bottomView.getCurrentInquiryData();
                switch (v.getId())
                {
                    case R.id.my_solic_refresh_view:
                        showDialog(REQUEST_CANCEL,data);
                        break;
                    case R.id.my_solic_edit_view:
                        showDialog(REQUEST_DEL,data);
                        break;
                    case R.id.my_solic_unshelve_view:
                        showCustomDialog(data);
                        break;
                    case R.id.my_solic_shelve_view:
                        // The dialog opens only when the server marked this inquiry as
                        // re-shelvable; otherwise the tap is ignored.
                        if(data.can_re_shelve)
                        {
                            showDialog(REQUEST_DEL,data);
                        }
                        break;
                    case R.id.my_solic_service_view:
                        ((ActivityMyDeviceInquiry) getActivity()).Call400();
                        break;
                    default:
                        break;
                }
            }
        });

        // Clears existingData and the adapter so the request below starts an empty list rather
        // than appending.
        reset();

        RefreshData(false);
    }

    /**
     * Builds the take-down dialog from a layout of three radio buttons. On confirm it closes the
     * dialog and the bottom sheet, then posts one MyInquiryAction for the checked button: platform
     * finish, offline finish or cancel. If none is checked, nothing is posted and the dialog still
     * closes.
     */
    private void showCustomDialog(final BaseInquiry data)
    {
        final DialogCustom.Builder builder = new DialogCustom.Builder(getActivity());
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.inquiry_unshelve_view, null);
        final RadioButton platformFinish = (RadioButton) v.findViewById(R.id.platform_finish);
        final RadioButton downlineFinish = (RadioButton) v.findViewById(R.id.downline_finish);
        final RadioButton dealCancel = (RadioButton) v.findViewById(R.id.deal_cancel);

        builder.setTitle("请选择下架原因");
        builder.setSubTitle("下架后该信息将从商铺中删除，只有您自己可见");
        builder.setCustomView(v);
        builder.setOnPositiveClickListener("确认", new DialogInterface.PositiveClickListener()
        {
            @Override
            public void onPositiveClick(Dialog dialog)
            {
                dialog.dismiss();
                // Checked first so dismiss is only called on a sheet that is currently showing.
                if (bottomView.isShowing())
                {
                    bottomView.dismiss();
                }

                if (platformFinish.isChecked())
                {
                    XBus.Post(new MyInquiryAction(MyInquiryAction.PLATFORM_FINISH, data));
                } else if (downlineFinish.isChecked())
                {
                    XBus.Post(new MyInquiryAction(MyInquiryAction.OFFLINE_FINISH, data));
                } else if (dealCancel.isChecked())
                {
                    XBus.Post(new MyInquiryAction(MyInquiryAction.CANCEL, data));
                }

            }
        });

        builder.setOnNegativeClickListener("取消", new DialogInterface.NegativeClickListener()
        {
            @Override
            public void onNegativeClick(Dialog dialog)
            {
                dialog.dismiss();
            }
        });

        DialogCustom dialog = builder.create();
        dialog.show();
    }


    /**
     * Confirmation dialog for the refresh and edit buttons. A message is set only for
     * REQUEST_CANCEL and REQUEST_DEL; any other type gets a dialog with a title and no message.
     * Confirming posts a MyInquiryAction whose Action is the given request constant, and onEvent
     * compares that value against MyInquiryAction's own constants.
     */
    private void showDialog(final int actionType, final BaseInquiry data)
    {
        DialogCustomText.Builder builder = new DialogCustomText.Builder(getActivity());
        if (actionType == REQUEST_CANCEL)
        {
            builder.setMessage("每天可以刷新一次，可以将您的信息排位提前，是否确认刷新？");
        } else if (actionType == REQUEST_DEL)
        {
            builder.setMessage("修改信息后需要重新审核，是否确认修改？");
        }
        builder.setTitle("温馨提示");
        builder.setOnNegativeClickListener("取消", new DialogInterface.NegativeClickListener()
        {
            @Override
            public void onNegativeClick(Dialog dialog)
            {
                dialog.dismiss();
            }
        });

        builder.setOnPositiveClickListener("确定", new DialogInterface.PositiveClickListener()
        {
            @Override
            public void onPositiveClick(Dialog dialog)
            {
                if (bottomView.isShowing())
                {
                    bottomView.dismiss();
                }
                dialog.dismiss();
                // The action goes through the bus rather than a direct call, so it is handled by
                // onEvent on the main thread while the fragment is registered.
                XBus.Post(new MyInquiryAction(actionType,data));
            }
        });

        DialogCustomText dialogCustom = builder.create();
        dialogCustom.show();
    }


    @Override
    public void onStart()
    {
        super.onStart();
        // Registration follows super.onStart so events delivered from here on reach an already
        // started fragment.
        XBus.Register(this);
    }

    @Click(R.id.device_inquiry)
    void inquiryClick()
    {
        Intent intent = new Intent(getActivity(), ActivityPostInquiry_.class);
        startActivity(intent);
    }

    /**
     * Also called after a successful delete so the reloaded list replaces the old one instead of
     * being appended to it.
     */
    @Override
    public void reset()
    {
        super.reset();
        existingData = null;
        dataAdapter.SetData(null);
    }

    @Override
    public boolean RefreshData(boolean loadMore)
    {
        // Returns false, and sends nothing, whenever the base RefreshData returns false; the base
        // class also supplies loadingPage.
        if (!super.RefreshData(loadMore))
        {
            return false;
        }
        // The page number is appended to the list path, so each call fetches exactly one page.
        final String url = "https://api.rental.example/home/tenant/list/" + loadingPage;
        XView.Hide(retry);
        XView.Hide(msgView);
        // The response is delivered later to requestList as a VolleyResponse event tagged with
        // REQUEST_LIST and this fragment's UID.
        ApiRequest.GET(this, url, ListBaseInquiry.class).RequestId(REQUEST_LIST).TagAndCancel(url).Run();
        return true;
    }

    /**
     * Handles page results. Because generic types are erased, the bus hands every VolleyResponse
     * to both this method and onEventMainThread, so the UID and request id check is what keeps
     * other requests and other fragments' responses out.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestList(VolleyResponse<ListBaseInquiry> response)
    {
        if (response.RequesterId == UID && response.RequestId == REQUEST_LIST)
        {
            // Called before the error check so the refresh or load-more indicator stops whether
            // the request failed or not.
            loadComplete();
            if (response.Error != null)
            {
                XView.Show(retry);
            } else
            {
                // The server's page count bounds further load-more requests in the base class.
                maxPage = response.Result.page_count;
                boolean needSkip = false;
                // append the new page to the data already loaded
                ListBaseInquiry listBaseInquiry = response.Result;
                if (existingData == null)
                {
                    existingData = response.Result;
                } else
                {
                    needSkip = true;
                    // Concatenation example: with 10 rows already held and a new page of 10, a
                    // 20-slot array is built, old rows go to slots 0 to 9, new ones to 10 to 19,
                    // and it replaces existingData.list_data.
                    BaseInquiry[] datas = new BaseInquiry[existingData.list_data.length + listBaseInquiry.list_data.length];
                    System.arraycopy(existingData.list_data, 0, datas, 0, existingData.list_data.length);
                    System.arraycopy(listBaseInquiry.list_data, 0, datas, existingData.list_data.length, listBaseInquiry.list_data.length);
                    existingData.list_data = datas;
                }

                // An empty or missing list hands null to the adapter, which gives an item count of
                // 0 so the empty view set in afterLayoutReady applies.
                if (existingData == null || existingData.list_data == null || existingData.list_data.length == 0)
                {
                    dataAdapter.SetData(null);
                    dataAdapter.NotifyDataChanged();
                } else
                {
                    XView.Hide(retry);
                    dataAdapter.SetData(existingData.list_data);
                    dataAdapter.NotifyDataChanged();
                    if (needSkip)
                    {
                        // With the numbers above this scrolls to position 20 - 10 + 1 = 11.
                        recyclerView.scrollToPosition(existingData.list_data.length - listBaseInquiry.list_data.length + 1);
                    }
                }
            }
        }
    }

    /**
     * Handles the results of delete, refresh, cancel and finish requests. Nothing is done while
     * isPaused is set, not even closing the loading dialog. Each request id maps error codes to a
     * toast, and success shows a toast plus any follow-up for that request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VolleyResponse<Object> response)
    {
        if (!isPaused)
        {
            // Closes the loading dialog that onEvent opened before sending the POST.
            App.CancelLoadingDialog();
            Log.e("xht", "get request response:" + response.RequesterId + "  " + UID);
            if (response.RequesterId == UID)
            {
                if(response.RequestId==REQUEST_DEL)
                {
                    if(response.Error!=null)
                    {
                        switch (response.Error.ErrorCode)
                        {
                            case ApiRequest.PERMISSION_DENIED:
                                XUI.Toast("您没有权限");
                                break;
                            case ApiRequest.INVALID_DATA:
                                XUI.Toast("数据不正确");
                                break;
                            default:
                                XUI.Toast("删除失败请重试");
                                break;
                        }
                    }else
                    {
                        XUI.Toast("删除成功");
                        // After a delete the list is cleared and reloaded from the first page.
                        reset();
                        RefreshData(false);
                    }

                }else if(response.RequestId==REQUEST_REFRESH)
                {
                    if(response.Error!=null)
                    {
                        switch (response.Error.ErrorCode)
                        {
                            case ApiRequest.PERMISSION_DENIED:
                                XUI.Toast("没有权限");
                                break;
                            default:
                                XUI.Toast("刷新失败请重试");
                                break;
                        }
                    }else
                    {
                        // A successful refresh updates the bottom sheet's state; the list itself
                        // is not reloaded.
                        bottomView.changeRefreshData();
                        XUI.Toast("刷新成功");
                    }

                }else if(response.RequestId==REQUEST_CANCEL)
                {
                    if(response.Error!=null)
                    {
                        switch (response.Error.ErrorCode)
                        {
                            case ApiRequest.PERMISSION_DENIED:
                                XUI.Toast("没有权限");
                                break;
                            default:
                                XUI.Toast("下架失败请重试");
                                break;
                        }
                    }else
                    {
                        // On cancel and finish success only a toast is shown; the list is not
                        // reloaded here.
                        XUI.Toast("下架成功");
                    }
                }else if(response.RequestId==REQUEST_FINISH)
                {
                    if(response.Error!=null)
                    {
                        switch (response.Error.ErrorCode)
                        {
                            case ApiRequest.PERMISSION_DENIED:
                                XUI.Toast("没有权限");
                                break;
                            default:
                                XUI.Toast("下架失败请重试");
                                break;
                        }
                    }else
                    {
                        XUI.Toast("下架成功");
                    }
                }
            }

        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Page tracking for the analytics SDK, paired with onPageStart in onResume.
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }

    /**
     * Turns a MyInquiryAction posted by the dialogs into work: edit opens the post screen with the
     * inquiry as JSON, and each other handled action opens the loading dialog and sends a POST
     * whose URL ends in the inquiry id. Actions with null data are ignored, as is any Action value
     * not listed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MyInquiryAction myInquiryAction)
    {
        Log.e("xht", "get event of action :" + myInquiryAction.Action + getClass().getSimpleName());
        if(myInquiryAction!=null&&myInquiryAction.data!=null)
        {
            switch (myInquiryAction.Action)
            {
                case MyInquiryAction.EDIT:
                {
                    Intent intent = new Intent(getActivity(),ActivityPostInquiry_.class);
                    // The editor receives the whole inquiry as JSON under the inquiry_info key,
                    // the same key the row click uses for the detail screen.
                    intent.putExtra("inquiry_info",myInquiryAction.data.ToJsonString());
                    startActivity(intent);
                }
                    break;
                case MyInquiryAction.REFRESH:
                {
                    App.ShowLoadingDialog(getActivity());
                    final String url = "https://api.rental.example/tenant/refresh/" + myInquiryAction.data.id;
                    ApiRequest.POST(MyInquiryFragment.this,url,String.class).RequestId(REQUEST_REFRESH).TagAndCancel(url).Run();
                }
                    break;
                case MyInquiryAction.CANCEL:
                {
                    App.ShowLoadingDialog(getActivity());
                    final String urlClose = "https://api.rental.example/tenant/cancel/" + myInquiryAction.data.id;
                    ApiRequest.POST(MyInquiryFragment.this,urlClose,String.class).RequestId(REQUEST_CANCEL).TagAndCancel(urlClose).Run();
                }
                    break;
                case MyInquiryAction.PLATFORM_FINISH:
                {
                    App.ShowLoadingDialog(getActivity());
                    // Both finish kinds report as REQUEST_FINISH and differ only in the 1 or 0
                    // path segment before the id.
                    final String urlPlatformFinish = "https://api.rental.example/tenant/complete/1/" + myInquiryAction.data.id;
                    ApiRequest.POST(MyInquiryFragment.this,urlPlatformFinish,String.class).RequestId(REQUEST_FINISH).TagAndCancel(urlPlatformFinish).Run();
                }
                    break;
                case MyInquiryAction.OFFLINE_FINISH:
                {
                    App.ShowLoadingDialog(getActivity());
                    final String urlOfflineFinish = "https://api.rental.example/tenant/complete/0/" + myInquiryAction.data.id;
                    ApiRequest.POST(MyInquiryFragment.this,urlOfflineFinish,String.class).RequestId(REQUEST_FINISH).TagAndCancel(urlOfflineFinish).Run();
                }
                    break;
            }
        }
    }

    /**
     * Serves the rows from a plain array that replaces the old one on SetData; NotifyDataChanged
     * must be called afterward to redraw.
     */
    public static class MyRecyclerViewAdapter extends BaseRecyclerViewAdapter
    {
        /**
         * Weak reference so the adapter and its rows do not keep the fragment alive; get can
         * return null once the fragment is collected.
         */
        private WeakReference<MyInquiryFragment> wf;
        public BaseInquiry[] data;

        @Override
        public int getItemCount()
        {
            return data == null ? 0 : data.length;
        }

        public MyRecyclerViewAdapter(MyInquiryFragment fragment)
        {
            this.wf = new WeakReference<MyInquiryFragment>(fragment);
        }

        public void SetData(BaseInquiry[] data)
        {
            this.data = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            // Inflated with the parent but not attached, as RecyclerView requires, so the row
            // keeps the parent's layout params.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_my_inquiry, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view, wf);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i)
        {
            // getItemCount is 0 when data is null, so this guard only matters if SetData(null)
            // runs without a redraw.
            if (data != null)
            {
                ViewHolder holder = (ViewHolder) viewHolder;
                holder.setData(data[i]);
            }
        }
    }

    /**
     * One inquiry row. Click handlers are set once in the constructor and read the data field at
     * click time, so a recycled holder acts on whatever setData last bound. They reach the
     * fragment through the weak reference passed in by the adapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        private View rootView;
        private WeakReference<MyInquiryFragment> wf;
        public TextView title;
        public Button share;
        private TextView price,priceInfo,location;
        private TextView average;
        private TextView duration;
        private Button more;
        private TextView statusText;
        private ImageView itemWorn;

        public BaseInquiry data;

        public ViewHolder(View v, WeakReference<MyInquiryFragment> f)
        {
            super(v);
            rootView = v;
            wf = f;
            title = (TextView) v.findViewById(R.id.device_title);
            share = (Button) v.findViewById(R.id.item_btn_share);
            price = (TextView) v.findViewById(R.id.device_price);
            priceInfo= (TextView) v.findViewById(R.id.device_price_info);
            location = (TextView) v.findViewById(R.id.device_info);
            average = (TextView) v.findViewById(R.id.item_average);
            duration = (TextView) v.findViewById(R.id.item_duration);
            more = (Button) v.findViewById(R.id.item_btn_more);
            statusText = (TextView) v.findViewById(R.id.status_text);
            itemWorn = (ImageView) v.findViewById(R.id.item_worn_img);

            rootView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Any exception, including one from a fragment already collected, is caught
                    // and only printed, so the tap does nothing.
                    try
                    {
                        Intent intent = new Intent(wf.get().Parent, ActivityInquiryDetail_.class);
                        intent.putExtra("inquiry_info", data.ToJsonString());
                        wf.get().startActivity(intent);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            share.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        Share share = new Share();
                        MyShare bean = new MyShare();
                        bean.setShareContent(data.remark);
                        bean.setTitle(data.title);
                        bean.setTargetUrl(data.mobile_share_url);
                        // Shares the inquiry's remark, title and mobile share URL through the
                        // fragment's activity.
                        share.init_center(wf.get().getActivity(),bean);
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            more.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Unlike the two handlers above there is no try here, so this call needs the
                    // fragment to still be reachable.
                    wf.get().bottomView.setCurrentItemData(data);
                    wf.get().bottomView.show("type_inquiry");
                }
            });
        }

        public void setData(BaseInquiry baseInquiry)
        {
            this.data = baseInquiry;
            title.setText(data.list_title);
            location.setText(data.area_name);
            duration.setText("工期 " + data.duration_day + "天");
            // A price of 0 means negotiable: that text replaces the amount and the unit label is
            // hidden. Otherwise the amount is shown with a per-machine-day label when unit is
            // per_machine_day and a per-month label for any other unit.
            if(data.price==0)
            {
                price.setText("面议");
                XView.Hide(priceInfo);
            }else
            {
                price.setText("￥"+data.price);
                XView.Show(priceInfo);
                if(data.unit.equals("per_machine_day"))
                {
                    priceInfo.setText("/台班");
                }else
                {
                    priceInfo.setText("/月");
                }
            }
            // Scores above 0 show as a percentage, for example 85 becomes 85%; 0 or less shows the
            // awaiting-verification text.
            if(data.average_score>0)
            {
                average.setText(data.average_score+"%");
            }else
            {
                average.setText("等待核实");
            }
            showStatus();
        }

        /**
         * Checks flags in fixed priority: completed, unshelved, abnormal, checking, check failed,
         * published, else the same look as unshelved. The first match sets the label and colour
         * band; the share button is shown only for completed and published items.
         */
        private void showStatus()
        {
            if(data.is_completed)
            {
                statusText.setText("已成交");
                itemWorn.setBackgroundResource(R.color.deal);
                XView.Show(share);
            }else if(data.is_unshelved)
            {
                statusText.setText("已完成");
                itemWorn.setBackgroundResource(R.color.unshelved);
                XView.Hide(share);
            }else if(data.is_tran_abnormal)
            {
                statusText.setText("交易异常");
                itemWorn.setBackgroundResource(R.color.abnormal);
                XView.Hide(share);
            }else if(data.IsChecking()){
                statusText.setText("审核中");
                itemWorn.setBackgroundResource(R.color.checking);
                XView.Hide(share);
            }else if(data.IsCheckFailed())
            {
                statusText.setText("发布失败");
                itemWorn.setBackgroundResource(R.color.failed);
                XView.Hide(share);
            } else if(data.IsPub()){
                statusText.setText("已发布");
                itemWorn.setBackgroundResource(R.color.pub);
                XView.Show(share);
            } else {
                statusText.setText("已完成");
                itemWorn.setBackgroundResource(R.color.unshelved);
                XView.Hide(share);
            }
        }
    }

    /**
     * Shows the tips view and starts a fade-out that, when it ends, sets the view to GONE so it no
     * longer takes up layout space.
     */
    public void showTips(final View tips)
    {
        tips.setVisibility(View.VISIBLE);
        final Animation animFadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_fade_out);
        animFadeOut.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                if (animation == animFadeOut)
                {
                    tips.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
        tips.startAnimation(animFadeOut);
    }

}
