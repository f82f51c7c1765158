/*
 * Runs the settings screen: it shows the version and auto-update mode, opens feedback, contact,
 * service terms and the store rating page, and logs the user out. The logout button appears only
 * when App.SESSION holds an id of 1 or more. The auto-update label is read again whenever the
 * settings dialog closes. Logout runs a fixed sequence of bus posts and clearing steps inside one
 * try block, so an exception part-way leaves the later steps unrun.
 */
package com.allabex.gcbcz.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.webview.ActivityWebView;
import com.allabex.gcbcz.activity.webview.ActivityWebView_;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XActivity;
import com.allabex.gcbcz.dialog.AutoDownLoadSetting;
import com.allabex.gcbcz.dialog.BackDialog;
import com.allabex.gcbcz.model.eventpacket.IsLogin;
import com.allabex.gcbcz.model.eventpacket.MainMessageRefresh;
import com.allabex.gcbcz.model.eventpacket.SubscribeHasNew;
import com.allabex.gcbcz.model.networkpacket.UserProfile;
import com.allabex.gcbcz.realm.DB;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.L;
import com.allabex.gcbcz.util.SPManager;
import com.allabex.gcbcz.util.XBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * 应用设置
 */
@EActivity(R.layout.activity_setting)
public class ActivitySetting extends XActivity {

    private static final String TAG = ActivitySetting.class.getSimpleName();

    @ViewById(R.id.update_info)
    public TextView updateInfo;

    @ViewById(R.id.app_version)
    public TextView version;

    @ViewById(R.id.back)
    public LinearLayout Back;
    @ViewById(R.id.bar_title)
    public TextView Title;
    @ViewById(R.id.log_out)
    public Button log_out;

    @Click(R.id.back)
    void backClick() {
        finish();
    }

    public void SetBarTitle(CharSequence title) {
        if (Title != null) {
            Title.setText(title);
        }
    }

    @AfterViews
    void afterLayoutReady() {
        SetBarTitle(L.S(R.string.setting_title));
        // The version is a fixed string, not read from the package.
        version.setText("v4.2.3");
        // A missing session or an id below 1 counts as logged out.
        if (App.SESSION == null || App.SESSION.id < 1) {
            XView.Hide(log_out);
        } else {
            XView.Show(log_out);
        }
        changeUpdateInfo();
    }

    /**
     * 反馈
     */
    @Click(R.id.feedback)
    void feedbackClick() {
        Intent intent = new Intent(this, ActivityFeedBack_.class);
        startActivity(intent);
    }

    /**
     * 联系我们
     */
    @Click(R.id.connect_us)
    void connectUsClick() {
        Intent intent = new Intent(this, ActivityConnectUs_.class);
        startActivity(intent);
    }

    /**
     * 服务
     */
    @Click(R.id.service)
    void serviceClick() {
        Intent intent = new Intent(this, ActivityWebView_.class);
        intent.putExtra("web_view_type", ActivityWebView.SERVICE_TERMS);
        startActivity(intent);
    }

    /**
     * 自动更新
     */
    @Click(R.id.auto_update)
    void autoDownloadClick() {
        AutoDownLoadSetting dialog = new AutoDownLoadSetting(this);
        dialog.show();
        // Set after show but still fires on dismiss. It then reads App.AUTO_UPDATE_WAY again, so
        // the label matches what the dialog left.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                changeUpdateInfo();
            }
        });
    }

    /**
     * 评价
     */
    @Click(R.id.rate_it)
    void rateClick() {
        // If no installed app handles the market scheme, startActivity throws and the exception is
        // only printed.
        try {
            Uri marketUri = Uri.parse("market://details?id=" + App.Instance.getPackageName());
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(marketUri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出登陆
     */
    @Click(R.id.log_out)
    void logOut() {
        BackDialog backDialog = new BackDialog(this);
        backDialog.SetContent("是否退出当前账号？");
        backDialog.SetOkListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Order matters: bus listeners are told first, the push alias is removed while the
                // session still exists, and only then are the session, database and cookies
                // cleared.
                try {
                    XBus.Post(new MainMessageRefresh());

                    //解绑友盟推送别名
                    App.Instance.deleteUmengAlias();
                    //清空Session
                    App.SESSION = null;
                    // Also clears the session held by UserProfile, not just the App field.
                    UserProfile.SetSession(App.SESSION);
                    //清空首页订阅更新提示
                    XBus.Post(new SubscribeHasNew(0));
                    //关闭数据库
                    DB.Close();
                    //清空请求头的Cookie
                    ClearCookies(ActivitySetting.this);

                    XBus.Post(new IsLogin());

                    Intent intent = new Intent(ActivitySetting.this, ActivityMain_.class);
                    // Blanks the stored session and remember-me entries so a later launch does not
                    // restore the login.
                    SPManager.setString("GCB_SESSION", "");
                    SPManager.setString("GcbLoginRemeberMe", "");
                    // Opens the main screen without finishing this one.
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        backDialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page name is the simple class name.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @UiThread
    void changeUpdateInfo() {
        // Runs on the UI thread through the annotation. Values 1 and 2 set their labels; any other
        // value leaves the text unchanged.
        switch (App.AUTO_UPDATE_WAY) {
            case 1:
                updateInfo.setText(L.S(R.string.only_wifi));
                break;
            case 2:
                updateInfo.setText(L.S(R.string.all_way));
                break;
            default:
                break;
        }
    }
}
