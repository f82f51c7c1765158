/*
 * Shows a launch image for two seconds, then opens the main screen or the guide screen and closes
 * itself. onCreate either finishes at once or calls initView, which starts a thread that sleeps
 * SHOW_TIME and then picks the next screen on the UI thread. The channel named in the
 * UMENG_CHANNEL meta-data is checked first, and the first-open flag from SPManager is used only
 * when that channel does not match. launchThread is shared with onDestroy, which interrupts it so
 * a closed screen never navigates.
 */
package com.allabex.gcbcz.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.base.XActivity;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.SPManager;
import com.allabex.gcbcz.util.XString;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_show_case)
public class ActivityShowCase extends XActivity
{

	/**
	 * Delay in milliseconds before the launch screen moves on.
	 */
	private final static int SHOW_TIME = 2000;

	@ViewById(R.id.launch) ImageView launch;

	Thread launchThread;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// With FLAG_ACTIVITY_BROUGHT_TO_FRONT set, an existing task is being brought back, so the
		// splash closes instead of starting the timer again.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
		{
			finish();
		}
		else
		{
			initView();
		}
	}

	/**
	 * AndroidAnnotations runs this off the UI thread; the navigation itself is posted back with
	 * runOnUiThread.
	 */
	@Background void initView()
	{
		launchThread = new Thread(new Runnable()
		{
			@Override public void run()
			{
				try
				{
					Thread.sleep(SHOW_TIME);
				}
				catch ( Exception e )
				{
					// An interrupt lands here, and the return means no next screen is started.
					e.printStackTrace();
					return;
				}

				runOnUiThread(new Runnable()
				{
					@Override public void run()
					{
						Intent intent = null;
						try
						{
							ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
									PackageManager.GET_META_DATA);
							// If reading the meta-data throws, the catch below returns and no next
							// screen is started.
							String msg = appInfo.metaData.getString("UMENG_CHANNEL");
							if (!XString.IsEmpty(msg))
							{
								// Trimming and lowercasing first lets " XiaoMi " match; these two
								// channels always skip the guide.
								msg = msg.trim().toLowerCase();
								if (msg.equals("xiaomi") || msg.equals("meizu"))
								{
									intent = new Intent(ActivityShowCase.this, ActivityMain_.class);
									XView.Hide(launch);
								}
							}
						}
						catch ( Exception e )
						{
							e.printStackTrace();
							return;
						}

						try
						{
							// intent is still null when no channel matched, so the first-open flag
							// decides.
							if (intent == null)
							{
								if (!SPManager.getIsFirstOpen())
								{
									intent = new Intent(ActivityShowCase.this, ActivityMain_.class);
									XView.Hide(launch);
								}
								else
								{
									intent = new Intent(ActivityShowCase.this, ActivityGuide_.class);
								}
							}
							startActivity(intent);
							finish();
						}
						catch ( Exception e )
						{
							e.printStackTrace();
						}
					}
				});
			}
		});

		launchThread.start();
	}


	@Override protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("ActivityShowCase");
		MobclickAgent.onPause(this);
	}

	@Override protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("ActivityShowCase");
		MobclickAgent.onResume(this);
	}


	@Override protected void onDestroy()
	{
		super.onDestroy();
		// Dropping the view and thread references lets the finished activity be collected.
		launch = null;
		if (launchThread != null)
		{
			// Interrupting ends the 2000 ms sleep, and nothing is started.
			launchThread.interrupt();
		}
		launchThread = null;
	}
}
