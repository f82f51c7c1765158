/*
 * Shows another member's profile header and a two-tab pager of that member's listings. onCreate
 * finishes early when there is no session or no member_id extra. The @AfterViews method starts a
 * GET for the profile and builds the pager. The response arrives on the event bus, is matched
 * against this activity's UID, and either fills the header or shows a not-found dialog that closes
 * the screen when dismissed. Bus registration follows onStart and onStop, so responses posted
 * while the activity is stopped do not reach it here. The button opens a private chat, or simply
 * finishes when the screen was opened from a chat.
 */
package com.allabex.gcbcz.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.base.XActivity;
import com.allabex.gcbcz.unit.message.pm.ActivityPointChat_;
import com.allabex.gcbcz.adapter.UserRentTenantFragmentAdapter;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.dialog.NotFoundDialog;
import com.allabex.gcbcz.io.XGlide;
import com.allabex.gcbcz.model.networkpacket.UserProfile;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.util.L;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XString;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户资料
 */
@EActivity(R.layout.activity_business_card)
public class ActivityUserProfile extends XActivity {
    @ViewById(R.id.bar_title)
    public TextView Title;

    public void SetBarTitle(CharSequence title) {
        if (Title != null) Title.setText(title);
    }

    @ViewById(R.id.back)
    public LinearLayout Back;

    @ViewById(R.id.tab_layout)
    TabLayout tabLayout;

    @ViewById(R.id.pager)
    ViewPager pager;

    @ViewById(R.id.company_name)
    public TextView companyName;

    @ViewById(R.id.user_avatar)
    public ImageView userAvatar;

    @ViewById(R.id.user_name)
    public TextView username;

    @Click(R.id.back)
    void backClick() {
        finish();
    }

    int userId;
    UserProfile userProfile;
    boolean fromPm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing session or an id below 1 sends the user to login and closes this screen; the
        // return skips reading the extras.
        if (App.SESSION == null || App.SESSION.id < 1) {
            Intent intent = new Intent(this, ActivityLogin_.class);
            startActivity(intent);
            finish();
            return;
        }
        // -1 is the default for a missing extra, so an explicit -1 also closes the screen.
        userId = getIntent().getIntExtra("member_id", -1);
        if (userId == -1) {
            finish();
            return;
        }
        fromPm = getIntent().getBooleanExtra("from_pm", false);
    }

    UserRentTenantFragmentAdapter adapter;

    @AfterViews
    void afterLayoutReady() {
        // The loading dialog is dismissed in onEventMainThread, on both error and success.
        App.ShowLoadingDialog(this);
        String url = "https://api.bidportal.example/home/get-profile/" + userId;
        ApiRequest.GET(this, url, UserProfile.class).TagAndCancel(url).Run();
        // The first label is a literal and the second comes from resources; the adapter receives
        // userId so both tabs load this member's data.
        String[] tabTitle = new String[2];
        tabTitle[0] = "出租信息";
        tabTitle[1] = L.S(R.string.inquiry_info);
        adapter = new UserRentTenantFragmentAdapter(getSupportFragmentManager(), tabTitle, userId);
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);
    }



    /**
     * Runs only after a response without error. A null Result shows the not-found dialog, and
     * dismissing it finishes the activity.
     */
    void afterDataReady() {
        if (userProfile == null) {
            NotFoundDialog dialog = new NotFoundDialog(this);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
            dialog.show();
        } else {
            String title = userProfile.username;
            // A non-empty real_name wins over username. For example, username "u1" with an empty
            // real_name shows "u1".
            if (!XString.IsEmpty(userProfile.real_name)) title = userProfile.real_name;
            SetBarTitle(title);
            username.setText(title);
            XGlide.LoadAvatar(userProfile.avatar_url, userAvatar);
            // Members without a company get a fixed personal label.
            if (XString.IsEmpty(userProfile.company_name)) {
                companyName.setText("个人");
            } else {
                companyName.setText(userProfile.company_name);
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VolleyResponse<UserProfile> response) {
        // Filtering on RequesterId ignores UserProfile responses started by other screens.
        if (response.RequesterId == UID) {
            App.CancelLoadingDialog();
            // On error only a toast is shown, and userProfile keeps its earlier value.
            if (response.Error != null) {
                XUI.Toast("访问失败请重新操作");
                return;
            }
            userProfile = response.Result;
            afterDataReady();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        XBus.Register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        XBus.Unregister(this);
    }

    @Click(R.id.btn)
    void btnClick() {
        toPm();
    }

    void toPm() {
        // Opened from a chat, finishing returns to that chat instead of stacking a new one.
        if (fromPm) {
            finish();
            return;
        }
        // Does nothing until the profile has loaded.
        if (userProfile == null) return;
        Intent intent = new Intent(this, ActivityPointChat_.class);
        intent.putExtra("p_uid", userProfile.id);
        intent.putExtra("p_username", userProfile.username);
        intent.putExtra("p_avatar_url", userProfile.avatar_url);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ActivityUserProfile");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ActivityUserProfile");
        MobclickAgent.onResume(this);
    }
}
