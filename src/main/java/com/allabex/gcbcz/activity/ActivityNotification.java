/*
 * Shows the official notifications screen: once views are bound it sets the bar title and places a
 * SystemNotificationFragment_ in the content area, closes on back, and reports page and session
 * timing to Umeng analytics.
 */
package com.allabex.gcbcz.activity;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.base.XFragmentActivity;
import com.allabex.gcbcz.fragment.SystemNotificationFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_notification)
public class ActivityNotification extends XFragmentActivity {

	/**
	 * The simple class name is the analytics page key, so the start and end calls match.
	 */
	private static final String TAG = ActivityNotification.class.getSimpleName();

	@ViewById(R.id.back)
	public LinearLayout Back;

	@ViewById(R.id.bar_title)
	public TextView Title;

	@Click(R.id.back)
	void backClick() {
		finish();
	}

	public void SetBarTitle(CharSequence title) {
		// Skips calls made before views are bound, while Title is still null.
		if (Title == null) {
			return;
		}
		Title.setText(title);
	}

	@AfterViews
	void afterLayoutReady() {
		SetBarTitle("官方通知");

		// fragmentContent and FM come from XFragmentActivity; replace drops any fragment already
		// in R.id.content.
		fragmentContent = new SystemNotificationFragment_();
		FM.beginTransaction().replace(R.id.content, fragmentContent).commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The page end is logged before the session pause, the reverse of onResume's order.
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
