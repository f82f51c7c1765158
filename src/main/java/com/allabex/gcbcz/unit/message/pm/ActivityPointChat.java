/*
 * Runs a one-to-one chat with a single member, identified by an intent extra, and can show a card
 * for a device or an inquiry the chat is about. Loading happens in stages: onCreate checks the
 * session and target, afterLayoutReady fetches the target profile, and only that answer builds the
 * adapter and starts paging. Network answers and incoming messages arrive as bus events on the
 * main thread, and each @Subscribe handler edits the shared existingData list before notifying
 * dataAdapter. Outgoing messages are stored in NewPmTable first, shown at once, then updated in
 * place by local_id when the send answer arrives.
 */
package com.allabex.gcbcz.unit.message.pm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivityMain_;
import com.allabex.gcbcz.activity.provider.ActivityMerchant_;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XRecyclerViewActivity;
import com.allabex.gcbcz.model.eventpacket.MainMessageRefresh;
import com.allabex.gcbcz.model.networkpacket.BaseDevice;
import com.allabex.gcbcz.model.networkpacket.BaseInquiry;
import com.allabex.gcbcz.model.networkpacket.UserProfile;
import com.allabex.gcbcz.realm.model.NewPm;
import com.allabex.gcbcz.realm.table.NewPmTable;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.unit.message.model.ListPointMessage;
import com.allabex.gcbcz.unit.message.model.PointMessage;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XString;
import com.allabex.gcbcz.util.XTime;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_point_chat)
public class ActivityPointChat extends XRecyclerViewActivity implements EmojiconGridFragment.OnEmojiconClickedListener,
                                                                            EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    @ViewById(R.id.back)
    public LinearLayout                                             Back;
    @ViewById(R.id.bar_title)
    public TextView                                                 Title;

    // data
    public int                                                      targetMemberId;
    /**
     * Set only by a successful profile answer; it stays null until then, so clicks that use it
     * check it first.
     */
    UserProfile                                                     targetMember;
    BaseDevice baseDevice;
    BaseInquiry baseInquiry;
    /**
     * Backing list for dataAdapter, oldest first. Server pages go to the front, while sent,
     * received and failed local messages go to the end.
     */
    ArrayList<PointMessage> existingData;
    /**
     * Built in afterDataReady from the target profile; while it is null, recyclerViewInsert only
     * stores messages without touching the view.
     */
    PmRecyclerViewAdapter                                           dataAdapter;

    // view
    @ViewById(R.id.recyclerview)
    public RecyclerView                                             recyclerView;
    @ViewById(R.id.swipe_refresh)
    public SwipeRefreshLayout                                       swipeRefreshLayout;
    @ViewById(R.id.chat_tips_view)
    public View                                                     tip;
    @ViewById(R.id.chat_device_image)
    public ImageView                                                tipImage;
    @ViewById(R.id.chat_device_title)
    public TextView                                                 tipTitle;
    @ViewById(R.id.chat_device_location)
    public TextView                                                 tipLocation;
    @ViewById(R.id.chat_device_type)
    public TextView                                                 tipType;
    @ViewById(R.id.emoji_bar)
    LinearLayout                                                    emojiBar;
    // unlogin
    @ViewById(R.id.btOk)
    public Button                                                   btok;
    // logined
    @ViewById(R.id.text)
    EmojiconEditText                                                chatContent;

    // network result
    public final static int                                         RES_POST               = 1;
    /**
     * Request ids are attached to each call and come back in VolleyResponse.RequestId; the
     * handlers compare them to tell send, list and profile answers apart.
     */
    public final static int                                         RES_LIST               = 2;
    public final static int                                         RES_USER_PROFILE       = 3;

    // passed key
    public final static String                                      PASS_UID               = "p_uid";
    /**
     * Keys of the optional JSON extras decoded in onCreate; PASS_UID carries the target member id
     * as an int.
     */
    public final static String                                      PASS_RENT              = "rent";
    public final static String                                      PASS_TENANT            = "tenant";
    @ViewById(R.id.icon_change)
    ImageView iconChange;

    @Click(R.id.back)
    void backClick() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The screen closes when there is no session or its id is below 1, and also when the
        // target id is below 1, which includes the default 0 used when PASS_UID is absent.
        if (App.SESSION == null || App.SESSION.id < 1) {
            finish();
        } else {
            targetMemberId = intent.getIntExtra(PASS_UID, 0);
            if (targetMemberId < 1) {
                finish();
            } else {
                // Both extras are optional, and each is decoded only when non-empty; initTip
                // prefers the device when both are present.
                String tempString = intent.getStringExtra(PASS_RENT);
                if (!XString.IsEmpty(tempString)) {
                    baseDevice = BaseDevice.DecodeJson(tempString, BaseDevice.class);
                }
                tempString = intent.getStringExtra(PASS_TENANT);
                if (! XString.IsEmpty(tempString)) {
                    baseInquiry = BaseInquiry.DecodeJson(tempString, BaseInquiry.class);
                }
            }
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        XBus.Register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        XBus.Unregister(this);
    }


    @AfterViews
    void afterLayoutReady() {
        // A fixed title is shown until afterDataReady replaces it with the target's username.
        SetBarTitle("私信");
        // The adapter needs the target's profile, so list loading waits until resUserProfile calls
        // afterDataReady. Registered first (onStart comes later), so that answer is not missed.
        XBus.Register(this);
        getTargetMember();
        // The list view is set up here while the profile is still loading; the adapter is attached
        // later, in afterDataReady.
        initRecyclerView(recyclerView, false, false, swipeRefreshLayout);
    }

    /**
     * Attaches the adapter, fills the card and title, then reset and RefreshData(false) request
     * the first page into a freshly emptied existingData.
     */
    private void afterDataReady() {

        dataAdapter = new PmRecyclerViewAdapter(this, targetMember);

        recyclerView.setAdapter(dataAdapter);

        initTip();
        SetBarTitle(targetMember.username);

        reset();
        RefreshData(false);
    }

    /**
     * The loading dialog opened here is closed in resUserProfile when the matching
     * RES_USER_PROFILE answer arrives.
     */
    private void getTargetMember() {
        App.ShowLoadingDialog(this);
        final String URL = "https://api.app-backend.example/home/get-profile/" + targetMemberId;
        ApiRequest.GET(this, URL, UserProfile.class).TagAndCancel(URL).RequestId(RES_USER_PROFILE).Run();
    }

    @Override
    public void reset() {
        super.reset();
        existingData = new ArrayList<>();
    }

    @Override
    public void pullRefresh() {
        // dropRefresh marks this load as a pull; the answer lands in onListResponse, which puts
        // the page ahead of the messages already shown.
        dropRefresh.set(true);
        RefreshData(true);
    }

    @Override
    public boolean RefreshData(boolean clear) {
        // The base class decides from its paging state whether a request may go out; when it
        // returns false, nothing is sent.
        if (!super.RefreshData(clear)) {
            Log.e("xht", "refresh data false");
            return false;
        } else {
            final String REQUEST_URL = "https://api.app-backend.example/chat-message/list/" + targetMemberId + "/" + loadingPage;
            Log.e("xht", "url:" + REQUEST_URL);
            // loadingPage is set by the base class, and the answer is matched in onListResponse
            // through RES_LIST.
            ApiRequest.POST(this, REQUEST_URL, ListPointMessage.class).RequestId(RES_LIST).TagAndCancel(REQUEST_URL).Run();
            return true;
        }
    }

    /**
     * A click on the swipe layout opens the target's profile page, but only once targetMember has
     * loaded.
     */
    @Click(R.id.swipe_refresh)
    void pmMoreClick(){
        Log.e("xht","pm more");
        if (targetMember != null){
            gotoDetail(targetMember);
        }
    }

    /**
     * Passes the profile as JSON along with a from_pm flag; PmLeftViewHolder also calls this when
     * an avatar is tapped.
     */
    protected void gotoDetail(UserProfile item) {
        Intent detailIntent = new Intent(this, ActivityMerchant_.class);
        detailIntent.putExtra("user_profile", item.ToJsonString());
        detailIntent.putExtra("from_pm", true);
        startActivity(detailIntent);
    }

    @Click(R.id.btOk)
    void clickBtnOk() {
        startLogin();
    }

    /**
     * Shows a card about the chat's subject: a device takes priority over an inquiry, and with
     * neither the card is hidden.
     */
    public void initTip(){
        if (baseDevice != null){
            XView.Show(tip);
            // Clearing first drops any earlier Glide request bound to this view before the new
            // load starts.
            Glide.clear(tipImage);
            String inquiryUrl = baseDevice.main_image_url;
            // When main_image_url is empty, the first entry of images is used if the array has
            // one.
            if (XString.IsEmpty(inquiryUrl)){
                if (baseDevice.images != null && baseDevice.images.length > 0){
                    inquiryUrl = baseDevice.images[0].url;
                }
            }
            Glide.with(App.Instance).load(inquiryUrl).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.no_iamge).into(tipImage);
            tipTitle.setText(baseDevice.getTitle());
            tipLocation.setText("所在地      " + baseDevice.area_name);
            tipType.setText("机械类型  " + baseDevice.category_name);

        } else if (baseInquiry != null){
            XView.Show(tip);
            // Inquiries have no image field here, so a fixed drawable is shown instead.
            tipImage.setImageResource(R.drawable.chat_inquiry_icon);
            tipTitle.setText(baseInquiry.list_title);
            tipLocation.setText("所在地      " + baseInquiry.area_name);
            tipType.setText("机械类型  " + baseInquiry.category_name);
        } else {
            XView.Hide(tip);
        }

    }

    @Click(R.id.chat_view_close)
    void tipClick(){
        // Closing the card ends the whole screen, and only when a device or inquiry was passed in.
        if (baseDevice != null || baseInquiry != null){
            finish();
        }
    }

    /**
     * Opens the main activity and finishes this one; it is reached from the btOk button.
     */
    private void startLogin() {
        Intent intent = new Intent(this, ActivityMain_.class);
        startActivity(intent);
        finish();
    }

    public void SetBarTitle(CharSequence title) {
        if (Title != null) {
            Title.setText(title);
        }
    }

    private static final String TAG = ActivityPointChat.class.getSimpleName();

    @Override
    protected void onPause() {
        super.onPause();
        // Page end and start are reported under TAG, each paired with the session pause or resume
        // call in the same method.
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
    public void onEmojiconBackspaceClicked(View v) {
        // Both emoji callbacks act on chatContent, the field the emoji grid types into.
        EmojiconsFragment.backspace(chatContent);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(chatContent, emojicon);
    }

    @Click(R.id.send)
    void sendClick() {
        // Empty input only shows a toast; nothing is stored or sent.
        String content = chatContent.getText().toString();

        if (XString.IsEmpty(content)) {
            XUI.Toast("请输入内容");
        } else {
            // The row is saved before the PointMessage is built, so the constructor reads the
            // row's id and status after the save, and local_id ties later send answers back to
            // this row.
            NewPm newPmInfo = new NewPm();
            newPmInfo.setContent(content);
            newPmInfo.setTarget_id(targetMemberId);
            NewPmTable.save(newPmInfo);

            // The field is cleared and the message is inserted right away, without waiting for the
            // server; resPost sets its final status later.
            chatContent.setText("");
            PointMessage point = new PointMessage(newPmInfo);
            apiSendMsg(point);
            recyclerViewInsert(point);
        }
    }

    @Click(R.id.icon_change)
    void iconChangeClick(){
        // Toggles the emoji bar: when it is GONE the bar is shown, and any other visibility hides
        // it.
        if (emojiBar.getVisibility() == View.GONE){
            showEmoji();
        } else {
            hideEmoji();
        }
    }

    /**
     * Guarded so that repeat calls do nothing; it restores the expression icon.
     */
    void hideEmoji(){
        if (emojiBar.getVisibility() != View.GONE){
            XView.Hide(emojiBar);
            iconChange.setImageResource(R.drawable.ic_expression);
        }
    }

    void showEmoji(){
        if (emojiBar.getVisibility() != View.VISIBLE){
            // The keyboard is closed before the bar appears, and the icon then switches to the
            // input-method picture.
            CloseKeyboard();
            XView.Show(emojiBar);
            iconChange.setImageResource(R.drawable.ic_input_method);
        }
    }

    /**
     * Every shown entry with the failed message's local_id gets status 1 before the send is
     * repeated; resPost then sets 1 or 2 from the new answer.
     */
    void reSendMessage(PointMessage failMessage) {
        for (PointMessage msg : existingData) {
            if (msg.local_id == failMessage.local_id) {
                msg.status = 1;
            }
        }
        dataAdapter.notifyDataSetChanged();
        apiSendMsg(failMessage);
    }

    /**
     * Only content is posted. The message itself travels as Extra, so resPost gets it back with
     * its local_id.
     */
    void apiSendMsg(PointMessage newPmInfo) {
        final String REQUEST_URL  = "https://api.app-backend.example/chat-message/send/" + targetMemberId;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("content", newPmInfo.content);
        // The tag joins the URL and local_id, so each message has its own tag, while the list and
        // profile requests are tagged by URL alone.
        ApiRequest.POST(this, REQUEST_URL, String.class).With(params).Extra(newPmInfo).RequestId(RES_POST).TagAndCancel(REQUEST_URL + "#" + newPmInfo.local_id).Run();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resPost(VolleyResponse<String> response) {
        // EventBus dispatches by the raw VolleyResponse class, so all three response handlers
        // receive every response; the RequesterId and RequestId checks keep only this screen's
        // send answers.
        if (response.RequesterId == UID && response.RequestId == RES_POST) {
            PointMessage bid = (PointMessage) response.Extra;
            int targetStatus;
            // On error the table row stays and is marked 1, matching the status shown. On success
            // the row is deleted and MainMessageRefresh is posted.
            if (response.Error != null) {
                targetStatus = 1;
                NewPmTable.changeStatus(bid.local_id, 1);
            } else {
                targetStatus = 2;
                NewPmTable.delete(bid.local_id);
                // update main message
                XBus.Post(new MainMessageRefresh());
            }
            // update the status of the shown message
            for (PointMessage message : existingData) {
                if (message.local_id == bid.local_id) {
                    message.status = targetStatus;
                    // On success, a local_id of -1 detaches the entry from its deleted table row,
                    // so later matches by local_id skip it.
                    if (targetStatus == 2) {
                        message.local_id = -1;
                    }
                }
            }
            dataAdapter.notifyDataSetChanged();

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resUserProfile(VolleyResponse<UserProfile> response) {
        // Only a successful answer stores targetMember and runs afterDataReady; on error the
        // dialog still closes, but no list request is made here.
        if (response.RequesterId == UID && response.RequestId == RES_USER_PROFILE) {
            App.CancelLoadingDialog();
            if (response.Error != null) {
            } else {
                targetMember = response.Result;
                afterDataReady();
            }

        }
    }

    /**
     * Appends msg at the end unless an entry with the same nonzero id is already shown. Locally
     * built messages have id 0, so they are never skipped; an incoming message with id 57 that
     * arrives twice is added only once.
     */
    void recyclerViewInsert(PointMessage msg) {
        if (existingData == null) {
            existingData = new ArrayList<PointMessage>();
        }
        for (PointMessage c : existingData) {
            if (c.id != 0 && c.id == msg.id) {
                return;
            }
        }

        existingData.add(msg);
        if (dataAdapter != null) {
            // The adapter is given the list again, then the last position, getItemCount() - 1, is
            // announced and scrolled to.
            dataAdapter.SetData(existingData);
            dataAdapter.notifyItemInserted(dataAdapter.getItemCount() - 1);
            recyclerView.scrollToPosition(dataAdapter.getItemCount() - 1);
        }
    }

    /**
     * Returns a list with add first and the old entries after it, in order; a null or empty input
     * gives a one-item list. Callers must use the returned list, because a non-empty input is
     * copied into a new list, not changed. Example: [x, y] plus a gives [a, x, y].
     */
    private ArrayList<PointMessage> preAppend(ArrayList<PointMessage> existing, PointMessage add) {
        if (existing == null) {
            existing = new ArrayList<>();
        }

        if (existing.size() < 1) {
            existing.add(add);
        } else {
            ArrayList<PointMessage> newList = new ArrayList<>();
            newList.add(add);

            for (PointMessage point : existing) {
                newList.add(point);
            }

            existing = newList;
        }

        return existing;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onListResponse(VolleyResponse<ListPointMessage> response) {
        // loadComplete runs before the error check, so it is called for failed requests as well as
        // successful ones.
        if (response.RequesterId == UID && response.RequestId == RES_LIST) {
            Log.e("xht", "get request list result");
            loadComplete();
            if (response.Error != null) {
            } else {
                // page_count becomes maxPage for the base class's paging, and a value of 0 is
                // raised to 1.
                maxPage = response.Result.page_count;
                if (maxPage == 0) {
                    maxPage = 1;
                }

                if (existingData == null) {
                    existingData = new ArrayList<>();
                }

                int oldSize = existingData.size();

                // Each item is marked 2 and moved to the front one at a time, so the page ends up
                // reversed ahead of older entries: with [x, y] shown and a page [a, b], the list
                // becomes [b, a, x, y].
                for (PointMessage point : response.Result.list_data) {
                    point.status = 2;
                    existingData = preAppend(existingData, point);
                }
                Log.e("xht", "load list sucess:" + existingData.size());

                // Add item from NewPmTable
                ArrayList<PointMessage> failedList = NewPmTable.getTargetFailed(targetMemberId);
                // A failed table row is skipped when any shown entry has the same local_id;
                // otherwise it goes to the end, after everything from the server.
                if (failedList != null && failedList.size() > 0) {
                    for (PointMessage failPM : failedList) {
                        boolean sameItem = false;
                        for (PointMessage point : existingData) {
                            if (failPM.local_id == point.local_id) {
                                sameItem = true;
                            }
                        }
                        if (!sameItem) {
                            existingData.add(failPM);
                        }
                    }
                }
                dataAdapter.SetData(existingData);
                dataAdapter.notifyDataSetChanged();
                // On the first page the view jumps to the newest message at the bottom. On later
                // pages it moves to position list_data.length, which is the entry that was at the
                // top before the prepend; with 20 new items, that earlier top entry is at position
                // 20.
                if (oldSize == 0) {
                    recyclerView.scrollToPosition(dataAdapter.getItemCount() - 1);
                } else {
                    recyclerView.scrollToPosition(response.Result.list_data.length);
                }
            }
        }
    }


    /**
     * Each PointMessage posted on the bus is marked 2, gets the current time for add_time and
     * modify_time over any value it had, and is inserted through recyclerViewInsert.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceMessage(PointMessage point) {
        point.status = 2;
        point.add_time = XTime.getFormatTime(System.currentTimeMillis());
        point.modify_time = XTime.getFormatTime(System.currentTimeMillis());
        recyclerViewInsert(point);
        // The read request for point.id is posted whether or not recyclerViewInsert added the
        // message.
        final String REQUEST_URL = "https://api.app-backend.example/chat-message/read/" + point.id;
        Log.e("xht", " chat mesage read:" + REQUEST_URL);
        ApiRequest.POST(this, REQUEST_URL, String.class).TagAndCancel(REQUEST_URL).Run();
    }
}
