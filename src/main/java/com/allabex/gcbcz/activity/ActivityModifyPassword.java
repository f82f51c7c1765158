/*
 * Changes the user's password in two steps: a button tap checks three fields, and the server reply
 * is handled in an event-bus subscriber. doneClick checks the original, new and confirm fields in
 * that order and stops at the first failure, marking that field with setError. It then posts all
 * three values to the change-password endpoint. The bus is registered only between onStart and
 * onStop, so the reply is handled only while the activity is visible. A success finishes this
 * screen and opens the main activity.
 */
package com.allabex.gcbcz.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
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

@EActivity(R.layout.activity_reset_password)
public class ActivityModifyPassword extends XActivity {
    private static final String TAG = ActivityModifyPassword.class.getSimpleName();
    
    @ViewById(R.id.bar_title)
    public TextView Title;
    @ViewById(R.id.back)
    public LinearLayout Back;

    @ViewById(R.id.original_password)
    public EditText original_password;
    @ViewById(R.id.new_password)
    public EditText new_password;
    @ViewById(R.id.confirm_new_password)
    public EditText confirm_new_password;
    
    /**
     * Hold the last values read by doneClick; they are overwritten on every tap.
     */
    String orgPassword;
    String newPassword;
    String confirmPassword;
    
    @Click(R.id.back)
    void backClick(){
        finish();
    }

    public void SetBarTitle(CharSequence title){
        if(Title != null){
            Title.setText(title);
        }
    }
    
    @AfterViews
    void afterLayoutReady(){
        SetBarTitle(L.S(R.string.modify_password));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with the unregister in onStop; a reply that arrives while the activity is stopped
        // is not delivered here.
        XBus.Register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        XBus.Unregister(this);
    }

    @Click(R.id.done)
    void doneClick(){
        // Each field is checked fully before the next is read, so only one error message is shown
        // per tap.
        orgPassword = original_password.getText().toString();
        if(XString.IsEmpty(orgPassword)){
            original_password.setError("请填写正确的密码");
            return;
        }else{
            if(!verifyPassword(orgPassword)){
                original_password.setError("请填写格式正确的密码");
                return;
            }
        }
        newPassword = new_password.getText().toString();
        if(XString.IsEmpty(newPassword)){
            new_password.setError("请填写新密码");
            return;
        }else{
            if(!verifyPassword(newPassword)){
                new_password.setError("请填写格式正确的密码");
                return;
            }
        }
        confirmPassword = confirm_new_password.getText().toString();
        if(XString.IsEmpty(confirmPassword)){
            confirm_new_password.setError("请填写确认密码");
            return;
        }else{
            if(!verifyPassword(confirmPassword)){
                confirm_new_password.setError("请填写格式正确的密码");
                return;
            }
        }

        // Compared only after both new fields pass the length check, so a mismatch is reported
        // only for two otherwise valid entries.
        if(!confirmPassword.equals(newPassword)){
            confirm_new_password.setError("两次密码输入不一样");
            return;
        }
        String url = "https://api.siege-app.example/change-pwd";
        Map<String,String> data = new HashMap<>();
        data.put("password",orgPassword);
        data.put("new_password",newPassword);
        data.put("re_new_password",confirmPassword);
        // The confirm value is sent as well, even though it has already been checked against the
        // new password.
        ApiRequest.POST(this,url,String.class).TagAndCancel(url).Https().With(data).Run();
    }
    
    // Accepts passwords of 4 to 32 characters
    boolean verifyPassword(String src){
        if(!XString.IsEmpty(src)){
            int size = src.length();
            // String.length counts UTF-16 units, so a character outside the Basic Multilingual
            // Plane counts as 2 toward the 4 to 32 limit.
            if(size >= 4 && size <=32){
                return true;
            }
        }
        return false;
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VolleyResponse<String> response) {
        // The bus delivers every String response to all registered subscribers; matching
        // RequesterId to this activity's UID ignores replies to other screens.
        if(response.RequesterId == UID) {
            App.CancelLoadingDialog();
            if(response.Error != null){
                switch (response.Error.ErrorCode){
                    // Error code 5 gets its own message; every other error, including unknown
                    // codes, falls back to the generic network-failure toast.
                    case 5:
                        XUI.Toast("用户登录失败");
                        break;
                    default:
                        XUI.Toast("网络连接失败，请稍后重试");
                        break;
                }
            }else{
                // This screen closes before ActivityMain_ starts, so back from the main screen
                // does not return here.
                finish();
                Intent intent = new Intent(this,ActivityMain_.class);
                startActivity(intent);
            }
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Page tracking is keyed by TAG, so this end call pairs with the start call in onResume.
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
