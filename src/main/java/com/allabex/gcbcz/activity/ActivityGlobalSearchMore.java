/*
 * Shows paged results of one search type ("r" or another value), starting from a query and type
 * passed in by intent extras. RefreshData posts a request for page loadingPage. The isRefresh flag
 * keeps a new request from starting until onEventMainThread clears it. Each response is appended
 * to existingData, and the combined array is handed to dataAdapter. Reset must come before a fresh
 * page-1 load so that old items and the page counter are cleared. Pull-to-refresh, load-more and
 * the keyboard search action all lead into RefreshData.
 */
package com.allabex.gcbcz.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XActivity;
import com.allabex.gcbcz.base.XBaseSearchActivity;
import com.allabex.gcbcz.model.networkpacket.ListSearchResultSingle;
import com.allabex.gcbcz.model.networkpacket.SearchResult;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.XBus;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.global_search_more_activity)
public class ActivityGlobalSearchMore extends XBaseSearchActivity {
    /**
     * Extra keys that ActivityGlobalSearch fills and onCreate reads.
     */
    public final static String FROM_SEARCH_KEY = "SEARCH_KEY";
    public final static String FROM_SEARCH_TYPE = "SEARCH_TYPE";
    private static final String TAG = ActivityGlobalSearchMore.class.getSimpleName();

    // 搜索结果展示
    @ViewById(R.id.recyclerview)
    public XRecyclerView xRecyclerView;

    @ViewById(R.id.root_view)
    public LinearLayout root;
    @ViewById(R.id.global_search_edit)
    public EditText mSearchEdit;
    @ViewById(R.id.global_search_clear)
    public ImageView mSearchClear;
    @ViewById(R.id.center_empty)
    public LinearLayout emptyView;
    @ViewById(R.id.search_more)
    public TextView searchTypeText;

    MyRecyclerViewAdapter dataAdapter;
    // 用來储存已有的数据
    public ListSearchResultSingle existingData;
    // 用來表示结果集更新类型是否为重新拖拽刷洗
    public boolean dropAndRefresh = false;

    private String searchType;
    private String searchKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the views are bound, because HandleSearch and the title choice in
        // afterLayoutReady need both values.
        searchType = getIntent().getStringExtra(FROM_SEARCH_TYPE);
        searchKey = getIntent().getStringExtra(FROM_SEARCH_KEY);
        // Registered here and unregistered in onDestroy, so responses are handled for the
        // activity's whole lifetime, not just while it is visible.
        XBus.Register(this);
    }

    @Click(R.id.global_search_clear)
    void clearClick() {
        if (mSearchEdit.getText().toString().length() >= 1) {
            mSearchEdit.setText("");
            mSearchClear.setVisibility(View.GONE);
            InputMethodManager inputManager =
                    (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(2, 1);
        }
    }

    @Click(R.id.back)
    void backClick() {
        finish();
    }

    // 处理搜索行为
    private void HandleSearch() {
        XView.Hide(xRecyclerView);
        XView.Hide(emptyView);
        mSearchEdit.setText(searchKey);
        // Puts the cursor after the prefilled query so typing appends to it.
        mSearchEdit.setSelection(searchKey.length());
        mSearchClear.setVisibility(View.VISIBLE);

        // 监听回车事件
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Every search action resets to page 1 and reloads with the new filtered text,
                // even when that text is empty.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                                    | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                    );
                    searchKey = XActivity.StringFilter(mSearchEdit.getText().toString());
                    Reset();
                    RefreshData(false);
                    handled = true;
                }
                return handled;
            }
        });
        // 监听输入框改变
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 如果输入框有文字即显示按钮
                if (XActivity.StringFilter(mSearchEdit.getText().toString()).length() != 0)
                    mSearchClear.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void Reset() {
        // Page 1 is the starting point: RefreshData(false) requests loadingPage unchanged, while
        // load-more increments it first.
        loadingPage = 1;
        existingData = null;
        dataAdapter.SetData(null);
        dataAdapter.NotifyDataChanged();
    }

    @AfterViews
    void afterLayoutReady() {

        // HandleSearch runs before dataAdapter exists. Its listener calls Reset, which uses the
        // adapter, but only fires on a later user action.
        HandleSearch();

        initSearchRecyclerView(xRecyclerView, false);
        dataAdapter = new MyRecyclerViewAdapter(this);
        xRecyclerView.setAdapter(dataAdapter);

        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dropAndRefresh = true;
                        Reset();
                        RefreshData(false);
                        xRecyclerView.refreshComplete();
                    }
                }, 100);
            }

            @Override
            public void onLoadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        xRecyclerView.loadMoreComplete();
                        // Loads the next page only if nothing is loaded yet or pages remain. For
                        // example, with total_page 3 and loadingPage 2, RefreshData(true) requests
                        // page 3; after that, 3 < 3 fails and nothing is sent.
                        if (existingData == null ||
                                (existingData != null && loadingPage < existingData.total_page)) {
                            RefreshData(true);
                        }
                    }
                }, 100);
            }
        });

        // Any type other than "r" gets the tenants title.
        if (searchType.equals("r")) {
            searchTypeText.setText("出租信息");
        } else {
            searchTypeText.setText("求租信息");
        }
        Reset();
        RefreshData(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XBus.Unregister(this);
    }

    public void RefreshData(boolean add) {
        // While a request is in flight the call does nothing, which also means the page counter is
        // not incremented twice. Incrementing before the URL is built makes load-more ask for the
        // next page; for example, type "r" at page 2 builds a path ending in "r/3".
        if (!isRefresh.get()) {
            if (add) loadingPage++;
            String url = "https://api.searchapp.example/search/" + searchType + "/" + loadingPage;
            isRefresh.set(true);
            if (!dropAndRefresh)
                App.ShowLoadingDialog(this);
            dropAndRefresh = false;
            // 准备请求
            Map<String, String> data = new HashMap<String, String>();
            data.put("search_text", searchKey);
            ApiRequest.POST(this, url, ListSearchResultSingle.class)
                    .With(data)
                    .TagAndCancel(url)
                    .Run();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VolleyResponse<ListSearchResultSingle> response) {
        // 只接受自己UID的请求
        if (response.RequesterId == UID) {
            App.CancelLoadingDialog();
            // Cleared before the error checks so a failed or empty response still allows the next
            // request.
            isRefresh.set(false);
            // 请求错误
            if (response.Error != null) {
                XView.Show(emptyView);
                XUI.Toast("没有搜到相关信息");
                return;
            }
            // 数据异常
            if (response.Result == null ||
                    response.Result.result_items == null ||
                    response.Result.result_items.length == 0) {
                XUI.Toast("没有搜到相关信息");
                // An empty page keeps what was already loaded on screen, yet the empty view is
                // shown as well.
                if (existingData == null)
                    dataAdapter.SetData(null);
                else
                    dataAdapter.SetData(existingData.result_items);
                dataAdapter.NotifyDataChanged();
                XView.Show(emptyView);
                return;
            }

            XView.Hide(emptyView);
            // 数据累加
            if (existingData == null)
                existingData = response.Result;
            else {
                SearchResult[] datas = new SearchResult[existingData.result_items.length + response.Result.result_items.length];
                System.arraycopy(existingData.result_items, 0, datas, 0, existingData.result_items.length);
                System.arraycopy(response.Result.result_items, 0, datas, existingData.result_items.length, response.Result.result_items.length);
                existingData.result_items = datas;
            }
            // 刷新界面
            dataAdapter.SetData(existingData.result_items);
            dataAdapter.NotifyDataChanged();
            XView.Show(xRecyclerView);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page-end call here and the page-start call in onResume form one pair, with TAG as
        // the page name.
        MobclickAgent.onPageEnd(TAG); // 统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); // 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
