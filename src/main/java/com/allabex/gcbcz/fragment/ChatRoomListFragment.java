/*
 * Shows the chat rooms fetched from the server and lets the user enter one. Requests go out
 * through ApiRequest and replies return as VolleyResponse events on the bus, so the fragment
 * registers once its views exist and unregisters when they are destroyed. A successful list load
 * replaces the adapter's array. Tapping a row either opens the room directly when it is still in
 * the quit queue or first posts an enter-room message and opens the chat screen when the reply
 * arrives.
 */
package com.allabex.gcbcz.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.chatroom.ActivityChat_;
import com.allabex.gcbcz.adapter.base.BaseRecyclerViewAdapter;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XRecyclerFragment;
import com.allabex.gcbcz.model.eventpacket.GoChatRoom;
import com.allabex.gcbcz.model.networkpacket.BaseChatRoom;
import com.allabex.gcbcz.model.networkpacket.ChatRoomList;
import com.allabex.gcbcz.model.networkpacket.message.BaseMsg;
import com.allabex.gcbcz.model.networkpacket.message.MsgDevice;
import com.allabex.gcbcz.model.networkpacket.message.MsgInquiry;
import com.allabex.gcbcz.model.networkpacket.message.SocketPosition;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XString;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 聊天室列表
 */
@EFragment(R.layout.fragment_chat_room)
public class ChatRoomListFragment extends XRecyclerFragment {
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in layoutReady, so bus events stop reaching the fragment
        // once its views are gone.
        XBus.Unregister(this);
    }

    /**
     * Adapter over a plain array of rooms, where a null array counts as zero items. It holds the
     * fragment only weakly and hands that reference to every holder, so row click listeners do not
     * keep a destroyed fragment alive.
     */
    public static class MyRecyclerViewAdapter extends BaseRecyclerViewAdapter {
        public WeakReference<ChatRoomListFragment> wf;
        public BaseChatRoom[] data;

        public MyRecyclerViewAdapter(ChatRoomListFragment fragment) {
            wf = new WeakReference<>(fragment);
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.length;
        }

        public void SetData(BaseChatRoom[] d) {
            data = d;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_chat_room, viewGroup, false);

            return new ViewHolder(itemView, wf);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (data == null)
                return;
            final ViewHolder viewHolder = (ViewHolder) holder;
            XView.Show(viewHolder.Content);
            BaseChatRoom baseChatRoom = data[position];
            // Kept on the holder so its click listener, created once in the constructor, acts on
            // whichever room was bound last.
            viewHolder.RoomId = baseChatRoom.group_id;
            viewHolder.RoomNameText = baseChatRoom.group_name;
            viewHolder.RoomOnLineCount = baseChatRoom.online_count;
            //载入聊天室图标
            Glide.clear(viewHolder.RoomIcon);
            Glide.with(App.Instance).
                    load(baseChatRoom.pic)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.chat_room_default)
                    .into(viewHolder.RoomIcon);

            viewHolder.RoomName.setText(viewHolder.RoomNameText);
            //更新在线人数
            viewHolder.OnlineCount.setText("(" + baseChatRoom.online_count + " 人在线)");

            if (XString.IsEmpty(baseChatRoom.last_message))
                XView.Hide(viewHolder.LastMsg);
            else {
                XView.Show(viewHolder.LastMsg);
                // The stored last message is JSON; when decoding yields null, setText is skipped.
                BaseMsg baseMsg = BaseMsg.DecodeJson(baseChatRoom.last_message, BaseMsg.class);

                if (baseMsg != null) {
                    // Row text is the sender name, plus " : " and a summary when Content is
                    // non-empty; a text message from userA with Content "hi" gives "userA : hi".
                    // Device and inquiry messages decode Content again and append their title,
                    // both profile types append "[名片]", and any other type leaves "userA : ".
                    String rowText = baseMsg.FromUserName;
                    if (!XString.IsEmpty(baseMsg.Content)) {
                        rowText += " : ";
                        //设置详细说明
                        switch (baseMsg.TypeId) {
                            case BaseMsg.TYPE_TEXT:
                                rowText += baseMsg.Content;
                                break;
                            case BaseMsg.TYPE_DEVICE:
                                MsgDevice msgDevice = MsgDevice.DecodeJson(baseMsg.Content, MsgDevice.class);
                                if (msgDevice != null)
                                    rowText += msgDevice.GetTitle();
                                break;
                            case BaseMsg.TYPE_INQUIRY:
                                MsgInquiry msgInquiry = MsgInquiry.DecodeJson(baseMsg.Content, MsgInquiry.class);
                                if (msgInquiry != null)
                                    rowText += msgInquiry.GetTitle();
                                break;
                            //名片类型
                            case BaseMsg.TYPE_USER_PROFILE:
                            case BaseMsg.TYPE_PROVIDER_PROFILE:
                                rowText += "[名片]";
                                break;
                        }
                    }
                    viewHolder.LastMsg.setText(rowText);
                }

            }

        }

    }

    /**
     * Request ids that let the two response handlers pick out their own replies.
     */
    public static final int REQUEST_LIST = 1;
    public static final int REQUEST_GOING = 2;
    @ViewById(R.id.center_retry)
    public View centerRetry;
    @ViewById(R.id.center_empty)
    public View centerEmpty;
    public MyRecyclerViewAdapter dataAdapter;
    /**
     * True for loads the user does not wait on (pull-to-refresh or returning to the screen): no
     * loading dialog is shown, and a failure keeps the list instead of showing the retry view.
     */
    public AtomicBoolean selfRefresh = new AtomicBoolean(false);
    XRecyclerView xRecyclerView;
    private static final String TAG = ChatRoomListFragment.class.getSimpleName();
    /**
     * Set while an enter-room attempt is under way, so later row taps only show a wait toast;
     * cleared when the POST reply arrives or the chat screen opens.
     */
    public boolean going;

    /**
     * Overridden with an empty body, so any argument bundle passed to this fragment is dropped.
     */
    @Override
    public void setArguments(Bundle args) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @AfterViews
    void layoutReady() {
        XBus.Register(this);
        xRecyclerView = (XRecyclerView) recyclerView;
        XView.Hide(centerRetry);
        divider = true;
        initRecyclerView();
        dataAdapter = new MyRecyclerViewAdapter(this);
        dataAdapter.SetEmptyView(centerEmpty);
        recyclerView.setAdapter(dataAdapter);
        // The first load shows the loading dialog; firstInit then tells the next onResume not to
        // load again.
        RefreshData();
        firstInit = true;

        xRecyclerView.setLoadingMoreEnabled(false);
        xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // After one second a silent refresh starts, and refreshComplete is called at once,
                // so the spinner stops before the server replies.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        selfRefresh.set(true);
                        RefreshData();
                        xRecyclerView.refreshComplete();
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                xRecyclerView.loadMoreComplete();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private boolean firstInit = false;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        // The resume right after layoutReady skips the load already started; each later resume
        // clears isRefresh so a request still marked in flight cannot block it, then reloads
        // silently.
        if (firstInit) {
            firstInit = false;
        } else {
            selfRefresh.set(true);
            isRefresh.set(false);
            RefreshData();
        }
    }

    /**
     * 点击重试
     */
    @Click(R.id.center_retry)
    void retryClick() {
        isRefresh.set(false);
        RefreshData();
    }

    /**
     * 从服务器刷新数据
     */
    void RefreshData() {
        // isRefresh guards against overlapping loads: it is set here and cleared by both response
        // handlers, onResume and retryClick.
        if (isRefresh.get())
            return;
        isRefresh.set(true);
        String requestUrl = "https://api.chatservice.example/message/group/list";
        if (!selfRefresh.get())
            App.ShowLoadingDialog(getActivity());
        ApiRequest.GET(this, requestUrl, ChatRoomList.class)
                .RequestId(REQUEST_LIST)
                .TagAndCancel(requestUrl)
                .Run();
    }

    private BaseChatRoom[] existingData;

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestList(VolleyResponse<ChatRoomList> response) {
        // Both handlers get every VolleyResponse, because bus subscribers are matched by the
        // erased event class, so each checks that this fragment sent the request and that the
        // request id is its own.
        if (response.RequesterId == UID &&
                response.RequestId == REQUEST_LIST) {
            App.CancelLoadingDialog();
            isRefresh.set(false);
            if (response.Error != null) {
                // A failed silent refresh only clears the flag and leaves the current list; a
                // failed visible load swaps the empty view for the retry view.
                if (selfRefresh.get())
                    selfRefresh.set(false);
                else {
                    response.Error.printStackTrace();
                    XView.Hide(centerEmpty);
                    XView.Show(centerRetry);
                }
            } else {
                selfRefresh.set(false);
                XView.Hide(centerRetry);
                existingData = response.Result.list_data;
                dataAdapter.SetData(existingData);
                dataAdapter.NotifyDataChanged();
            }
        }
    }

    /**
     * One message object reused for every enter-room request; when there is no session, the sender
     * name and id keep whatever was set before.
     */
    BaseMsg baseMsg = new BaseMsg();

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public int RoomId;
        public String RoomNameText;
        public int RoomOnLineCount;


        public WeakReference<ChatRoomListFragment> wf;
        public ImageView RoomIcon;
        public TextView RoomName;
        public TextView OnlineCount;
        public TextView LastMsg;
        public RelativeLayout Content;

        public ViewHolder(View itemView, WeakReference<ChatRoomListFragment> fragmentWeakReference) {
            super(itemView);
            wf = fragmentWeakReference;
            RoomIcon = (ImageView) itemView.findViewById(R.id.room_icon);
            RoomName = (TextView) itemView.findViewById(R.id.room_name);
            OnlineCount = (TextView) itemView.findViewById(R.id.online_user_count);
            LastMsg = (TextView) itemView.findViewById(R.id.last_msg);
            Content = (RelativeLayout) itemView.findViewById(R.id.content);
            // Reads RoomId, RoomNameText and RoomOnLineCount at click time and does nothing once
            // the fragment has been collected.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (wf != null) {
                        ChatRoomListFragment fragment = wf.get();
                        if (fragment != null) {
                            if (fragment.going)
                                XUI.Toast("正在进入请稍等...");
                            else {
                                fragment.going = true;
                                XUI.Toast(RoomNameText);
                                fragment.postPositionChange(new ChatRoomInfo(RoomId, RoomOnLineCount, RoomNameText));
                            }
                        }
                    }
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VolleyResponse<Object> response) {
        // Reply to the enter-room POST: the ChatRoomInfo attached as Extra when sending comes back
        // here and names the room to open. An error only shows a toast, with going already cleared
        // so the user can tap again.
        if (response.RequesterId == UID &&
                response.RequestId == REQUEST_GOING) {
            App.CancelLoadingDialog();
            isRefresh.set(false);
            going = false;
            if (response.Error != null) {
                XUI.Toast("进入该聊天室失败，请您重新进入");
            } else {
                ChatRoomInfo roomInfo = (ChatRoomInfo) response.Extra;
                goChatRoom(roomInfo);
            }
        }
    }

    /**
     * 跳转至聊天室
     */
    void goChatRoom(ChatRoomInfo chatRoomInfo) {
        going = false;
        Intent intent = new Intent(Parent, ActivityChat_.class);
        intent.putExtra("chat_room_title", chatRoomInfo.RoomTitle);
        intent.putExtra("room_id", chatRoomInfo.RoomId);
        // Adds one for the joining user before passing the count on, so 12 online becomes 13; the
        // ChatRoomInfo object itself is changed too.
        chatRoomInfo.RoomOnLineCount++;
        intent.putExtra("online_count", chatRoomInfo.RoomOnLineCount);
        startActivity(intent);
    }

    /**
     * 向服务器发起进入房间的请求
     */
    void postPositionChange(ChatRoomInfo chatRoomInfo) {
        //用户已经退出聊天室无需再次请求
        boolean inQueue = App.Instance.quitChatRoomManager.IsInQueue(new GoChatRoom(chatRoomInfo.RoomId, false));
        // The check uses a GoChatRoom built with false; on a match the chat screen opens at once,
        // and no bus event or POST is sent.
        if (inQueue) {
            going = false;
            goChatRoom(chatRoomInfo);
            return;
        }
        baseMsg.FromDeviceId = App.UUID;
        if (App.SESSION != null) {
            if (XString.IsEmpty(App.SESSION.real_name))
                baseMsg.FromUserName = App.SESSION.username;
            else
                baseMsg.FromUserName = App.SESSION.real_name;
            baseMsg.FromUserId = App.SESSION.id;
        }
        baseMsg.SendTime = XString.GetTime();
        baseMsg.GroupId = chatRoomInfo.RoomId;
        baseMsg.ToUserId = 0;
        // A socket-position update for the chosen group, addressed to no single user (ToUserId 0),
        // whose Content is SocketPosition JSON with Add true and Remove false.
        baseMsg.TypeId = BaseMsg.TYPE_SOCKET_POSITION;
        SocketPosition socketPosition = new SocketPosition();
        socketPosition.UserId = App.UUID;
        socketPosition.GroupId = chatRoomInfo.RoomId;
        socketPosition.Add = true;
        socketPosition.Remove = false;
        baseMsg.Content = socketPosition.ToJsonString();
        String requestUrl = "https://api.chatservice.example/message/receive";
        XBus.Post(new GoChatRoom(chatRoomInfo.RoomId, false));
        // The GoChatRoom event is posted before this request. ChatRoomInfo rides along as Extra so
        // onEventMainThread knows which room to open.
        ApiRequest.POST(this, requestUrl, String.class)
                .With(baseMsg)
                .TagAndCancel(requestUrl)
                .RequestId(REQUEST_GOING)
                .Extra(chatRoomInfo)
                .Run();
    }

    //用户进入聊天室所需的参数
    public static class ChatRoomInfo {
        public int RoomId;
        public int RoomOnLineCount;
        public String RoomTitle;

        public ChatRoomInfo(int roomId, int roomOnLineCount, String roomTitle) {
            RoomId = roomId;
            RoomOnLineCount = roomOnLineCount;
            RoomTitle = roomTitle;
        }
    }
}
