/*
 * Shows the supplier list screen. Once the layout's views are injected, it sets the bar title and
 * puts a ShopListFragment_ into the content container. The back button finishes the activity, and
 * pause and resume report page and session spans to the analytics agent.
 */
package com.allabex.gcbcz.activity.provider;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.base.XFragmentActivity;
import com.allabex.gcbcz.fragment.ShopListFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_shops)
public class ActivityShops extends XFragmentActivity {

    private static final String TAG = ActivityShops.class.getSimpleName();
    @ViewById(R.id.back)
    public LinearLayout Back;
    @ViewById(R.id.bar_title)
    public TextView Title;

    @Click(R.id.back)
    void backClick() {
        finish();
    }

    public void SetBarTitle(CharSequence title) {
        // Title stays null until view injection has run, so a call made before then does nothing.
        if (Title != null)
            Title.setText(title);
    }

    @AfterViews
    void afterLayoutReady() {

        SetBarTitle("供应商");

        fragmentContent = new ShopListFragment_();
        FM.beginTransaction().replace(R.id.content, fragmentContent).commit();

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Page end is reported before the session pause, and onResume reports page start after the
        // session resume, so each page span sits inside a session span.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }
}
