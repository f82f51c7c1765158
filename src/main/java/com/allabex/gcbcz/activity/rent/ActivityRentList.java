/*
 * Hosts the device library list fragment under a toolbar with a title and a visible back button. A
 * search bar opens the global search screen. Back, from the toolbar or the device key, simply
 * closes the screen.
 */
package com.allabex.gcbcz.activity.rent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivityGlobalSearch_;
import com.allabex.gcbcz.base.XFragmentActivity;
import com.allabex.gcbcz.fragment.DeviceLibFragment_;
import com.allabex.gcbcz.fragment.base.BaseDeviceInquiryListFragment;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.L;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.main_device_choose)
public class ActivityRentList extends XFragmentActivity {
    @ViewById(R.id.root_view) public LinearLayout root;
    @ViewById(R.id.toolbar) public Toolbar TB;
    @ViewById(R.id.bar_title) public TextView Title;
    @ViewById(R.id.back) public LinearLayout Back;

    /**
     * The null check lets this run before view injection has set Title.
     */
    public void SetBarTitle(CharSequence title) {
        if (Title != null) {
            Title.setText(title);
        }
    }

    @Click(R.id.back)
    void backClick() {
        finish();
    }

    /**
     * The fragment gets its load_type argument, LOAD_BY_HOME, before it is attached, so the list
     * is in that mode from its first load; it replaces whatever is in the content container.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = new Bundle();
        fragmentContent = new DeviceLibFragment_();
        bundle.putInt("load_type", BaseDeviceInquiryListFragment.LOAD_BY_HOME);
        fragmentContent.setArguments(bundle);
        FM.beginTransaction().replace(R.id.content, fragmentContent).commit();
    }

    /**
     * Runs once the views are injected, since it writes to Title and shows Back.
     */
    @AfterViews void AfterView() {
        SetBarTitle(L.S(R.string.device_lib));
        XView.Show(Back);
    }

    @Override protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(GetClassName());
        MobclickAgent.onPause(this);
    }

    @Override protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(GetClassName());
        MobclickAgent.onResume(this);
    }

    public void onBackPressed() {
        finish();
    }

    @Click(R.id.rl_search)
    void clickSearch() {
        startActivity(new Intent(this,ActivityGlobalSearch_.class));
    }
}
