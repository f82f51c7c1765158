/*
 * Lets the user pick one of their own devices or inquiries and post it as a message into a chat
 * room. onCreate reads the type and room id from the launching Intent, mounts the matching chooser
 * fragment and registers on the event bus. Selection events from the fragment turn the send button
 * blue, and sendClick reads the fragment's current selection and hands it to one of two posting
 * methods. Both posting methods share the isSending flag and the last-content/last-time throttle,
 * build a BaseMsg from the session and fire a POST. The VolleyResponse handler clears the flag,
 * resets the throttle on error, or re-posts the message and closes on success.
 */
package com.allabex.gcbcz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XFragmentActivity;
import com.allabex.gcbcz.fragment.ChooseMyDeviceFragment_;
import com.allabex.gcbcz.fragment.ChooseMyInquiryFragment_;
import com.allabex.gcbcz.model.eventpacket.ReturnChatRoom;
import com.allabex.gcbcz.model.networkpacket.BaseDevice;
import com.allabex.gcbcz.model.networkpacket.BaseInquiry;
import com.allabex.gcbcz.model.networkpacket.message.BaseMsg;
import com.allabex.gcbcz.model.networkpacket.message.MsgDevice;
import com.allabex.gcbcz.model.networkpacket.message.MsgInquiry;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.L;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XString;

import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.chat_post_choose)
public class ActivityPostChoose extends XFragmentActivity {
    private static final String TAG = ActivityPostChoose.class.getSimpleName();
    @ViewById(R.id.back)
    public LinearLayout Back;
    @ViewById(R.id.bar_cancel)
    public TextView Cancel;
    @ViewById(R.id.bar_title)
    public TextView Title;
    @ViewById(R.id.root_view)
    public LinearLayout root;

    @ViewById(R.id.send_choose_content)
    public Button sendChooseBtn;

    /**
     * Values for Type, read from the "my_activity_type" extra; a missing extra yields 0, which
     * makes onCreate finish.
     */
    public static final int DEVICE = 1;
    public static final int INQUIRY = 2;

    /**
     * Restored from saved state, but onCreate overwrites it from the Intent on every creation.
     */
    @InstanceState
    int Type;

    /**
     * True from the moment a POST is fired until its response arrives, so a second tap in between
     * is rejected.
     */
    private AtomicBoolean isSending = new AtomicBoolean(false);
    public int roomId = -1;
    /**
     * Seconds since the epoch of the last accepted send, and that send's JSON content; both are
     * cleared on a failed response so a retry is not blocked.
     */
    long lastSendTime = 0;
    String lastSendMsg = "";

    public void SetBarTitle(CharSequence str) {
        if (Title != null) {
            Title.setText(str);
        }
    }

    @Click(R.id.back)
    void backClick() {
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XBus.Register(this);
        Intent intent = getIntent();
        Type = intent.getIntExtra("my_activity_type", 0);
        roomId = intent.getIntExtra("room_id", -1);
        // Both extras are required; with either missing the screen closes before any fragment is
        // mounted, and onDestroy still unregisters from the bus.
        if (Type == 0 || roomId == -1) {
            finish();
            return;
        }
        // sendClick later casts fragmentContent to the class chosen here by the same Type, so the
        // two switches must stay in step.
        switch (Type) {
            case DEVICE:
                fragmentContent = new ChooseMyDeviceFragment_();
                break;
            case INQUIRY:
                fragmentContent = new ChooseMyInquiryFragment_();
                break;
            default:
                return;
        }
        FM.beginTransaction().replace(R.id.content, fragmentContent).commit();
    }

    @AfterViews
    void AfterView() {
        SetBarTitle(L.S(R.string.chat_post_choose));
        XView.Hide(Back);
        XView.Show(Cancel);
    }

    @Click(R.id.send_choose_content)
    void sendClick() {
        // The selection is read straight from the fragment field; the bus events below only
        // restyle the button and do not store it.
        switch (Type) {
            case DEVICE:
                BaseDevice rent = ((ChooseMyDeviceFragment_) fragmentContent).SelectBaseDevice;
                if (rent == null) {
                    XUI.Toast("请选择一条信息");
                    return;
                }
                MsgDevice msgRent = new MsgDevice(rent);
                postToChatRoomRent(msgRent);
                break;
            case INQUIRY:
                BaseInquiry tenant = ((ChooseMyInquiryFragment_) fragmentContent).SelectBaseInquiry;
                if (tenant == null) {
                    XUI.Toast("请选择一条信息");
                    return;
                }
                MsgInquiry msgTenant = new MsgInquiry(tenant);
                postToChatRoom(msgTenant);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BaseDevice returnRent) {
        if (returnRent != null) {
            sendChooseBtn.setBackgroundResource(R.drawable.btn_style_click_blue);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BaseInquiry returnTenant) {
        if (returnTenant != null) {
            sendChooseBtn.setBackgroundResource(R.drawable.btn_style_click_blue);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReturnChatRoom room) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VolleyResponse<String> resp) {
        // Only responses to requests made by this activity (matching UID) are handled. On success
        // resp.Extra is the BaseMsg attached via Extra(msg), re-posted on the bus for other
        // listeners.
        if (resp.RequesterId == UID) {
            isSending.set(false);
            if (resp.Error != null) {
                XUI.Toast("发送失败，请稍后重试");
                lastSendMsg = "";
                lastSendTime = 0;
            } else {
                XUI.Toast("发送成功");

                XBus.Post(resp.Extra);
                finish();
            }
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
        finish();
    }

    /**
     * Three guards run in order: a send in flight, the time throttle, then duplicate content.
     * Example: lastSendTime 1000 and now 1005 gives 5 <= 5, rejected; at 1006 it passes. The
     * initial 0 lets the first send through.
     */
    private void postToChatRoomRent(MsgDevice msgRent) {
        String content = "";
        if (isSending.get()) {
            XUI.Toast("正在发送......");
            return;
        }
        if (System.currentTimeMillis() / 1000 - lastSendTime <= 5) {
            XUI.Toast("请您稍等一会");
            return;
        }
        content = msgRent.ToJsonString();
        // An empty lastSendMsg, initially or after a failure, skips the duplicate check.
        if (!XString.IsEmpty(lastSendMsg) && lastSendMsg.equals(content)) {
            XUI.Toast("请不要连续发相同的内容");
            return;
        }
        // Recorded before the request is fired, so the throttle also covers sends that are still
        // in flight.
        lastSendMsg = content;
        lastSendTime = System.currentTimeMillis() / 1000;

        BaseMsg msg = new BaseMsg();
        msg.GroupId = roomId;
        msg.TypeId = BaseMsg.TYPE_DEVICE;
        msg.FromDeviceId = App.UUID;
        msg.FromUserCharacter = App.SESSION.member_character;
        msg.FromUserCompanyName = App.SESSION.company_name;
        msg.FromUserId = App.SESSION.id;
        msg.FromUserIconUrl = App.SESSION.avatar_url;
        msg.SendTime = XString.GetTime();
        // The display name falls back to the username when the session has no real name.
        if (XString.IsEmpty(App.SESSION.real_name)) {
            msg.FromUserName = App.SESSION.username;
        } else {
            msg.FromUserName = App.SESSION.real_name;
        }
        msg.Content = content;

        isSending.set(true);

        String url = "https://api.company.example/message/receive";
        // Extra(msg) carries the message through to the response handler, which re-posts it.
        ApiRequest.POST(this, url, String.class).Extra(msg).With(msg).TagAndCancel(url).Run();

    }

    /**
     * Same guards and message building as postToChatRoomRent, but with TYPE_INQUIRY, and a loading
     * dialog is shown while the request runs.
     */
    private void postToChatRoom(MsgInquiry msgTenant) {
        String content = "";
        if (isSending.get()) {
            XUI.Toast("正在发送......");
            return;
        }
        if (System.currentTimeMillis() / 1000 - lastSendTime <= 5) {
            XUI.Toast("请您稍等一会");
            return;
        }
        content = msgTenant.ToJsonString();
        if (!XString.IsEmpty(lastSendMsg) && lastSendMsg.equals(content)) {
            XUI.Toast("请不要连续发相同的内容");
            return;
        }
        lastSendMsg = content;
        lastSendTime = System.currentTimeMillis() / 1000;

        BaseMsg msg = new BaseMsg();
        msg.GroupId = roomId;
        msg.TypeId = BaseMsg.TYPE_INQUIRY;
        msg.FromDeviceId = App.UUID;
        msg.FromUserCharacter = App.SESSION.member_character;
        msg.FromUserCompanyName = App.SESSION.company_name;
        msg.FromUserId = App.SESSION.id;
        msg.FromUserIconUrl = App.SESSION.avatar_url;
        msg.SendTime = XString.GetTime();
        if (XString.IsEmpty(App.SESSION.real_name)) {
            msg.FromUserName = App.SESSION.username;
        } else {
            msg.FromUserName = App.SESSION.real_name;
        }
        msg.Content = content;
        String url = "https://api.company.example/message/receive";
        isSending.set(true);
        App.ShowLoadingDialog(this);
        ApiRequest.POST(this, url, String.class).With(msg).Extra(msg).TagAndCancel(url).Run();
    }


    @Override
    protected void onDestroy() {
        // Unregisters before super so no bus event reaches the activity while it is being torn
        // down.
        XBus.Unregister(this);
        super.onDestroy();
    }
}
