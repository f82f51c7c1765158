/*
 * Binds the views of BaseDeviceInquiryListFragment and hooks up its click handlers. onCreate puts
 * in its own notifier, registers this fragment with it, then puts back the previous one.
 * onCreateView keeps the root view so findViewById can search it. onViewCreated fires the
 * notifier, which calls onViewChanged to fill the view fields and attach listeners. builder()
 * returns a FragmentBuilder_ that creates this subclass with the builder's arguments, so the
 * binding runs.
 */
package com.allabex.gcbcz.fragment.base;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allabex.gcbcz.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BaseDeviceInquiryListFragment_ extends BaseDeviceInquiryListFragment
		implements HasViews, OnViewChangedListener {

	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	private View contentView_;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The static notifier is replaced first so the registration inside init_ lands on
		// onViewChangedNotifier_. The notifier that was in effect before is restored afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
	}

	@Override
	public View findViewById(int id) {
		// Lookups go through the stored root view, so this returns null before onCreateView runs
		// or after onDestroyView.
		return (contentView_ == null) ? null : contentView_.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		return contentView_;
	}

	@Override
	public void onDestroyView() {
		// The root is cleared before super so that view lookups made from then on return null
		// instead of reaching a detached hierarchy.
		contentView_ = null;
		super.onDestroyView();
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// This runs after super.onViewCreated, so the root view is already stored. The notifier
		// then calls onViewChanged(this), which resolves every id through findViewById above.
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// Any field stays null when the inflated layout lacks its id. Only the three clickable
		// rows below are checked for null before use.
		emptyView = hasViews.findViewById(R.id.center_empty);
		swipeRefreshLayout = (SwipeRefreshLayout) hasViews.findViewById(R.id.swipe_refresh);
		text2 = (TextView) hasViews.findViewById(R.id.text2);
		text3 = (TextView) hasViews.findViewById(R.id.text3);
		arrow2 = (ImageView) hasViews.findViewById(R.id.arrow_2);
		arrow1 = (ImageView) hasViews.findViewById(R.id.arrow_1);
		dividerLine = hasViews.findViewById(R.id.divider);
		line2 = hasViews.findViewById(R.id.line2);
		text1 = (TextView) hasViews.findViewById(R.id.text1);
		recyclerView = (RecyclerView) hasViews.findViewById(R.id.recyclerview);
		shadow = hasViews.findViewById(R.id.shadow);
		chooseCategory = (RelativeLayout) hasViews.findViewById(R.id.device_category);
		arrow3 = (ImageView) hasViews.findViewById(R.id.arrow_3);
		chooseLocation = (RelativeLayout) hasViews.findViewById(R.id.device_choose_location);
		chooseTrademark = (RelativeLayout) hasViews.findViewById(R.id.device_trademark);
		spinnerBar = (LinearLayout) hasViews.findViewById(R.id.spinner_bar);
		line3 = hasViews.findViewById(R.id.line3);
		line1 = hasViews.findViewById(R.id.line1);
		retry = (LinearLayout) hasViews.findViewById(R.id.center_retry);
		if (chooseTrademark != null) {
			// Each row forwards its click to the matching method on the fragment (trademarkClick,
			// categoryClick, locationClick).
			chooseTrademark.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					BaseDeviceInquiryListFragment_.this.trademarkClick();
				}
			});
		}
		if (chooseCategory != null) {
			chooseCategory.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					BaseDeviceInquiryListFragment_.this.categoryClick();
				}
			});
		}
		if (chooseLocation != null) {
			chooseLocation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					BaseDeviceInquiryListFragment_.this.locationClick();
				}
			});
		}
	}

	public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, BaseDeviceInquiryListFragment> {

		@Override
		public BaseDeviceInquiryListFragment build() {
			// The subclass is built rather than the base class so the view binding and click
			// wiring above take effect. It receives the builder's args.
			BaseDeviceInquiryListFragment_ fragment_ = new BaseDeviceInquiryListFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}
	}
}
