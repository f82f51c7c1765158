/*
 * Loads paged lists of rental inquiries from the server and shows them in a RecyclerView, marking
 * rows read from a local Realm table. afterLayoutReady registers on the event bus and requests
 * page one. RefreshData picks the endpoint from LoaderType and sends a GET with REQUEST_LIST, and
 * onEventMainThread handles each reply addressed to this fragment according to its request id.
 * Pages are appended to existingData, which the adapter renders. Single-page or empty home lists
 * are followed by a nearby-city request, whose rows come after a placeholder header row. Clicking
 * a row marks it read and opens its detail screen; a long press in the favourites list offers
 * deletion.
 */
package com.allabex.gcbcz.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.tenant.ActivityInquiryDetail_;
import com.allabex.gcbcz.adapter.base.BaseRecyclerViewAdapter;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.dialog.BackDialog;
import com.allabex.gcbcz.fragment.base.BaseDeviceInquiryListFragment;
import com.allabex.gcbcz.manager.IconManager;
import com.allabex.gcbcz.model.eventpacket.RecommendTenantEmpty;
import com.allabex.gcbcz.model.networkpacket.BaseInquiry;
import com.allabex.gcbcz.model.networkpacket.ListBaseInquiry;
import com.allabex.gcbcz.realm.model.InquiryReadHistory;
import com.allabex.gcbcz.realm.table.InquiryReadHistoryTable;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XString;
import com.allabex.gcbcz.util.XTime;

import io.realm.RealmResults;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_device_lib)
public class InquiryListFragment extends BaseDeviceInquiryListFragment {

    /**
     * Request ids carried back on each VolleyResponse, so that onEventMainThread can tell list
     * pages, favourite deletions and nearby-city lists apart.
     */
    public static final int REQUEST_LIST = 1;
    public static final int REQUEST_DEL_FAV = 2;
    public static final int REQUEST_LIST_NEARLY = 3;

    private static final String TAG = InquiryListFragment.class.getSimpleName();
    public MyRecyclerViewAdapter dataAdapter;
    /**
     * All rows loaded so far, with pages concatenated in list_data. Null means nothing has loaded
     * since the last reset. Row clicks read it by index.
     */
    public ListBaseInquiry existingData;
    /**
     * Two days in milliseconds (172,800,000), which fits in an int. Read marks older than this are
     * deleted when a list page arrives.
     */
    public static final int TWO_DAYS = 1000 * 60 * 60 * 24 * 2;
    private int inquiryId;
    /**
     * Copies the loader settings from the bundle into the fields that RefreshData builds URLs
     * from. Missing keys read as 0.
     */
    public void setArguments(Bundle args) {
        super.setArguments(args);
        LoaderType = args.getInt("load_type");
        memberId = args.getInt("member_id");
        inquiryId = args.getInt("inquiry_id");
        categoryId = args.getInt("category_id");
        areaId = args.getInt("area_id");
    }

    /**
     * The fragment has to register on the bus before the first request, or the reply event would
     * be missed. The adapter is set before RefreshData because replies write into it.
     */
    @AfterViews void afterLayoutReady() {
        XBus.Register(this);
        isDevice = false;

        super.layoutReady();
        dataAdapter = new MyRecyclerViewAdapter(this);
        recyclerView.setAdapter(dataAdapter);

        reset();
        RefreshData(false);
    }

    /**
     * Requests the next page only while the current page number is below page_count, or when
     * nothing has loaded yet.
     */
    @Override public void loadMore() {
        if(existingData == null||loadingPage < existingData.page_count) {
            RefreshData(true);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Unregisters from the bus so later responses are no longer delivered here, then drops the
     * loaded data and the adapter's references.
     */
    @Override public void onDestroyView() {
        super.onDestroyView();
        XBus.Unregister(this);
        existingData = null;
        dataAdapter.clean();
        dataAdapter = null;
    }

    /**
     * Returns to page one with nothing loaded, so the next list reply replaces the rows instead of
     * appending to them.
     */
    public void reset() {
        loadingPage = 1;
        existingData = null;
    }

    /**
     * Returns true only when a request was sent. The base RefreshData decides whether loading may
     * proceed, and an unknown LoaderType sends nothing. The URL also serves as the request's tag.
     */
    public boolean RefreshData(boolean add) {
        //联网操作
        XView.Hide(retry);
        if(super.RefreshData(add)) {
            String url;
            switch (LoaderType) {
                case LOAD_BY_HOME:
                    url = "https://api.app.example/tenant/list/v2/" + status + "/0/" + categoryId + "/" +
                            areaId + "/" + loadingPage;
                    break;
                case LOAD_BY_FAV://收藏
                    url = "https://api.app.example/home/favorite/tenant/list/" + loadingPage;
                    break;
                case LOAD_BY_MEMBER:
                    url = "https://api.app.example/tenant/member/list/" + memberId + "/" + loadingPage;
                    break;
                // The guess-favourite list always asks for page 1, whatever loadingPage holds.
                case LOAD_BY_NEAR_INQUIRY://猜你喜欢
                    url = "https://api.app.example/tenant-guess-favorite/list/" + categoryId + "/" +
                            areaId + "/" + 1;
                    break;
                default:
                    return false;
            }

            // The empty view is hidden while the request runs; the reply handler shows it again if
            // nothing comes back.
            XView.Hide(emptyView);
            //请求数据
            ApiRequest.GET(this, url, ListBaseInquiry.class).TagAndCancel(url).RequestId(REQUEST_LIST).Run();
            return true;
        }
        Log.e("xht", "super return false");
        return false;
    }



    /**
     * Builds the confirmation dialog once and reuses it. Each call replaces the OK listener, so
     * confirming deletes the favourite with this call's id, and the result comes back as a
     * REQUEST_DEL_FAV response.
     */
    public void deleteFav(int id) {
        if (deleteDialog == null) {
            deleteDialog = new BackDialog(Parent);
            deleteDialog.SetContent("您确定删除该条收藏信息吗？");
        }

        final String url = "https://api.app.example/ajax-favorite/del/tenant/" + id;
        deleteDialog.SetOkListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ApiRequest.POST(InquiryListFragment.this, url, String.class).RequestId(REQUEST_DEL_FAV).TagAndCancel(url).Run();
                deleteDialog.cancel();
            }
        });

        deleteDialog.show();
    }

    BackDialog deleteDialog;

    @SuppressWarnings("unchecked")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VolleyResponse<ListBaseInquiry> response) {
        // Other fragments post the same event type, so only responses whose RequesterId equals
        // this fragment's UID are handled.
        if (response.RequesterId == UID) {

            loadComplete();

            if (response.RequestId == REQUEST_LIST) {
                Log.e("xht", " reqeust list quiry");
                App.CancelLoadingDialog();
                // isRefresh is cleared for every list reply, whether it succeeded or failed.
                isRefresh.set(false);
                if (response.Error != null) {
                    Log.e("xht", " request list quiry error");
                    XView.Show(retry);
                    // A failed page request steps loadingPage back, so retrying asks for the same
                    // page again; page 1 stays at 1.
                    if (loadingPage > 1) loadingPage--;
                } else {
                    // Handles an empty or missing page. On a pull-to-refresh the list is cleared.
                    // On a first load the home list asks for nearby cities and other lists show
                    // the empty view. A later empty page just redraws the rows already loaded.
                    if (response.Result == null || response.Result.list_data == null || response.Result.list_data.length == 0) {
                        XBus.Post(new RecommendTenantEmpty());
                        if (dropRefresh.get()) {
                            dropRefresh.set(false);
                            dataAdapter.SetData(null);
                            dataAdapter.NotifyDataChanged();
                        }else {
                            if (existingData == null) {
                                dataAdapter.SetData(null);
                                if(LoaderType == LOAD_BY_HOME)
                                    GetNearlyData();
                                else
                                    XView.Show(emptyView);
                            }else {
                                dataAdapter.SetData(existingData.list_data);
                            }
                            dataAdapter.NotifyDataChanged();
                        }
                        return;
                    }
                    Log.e("xht", " request list quiry  success >>>>>>>>>>" + response.Result.list_data.length);
                    // Collects the ids read within the last two days and deletes older records,
                    // then flags matching rows as read. For example, a record updated three days
                    // ago is deleted, so its row stays unread. Any exception here only loses the
                    // read marks.
                    try {
                        ArrayList<Integer> hIds = new ArrayList<>();
                        RealmResults<InquiryReadHistory> rs = InquiryReadHistoryTable.FindAll();
                        if (rs != null) {
                            for (InquiryReadHistory d : rs) {
                                if (d.getUpdateTime() + TWO_DAYS > System.currentTimeMillis()) {
                                    hIds.add(d.gethId());
                                } else {
                                    InquiryReadHistoryTable.Delete(d);
                                }
                            }
                            if (hIds.size() > 0) {
                                // Each row is compared against each remembered id; the Integer is
                                // unboxed for the comparison.
                                for (int i = 0; i < response.Result.list_data.length; i++) {
                                    for (Integer id : hIds) {
                                        if (response.Result.list_data[i].id == id) {
                                            response.Result.list_data[i].is_read = true;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A pull-to-refresh replaces existingData with this page instead of appending
                    // to it.
                    if (dropRefresh.get()) {
                        //刷新机制 , 直接显示
                        Log.e("xht"," request list quiry  is drop and refresh");
                        dropRefresh.set(false);
                        existingData = response.Result;
                        dataAdapter.SetData(existingData.list_data);
                        dataAdapter.NotifyDataChanged();
                    } else {
                        Log.e("xht"," request list quiry  success before on loadFinished");
                        onLoadFinished(response.Result);
                    }

                }
            } else if (response.RequestId == REQUEST_DEL_FAV) {
                //删除
                if (response.Error != null) {
                    //失败
                    XUI.Toast("删除失败，请稍后重试");
                } else {
                    //成功
                    XUI.Toast("删除成功");
                    reset();
                    RefreshData(false);
                }
            }
            // Nearby-city reply. When neither the loaded list nor this reply has rows, only the
            // empty view is shown.
            if (response.RequestId == REQUEST_LIST_NEARLY) {
                App.CancelLoadingDialog();
                if (response.Error == null) {
                    Log.e("xht", " neayly " + (response.Result != null && response.Result.list_data != null
                            ? response.Result.list_data.length : 0));
                    try {
                        if ((existingData == null || existingData.list_data == null || existingData.list_data.length == 0) &&
                                (response.Result==null || response.Result.list_data == null || response.Result.list_data.length < 1)) {
                            XView.Show(emptyView);
                            return;
                        }
                        if(response.Result!=null && response.Result.list_data != null && response.Result.list_data.length >= 1) {

                            if(existingData == null){
                                // With nothing loaded, index 0 gets a blank BaseInquiry
                                // placeholder, which the adapter draws as the nearby-city header
                                // while its id stays below 1. The nearby rows follow from index 1.
                                // This array is not stored in existingData.
                                BaseInquiry[] datas = new BaseInquiry[response.Result.list_data.length + 1];
                                datas[0] = new BaseInquiry();
                                System.arraycopy(response.Result.list_data, 0, datas, 1,
                                        response.Result.list_data.length);
                                Log.e("xht", "datas.length="+datas.length);
                                dataAdapter.SetData(datas);
                                dataAdapter.notifyDataSetChanged();
                            }else {
                                // With rows already loaded, the header and nearby rows are
                                // appended after them and stored back in existingData. For
                                // example, 5 loaded rows and 3 nearby rows give 5 + 4 = 9 entries,
                                // with the header at index 5.
                                BaseInquiry[] datas = new BaseInquiry[response.Result.list_data.length + 1];
                                datas[0] = new BaseInquiry();
                                System.arraycopy(response.Result.list_data, 0, datas, 1,
                                        response.Result.list_data.length);
                                BaseInquiry[] newDatas = new BaseInquiry[existingData.list_data.length + datas.length];
                                System.arraycopy(existingData.list_data, 0, newDatas, 0, existingData.list_data.length);
                                System.arraycopy(datas, 0, newDatas, existingData.list_data.length, datas.length);
                                existingData.list_data = newDatas;
                                Log.e("xht", "newDatas.length="+newDatas.length);
                                dataAdapter.SetData(existingData.list_data);
                                dataAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Adopts the page when nothing is loaded yet, otherwise appends it to existingData, then
     * redraws. A home list whose page_count is below 2 and whose last page has now loaded also
     * asks for nearby cities.
     */
    void onLoadFinished(ListBaseInquiry listBaseInquiry) {
        Log.e("xht", " ononLoadFinished inquiry~~ " + listBaseInquiry.list_data.length + " pages:" + listBaseInquiry.page_count);


        //添加数据  ，刷新
        boolean needSkip = false;
        if (existingData == null) {
            existingData = listBaseInquiry;
        } else {
            needSkip = true;
            BaseInquiry[] datas = new BaseInquiry[existingData.list_data.length + listBaseInquiry.list_data.length];
            System.arraycopy(existingData.list_data, 0, datas, 0, existingData.list_data.length);
            System.arraycopy(listBaseInquiry.list_data, 0, datas, existingData.list_data.length, listBaseInquiry.list_data.length);
            existingData.list_data = datas;
        }

        if(LoaderType == LOAD_BY_HOME &&
                existingData.page_count<2 && loadingPage == existingData.page_count){
            GetNearlyData();
        }
        dataAdapter.SetData(existingData.list_data);
        dataAdapter.NotifyDataChanged();
        Log.e("xht", " request list quiry  success >>>>>>>>>>" + existingData.list_data.length);

        if (needSkip && (LoaderType == LOAD_BY_FAV || LoaderType == LOAD_BY_HOME)) {
            // After an append, the list scrolls to the first row of the new page: 20 existing rows
            // plus 10 new ones gives position 30 - 10 = 20.
            recyclerView.scrollToPosition(existingData.list_data.length - listBaseInquiry.list_data.length);
        }
    }

    /**
     * Reloads the current page without reset, so the pages already in existingData are kept.
     */
    @Click(R.id.retry)
    public void btnRetryClick() {
        RefreshData(false);
    }

    /**
     * Page-duration analytics keyed by this class's simple name; onPause ends what onResume
     * started.
     */
    @Override public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
    }


    /**
     * Only the home list asks for nearby-city data. The request is always for page 1, and its
     * reply carries REQUEST_LIST_NEARLY.
     */
    void GetNearlyData(){
        if (LoaderType == LOAD_BY_HOME) {
            //请求附近城市数据
            String url = "https://api.app.example/tenants-city-nearby/list/" + categoryId + "/" + areaId + "/" + 1;
            ApiRequest.GET(this, url, ListBaseInquiry.class).RequestId(REQUEST_LIST_NEARLY).TagAndCancel(url).Run();
        }
    }

    //================================================

    public static class MyRecyclerViewAdapter extends BaseRecyclerViewAdapter {
        /**
         * View types: rows with an id of 1 or more are normal inquiries, and any other row is the
         * nearby-city header.
         */
        public static final int TYPE_EMPTY_NEAR = 1;
        public static final int TYPE_NORMAL = 2;
        /**
         * Held weakly so that the adapter does not keep a destroyed fragment alive; it is passed
         * to each ViewHolder for click handling.
         */
        private WeakReference<InquiryListFragment> fragmentWeakReference;
        /**
         * Array currently shown. It is often the same array as existingData.list_data, so read
         * flags written through either one appear in the other.
         */
        public BaseInquiry[] data;

        public MyRecyclerViewAdapter(InquiryListFragment inquiryListFragment) {
            fragmentWeakReference = new WeakReference<>(inquiryListFragment);
        }

        @Override public void clean() {
            super.clean();
            xRecyclerView = null;
            fragmentWeakReference = null;
            this.data = null;
        }

        @Override public int getItemCount() {
            // A null array counts as an empty list.
            return data == null ? 0 : data.length;
        }

        public void SetData(BaseInquiry[] data) {
            this.data = data;
        }

        /**
         * Any view type other than the two constants throws.
         */
        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            RecyclerView.ViewHolder holder = null;
            switch (i) {
                case TYPE_EMPTY_NEAR:
                    View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_empty_nearly_info, viewGroup, false);
                    holder = new ViewHolderEmpty(rowView);
                    break;
                case TYPE_NORMAL:
                    View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_inquiry_info_list, viewGroup, false);
                    holder = new ViewHolder(view, fragmentWeakReference);
                    break;
                default:
                    throw new RuntimeException("tenant list type error");
            }
            return holder;
        }

        @Override public int getItemViewType(int position) {
            BaseInquiry baseInquiry = data[position];
            return baseInquiry.id >= 1 ? TYPE_NORMAL : TYPE_EMPTY_NEAR;
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if(data != null) {
                switch (viewHolder.getItemViewType()) {
                    case TYPE_EMPTY_NEAR:
                        ViewHolderEmpty viewHolder2 = (ViewHolderEmpty) viewHolder;
                        viewHolder2.nealyInfo.setText("以下为附近城市的求租信息");
                        // Only a header at the top of the list shows its empty-state view. A
                        // header placed after loaded rows by the nearby merge hides it.
                        if (i == 0) XView.Show(viewHolder2.emptyView);
                        else XView.Hide(viewHolder2.emptyView);
                        break;
                    case TYPE_NORMAL:
                        ViewHolder v = (ViewHolder) viewHolder;
                        BaseInquiry baseInquiry = data[i];
                        v.Id = baseInquiry.id;
                        v.baseInquiry = baseInquiry;
                        v.read = baseInquiry.is_read;
                        // The click handler uses index to find this row in existingData.
                        v.index = i;

                        //处理status
                        if (baseInquiry.is_completed) {
                            XView.Show(v.status);
                            IconManager.loadDeal(v.status);
                        } else if (baseInquiry.is_unshelved) {
                            XView.Show(v.status);
                            IconManager.loadCompleted(v.status);
                        } else if (baseInquiry.is_tran_abnormal) {
                            XView.Show(v.status);
                            IconManager.loadAbnormal(v.status);
                        } else {
                            XView.Hide(v.status);

                        }
                        // A score of 0 or less shows fixed placeholder text instead of a
                        // percentage.
                        if (baseInquiry.average_score > 0) {
                            v.score.setText(baseInquiry.average_score + "%");
                        } else {
                            v.score.setText("等待核实");
                        }

                        //更新时间
                        v.updateTime.setText(XTime.timeForShowBefore(baseInquiry.refresh_time, false));

                        // The width limit is computed once per holder as screen width minus 154 dp
                        // in pixels. For example, 1080 px at 3x density gives 1080 - 462 = 618 px.
                        if(v.titleMaxLength==0) {
                            v.titleMaxLength = App.DISPLAY_WIDTH - XUI.convertDpToPixel(154.0F, App.Instance);
                        }
                        // When the supplier badge shows, a title measured wider than the limit is
                        // clamped to it. Because holders are recycled, the else branch restores a
                        // wrap_content width that an earlier clamp may have left.
                        if(baseInquiry.IsSupplierUse()) {
                            XView.Show(v.is_supplier);
                            IconManager.loadOnlyProvider(v.is_supplier);
                            Paint paint = v.title.getPaint();
                            float length = paint.measureText(baseInquiry.GetListTitle());
                            if(length > v.titleMaxLength){
                                ViewGroup.LayoutParams layoutParams = v.title.getLayoutParams();
                                layoutParams.width = v.titleMaxLength;
                                v.title.setLayoutParams(layoutParams);
                            }
                        }else{
                            ViewGroup.LayoutParams layoutParams = v.title.getLayoutParams();
                            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            v.title.setLayoutParams(layoutParams);
                            XView.Hide(v.is_supplier);
                        }

                        // The read or unread colours are applied on every bind, because a recycled
                        // holder may still carry the other colour scheme.
                        if (v.read) {
                            v.changeToRead();
                        } else {
                            v.changeNotRead();
                        }

                        v.title.setText(baseInquiry.GetListTitle());

                        // A price of 0 shows negotiable text and hides the unit. Otherwise the
                        // unit per_machine_day picks one suffix and any other unit picks the
                        // other.
                        if (baseInquiry.price == 0) {
                            v.price.setText("面议");
                            XView.Hide(v.priceUnit);
                        } else {
                            v.price.setText("￥" + baseInquiry.price);
                            XView.Show(v.priceUnit);

                            if (baseInquiry.unit.equals("per_machine_day")) {
                                v.priceUnit.setText("/台班");
                            } else {
                                v.priceUnit.setText("/月");
                            }
                        }
                        v.workingDay.setText(baseInquiry.duration_day + "天");
                        // An empty start date shows fixed text instead of a formatted time.
                        if (XString.IsEmpty(baseInquiry.start_date)) {
                            v.beginWorkingDay.setText("暂时没有");
                        } else {
                            v.beginWorkingDay.setText(XTime.timeForShowBefore(baseInquiry.start_date, false));
                        }

                        v.area.setText(baseInquiry.area_name);
                        break;
                }
            }
        }

    }

    /**
     * Holds one inquiry row's views and the bound item. Id, baseInquiry, read and index are
     * rewritten on every bind and read by the click listeners.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView is_supplier;
        public int Id;
        public TextView workIngDayTitle, scoreTitle;
        public boolean read;
        public TextView title, price, priceUnit, updateTime, workingDay, beginWorkingDay, score, area;
        public ImageView status;
        public BaseInquiry baseInquiry;
        public int titleMaxLength;
        public int index;

        private WeakReference<InquiryListFragment> fragmentWeakReference;

        public ViewHolder(View v, WeakReference<InquiryListFragment> wf) {
            super(v);
            fragmentWeakReference = wf;
            status = (ImageView) v.findViewById(R.id.status);
            title = (TextView) v.findViewById(R.id.title);
            price = (TextView) v.findViewById(R.id.price);
            priceUnit = (TextView) v.findViewById(R.id.price_unit);
            updateTime = (TextView) v.findViewById(R.id.update_time);
            workingDay = (TextView) v.findViewById(R.id.working_day);
            beginWorkingDay = (TextView) v.findViewById(R.id.begin_working_day);
            score = (TextView) v.findViewById(R.id.score);
            area = (TextView) v.findViewById(R.id.area);
            workIngDayTitle = (TextView) v.findViewById(R.id.working_day_title);
            scoreTitle = (TextView) v.findViewById(R.id.score_title);
            is_supplier = (ImageView) v.findViewById(R.id.is_supplier);
            v.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The fragment may already be gone, in which case the click does nothing.
                    if (fragmentWeakReference == null) return;
                    InquiryListFragment f = fragmentWeakReference.get();
                    if (f == null) return;

                    // Marks the row read in existingData and recolours it at once. An index past
                    // the end of list_data aborts the whole click.
                    if(f.existingData != null) {
                        if (index >= f.existingData.list_data.length) return;
                        BaseInquiry data = f.existingData.list_data[index];
                        data.is_read = true;
                        read = true;
                        f.existingData.list_data[index] = data;
                        changeToRead();
                    }
                    // Recording the id in the Realm table lets later page loads within two days
                    // show the row as read again.
                    InquiryReadHistoryTable.CreateOrUpdate(Id);
                    Intent intent = new Intent(f.getActivity(), ActivityInquiryDetail_.class);
                    // The detail screen receives the row's data as a JSON string under the key
                    // inquiry_info.
                    intent.putExtra("inquiry_info", baseInquiry.ToJsonString());
                    f.startActivity(intent);
                }
            });

            // A long press only acts in the favourites list, where it asks to delete that
            // favourite. Returning false elsewhere leaves the press unconsumed.
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override public boolean onLongClick(View v) {
                    if (fragmentWeakReference == null) return false;
                    InquiryListFragment f = fragmentWeakReference.get();
                    if (f == null) return false;
                    if (f.LoaderType == LOAD_BY_FAV) {
                        //收藏列表中长按删除
                        f.deleteFav(Id);
                        return true;
                    }

                    return false;
                }
            });
        }

        /**
         * Read rows grey the title, working-day and score texts; changeNotRead restores darker
         * shades, with the title the darkest.
         */
        void changeToRead() {
            int c = Color.parseColor("#888888");
            title.setTextColor(c);
            workingDay.setTextColor(c);
            workIngDayTitle.setTextColor(c);
            score.setTextColor(c);
            scoreTitle.setTextColor(c);
        }

        void changeNotRead() {
            title.setTextColor(Color.parseColor("#282828"));
            int c = Color.parseColor("#585858");
            workingDay.setTextColor(c);
            workIngDayTitle.setTextColor(c);
            score.setTextColor(c);
            scoreTitle.setTextColor(c);
        }
    }




}
