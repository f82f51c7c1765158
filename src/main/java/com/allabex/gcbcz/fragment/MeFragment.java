package com.allabex.gcbcz.fragment;

import android.content.Intent;
import android.view.View;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivityMyDeviceInquiry;
import com.allabex.gcbcz.activity.ActivityMyDeviceInquiry_;
import com.allabex.gcbcz.activity.ActivityMyFavorite_;
import com.allabex.gcbcz.activity.ActivitySetting_;
import com.allabex.gcbcz.activity.ActivityUserInfo_;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XFragment;
import com.allabex.gcbcz.unit.subscribe.ActivitySubscribe_;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

/**
 * The third home tab: the user's own things. Each row but the settings opens the login screen
 * instead while there is no session.
 */
@EFragment(R.layout.fragment_me)
public class MeFragment extends XFragment
{
	@Click(R.id.me_user_info) void userInfo()
	{
		Parent.startActivityWithLogin(ActivityUserInfo_.class);
	}

	@Click({R.id.me_device, R.id.me_inquiry}) void deviceInquiry(View row)
	{
		Parent.startActivityWithLogin(new Intent(getActivity(), ActivityMyDeviceInquiry_.class).putExtra("my_activity_type",
				row.getId() == R.id.me_device ? ActivityMyDeviceInquiry.DEVICE : ActivityMyDeviceInquiry.INQUIRY));
	}

	@Click(R.id.me_favorite) void favorite()
	{
		Parent.startActivityWithLogin(ActivityMyFavorite_.class);
	}

	@Click(R.id.me_subscribe) void subscribe()
	{
		Parent.startActivityWithLogin(ActivitySubscribe_.class);
	}

	@Click(R.id.me_shop) void shop()
	{
		Parent.startActivityWithLogin(App.SESSION == null ? null : App.SESSION.GetMerchantIntent());
	}

	@Click(R.id.me_setting) void setting()
	{
		startActivity(new Intent(getActivity(), ActivitySetting_.class));
	}
}
