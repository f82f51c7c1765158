/*
 * Shows a contact screen with the bar title, an underlined service phone number and an underlined
 * website address; tapping them places a call or opens the site in a browser. The number comes
 * from ConfigManager when it holds one and from a string resource otherwise. Analytics page
 * tracking starts on each resume and ends on each pause.
 */
package com.allabex.gcbcz.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.base.XActivity;
import com.allabex.gcbcz.manager.ConfigManager;
import com.allabex.gcbcz.util.L;
import com.allabex.gcbcz.util.XString;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_conntect_us)
public class ActivityConnectUs extends XActivity
{
    /**
     * tag
     */
    private static final String TAG = ActivityConnectUs.class.getSimpleName();

    @ViewById(R.id.bar_title) public TextView Title;

    @ViewById(R.id.back) public LinearLayout Back;

    @ViewById(R.id.feed_back_content) public EditText content;

    @ViewById(R.id.service_num) public TextView num;

    @ViewById(R.id.url) public TextView url;

    @Click(R.id.back) void backClick()
    {
        finish();
    }

    public void SetBarTitle(CharSequence title)
    {
        if(Title != null)
            Title.setText(title);
    }

    /**
     * Runs once the layout views are bound, so num and url are non-null here. Html.fromHtml with
     * <u> tags underlines the text to mark it as tappable.
     */
    @AfterViews void afterLayoutReady()
    {
        SetBarTitle(L.S(R.string.call_us));

        String phone = ConfigManager.getPhone400();
        if(!XString.IsEmpty(phone))
        {
            num.setText(Html.fromHtml("<u>" + phone + "</u>"));
        }
        else
            num.setText(Html.fromHtml("<u>" + L.S(R.string.service_num) + "</u>"));

        url.setText(Html.fromHtml("<u>" + L.S(R.string.url) + "</u>"));
    }

    @Click(R.id.service_call) void serviceCall()
    {
        // Dials whatever num currently shows, so the resource fallback number is called when
        // ConfigManager returned an empty value.
        CallPhone(num.getText().toString());
    }

    @Click(R.id.url) void urlClick(){
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + L.S(R.string.url)));
        startActivity(it);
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
}
