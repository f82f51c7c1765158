package com.allabex.gcbcz.activity;

import android.content.Intent;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.base.XActivity;
import com.allabex.gcbcz.util.SPManager;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;

/**
 * First-open guide, started by the splash while SPManager still holds the first-open state. Leaving
 * it ends that state, so the next start goes straight to the main screen.
 */
@EActivity(R.layout.activity_guide)
public class ActivityGuide extends XActivity
{
	@Click(R.id.guide_start) void start()
	{
		SPManager.setIsFirstOpen(false);
		startActivity(new Intent(this, ActivityMain_.class));
		finish();
	}
}
