/*
 * Runs a combined search that fills two result columns, one from the response's rents and one from
 * its tenants, and can open a page with more results for either column. The search submitted from
 * the keyboard goes to btnSearch, which stores the query and posts it. The response comes back as
 * a bus event to onEventMainThread, which shows either the empty view or the columns. The bus
 * subscription exists only between onStart and onStop. The stored searchKey is what the two "more"
 * click handlers pass on, together with a type of "t" or "r".
 */
package com.allabex.gcbcz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XActivity;
import com.allabex.gcbcz.base.XBaseSearchActivity;
import com.allabex.gcbcz.model.networkpacket.ListSearchResultBoth;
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

@EActivity(R.layout.global_search_activity)
public class ActivityGlobalSearch extends XBaseSearchActivity {
	private static final String TAG = ActivityGlobalSearch.class.getSimpleName();

    @ViewById(R.id.device_recyclerview)
    public RecyclerView deviceRecyclerView;

    @ViewById(R.id.body_view)
    public ScrollView bodyView;

    @ViewById(R.id.inquiry_recyclerview)
    public RecyclerView inquiryRecyclerView;

    @ViewById(R.id.root_view)
    public LinearLayout root;
    @ViewById(R.id.global_search_edit)
    public EditText mSearchEdit;
    @ViewById(R.id.global_search_clear)
    public ImageView mSearchClear;

    @ViewById(R.id.center_empty)
    LinearLayout emptyView;

	@ViewById(R.id.inquiry_search_more)
	public RelativeLayout inquiryColumnSearchMore;

    @ViewById(R.id.device_search_view)
    LinearLayout deviceColumnSearch;

    @ViewById(R.id.inquiry_search_view)
    LinearLayout inquiryColumnSearch;

    @ViewById(R.id.device_search_more)
    RelativeLayout deviceColumnSearchMore;

    /**
     * Each adapter feeds one column: deviceAdapter takes the rents and inquiryAdapter takes the
     * tenants. Both are created in AfterView, before any search can be sent, so the response
     * handler can always call SetData on them.
     */
    MyRecyclerViewAdapter deviceAdapter;
    MyRecyclerViewAdapter inquiryAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@AfterViews
	void AfterView() {
		initSearchRecyclerView(deviceRecyclerView, true);
        initSearchRecyclerView(inquiryRecyclerView, true);

        deviceAdapter = new MyRecyclerViewAdapter(this);
        deviceRecyclerView.setAdapter(deviceAdapter);

        inquiryAdapter = new MyRecyclerViewAdapter(this);
        inquiryRecyclerView.setAdapter(inquiryAdapter);
        HandleSearch();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registering here and unregistering in onStop means the @Subscribe handler below is only
		// registered while the activity is started.
		XBus.Register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		XBus.Unregister(this);
	}

	@Click(R.id.global_search_clear)
	void clearClick() {
		// An empty field is left alone. Otherwise the text is cleared, the clear button is hidden
		// and the keyboard is asked to stay visible so a new query can be typed at once.
		if (mSearchEdit.getText().toString().length() >= 1) {
			mSearchEdit.setText("");
			mSearchClear.setVisibility(View.GONE);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
					| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
					);
		}
	}

	@Click(R.id.back)
	void backClick() {
		finish();
	}

    /**
     * Set by btnSearch before each request, so it holds the last submitted query when a "more" row
     * is tapped.
     */
    public String searchKey;
    @Click(R.id.inquiry_search_more)
    void clickInquirySearchMore() {
        Intent intent = new Intent(this, ActivityGlobalSearchMore_.class);
        intent.putExtra(ActivityGlobalSearchMore.FROM_SEARCH_KEY, searchKey);
        // ActivityGlobalSearchMore puts this type into its request path and uses it to pick its
        // title; "t" goes with the tenants column and "r" with the rents column.
        intent.putExtra(ActivityGlobalSearchMore.FROM_SEARCH_TYPE, "t");
        startActivity(intent);
    }

    @Click(R.id.device_search_more)
    void clickDeviceSearchMore() {
        Intent intent = new Intent(this, ActivityGlobalSearchMore_.class);
        intent.putExtra(ActivityGlobalSearchMore.FROM_SEARCH_KEY, searchKey);
        intent.putExtra(ActivityGlobalSearchMore.FROM_SEARCH_TYPE, "r");
        startActivity(intent);
    }

    // 处理搜索行为
    private void HandleSearch() {
        // Neither the results nor the empty view shows until the first response arrives.
        XView.Hide(bodyView);
        XView.Hide(emptyView);
        mSearchEdit.setFocusable(true);
        mSearchEdit.setFocusableInTouchMode(true);
        mSearchEdit.requestFocus();
        InputMethodManager inputManager =
                (InputMethodManager) mSearchEdit.getContext().
                        getSystemService(INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mSearchEdit, 0);
        // 监听回车事件
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Other editor actions return false. A query that is blank after StringFilter and
                // trim (for example "   ") still consumes the search action but sends no request.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //  判断字符串.trim
                    if (XActivity.StringFilter(mSearchEdit.getText().toString()).trim().length() > 0) {
                        getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                        );
                        // 执行搜索
                        btnSearch(XActivity.StringFilter(mSearchEdit.getText().toString()));

                    }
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

    // 提交搜索信息结构
    public void btnSearch(String search_text) {
        String url = "https://api.searchapp.example/search/both";
        App.ShowLoadingDialog(Parent);
        // Stored before the request goes out, so the "more" screens reuse exactly the filtered
        // text that was searched.
        searchKey = search_text;

        Map<String, String> data = new HashMap<String, String>();
        data.put("search_text", search_text);
        ApiRequest.POST(this, url, ListSearchResultBoth.class)
            .With(data)
            .TagAndCancel(url)
            .Run();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VolleyResponse<ListSearchResultBoth> response) {
        // 只接受自己UID的请求
        if (response.RequesterId == UID) {
            App.CancelLoadingDialog();
            // 请求错误
            if (response.Error != null) {
                XView.Hide(bodyView);
                XView.Show(emptyView);
                XUI.Toast("没有搜到相关信息");
                return;
            }
            // 数据异常
            if (response.Result == null ||
                (response.Result.rents == null || response.Result.rents.length == 0) &&
                (response.Result.tenants == null || response.Result.tenants.length == 0)) {
                XView.Hide(bodyView);
                XView.Show(emptyView);
                XUI.Toast("没有搜到相关信息");

            } else {
                XView.Hide(emptyView);
                XView.Show(bodyView);
                // 刷新出租信息
                if (response.Result.rents !=null && response.Result.rents.length !=0) {
                    SearchResult[] tempRents;
                    // With exactly three items the "more" row is shown; any other count copies
                    // every item and hides it. For example, 2 rents gives a two-item array and no
                    // "more" row, while 3 rents gives three items and the row.
                    if (response.Result.rents.length == 3) {
                        tempRents = new SearchResult[3];
                        for (int i = 0; i < 3; i++) {
                            tempRents[i] = response.Result.rents[i];
                        }
                        XView.Show(deviceColumnSearchMore);
                    } else {
                        int Length = response.Result.rents.length;
                        tempRents = new SearchResult[Length];
                        for (int i = 0; i < Length; i++) {
                            tempRents[i] = response.Result.rents[i];
                        }
                        XView.Hide(deviceColumnSearchMore);
                    }
                    deviceAdapter.SetData(tempRents);
                    deviceAdapter.NotifyDataChanged();
                    XView.Show(deviceColumnSearch);
                } else {
                    // Without new rents the adapter is notified but keeps its previous data; the
                    // column is hidden instead. The tenants branch below hides its column without
                    // notifying.
                    deviceAdapter.NotifyDataChanged();
                    XView.Hide(deviceColumnSearch);
                }

                // 刷新求租信息
                if (response.Result.tenants != null && response.Result.tenants.length != 0) {
                    SearchResult[] tempTenants;

                    if (response.Result.tenants.length == 3) {
                        tempTenants = new SearchResult[3];
                        for (int i = 0; i < 3; i++) {
                            tempTenants[i] = response.Result.tenants[i];
                        }
                        XView.Show(inquiryColumnSearchMore);
                    } else {
                        int Length = response.Result.tenants.length;
                        tempTenants = new SearchResult[Length];
                        for (int i = 0; i < Length; i++) {
                            tempTenants[i] = response.Result.tenants[i];
                        }
                        XView.Hide(inquiryColumnSearchMore);
                    }
                    inquiryAdapter.SetData(tempTenants);
                    inquiryAdapter.NotifyDataChanged();
                    XView.Show(inquiryColumnSearch);
                } else
                    XView.Hide(inquiryColumnSearch);
            }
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
		// Back only finishes this screen.
		finish();
	}
}
