/*
 * Hosts a three-page ViewPager with a tab bar of three tabs (1 to 3), and keeps the tab icons,
 * text colours, toolbar title and the pager's page in step through HandleClick. Tab taps and page
 * swipes both end in HandleClick, which recolours the tabs and moves the pager only when it is not
 * already on the matching page. The starting tab comes from the launching intent. Event-bus
 * subscriptions drive the new-message dot and the unread-count badge, and a double back press
 * within two seconds sends the app to the home screen.
 */
package com.allabex.gcbcz.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.adapter.HomeFragmentAdapter;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XActivity;
import com.allabex.gcbcz.model.eventpacket.SubscribeHasNew;
import com.allabex.gcbcz.model.eventpacket.TotalUnreadCount;
import com.allabex.gcbcz.model.networkpacket.UmengUpdate;
import com.allabex.gcbcz.ui.CustomViewPager;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.L;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XString;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_main)
public class ActivityMain extends XActivity{
    private static final String TAG = ActivityMain.class.getSimpleName();
    /**
     * Shared by every instance and filled on the first HandleClick call; -1 marks "not parsed
     * yet", which works because neither parsed colour equals -1 (opaque white).
     */
    public static int ORIGINAL_TEXT_COLOR = -1;
    public static int CLICK_TEXT_COLOR = -1;
    @ViewById(R.id.new_msg_ball)
    public View msgBall;
    @ViewById(R.id.root_view)
    public View rootView;
    @ViewById(R.id.screen)
    public View screen;
    

    @ViewById(R.id.toolbar)
    public Toolbar TB;
    @ViewById(R.id.home_title)
    public TextView title;
    @ViewById(R.id.home_search)
    public ImageView homeSearch;

    @ViewById(R.id.viewpager)
    public CustomViewPager viewPager;
    @ViewById(R.id.post_rent_bar)
    public LinearLayout postRentBar;

    @ViewById(R.id.chat_room)
    public LinearLayout TabChat;
    @ViewById(R.id.mag_tab)
    public RelativeLayout TabMsg;
    @ViewById(R.id.me)
    public RelativeLayout TabMe;

    @ViewById(R.id.count)
    public TextView count;

    @ViewById(R.id.chat_room_icon)
    public ImageView cImg;
    @ViewById(R.id.chat_room_title)
    public TextView cText;

    @ViewById(R.id.mag_tab_icon)
    public ImageView dImg;
    @ViewById(R.id.mag_tab_text)
    public TextView dText;

    @ViewById(R.id.me_icon)
    public ImageView mImg;
    @ViewById(R.id.me_text)
    public TextView mText;

    /**
     * Time in milliseconds of the previous back press, 0 until the first press, so the first press
     * can never count as the second of a pair.
     */
    private long lastBackPressedTime;
    /**
     * Read in onCreate so layoutReady can choose the first tab once the views exist.
     */
    private int startPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.AutoUpdate(this);
        UmengUpdate umengupdate = new UmengUpdate();
        umengupdate.init(this);
        // Registered here and unregistered only in onDestroy, so badge events are received even
        // while the activity is stopped.
        XBus.Register(this);

        permissionsMainCheck();

        // Defaults to 0 when the extra is absent, which selects the first tab.
        startPos = getIntent().getIntExtra("main_pos", 0);
        Log.e("xht", "start_pos:" + startPos);
    }

    @AfterViews
    public void layoutReady(){
        setSupportActionBar(TB);
        HomeFragmentAdapter adapter = new HomeFragmentAdapter(getSupportFragmentManager(), 3);
        // With three pages a limit of 3 keeps every page alive, so switching tabs does not rebuild
        // the page fragments.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions are 0-based and tab ids 1-based, so page 1 maps to tab 2.
                HandleClick(position+1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Only 0 gives tab 1; any other value, for example main_pos 2, opens tab 2 rather than tab
        // 3.
        if(startPos == 0){
            HandleClick(1);
        }else{
            HandleClick(2);
        }
        
        // Returning true consumes every touch on this view, so touches on it never reach the views
        // beneath it.
        screen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The badge stays hidden after each restart until the next TotalUnreadCount event shows it
        // again.
        XView.Hide(count);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        XBus.Unregister(this);
        super.onDestroy();
    }

    @Click(R.id.home_search)
    void clickSearch(){
        startActivity(new Intent(this, ActivityGlobalSearch_.class));
    }

    @Click(R.id.chat_room)
    void chatRoomClick(){
        HandleClick(1);
    }
    @Click(R.id.mag_tab)
    void deviceClick(){
        HandleClick(2);
    }
    @Click(R.id.me)
    void meClick(){
        HandleClick(3);
    }

    @UiThread
    void SetHomeTitle(String titleText, boolean search) {
        if(!XString.IsEmpty(titleText)){
            title.setText(titleText);
            if(search){
                XView.Show(homeSearch);
            }else {
                XView.Hide(homeSearch);
            }
        }
    }

    /**
     * Maps tab ids 1, 2 and 3 to pages 0, 1 and 2; any other id leaves the tab styling untouched
     * but can still move the pager to id - 1.
     */
    void HandleClick(int tabId) {
        if(ORIGINAL_TEXT_COLOR == -1){
            ORIGINAL_TEXT_COLOR = Color.parseColor("#abadbb");
            CLICK_TEXT_COLOR = Color.parseColor("#077bd9");
        }
        switch (tabId) {
            case 1:
                cImg.setImageResource(R.drawable.ic_home_click);
                cText.setTextColor(CLICK_TEXT_COLOR);
                dImg.setImageResource(R.drawable.ic_message);
                dText.setTextColor(ORIGINAL_TEXT_COLOR);
                mImg.setImageResource(R.drawable.ic_me);
                mText.setTextColor(ORIGINAL_TEXT_COLOR);
                // Only the first tab shows the search icon; the other two cases pass false and
                // hide it.
                SetHomeTitle("攻城兵", true);
                XView.Show(TB);
                break;
            case 2:
                cImg.setImageResource(R.drawable.ic_home);
                cText.setTextColor(ORIGINAL_TEXT_COLOR);
                dImg.setImageResource(R.drawable.ic_message_click);
                dText.setTextColor(CLICK_TEXT_COLOR);
                mImg.setImageResource(R.drawable.ic_me);
                mText.setTextColor(ORIGINAL_TEXT_COLOR);
                SetHomeTitle(L.S(R.string.message),false);
                XView.Show(TB);
                break;
            case 3:
                cImg.setImageResource(R.drawable.ic_home);
                cText.setTextColor(ORIGINAL_TEXT_COLOR);
                dImg.setImageResource(R.drawable.ic_message);
                dText.setTextColor(ORIGINAL_TEXT_COLOR);
                mImg.setImageResource(R.drawable.ic_me_click);
                mText.setTextColor(CLICK_TEXT_COLOR);
                // The toolbar is hidden on the third tab, but its title is still updated so it is
                // correct when another tab shows the toolbar again.
                XView.Hide(TB);
                SetHomeTitle(L.S(R.string.me),false);
                break;
        }

        // Calls can arrive before the views are injected, so the pager may still be null here.
        if(viewPager != null) {
            int index = viewPager.getCurrentItem();
            // When the pager itself reports a selection, the current item already equals tabId -
            // 1, so nothing is set; only a tab tap moves the page. This stops tap and swipe
            // handling from looping through onPageSelected.
            if(index +1 != tabId) {
                viewPager.setCurrentItem(tabId - 1);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Example: presses at 10000 ms and 11500 ms are 1500 ms apart, which is within 2000, so
        // the second press leaves; a third press 2500 ms after that only restarts the timer.
        if (lastBackPressedTime > 0 && System.currentTimeMillis() - lastBackPressedTime <= 2000) {
            try {
                MobclickAgent.onKillProcess(this);
                // The activity is not finished; a HOME intent puts the task in the background.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                // The process is killed only if the analytics call or the home intent throws.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        } else {
            lastBackPressedTime = System.currentTimeMillis();
            XUI.Toast(L.S(R.string.one_more_time_exit));
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Page tracking is keyed by TAG, so each onPageEnd here pairs with the onPageStart in
        // onResume.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventNewMsg(SubscribeHasNew hasNew){
        // Any count of 1 or more shows the dot; zero or a negative count hides it.
        if(hasNew.count > 0){
            XView.Show(msgBall);
        }else{
            XView.Hide(msgBall);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TotalUnreadCount totalUnreadCount){
        // A null event or a count below 1 hides the badge.
        if(totalUnreadCount != null && totalUnreadCount.count >=1){
            XView.Show(count);
            String c = ""+totalUnreadCount.count;
            // Two digits fit the badge: 7 shows "7", 99 shows "99" and 150 is capped to "99+".
            if(totalUnreadCount.count > 99){
                c = "99+";
            }
            count.setText(c);
        }else{
            XView.Hide(count);
        }
    }
}
