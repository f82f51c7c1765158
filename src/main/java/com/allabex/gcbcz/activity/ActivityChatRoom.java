/*
 * Hosts a chat-room list screen: onCreate places a ChatRoomListFragment_ into the content
 * container, and once views are bound the bar title is set and the back control shown. Page start
 * and end, and pause and resume, are reported to MobclickAgent, so each visit is tracked under the
 * class's simple name. The back control and the system back key both just finish the activity.
 */
package com.allabex.gcbcz.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.base.XFragmentActivity;
import com.allabex.gcbcz.fragment.ChatRoomListFragment_;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.L;

import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.main_chatroom)
public class ActivityChatRoom extends XFragmentActivity {

    private static final String TAG = ActivityChatRoom.class.getSimpleName();

    @ViewById(R.id.back)
    public LinearLayout Back;
    @ViewById(R.id.bar_title)
    public TextView Title;
    @ViewById(R.id.root_view)
    public LinearLayout root;

    /**
     * Title is only set once views are bound, so a call made before that does nothing instead of
     * throwing.
     */
    public void SetBarTitle(CharSequence title) {
        if (this.Title != null) {
            this.Title.setText(title);
        }
    }

    private AtomicBoolean isSending = new AtomicBoolean(false);

    @Click(R.id.back)
    void backClick() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentContent = new ChatRoomListFragment_();
        // A new fragment is created on every onCreate, including after recreation, and it replaces
        // whatever the container holds.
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

    @Override
    public void onBackPressed() {
        finish();
    }
}
