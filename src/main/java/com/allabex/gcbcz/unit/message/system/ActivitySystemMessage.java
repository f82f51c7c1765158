/*
 * Hosts the system-notification list: once views are injected it sets the bar title and places a
 * SystemMessageFragment_ into the content container, and the back button finishes the activity.
 * Page start and end are reported to the Umeng analytics agent in onResume and onPause, tagged
 * with the class's simple name.
 */
package com.allabex.gcbcz.unit.message.system;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.base.XFragmentActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_notification)
public class ActivitySystemMessage extends XFragmentActivity {
    private static final String TAG = ActivitySystemMessage.class.getSimpleName();

    @ViewById(R.id.back)
    public LinearLayout Back;

    @ViewById(R.id.bar_title)
    public TextView Title;

    @Click(R.id.back)
    void backClick() {
        finish();
    }

    /**
     * Title is injected after layout, so the null check lets calls made before injection pass
     * without effect.
     */
    public void SetBarTitle(CharSequence result) {
        if (Title != null)
            Title.setText(result);
    }

    @AfterViews
    void afterLayoutReady() {
        SetBarTitle("系统通知");
        // fragmentContent and FM come from the base activity; replace swaps out whatever fragment
        // R.id.content already holds.
        fragmentContent = new SystemMessageFragment_();
        FM.beginTransaction().replace(R.id.content, fragmentContent).commit();

    }

    @Override
    protected void onPause() {
        super.onPause();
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
