/*
 * Lists the user's inquiries one page at a time from the tenant list endpoint. The user can pick
 * one, and a footer row opens the screen for posting a new inquiry. afterLayoutReady sets up the
 * adapter and requests page 1, the scroll listener requests more pages when the footer shows, and
 * onEventMainThread(VolleyResponse) merges each page into existingData and rebinds. List requests
 * carry REQUEST_LIST, and answers are matched on that id together with RequesterId. A list answer
 * that arrives while the fragment is paused is kept in pausedResponse and replayed in onResume, so
 * the isRefresh flag set by RefreshData is still cleared.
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
import com.allabex.gcbcz.activity.tenant.ActivityPostInquiry;
import com.allabex.gcbcz.activity.tenant.ActivityPostInquiry_;
import com.allabex.gcbcz.adapter.base.BaseRecyclerViewAdapter;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XRecyclerFragment;
import com.allabex.gcbcz.model.eventpacket.GoPostInquiryOrDevice;
import com.allabex.gcbcz.model.networkpacket.BaseInquiry;
import com.allabex.gcbcz.model.networkpacket.ListBaseInquiry;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.XBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_choose_inquiry)
public class ChooseMyInquiryFragment extends XRecyclerFragment {

    /**
     * This id is sent with every list request, and the response handler ignores answers that carry
     * any other id.
     */
    public static final int REQUEST_LIST = 1;
    private static final String TAG = ChooseMyInquiryFragment.class.getSimpleName();
    @ViewById(R.id.center_empty)
    LinearLayout emptyView;
    MyRecyclerViewAdapter dataAdapter;

    /**
     * The same row layout carries both the inquiry row and the footer. The footer click posts an
     * INQUIRY event, and this fragment's subscriber handles it by starting the post screen.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public BaseInquiry data;
        public RelativeLayout InquiryRow;
        public ImageView InquiryCheck;
        public TextView InquiryTitle, InquiryLocal;
        public View line;
        public LinearLayout SendNew;

        public ViewHolder(View v) {
            super(v);
            this.InquiryRow = (RelativeLayout) v.findViewById(R.id.choose_inquiry_row);
            this.InquiryCheck = (ImageView) v.findViewById(R.id.choose_inquiry_check);
            this.InquiryTitle = (TextView) v.findViewById(R.id.choose_inquiry_title);
            this.InquiryLocal = (TextView) v.findViewById(R.id.choose_inquiry_local);
            this.line = v.findViewById(R.id.line);
            this.SendNew = (LinearLayout) v.findViewById((R.id.send_new_info));
            SendNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    XBus.Post(new GoPostInquiryOrDevice(GoPostInquiryOrDevice.INQUIRY));
                }
            });
        }
    }

    /**
     * Positions before the last bind inquiries and the last binds the footer; unlike the device
     * list, no image is loaded.
     */
    public static class MyRecyclerViewAdapter extends BaseRecyclerViewAdapter {
        public BaseInquiry[] data;

        @Override
        public int getItemCount() {
            // one extra row at the end for the "send new" footer
            return data == null ? 1 : data.length + 1;
        }

        public void SetData(BaseInquiry[] data) {
            this.data = data;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_choose_inquiry, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            // While data is null only the footer position passes this check.
            if (data != null || position == getItemCount() - 1) {
                ViewHolder holder = (ViewHolder) viewHolder;
                // All three views get their visibility on every bind because holders are recycled
                // between footer and inquiry positions.
                if (position == getItemCount() - 1) {
                    XView.Show(holder.SendNew);
                    XView.Hide(holder.InquiryRow);
                    XView.Hide(holder.line);
                } else {
                    XView.Show(holder.line);
                    XView.Hide(holder.SendNew);
                    XView.Show(holder.InquiryRow);
                    holder.data = data[position];
                    holder.InquiryTitle.setText(holder.data.list_title);
                    holder.InquiryLocal.setText("所在地： " + holder.data.area_name);
                    View.OnClickListener gotoDetail = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Selecting marks the row and posts the BaseInquiry, which
                            // onEventMainThread(BaseInquiry) in this fragment receives.
                            if (isEnableSelect) {
                                setCurrentSelect(position);
                                XBus.Post(data[position]);
                            }
                        }
                    };
                    holder.InquiryRow.setOnClickListener(gotoDetail);
                    // The check mark is visible only at the adapter's selected position.
                    holder.InquiryCheck.setVisibility((position == mCurrentSelect ? View.VISIBLE : View.INVISIBLE));
                }
            }
        }
    }

    /**
     * Holds the first answer received; its list_data grows as later pages are appended.
     */
    public ListBaseInquiry existingData;
    RecyclerView mRecyclerView;
    /**
     * Records whether the running request was an append, so that a failed append can take back its
     * page increment.
     */
    private boolean addRequested;
    /**
     * Holds at most one list answer received while paused; a later answer replaces an earlier one.
     */
    private VolleyResponse<ListBaseInquiry> pausedResponse;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with Register in afterLayoutReady.
        XBus.Unregister(this);
    }

    @AfterViews
    void afterLayoutReady() {
        // Registered before the first request, as the device list does, so its answer is not missed.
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
                // With 5 inquiries the count is 6, so lastPos 5 reaches the footer. With
                // loadingPage 2 and page_count 2 no request is made.
                if (lastPos == childCount - 1 &&
                        (existingData == null || loadingPage < existingData.page_count)) {
                    RefreshData(true);
                }
            }
        });
    }

    public BaseInquiry SelectBaseInquiry = null;

    /**
     * Clears the merged pages and returns to page 1, which leaves only the footer showing.
     */
    public void Reset() {
        existingData = null;
        loadingPage = 1;
        dataAdapter.SetData(null);
        dataAdapter.NotifyDataChanged();
    }

    public void RefreshData(boolean add) {
        // Only one request runs at a time; the response handler clears isRefresh once it handles a
        // list answer.
        if (!isRefresh.get()) {
            addRequested = add;
            if (add) {
                // The page advances before the request is sent. On error the handler takes it
                // back, so a failed page 3 leaves loadingPage at 2 and the next scroll asks for
                // page 3 again.
                loadingPage++;
            }
            String url = "https://api.service.example/home/tenant/list/" + loadingPage;
            XView.Hide(emptyView);
            isRefresh.set(true);
            // The loading dialog shown here is closed by the response handler.
            App.ShowLoadingDialog(getActivity());
            ApiRequest.GET(this, url, ListBaseInquiry.class).RequestId(REQUEST_LIST).TagAndCancel(url).Run();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GoPostInquiryOrDevice data) {
        // Parent is cast to ActivityPostChoose to read roomId, so this navigation relies on the
        // fragment being hosted by that activity.
        if (data.Type == GoPostInquiryOrDevice.INQUIRY) {
            Intent intent = new Intent(Parent, ActivityPostInquiry_.class);
            intent.putExtra("add_from_type", ActivityPostInquiry.FROM_CHAT);
            intent.putExtra("room_id", ((ActivityPostChoose) Parent).roomId);
            startActivity(intent);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BaseInquiry baseInquiry) {
        if (baseInquiry != null) {
            // Holds the last inquiry picked from a row tap; Reset does not clear it.
            SelectBaseInquiry = baseInquiry;
            Log.d("xht", "select base Inquiry id:" + baseInquiry.id);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VolleyResponse<ListBaseInquiry> response) {
        // List responses for this fragment that arrive while it is paused are handled on resume.
        if (isPaused) {
            if (response.RequesterId == UID && response.RequestId == REQUEST_LIST)
                pausedResponse = response;
            return;
        }
        // The dialog is closed for every list answer that reaches this point, before the requester
        // check.
        App.CancelLoadingDialog();
        if (response.RequesterId == UID) {
            if (response.RequestId == REQUEST_LIST) {
                isRefresh.set(false);
                if (response.Error != null) {
                    // Takes back the increment RefreshData made for a failed append.
                    if (addRequested)
                        loadingPage--;
                    XView.Show(emptyView);
                    // On error the adapter shows only the footer while existingData keeps the
                    // pages already loaded, so the next successful page is appended to them and
                    // all rows return.
                    dataAdapter.SetData(null);
                    dataAdapter.NotifyDataChanged();
                } else {
                    ListBaseInquiry listBaseInquiry = response.Result;

                    boolean needSkip = false;

                    // The first successful answer becomes existingData even when it is empty; the
                    // check below then decides whether the empty view shows.
                    if (existingData == null) {
                        existingData = response.Result;
                    } else {
                        needSkip = true;
                        BaseInquiry[] datas = new BaseInquiry[existingData.list_data.length + listBaseInquiry.list_data.length];
                        System.arraycopy(existingData.list_data, 0, datas, 0, existingData.list_data.length);
                        System.arraycopy(listBaseInquiry.list_data, 0, datas, existingData.list_data.length, listBaseInquiry.list_data.length);
                        existingData.list_data = datas;
                    }

                    // A first page with zero rows leaves existingData set but empty, so the empty
                    // view shows, and a later page is still appended to that empty array.
                    if (existingData != null && existingData.list_data != null && existingData.list_data.length != 0) {
                        XView.Hide(emptyView);
                        dataAdapter.SetData(existingData.list_data);
                        dataAdapter.NotifyDataChanged();

                        if (needSkip) {
                            // Passes the old row count plus one: 10 loaded rows and 10 new ones
                            // give 20 - 10 + 1 = 11.
                            ResetRecyclerViewPos(mRecyclerView, existingData.list_data.length - listBaseInquiry.list_data.length + 1);
                        }
                    } else {
                        XView.Show(emptyView);
                        dataAdapter.SetData(null);
                        dataAdapter.NotifyDataChanged();
                    }
                }
            }
        }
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
        // The field is cleared before the replay so the held answer is handled only once.
        if (pausedResponse != null) {
            VolleyResponse<ListBaseInquiry> pending = pausedResponse;
            pausedResponse = null;
            onEventMainThread(pending);
        }
    }
}
