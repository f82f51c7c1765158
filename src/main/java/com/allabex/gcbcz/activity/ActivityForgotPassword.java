/*
 * Runs a two-step password reset by SMS code. Step one takes a phone number, requests a code and
 * verifies it. Step two takes the new password and submits it with that phone and code. Each POST
 * carries a RequestId, and the replies arrive on the event bus, where the handlers filter by
 * RequesterId and RequestId and switch the visible step. A 99-second resend cooldown is kept in a
 * static timestamp plus a Timer that ticks the button label, and onStart rebuilds the Timer after
 * a stop. A successful reset logs the user in and opens the main screen.
 */
package com.allabex.gcbcz.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XActivity;
import com.allabex.gcbcz.model.eventpacket.IsLogin;
import com.allabex.gcbcz.model.eventpacket.VerificationCode;
import com.allabex.gcbcz.model.networkpacket.UserProfile;
import com.allabex.gcbcz.recevier.SMSBroadcastReceiver;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.L;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XString;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_forgot_password)
public class ActivityForgotPassword extends XActivity
{
    /**
     * tag
     */
    private static final String TAG = ActivityForgotPassword.class.getSimpleName();

    @ViewById(R.id.bar_title) public TextView Title;

    @ViewById(R.id.back) public LinearLayout Back;

    @ViewById(R.id.forgot_password_step_one) public LinearLayout stepOne;
    @ViewById(R.id.forgot_password_step_two) public LinearLayout stepTwo;

    @ViewById(R.id.forgot_password_phone_num) EditText phoneNum;
    @ViewById(R.id.get_auth_code) Button authCodeBtn;
    @ViewById(R.id.forgot_password_auth_code) EditText authCode;
    @ViewById(R.id.forgot_password_next_step) Button nextStep;

    @ViewById(R.id.new_password) EditText newPassword;
    @ViewById(R.id.confirm_password) EditText confirmPassword;

    /**
     * These request ids let the shared response handlers tell the send, verify and reset calls
     * apart.
     */
    public static final int REQUEST_SMS = 1;//获取验证码
    public static final int REQUEST_SMS_VER = 2;//验证验证码
    public static final int REQUEST_RESET = 3;//重置密码

    /**
     * Seconds since the epoch of the last successful code send. It is static, so the cooldown
     * survives leaving and reopening this screen; at 0 the elapsed time is far above 99, so no
     * cooldown applies.
     */
    public static long LAST_CMS_CODE_TIME = 0;

    /**
     * True once a code was sent or a cooldown is still running; the next-step handler refuses to
     * proceed while it is false.
     */
    private boolean gotCode;
    Timer codeTimer;

    @Click(R.id.back) void backClick()
    {
        // Back from step two returns to step one instead of closing the screen.
        if(stepOne.getVisibility() == View.VISIBLE)
            finish();
        else
            showStepOne();
    }

    public void SetBarTitle(CharSequence title)
    {
        if(Title != null)
            Title.setText(title);
    }

    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getPhoneNum();
        permissionsSMSCheck();
    }

    SMSBroadcastReceiver smsBroadcastReceiver;

    @Override protected void onStart() {
        super.onStart();
        XBus.Register(this);

        // The SMS receiver is registered at the highest priority, and only while the activity is
        // started; onStop unregisters it.
        IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        intentFilter.setPriority(Integer.MAX_VALUE);
        smsBroadcastReceiver = new SMSBroadcastReceiver();
        registerReceiver(smsBroadcastReceiver, intentFilter);

        // init stays false until afterLayoutReady has run, so this block touches authCodeBtn only
        // after the views are bound; it restores the countdown that onStop cancelled. Example: a
        // code sent 30 s ago gives timeDIff 30, the label 69s and a timer starting at 68.
        if (init) {
            long timeDIff = System.currentTimeMillis() / 1000 - LAST_CMS_CODE_TIME;
            if (timeDIff < 99) {
                authCodeBtn.setBackgroundResource(R.color.gray);
                authCodeBtn.setClickable(false);
                gotCode = true;
                authCodeBtn.setText((99 - timeDIff) + "s后重新发送");
                authCodeBtnWait((int) (99 - timeDIff) - 1);
            } else if (gotCode) {
                authCodeBtn.setClickable(true);
                authCodeBtn.setText(L.S(R.string.re_send));
                authCodeBtn.setBackgroundResource(R.drawable.btn_style_orange);
            }
        }
    }

    @AfterViews void afterLayoutReady()
    {
        SetBarTitle(L.S(R.string.forgot_password_title));
        if(!XString.IsEmpty(App.PHONE_NUM))
        {
            phoneNum.setText(App.PHONE_NUM);
            phoneNum.setSelection(App.PHONE_NUM.length());
        }

        showStepOne();
        nextStepCanNotClick();

        // The next-step button is enabled only while the code field holds exactly 4 characters.
        authCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.length() == 4) nextStepCanClick();
                else nextStepCanNotClick();
            }

            @Override public void afterTextChanged(Editable s) {}
        });

        // Same cooldown check as in onStart, for a screen opened within 99 s of the last send.
        long timeDIff = System.currentTimeMillis() / 1000 - LAST_CMS_CODE_TIME;
        if(timeDIff < 99){
            authCodeBtn.setBackgroundResource(R.color.gray);
            authCodeBtn.setClickable(false);
            gotCode = true;
            authCodeBtn.setText((99 - timeDIff) + "s后重新发送");
            authCodeBtnWait((int) (99 - timeDIff) - 1);
        }
        init = true;
    }

    boolean init = false;

    void nextStepCanClick()
    {
        nextStep.setClickable(true);
        nextStep.setBackgroundResource(R.drawable.btn_style_click_blue);
    }

    void nextStepCanNotClick()
    {
        nextStep.setClickable(false);
        nextStep.setBackgroundResource(R.drawable.btn_style_non_click_blue);
    }

    String phone;
    /**
     * Validation order: empty or shorter than 11 characters first, then XString.isMobileNO; either
     * failure marks the field red and sends nothing.
     */
    @Click(R.id.get_auth_code) void authCodeClick()
    {
        phone = phoneNum.getText().toString();
        if(XString.IsEmpty(phone) || phone.length() < 11)
        {
            XUI.Toast("请填写正确格式的电话号码");
            phoneNum.setBackgroundResource(R.drawable.red_border_white_back);
        }
        else
        {
            if(!XString.isMobileNO(phone))
            {
                phoneNum.setBackgroundResource(R.drawable.red_border_white_back);
                XUI.Toast("请填写正确格式的电话号码");
            }
            else
            {
                String url = "https://api.app-service.example/reset-passwd/send-sms";

                Map<String, String> data = new HashMap<>();
                data.put("phone", phone);

                ApiRequest.POST(this, url, String.class)
                        .TagAndCancel(url)
                        .Https()
                        .RequestId(REQUEST_SMS)
                        .With(data)
                        .Run();

                // The button stays disabled until the response handler either re-enables it on
                // error or starts the cooldown.
                authCodeBtn.setClickable(false);
            }
        }
    }

    /**
     * Counts down from time to 1, updating the label once per second starting immediately, then
     * restores the resend button. Any running timer is cancelled first so two countdowns never
     * write the label at once. Example: with time 3 the label shows 3, 2 and 1; on the third tick
     * index reaches 0, the task cancels itself and resets the button.
     */
    void authCodeBtnWait(int time)
    {
        if(codeTimer != null)
            codeTimer.cancel();

        codeTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            int index = time;
            @Override
            public void run() {
                final int currentIndex = index;
                Log.e("xht", "current index:" + currentIndex);
                // A TimerTask runs on the Timer's own thread, so view updates are posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        authCodeBtn.setText(currentIndex + L.S(R.string.after99_resend_end));
                    }
                });
                index --;
                if(index <= 0)
                {
                    // countdown finished: stop ticking so the resend text is not overwritten
                    cancel();
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            authCodeBtn.setClickable(true);
                            authCodeBtn.setText(L.S(R.string.re_send));
                            authCodeBtn.setBackgroundResource(R.drawable.btn_style_orange);
                        }
                    });
                }
            }
        };
        codeTimer.scheduleAtFixedRate(timerTask, 0L, 1000L);
    }

    void showStepOne()
    {
        XView.Hide(stepTwo);
        XView.Show(stepOne);
    }

    void showStepTwo()
    {
        XView.Hide(stepOne);
        XView.Show(stepTwo);
    }

    String auth_code;

    /**
     * Refuses unless a code was obtained. It then checks that the code is exactly 4 characters and
     * validates the phone again, since the number may have been edited after the send.
     */
    @Click(R.id.next_step) void netStepClick()
    {
        if(!gotCode)
        {
            XUI.Toast("请先获取验证码");
            return;
        }

        auth_code = authCode.getText().toString();
        if(XString.IsEmpty(auth_code) || auth_code.length() != 4)
        {
            XUI.Toast("请输入4位数验证码");
            authCode.setBackgroundResource(R.drawable.red_border_white_back);
        }
        else
        {
            // Re-reading phone here also sets the field that doneClick later sends with the new
            // password.
            phone = phoneNum.getText().toString();
            if(XString.IsEmpty(phone) || phone.length() < 11)
            {
                XUI.Toast("请填写正确格式的电话号码");
                phoneNum.setBackgroundResource(R.drawable.red_border_white_back);
            }
            else
            {
                if(!XString.isMobileNO(phone))
                {
                    phoneNum.setBackgroundResource(R.drawable.red_border_white_back);
                    XUI.Toast("请填写正确格式的电话号码");
                }
                else
                {
                    String url = "https://api.app-service.example/reset-passwd/sms-verify";

                    Map<String, String> data = new HashMap<>();
                    data.put("phone", phone);
                    data.put("code", auth_code);

                    App.ShowLoadingDialog(this);
                    ApiRequest.POST(this, url, String.class)
                            .TagAndCancel(url)
                            .With(data)
                            .Https()
                            .RequestId(REQUEST_SMS_VER)
                            .Run();
                }
            }
        }
    }

    /**
     * Reachable only on step two, which is shown only after a successful verify, so phone and
     * auth_code hold the verified values. Passwords must be 4 to 32 characters inclusive: 3 is
     * rejected, 32 is accepted, and the confirmation must match exactly.
     */
    @Click(R.id.forgot_password_done) void doneClick()
    {
        String newP = newPassword.getText().toString();
        if(XString.IsEmpty(newP))
            newPassword.setError("新密码不能为空");
        else if(newP.length() < 4 || newP.length() > 32)
            newPassword.setError("密码长度为4~32个字符");
        else
        {
            String conP = confirmPassword.getText().toString();
            if(XString.IsEmpty(conP))
                confirmPassword.setError("确认新密码不能为空");
            else if(!newP.equals(conP))
                XUI.Toast("两次输入不一样~");
            else
            {
                String url = "https://api.app-service.example/reset-passwd";

                Map<String, String> data = new HashMap<>();
                data.put("phone", phone);
                data.put("confirm_password", conP);
                data.put("password", newP);
                data.put("code", auth_code);

                App.ShowLoadingDialog(this);
                ApiRequest.POST(this, url, UserProfile.class)
                        .RequestId(REQUEST_RESET)
                        .With(data)
                        .Https()
                        .TagAndCancel(url)
                        .Run();
            }
        }
    }

    /**
     * Handles only this activity's reset response. Error code 11 gets its own toast; any other
     * error gets a generic network message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestReset(VolleyResponse<UserProfile> response)
    {
        if(response.RequesterId != UID || response.RequestId != REQUEST_RESET) return;

        if(response.Error != null)
        {
            switch (response.Error.ErrorCode)
            {
                case 11:
                {
                    XUI.Toast("验证码过期，请重新操作");
                }
                break;
                default:
                {
                    XUI.Toast("网络连接失败，请稍后重试");
                }
            }
        }
        else
        {
            // On success the returned profile becomes the session and is saved via
            // UserProfile.SetSession. Other screens are told through an IsLogin event, and this
            // screen is replaced by the main activity.
            App.SESSION = response.Result;
            App.EXTE.user_phone = response.Result.phone;
            XBus.Post(new IsLogin());

            UserProfile.SetSession(App.SESSION);

            App.Instance.bindUUID();
            App.Instance.setUmengAlias();

            Intent intent = new Intent(this, ActivityMain_.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * EventBus matches events by their runtime class, so this method receives every VolleyResponse
     * for this activity, including the reset reply. That is where the loading dialog opened by
     * doneClick is cancelled. The reset reply matches neither branch below and triggers nothing
     * else.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VolleyResponse<Object> response)
    {
        if(response.RequesterId != UID) return;

        App.CancelLoadingDialog();

        if(response.RequestId == REQUEST_SMS)
        {
            if(response.Error != null)
            {
                switch (response.Error.ErrorCode)
                {
                    case ApiRequest.INVALID_DATA:XUI.Toast("请输入填写正确格式的电话号码");break;
                    case ApiRequest.PHONE_EXISTS:XUI.Toast("电话号码已注册");break;
                    case ApiRequest.PHONE_NOT_EXISTS:XUI.Toast("电话号码不存在");break;
                    case ApiRequest.WRONG_VERIFY_CODE:XUI.Toast("验证失败");break;
                    case ApiRequest.NET_WORK_ERROR:XUI.Toast("网络请求失败，请稍后重试");break;
                    default:XUI.Toast("网络请求失败，请稍后重试");
                }
                // A failed send clears gotCode and re-enables the button at once, with no
                // cooldown.
                gotCode = false;
                phoneNum.setBackgroundResource(R.drawable.red_border_white_back);
                authCodeBtn.setClickable(true);
            }
            else
            {
                // The timestamp is stored in seconds, matching the division in onStart and
                // afterLayoutReady. authCodeBtnWait(98) then shows 98 down to 1 after the initial
                // label.
                LAST_CMS_CODE_TIME = System.currentTimeMillis() / 1000;
                XUI.Toast("验证码发送成功，请填写短信中的验证码");
                gotCode = true;
                authCodeBtn.setClickable(false);
                authCodeBtn.setBackgroundResource (R.color.gray);
                authCodeBtn.setText(L.S(R.string.after99_resend));
                authCodeBtnWait(98);
            }
        }

        if(response.RequestId == REQUEST_SMS_VER)
        {
            if(response.Error != null)
            {
                switch (response.Error.ErrorCode)
                {
                    case ApiRequest.PHONE_NOT_EXISTS:
                    {
                        XUI.Toast("电话号码不存在");
                        phoneNum.setBackgroundResource(R.drawable.red_border_white_back);
                    }
                    break;
                    case ApiRequest.WRONG_VERIFY_CODE:
                    {
                        XUI.Toast("验证码错误");
                        authCode.setBackgroundResource(R.drawable.red_border_white_back);
                    }
                    break;
                    default:XUI.Toast("网络请求失败，请稍后重试");
                }
                // On a verify error the screen stays on step one.
                return;
            }
            showStepTwo();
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

    @Override protected void onStop() {
        super.onStop();
        XBus.Unregister(this);
        // The timer is cancelled and dropped here; onStart rebuilds it from LAST_CMS_CODE_TIME.
        unregisterReceiver(smsBroadcastReceiver);
        smsBroadcastReceiver = null;
        if(codeTimer != null) {
            codeTimer.cancel();
            codeTimer = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VerificationCode code)
    {
        // Fills the code field from a VerificationCode event and ignores null or empty codes.
        // Setting the text also fires the length watcher, so a 4-character code enables the
        // next-step button.
        if(authCode != null && code != null && !XString.IsEmpty(code.code))
        {
            authCode.setText(code.code);
            authCode.setSelection(code.code.length());
        }
    }
}
