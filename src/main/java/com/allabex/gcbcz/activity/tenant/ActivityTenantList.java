/*
 * Shows an inquiry list inside a screen with a toolbar. onCreate puts a new InquiryListFragment_
 * into R.id.content, with a "load_type" argument of BaseDeviceInquiryListFragment.LOAD_BY_HOME.
 * Once views are injected, the title is set and the back view is shown. onResume and onPause
 * report page start and end to MobclickAgent under the class name. Both the back view and the
 * system back key finish the activity, and the search button opens ActivityGlobalSearch_.
 */
package com.allabex.gcbcz.activity.tenant;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivityGlobalSearch_;
import com.allabex.gcbcz.base.XFragmentActivity;
import com.allabex.gcbcz.fragment.InquiryListFragment_;
import com.allabex.gcbcz.fragment.base.BaseDeviceInquiryListFragment;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.L;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.main_device_choose)
public class ActivityTenantList extends XFragmentActivity {

    @ViewById(R.id.back)
    public LinearLayout Back;
    @ViewById(R.id.bar_title)
    public TextView Title;
    @ViewById(R.id.toolbar)
    public Toolbar TB;
    @ViewById(R.id.root_view)
    public LinearLayout root;

    /**
     * Title stays null until view injection runs, so a call made before then is ignored.
     */
    public void SetBarTitle(CharSequence title) {
        if (Title != null)
            Title.setText(title);
    }

    @Click(R.id.back)
    void backClick() {
        finish();
    }

    private static final String TAG = ActivityTenantList.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = new Bundle();
        fragmentContent = new InquiryListFragment_();
        // The arguments are set before the transaction commits, so the fragment already has them
        // when it is attached.
        b.putInt("load_type", BaseDeviceInquiryListFragment.LOAD_BY_HOME);
        fragmentContent.setArguments(b);
        // replace swaps out whatever is in R.id.content, so each onCreate leaves exactly one list
        // fragment there.
        FM.beginTransaction().replace(R.id.content, fragmentContent).commit();
    }

    @AfterViews
    void AfterView() {
        SetBarTitle(L.S(R.string.inquiry_info));
        XView.Show(Back);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page name here must match the one passed to onPageStart in onResume.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onBackPressed() {
        // This finishes directly, the same as backClick.
        finish();
    }
    @Click(R.id.tb_search_button)
    void clickSearch() {
        Intent i = new Intent(this, ActivityGlobalSearch_.class);
        startActivity(i);
    }
}
