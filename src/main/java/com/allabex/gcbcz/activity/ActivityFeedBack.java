/*
 * Lets the user type feedback and POST it as a single content field, and shows the same service
 * number as the contact screen with tap-to-call. Sending is asynchronous: sendClick fires the
 * request, and the result arrives as a VolleyResponse event that onEventMainThread picks up. On
 * success the text box is cleared. On failure a retry toast is shown and the text is kept.
 */
package com.allabex.gcbcz.activity;

import android.text.Html;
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

@EActivity(R.layout.activity_feedback)
public class ActivityFeedBack extends XActivity
{
    /**
     * tag
     */
    private static final String TAG = ActivityFeedBack.class.getSimpleName();

    @ViewById(R.id.bar_title) public TextView Title;

    @ViewById(R.id.back) public LinearLayout Back;

    @ViewById(R.id.feed_back_content) public EditText content;

    @ViewById(R.id.service_num) public TextView num;

    @Click(R.id.back) void backClick()
    {
        finish();
    }

    public void SetBarTitle(CharSequence title)
    {
        if(Title != null)
            Title.setText(title);
    }

    @AfterViews void afterLayoutReady()
    {
        SetBarTitle(L.S(R.string.comments_and_feedback));

        // Same fallback as the contact screen: an empty configured number leaves the underlined
        // resource number in place, and serviceCall dials whatever ends up displayed.
        String phone = ConfigManager.getPhone400();
        if(!XString.IsEmpty(phone))
        {
            num.setText(Html.fromHtml("<u>" + phone + "</u>"));
        }
        else
            num.setText(Html.fromHtml("<u>" + L.S(R.string.service_num) + "</u>"));
    }

    @Click(R.id.service_call) void serviceCall()
    {
        CallPhone(num.getText().toString());
    }

    @Override protected void onStart() {
        super.onStart();
        // Paired with XBus.Unregister in onStop, so the subscriber method is on the bus only while
        // the activity is started.
        XBus.Register(this);
    }

    @Override protected void onStop() {
        super.onStop();
        XBus.Unregister(this);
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

    @Click(R.id.comments_send) void sendClick()
    {
        String contentText = content.getText().toString();

        // Empty input marks the box with a red border and sends nothing.
        if(XString.IsEmpty(contentText))
            content.setBackgroundResource(R.drawable.red_border_white_back);
        else{
            String url = "https://api.app-service.example/ajax-feedback";
            Map<String, String> data = new HashMap<>();
            data.put("content", contentText);

            // The URL doubles as the request tag passed to TagAndCancel.
            ApiRequest.POST(this, url, String.class)
                    .TagAndCancel(url)
                    .With(data)
                    .Run();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VolleyResponse<String> response)
    {
        // Responses travel on a shared bus, so any whose RequesterId is not this activity's UID
        // are ignored.
        if(response.RequesterId != UID) return;

        App.CancelLoadingDialog();

        if(response.Error != null)
            XUI.Toast("网络链接失败，请重发");
        else
        {
            XUI.Toast("发送成功");
            // Clearing only on success keeps the typed text available for a resend after a network
            // error.
            content.setText("");
        }
    }
}
