/*
 * Login screen that logs out any current session as soon as it is created, then submits a username
 * and password and handles the reply delivered on XBus. onCreate clears App.SESSION, the stored
 * session and cookies, posts SubscribeHasNew(0) and IsLogin, reads need_back and registers for bus
 * events. afterLayoutReady fills in the hotline text and pre-fills App.PHONE_NUM. loginClick
 * validates the input, locks the form and sends a POST that produces a UserProfile.
 * onEventMainThread accepts only responses matching UID, unlocks the form, and either shows an
 * error toast or stores the new session and then leaves the screen.
 */
package com.allabex.gcbcz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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
import com.allabex.gcbcz.manager.ConfigManager;
import com.allabex.gcbcz.model.eventpacket.IsLogin;
import com.allabex.gcbcz.model.eventpacket.MainMessageRefresh;
import com.allabex.gcbcz.model.eventpacket.SubscribeHasNew;
import com.allabex.gcbcz.model.networkpacket.UserProfile;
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

/**
 * 登入界面
 */
@EActivity(R.layout.activity_login)
public class ActivityLogin extends XActivity {

    /**
     * Used as the page name in the MobclickAgent calls.
     */
    private static final String TAG = ActivityLogin.class.getSimpleName();

    /**
     * 后退按钮
     */
    @ViewById(R.id.back)
    public LinearLayout Back;
    /**
     * 标题
     */
    @ViewById(R.id.bar_title)
    public TextView Title;

    /**
     * 后退按钮
     */
    @Click(R.id.back)
    void backClick() {
        finish();
    }

    /**
     * 设置标题
     */
    public void SetBarTitle(CharSequence title) {
        // Guards against a call made before the title view has been injected.
        if (Title != null) {
            Title.setText(title);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPhoneNum();
        // The logout steps share one try, so an exception is only printed and the rest of onCreate
        // still runs, although any steps after the failing one are skipped.
        try {
            App.SESSION = null;
            UserProfile.SetSession(null);
            ClearCookies(this);
            XBus.Post(new SubscribeHasNew(0));
            XBus.Post(new IsLogin());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the extra is absent, need_back is false and a successful login opens ActivityMain_
        // instead of returning to the caller.
        needBack = getIntent().getBooleanExtra("need_back", false);
        // Bus events, including the login response, reach this screen between onCreate and
        // onDestroy.
        XBus.Register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XBus.Unregister(this);
    }

    /**
     * 用户名输入框
     */
    @ViewById(R.id.login_user_name)
    EditText userNameEdit;
    /**
     * 密码输入框
     */
    @ViewById(R.id.login_password)
    EditText userPasswordEdit;
    /**
     * 忘记密码
     */
    @ViewById(R.id.forgot_pass_info)
    TextView forgotPass;

    /**
     * 客服电话
     */
    String phone400;

    /**
     * 客服电话
     */
    @ViewById(R.id.service_num)
    TextView service_num;

    /**
     * 登录按钮
     */
    @ViewById(R.id.login)
    Button login;

    @AfterViews
    void afterLayoutReady() {

        // If no hotline is configured, a default label is shown and a string resource is used as
        // the number that serviceCall dials.
        phone400 = ConfigManager.getPhone400();
        if (!XString.IsEmpty(phone400)) {
            service_num.setText("拨打客服热线：" + phone400);
        } else {
            service_num.setText(L.S(R.string.sign_service));
            phone400 = L.S(R.string.service_num);
        }
        forgotPass.setText(Html.fromHtml("<u>" + L.S(R.string.forgot_password) + "</u>"));
        SetBarTitle(L.S(R.string.login));
        if (!XString.IsEmpty(App.PHONE_NUM)) {
            userNameEdit.setText(App.PHONE_NUM);
            // Puts the cursor at the end of the pre-filled number; for an 11-character number the
            // selection is 11.
            userNameEdit.setSelection(App.PHONE_NUM.length());
        }
    }

    @Click(R.id.service_400)
    void serviceCall() {
        CallPhone(phone400);
    }

    /**
     * 登录
     */
    @Click(R.id.login)
    void loginClick() {
        String userName = userNameEdit.getText().toString();
        if (XString.IsEmpty(userName)) {
            userNameEdit.setError("请输入正确的用户名");
            return;
        }
        String password = userPasswordEdit.getText().toString();
        if (XString.IsEmpty(password)) {
            userPasswordEdit.setError("请输入正确的密码");
            return;
        }
        // The inputs and button stay disabled until onEventMainThread receives the matching
        // response and enables them again.
        userNameEdit.setEnabled(false);
        userPasswordEdit.setEnabled(false);
        login.setEnabled(false);
        Map<String, String> datas = new HashMap<String, String>();
        datas.put("username", userName);
        datas.put("password", password);
        String url = "https://api.service.example/login";
        App.ShowLoadingDialog(this);
        // The username is attached as an extra, and the result comes back as a
        // VolleyResponse<UserProfile> event on the bus.
        ApiRequest.POST(this, url, UserProfile.class)
                .TagAndCancel(url)
                .Https()
                .With(datas)
                .Extra(userName)
                .Run();
    }

    /**
     * 跳转到注册用户界面
     */
    @Click(R.id.create_user)
    void signUpClick() {
        Intent intent = new Intent(this, ActivitySignUp_.class);
        startActivity(intent);
    }

    /**
     * 忘记密码
     */
    @Click(R.id.forgot_pass_info)
    void forgotPassClick() {
        Intent intent = new Intent(this, ActivityForgotPassword_.class);
        startActivity(intent);
    }

    private boolean needBack;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VolleyResponse<UserProfile> response) {
        // Responses from other requesters are ignored, so the dialog and form state change only
        // for this screen's own request.
        if (response.RequesterId == UID) {
            App.CancelLoadingDialog();
            userNameEdit.setEnabled(true);
            userPasswordEdit.setEnabled(true);
            login.setEnabled(true);
            if (response.Error != null) {
                // Network errors and unknown codes show the same message; only USER_LOGIN_FAILED
                // reports bad credentials.
                switch (response.Error.ErrorCode) {
                    case ApiRequest.NET_WORK_ERROR:
                        XUI.Toast("网络连接失败，请稍后重试");
                        break;
                    case ApiRequest.USER_LOGIN_FAILED:
                        XUI.Toast("用户名或密码错误");
                        break;
                    default:
                        XUI.Toast("网络连接失败，请稍后重试");
                        break;
                }
            } else {
                XBus.Post(new MainMessageRefresh());
                // The session is assigned before IsLogin is posted, so subscribers that read
                // App.SESSION see the new profile.
                App.SESSION = response.Result;
                App.EXTE.user_phone = response.Result.phone;
                XBus.Post(new IsLogin());
                UserProfile.SetSession(App.SESSION);
                App.Instance.bindUUID();
                App.Instance.setUmengAlias();
                // This activity is finished only when need_back is set; otherwise the main screen
                // is opened on top of it.
                if (needBack) {
                    finish();
                } else {
                    Intent intent = new Intent(this, ActivityMain_.class);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reported on pause and resume, so only the time the screen is in the foreground counts as
        // page time.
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
