/*
 * Screen where the user enters a referee code, which must pass a mobile-number format check, and
 * posts it to the invitation-code endpoint. Bad input gives the field a red border, which is reset
 * to white as soon as the user edits again. Responses arrive over the event bus, registered only
 * between onStart and onStop. Success, skipping and the back bar all leave through back(), which
 * opens the main activity.
 */
package com.allabex.gcbcz.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.webview.ActivityProjectInfo;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XActivity;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.util.L;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XString;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_referral_code)
public class ActivityReferralCode extends XActivity {
    /**
     * Used as both the POST target and the request tag.
     */
    public static final String URL = "https://api.company.example/home/invitation-code/post";
    private static final String TAG = ActivityProjectInfo.class.getSimpleName();
    @ViewById
    public EditText referral_code;
    @ViewById(R.id.back)
    public LinearLayout Back;
    @ViewById(R.id.bar_title)
    public TextView Title;

    @Click(R.id.back)
    void backClick() {
        back();
    }

    public void SetBarTitle(CharSequence str) {
        if (Title != null) {
            Title.setText(str);
        }
    }

    @AfterViews public void afterLayoutReady() {
        SetBarTitle(L.S(R.string.referee_person));
        // Any edit resets the background, clearing the red border set by confirmClick.
        referral_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                referral_code.setBackgroundResource(R.color.white);
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override public void afterTextChanged(Editable s) { }
        });
    }

    @Click(R.id.confirm) public void confirmClick() {
        String code = referral_code.getText().toString();
        // An empty or non-mobile-format entry is rejected locally and marked red; no request is
        // sent.
        if (XString.IsEmpty(code) || !XString.isMobileNO(code)) {
            XUI.Toast("请填写正确格式的电话号码");
            referral_code.setBackgroundResource(R.drawable.red_border_white_back);
            return;
        }
        Map<String, String> datas = new HashMap<>();
        datas.put("code", code);
        // Posts the form body {"code": code}.
        ApiRequest.POST(this, URL, String.class).With(datas).TagAndCancel(URL).Run();
    }

    /**
     * Skipping the referee leaves the screen the same way a successful submit does.
     */
    @Click(R.id.no_referee) public void noReferee() {
        back();
    }

    @Click(R.id.linear_service) void serviceCall() {
        // Calls the phone number held in the company_phone string resource.
        CallPhone(L.S(R.string.company_phone));
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onEventMainThread(VolleyResponse<String> resp) {
        // Only responses to this activity's own requests (matching UID) are handled.
        if (resp.RequesterId == UID) {
            App.CancelLoadingDialog();
            if (resp.Error != null) {
                XUI.Toast("发送失败请重发");
            } else {
                XUI.Toast("发送成功");
                back();
            }
        }
    }

    @Override protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    /**
     * Bus registration is tied to onStart/onStop, so a response arriving while the screen is
     * stopped is not delivered here.
     */
    @Override protected void onStart() {
        super.onStart();
        XBus.Register(this);
    }

    @Override protected void onStop() {
        super.onStop();
        XBus.Unregister(this);
    }

    /**
     * Starts ActivityMain_ and then finishes, instead of returning to whichever screen opened this
     * one.
     */
    void back() {
        Intent intent = new Intent(this, ActivityMain_.class);
        startActivity(intent);
        finish();
    }



}
