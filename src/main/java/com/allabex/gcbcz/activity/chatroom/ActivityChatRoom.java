/*
 * Hosts the chat room screen. On creation it places a ChatRoomListFragment_ into the R.id.content
 * container. After view injection it sets the bar title from a string resource and shows the back
 * button. Around resume and pause it reports page start and end to MobclickAgent under the class's
 * simple name.
 */
package com.allabex.gcbcz.activity.chatroom;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.base.XFragmentActivity;
import com.allabex.gcbcz.fragment.ChatRoomListFragment_;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.L;

import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 聊天室
 */
@EActivity(R.layout.main_chatroom)
public class ActivityChatRoom  extends XFragmentActivity {
    private static final String TAG = ActivityChatRoom.class.getSimpleName();

    @ViewById(R.id.root_view)
    public   LinearLayout root;

    @ViewById(R.id.back)
    public   LinearLayout Back;
    @ViewById(R.id.bar_title)
    public   TextView     Title;

    public   void SetBarTitle(CharSequence title) {
        if (Title != null)
            Title.setText(title);
    }
    @Click(R.id.back)
    void backClick() {
        finish();
    }

    private AtomicBoolean isSending = new AtomicBoolean(false);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fragmentContent and FM come from XFragmentActivity. Because the fragment goes in with
        // replace, any fragment already in R.id.content is removed.
        fragmentContent=new ChatRoomListFragment_();
        FM.beginTransaction().replace(R.id.content, fragmentContent).commit();
    }


    @AfterViews
    void AfterView() {
        SetBarTitle(L.S(R.string.main_chat_room));
        XView.Show(Back);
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

    /**
     * The system back press and the back button both just finish the activity, instead of running
     * the default back handling.
     */
    @Override
    public void onBackPressed() {
        this.finish();
    }
}
