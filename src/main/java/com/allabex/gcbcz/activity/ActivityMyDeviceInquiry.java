/*
 * Hosts either the user's device list or the inquiry list, chosen by the "my_activity_type" extra.
 * onCreate puts the matching fragment into R.id.content. afterLayoutReady sets the title and, when
 * "release_success" is true, shows a dialog offering to post another item. Both the bar's back
 * button and system back open ActivityMain_ and finish this screen.
 */
package com.allabex.gcbcz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.rent.ActivityPostRent_;
import com.allabex.gcbcz.activity.tenant.ActivityPostInquiry_;
import com.allabex.gcbcz.base.XFragmentActivity;
import com.allabex.gcbcz.dialog.ReleaseSuccessDialog;
import com.allabex.gcbcz.fragment.MyDeviceFragment_;
import com.allabex.gcbcz.fragment.MyInquiryFragment_;
import com.allabex.gcbcz.util.L;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_inquiry)
public class ActivityMyDeviceInquiry extends XFragmentActivity {
	private static final String TAG = ActivityMyDeviceInquiry.class
			.getSimpleName();
	/**
	 * These are the values of "my_activity_type". 0, or any other value, picks no fragment.
	 */
	public static final int DEVICE = 1;
	public static final int INQUIRY = DEVICE + 1;

	@ViewById(R.id.back)
	public LinearLayout Back;
	@ViewById(R.id.bar_title)
	public TextView Title;

	/**
	 * Going back explicitly starts the main screen rather than simply popping this one.
	 */
	@Click(R.id.back)
	void backClick() {
		Intent intent = new Intent(ActivityMyDeviceInquiry.this,
				ActivityMain_.class);
		startActivity(intent);
		finish();
	}

	public void SetBarTitle(CharSequence title) {
		if (Title != null) {
			Title.setText(title);
		}
	}

	@InstanceState
	int Type;
	boolean fromRelease;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		Type = intent.getIntExtra("my_activity_type", 0);
		fromRelease = intent.getBooleanExtra("release_success", false);
		// With type 0 no fragment is installed, and afterLayoutReady also returns early, leaving
		// an untitled empty screen.
		if (Type == 0) {
			// 无类型
		} else {
			switch (Type) {
			case DEVICE:
				fragmentContent = new MyDeviceFragment_();
				break;
			case INQUIRY:
				fragmentContent = new MyInquiryFragment_();
				break;
			default:
				return;
			}
			// replace keeps a single fragment in R.id.content.
			FM.beginTransaction().replace(R.id.content, fragmentContent)
					.commit();
		}

	}

	@AfterViews
	void afterLayoutReady() {
		switch (Type) {
		case DEVICE:
			SetBarTitle(L.S(R.string.my_device));
			break;
		case INQUIRY:
			SetBarTitle(L.S(R.string.my_inquiry));
			break;
		default:
			return;
		}

		// The OK button opens the matching post screen with "continue_post" set to true and
		// cancels the dialog. This screen stays on the stack underneath.
		if (fromRelease) {
			final ReleaseSuccessDialog dialog = new ReleaseSuccessDialog(this);
			switch (Type) {
			case DEVICE:
				dialog.SetContent(L.S(R.string.release_success_rent));
				dialog.SetOkListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								ActivityMyDeviceInquiry.this,
								ActivityPostRent_.class);
						intent.putExtra("continue_post", true);
						startActivity(intent);
						dialog.cancel();
					}
				});
				break;
			case INQUIRY:
				dialog.SetContent(L.S(R.string.release_success_inquiry));
				dialog.SetOkListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(
								ActivityMyDeviceInquiry.this,
								ActivityPostInquiry_.class);
						intent.putExtra("continue_post", true);
						startActivity(intent);
						dialog.cancel();
					}
				});
			default:
				break;
			}
			dialog.show();
		}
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
	public void onBackPressed() {
		Intent intent = new Intent(ActivityMyDeviceInquiry.this,
				ActivityMain_.class);
		startActivity(intent);
		finish();
	}

}
