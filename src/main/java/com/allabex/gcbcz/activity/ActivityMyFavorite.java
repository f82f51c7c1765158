/*
 * Shows the user's favorites as two tabs. A ViewPager is filled by FavoriteFragmentAdapter and
 * bound to a PagerSlidingTabStrip. This setup runs in afterLayoutReady, once the pager view has
 * been injected.
 */
package com.allabex.gcbcz.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.adapter.FavoriteFragmentAdapter;
import com.allabex.gcbcz.base.XActivity;
import com.allabex.gcbcz.ui.PagerSlidingTabStrip;
import com.allabex.gcbcz.util.L;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_favorite)
public class ActivityMyFavorite extends XActivity {
	private static final String TAG = ActivityMyFavorite.class.getSimpleName();

	@ViewById(R.id.back)
	public LinearLayout Back;
	@ViewById(R.id.bar_title)
	public TextView Title;

	@Click(R.id.back)
	void backClick() {
		finish();
	}

	public void SetBarTitle(CharSequence title) {
		if (Title != null) {
			Title.setText(title);
		}
	}

	FavoriteFragmentAdapter adapter;
	@ViewById(R.id.pager)
	ViewPager pager;
	private PagerSlidingTabStrip strip;
	/**
	 * Array order sets tab order. The first title is built at field initialization, so L.S must
	 * already work when the activity object is constructed.
	 */
	private String titles[] = { L.S(R.string.inquiry_info), "机械信息" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * The strip is looked up by hand rather than injected. The pager gets its adapter before it is
	 * handed to the strip.
	 */
	private void setUpViewPager() {
		strip = (PagerSlidingTabStrip) findViewById(R.id.tab_layout);
		adapter = new FavoriteFragmentAdapter(getSupportFragmentManager(),
				titles);
		pager.setAdapter(adapter);
		strip.setViewPager(pager);
	}

	@AfterViews
	void afterLayoutReady() {
		this.SetBarTitle(L.S(R.string.my_favorite));
		setUpViewPager();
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the adapter reference when the activity is destroyed.
		adapter = null;
	}

}
