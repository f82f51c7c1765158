/*
 * Runs one chat room screen. It loads the room's message history and shows it ten messages at a
 * time, pulling older batches in as the user scrolls to the top. It also posts text, card and
 * profile messages, and searches the room's messages page by page while keeping a stored history
 * of queries. Server replies and pushed room messages both arrive through the event bus on the
 * main thread: replies are routed by request id, and pushed messages are filtered by room id
 * before mainAddItem. onCreate must find a room id and register on the bus before afterView issues
 * the first history request.
 */
package com.allabex.gcbcz.activity.chatroom;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivityLogin_;
import com.allabex.gcbcz.activity.ActivityPostChoose;
import com.allabex.gcbcz.activity.ActivityPostChoose_;
import com.allabex.gcbcz.activity.ActivityUserInfo_;
import com.allabex.gcbcz.adapter.LogQuickSearchAdapter;
import com.allabex.gcbcz.adapter.MessageAdapter;
import com.allabex.gcbcz.adapter.SearchAdapter;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XActivity;
import com.allabex.gcbcz.dialog.BackDialog;
import com.allabex.gcbcz.model.base.BasePacket;
import com.allabex.gcbcz.model.eventpacket.QuitChatRoom;
import com.allabex.gcbcz.model.networkpacket.ListBaseMsg;
import com.allabex.gcbcz.model.networkpacket.message.BaseMsg;
import com.allabex.gcbcz.model.networkpacket.message.MsgUserInfo;
import com.allabex.gcbcz.realm.model.ChatRoomSearchHistory;
import com.allabex.gcbcz.realm.table.ChatRoomSearchHistoryTable;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.InitiateSearch;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XString;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_chat)
public class ActivityChat
        extends XActivity
        implements
        EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    /**
     * These request ids tag each ApiRequest so that the single reply handler can tell send,
     * history load and search replies apart.
     */
    private static final int CHART_SEND_TEXT_ID = 10;
    private static final int CHART_GET_TEXT_ID = 11;
    private static final int CHART_SEARCH_RECORD = 12;

    /**
     * This is static, so the five-second send throttle in sendMsg is shared by every instance of
     * this activity in the process. It holds seconds, not milliseconds.
     */
    private static long lastSendTime = 0;

    @ViewById(R.id.top_bar)
    public View topBar;
    @ViewById(R.id.chat_bar_title)
    public TextView chatTitle;
    @ViewById(R.id.chat_back)
    public LinearLayout chatBack;
    @ViewById(R.id.chat_search)
    public ImageView chatSearch;
    @ViewById(R.id.list)
    public ListView listChatView;
    @ViewById(R.id.marker_progress)
    public ProgressBar marker_progress;
    @ViewById(R.id.toolbar_shadow)
    public View toolbar_shadow;
    @ViewById(R.id.view_search)
    public RelativeLayout view_search;
    @ViewById(R.id.clearSearch)
    public ImageView clearSearch;
    @ViewById(R.id.et_sendmessage)
    public EmojiconEditText mEditTextContent;
    @ViewById(R.id.chat_send)
    public Button buttonSend;
    @ViewById(R.id.btn_login_out)
    public LinearLayout btnLoginOut;
    @ViewById(R.id.btn_set_mode_voice)
    public Button iv_emoticons_normal;
    @ViewById(R.id.ll_face_container)
    public LinearLayout emojiIconContainer;
    @ViewById(R.id.edittext_layout)
    public RelativeLayout edittext_layout;
    @ViewById(R.id.listContainer)
    public ListView listContainer;
    @ViewById(R.id.listView)
    public ListView listView;
    @ViewById(R.id.edit_text_search)
    public EditText edit_text_search;
    @ViewById(R.id.card_search)
    public CardView card_search;
    @ViewById(R.id.image_search_back)
    public ImageView image_search_back;
    @ViewById(R.id.chat_tips_view)
    public RelativeLayout chatTipsView;
    @ViewById(R.id.chat_tips)
    public TextView chatTips;
    public View headerView;
    @ViewById(R.id.line_divider)
    public View line_divider;
    @ViewById(R.id.chat_online_count)
    public TextView onLineCountView;
    @ViewById(R.id.inquiry_card_icon)
    public ImageView inquiry_card;
    @ViewById(R.id.rent_card_icon)
    public ImageView rent_card;
    @ViewById(R.id.user_card_icon)
    public ImageView user_card;

    /**
     * These are the messages bound to the list adapter, in display order. Older history batches
     * are put in front and new messages are added at the end.
     */
    private ArrayList<BaseMsg> chatData = new ArrayList<>();
    /**
     * Holds loaded history that is not shown yet. Each scroll to the top takes a batch from its
     * tail, and it becomes null once everything is shown.
     */
    private ArrayList<BaseMsg> allChatDataHistory = new ArrayList<>();
    /**
     * Collects search results across pages for the current query. It is emptied whenever page 1 is
     * requested.
     */
    private List<BaseMsg> searchData = new ArrayList<>();

    private int roomId;  // 房间ID
    /**
     * Set to true in onStart and to false just before the inquiry or rent card picker is launched.
     */
    public boolean needQuit;
    private MessageAdapter adapter;
    private String roomTitle; // 显示房间名称
    private String brand;
    /**
     * Holds the uppercased contents of the search history entries, so that a query is stored only
     * once regardless of case.
     */
    private Set<String> set;
    private LogQuickSearchAdapter logQuickSearchAdapter;
    private SearchAdapter searchAdapter;
    private InitiateSearch initiateSearch;
    private int onLineCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        // -1 is the default when the extra is missing. In that case the activity finishes without
        // registering on the bus.
        roomId = intent.getIntExtra("room_id", -1);

        if (roomId == -1) {
            finish();
            return;
        }

        roomTitle = intent.getStringExtra("chat_room_title");
        onLineCount = intent.getIntExtra("online_count", 0);

        // Registration lets both onEventMainThread handlers receive replies and room messages;
        // onDestroy unregisters.
        XBus.Register(this);
    }

    // 点击返回按钮方法
    @Click(R.id.chat_back)
    void clickBack() {
        finish();
    }

    // 点击内容区域时收起表情面板
    @Click(2131493047)
    void clickContent() {
        iv_emoticons_normal.setVisibility(View.VISIBLE);
        emojiIconContainer.setVisibility(View.GONE);
    }

    // 点击清空搜索内容
    @Click(R.id.clearSearch)
    void clickClearSearch() {
        // Does nothing when the box is already empty. Otherwise it clears the query, brings back
        // the history list, hides the results and updates the divider.
        if (edit_text_search.getText().toString().length() >= 1) {
            edit_text_search.setText("");
            listView.setVisibility(View.VISIBLE);
            clearItems();
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            IsAdapterEmpty();
        }
    }

    // 点击搜索按钮，未登录时跳转到登录界面
    @Click(R.id.chat_search)
    void clickSearch() {
        // A missing session or an id below 1 counts as logged out, the same test that initView and
        // clickEmoticons use.
        if(App.SESSION == null || App.SESSION.id < 1) {
            Intent intent = new Intent(this, ActivityLogin_.class);
            startActivity(intent);
        }else {
            IsAdapterEmpty();
            // clickSearchBack makes the same handleToolBar call, so this one call both opens and
            // closes the search bar.
            InitiateSearch.handleToolBar(ActivityChat.this, card_search, topBar, view_search, listView,
                    edit_text_search, line_divider);
        }
    }

    /**
     * Paging state shared by the search reply handler and the scroll-to-end loader: the last
     * requested page, the server's page count (0 until a reply arrives) and the query text.
     */
    int lastSearchPage;
    int maxSearchPage;
    String lastSearchContent;

    // 点击取消搜索方法
    @Click(R.id.image_search_back)
    void clickSearchBack() {
        InitiateSearch.handleToolBar(ActivityChat.this, card_search, topBar, view_search, listView,
                edit_text_search, line_divider);
        listContainer.setVisibility(View.GONE);
        toolbar_shadow.setVisibility(View.VISIBLE);
        clearItems();
    }

    // 点击登录或注册方法
    @Click(R.id.btn_login_out)
    void loginClick() {
        Intent intent = new Intent(this, ActivityLogin_.class);
        startActivity(intent);
    }

    // 点击发送文本消息方法
    @Click(R.id.chat_send)
    void clickSend() {
        final String msg = mEditTextContent.getText().toString();

        // Empty text is ignored; sendMsg then applies its own throttle and duplicate checks.
        if (!XString.IsEmpty(msg)) {
            sendMsg(msg, BaseMsg.TYPE_TEXT);
        }
    }

    // 点击表情按钮方法
    @Click(R.id.btn_set_mode_voice)
    void clickEmoticons() {
        if(App.SESSION != null && App.SESSION.id >= 1){
            // Opens the larger emoji panel and closes both the keyboard and the compact emoji bar,
            // so only one input surface is showing.
            emojiIconContainer.setVisibility(View.VISIBLE);
            CloseKeyboard();
            hideEmoji();
        }
        else {
            XUI.Toast("请登录后重试~");
        }
    }

    // 点击询盘卡片
    @Click(R.id.inquiry_card_icon)
    void clickInquiryCard(){
        // needQuit is cleared before leaving for the picker, and onStart sets it back when the
        // user returns.
        needQuit = false;
        Intent sendIntent = new Intent(this, ActivityPostChoose_.class);
        sendIntent.putExtra("my_activity_type", ActivityPostChoose.INQUIRY);
        sendIntent.putExtra("room_id", roomId);
        startActivity(sendIntent);
    }

    // 点击租赁卡片
    @Click(R.id.rent_card_icon)
    void clickRentCard(){
        needQuit = false;
        Intent sendIntent = new Intent(this, ActivityPostChoose_.class);
        // Works like the inquiry card but passes ActivityPostChoose.DEVICE as the activity type.
        sendIntent.putExtra("my_activity_type", ActivityPostChoose.DEVICE);
        sendIntent.putExtra("room_id", roomId);
        startActivity(sendIntent);
    }

    // 点击用户卡片
    @Click(R.id.user_card_icon)
    void clickUserCard(){
        // Sends the provider profile, which needs a real name and an area on the session first.
        sendProviderProfile();
    }

    @AfterViews
    void afterView() {
        chatTitle.setText(roomTitle);
        onLineCountView.setText("(" + onLineCount + " 人在线)");

        // Order matters here. initSearch builds the adapters that the search listeners and
        // IsAdapterEmpty use, and RefreshData starts the async history load whose reply builds the
        // message adapter.
        initView();
        setUpView();
        initSearch();
        RefreshData();
        showTips(chatTipsView);

        // The header appears only when the user reaches the top with no history left, and is
        // hidden otherwise.
        headerView = LayoutInflater.from(this).inflate(R.layout.row_chat_room_header, null);
        listChatView.addHeaderView(headerView);
        XView.Hide(headerView);

        // Touching the input box collapses the emoji bar. Returning false lets the EditText still
        // handle the touch normally.
        mEditTextContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ActivityChat.this.hideEmoji();
                return false;
            }
        });
    }

    // 初始化控件
    private void initView() {
        // Logged-out users see the login button instead of the input row, and the send button is
        // restyled and disabled.
        if (App.SESSION != null && App.SESSION.id >= 1) {
            edittext_layout.setVisibility(View.VISIBLE);
            buttonSend.setEnabled(true);
        } else {
            btnLoginOut.setVisibility(View.VISIBLE);
            buttonSend.setBackgroundResource(R.drawable.chat_send_logout);
            buttonSend.setTextColor(getResources().getColor(R.color.white));
            edittext_layout.setVisibility(View.GONE);
            buttonSend.setEnabled(false);
        }
    }

    // 初始化搜索功能
    private void initSearch() {
        initiateSearch = new InitiateSearch();

        marker_progress.getIndeterminateDrawable().setColorFilter(
                Color.parseColor("#FFFFFF"), PorterDuff.Mode.MULTIPLY);


        // The history list starts with every stored query; the text watcher narrows it as the user
        // types.
        logQuickSearchAdapter = new LogQuickSearchAdapter(
                this, 0, ChatRoomSearchHistoryTable.FindAllArray());
        listView.setAdapter(logQuickSearchAdapter);

        // The result list starts empty; the reply handler refreshes this adapter with searchData.
        searchAdapter = new SearchAdapter(this, new ArrayList<BaseMsg>());
        listContainer.setAdapter(searchAdapter);

        listContainer.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        // Coming to rest on the last result asks for the next page through the
                        // no-argument searchRecord.
                        if (view.getLastVisiblePosition() == searchAdapter.getCount() - 1) {
                            searchRecord();
                        }
                        break;
                    case SCROLL_STATE_FLING:
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


        // Starts empty; UpdateQuickSearch refills it from the adapter before each insert.
        set = new HashSet<>();

        SetTypeFace();
        SetSearchview();
        HandleSearch();
        IsAdapterEmpty();
    }

    // 拉动列表时 关闭键盘
    private void setUpView() {
        CloseKeyboard();
        int count = listChatView.getCount();
        if (count > 0) {
            // 返回最后一个没有显示到的ListView
            listChatView.setSelection(count - 1);
        }

        // Any touch on the message list closes the keyboard and both emoji panels. Returning false
        // keeps scrolling and item clicks working.
        listChatView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                CloseKeyboard();
                if (iv_emoticons_normal != null) {
                    iv_emoticons_normal.setVisibility(View.VISIBLE);
                }
                if (emojiIconContainer != null) {
                    emojiIconContainer.setVisibility(View.GONE);
                }
                if (emojiBar != null) {
                    ActivityChat.this.hideEmoji();
                }
                return false;
            }
        });

        listChatView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (listChatView == null) {
                    return;
                }
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        if (listChatView.getLastVisiblePosition() == listChatView.getCount() - 1) {
                        }
                        // 滑到顶部时，从历史记录中再取出最多10条插到前面
                        if (listChatView.getFirstVisiblePosition() == 0) {
                            if (allChatDataHistory != null && allChatDataHistory.size() > 0) {
                                XView.Hide(headerView);
                                // Example with 25 loaded messages. The first load showed the last
                                // 10 and kept 15. The first scroll to the top moves indices 5 to
                                // 14 in front of chatData and keeps 5. The next moves those 5 and
                                // sets the history to null. After that, the header shows for three
                                // seconds instead.
                                int dataSize = allChatDataHistory.size();
                                int insertCount = dataSize;
                                // With fewer than 10 left, all of them are put in front and the
                                // history is dropped. Exactly 10 takes the other branch.
                                if (dataSize < 10) {
                                    append(allChatDataHistory);
                                    allChatDataHistory.clear();
                                    allChatDataHistory = null;
                                } else {
                                    // endData is copied out before endCut is called, because
                                    // endCut clears the list it is given.
                                    ArrayList<BaseMsg> endData = new ArrayList<>();
                                    for (int i = dataSize - 10; i < dataSize; i++) {
                                        endData.add(allChatDataHistory.get(i));
                                    }
                                    insertCount = 10;
                                    append(endData);
                                    // With exactly 10 left, endCut returns null, which the size
                                    // check above treats as no more history.
                                    allChatDataHistory = endCut(10, allChatDataHistory);
                                }
                                // append replaced chatData with a new list, so the adapter must be
                                // handed the new reference.
                                adapter.refresh(chatData);
                                // Passing insertCount moves the list down past the rows just added
                                // in front, instead of leaving the view at the top.
                                ResetListViewPos(listChatView, insertCount);
                            } else {
                                XView.Show(headerView);
                                // The header stays visible for 3000 ms as the no-more-history
                                // signal.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        XView.Hide(headerView);
                                    }
                                }, 3000);
                            }
                        }
                        break;
                    case SCROLL_STATE_FLING:

                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:

                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    // 发送用户资料
    void sendUserProfile(){
        // App.SESSION must be non-null here. A profile is sent only with a real name and an area
        // id of at least 1; otherwise a dialog leads to the user info screen.
        if (!XString.IsEmpty(App.SESSION.real_name) && App.SESSION.area_id >= 1) {
            // Only the phone and the area name go into the card; sendMsg encodes it as JSON.
            MsgUserInfo msgUserInfo = new MsgUserInfo();
            msgUserInfo.Phone = App.SESSION.phone;
            msgUserInfo.AreaName = App.SESSION.AreaName();
            sendMsg(msgUserInfo, BaseMsg.TYPE_USER_PROFILE);
        } else {
            final BackDialog dialog = new BackDialog(this);
            dialog.SetContent("您的个人资料还没有完善，请先完善个人资料");
            dialog.SetOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(ActivityChat.this, ActivityUserInfo_.class);
                    startActivity(intent);
                    dialog.cancel();
                }
            });
            dialog.show();
        }
    }

    // 发送服务商资料
    void sendProviderProfile(){
        if (!XString.IsEmpty(App.SESSION.real_name) && App.SESSION.area_id >= 1) {
            // sendMsg JSON-encodes the result of GetProvider, like any content that is not a
            // String.
            sendMsg(App.SESSION.GetProvider(), BaseMsg.TYPE_PROVIDER_PROFILE);
        } else {
            final BackDialog dialog = new BackDialog(this);
            dialog.SetContent("您的个人资料还没有完善，请先完善个人资料");
            dialog.SetOkListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent(ActivityChat.this, ActivityUserInfo_.class);
                    startActivity(intent);
                    dialog.cancel();
                }
            });
            dialog.show();
        }
    }

    // 设置搜索列表的监听事件
    private void SetSearchview() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a stored query runs page 1 of the search directly. It skips
                // UpdateQuickSearch because the entry is already stored.
                ChatRoomSearchHistory mSearch = logQuickSearchAdapter.getItem(position);
                if (mSearch != null) {
                    edit_text_search.setText(mSearch.getContent());
                    listView.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edit_text_search.getWindowToken(), 0);
                    toolbar_shadow.setVisibility(View.GONE);
                    searchRecord(mSearch.getContent(), 1);
                }
            }
        });

        logQuickSearchAdapter.setClearSearchClickListener(new LogQuickSearchAdapter.ClearSearchClickListener() {
            @Override
            public void OnClear(View view, int postion) {
                // Removes the entry from both the adapter and the case-folded set, so the same
                // query can be added again later.
                ChatRoomSearchHistory mSearch = logQuickSearchAdapter.getItem(postion);

                if (mSearch != null) {
                    String content = mSearch.getContent();
                    // set 中保存的是大写形式
                    set.remove(content != null ? content.toUpperCase() : null);
                    logQuickSearchAdapter.remove(mSearch);
                    logQuickSearchAdapter.notifyDataSetChanged();
                }
            }
        });

        edit_text_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty filtered query brings back the full history. Otherwise FindLikeArray
                // narrows the history and the clear button is shown; this branch never hides that
                // button.
                if (StringFilter(edit_text_search.getText().toString()).length() == 0) {
                    logQuickSearchAdapter.refresh(ChatRoomSearchHistoryTable.FindAllArray());
                } else {
                    logQuickSearchAdapter.refresh(
                            ChatRoomSearchHistoryTable.FindLikeArray(StringFilter(edit_text_search.getText().toString())));
                    clearSearch.setVisibility(View.VISIBLE);
                }
                IsAdapterEmpty();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    //如果历史对话框内容为空，则分割线不显示
    private void IsAdapterEmpty() {
        if (logQuickSearchAdapter.getCount() < 1)
            line_divider.setVisibility(View.GONE);
        else
            line_divider.setVisibility(View.VISIBLE);
    }

    //更新历史对话表格
    private void UpdateQuickSearch(String mKey) {
        // The set is rebuilt from the adapter before the insert, so a key is stored only if no
        // listed entry matches it ignoring case. For example, with CRANE listed, crane adds
        // nothing.
        for (int i = 0; i < logQuickSearchAdapter.getCount(); i++) {

            ChatRoomSearchHistory ls = logQuickSearchAdapter.getItem(i);

            // A null item ends the whole update, so mKey is not stored in that case.
            if (ls == null) {
                return;
            }

            String qs = ls.getContent();

            set.add(qs.toUpperCase()); //This is in case the list is manually cleared
        }

        if (set.add(mKey.toUpperCase())) {
            // Add may return null. The adapter is then left unchanged even though the key is
            // already in the set.
            ChatRoomSearchHistory temp = ChatRoomSearchHistoryTable.Add(mKey);
            if (temp != null) {
                logQuickSearchAdapter.add(temp);
                logQuickSearchAdapter.notifyDataSetChanged();
            }
        }
    }

    private void SetTypeFace() {
    }

    // 隐藏搜索结果列表
    private void clearItems() {
        // Only hides the result list; the results adapter keeps its data.
        listContainer.setVisibility(View.GONE);
    }

    //设置键盘搜索时,点击键盘的Enter键，开始搜索
    private void HandleSearch() {
        edit_text_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Every search action is reported as handled, even when the filtered text is blank
                // and no search runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    if (StringFilter(edit_text_search.getText().toString()).trim().length() > 0) {
                        clearItems();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(edit_text_search.getWindowToken(), 0);

                        // The same filtered text is saved to history and sent as the query, so the
                        // two always match.
                        String query = StringFilter(edit_text_search.getText().toString());

                        UpdateQuickSearch(query);

                        listView.setVisibility(View.GONE);
                        searchRecord(query, 1);
                        toolbar_shadow.setVisibility(View.GONE);
                    }
                    handled = true;
                }
                return handled;
            }

        });
    }

    /**
     * Requesting page 1 empties searchData first, so the reply replaces the results instead of
     * extending them. The query and page are kept for later paging.
     */
    private void searchRecord(String msg, int page) {
        searchData.clear();
        lastSearchContent = msg;
        lastSearchPage = page;
        final String url = "https://api.chatroom.example/message/search/" + roomId + "/" + page;
        final Map<String, String> datas = new HashMap<>();
        // The POST body carries the query as search_text; the room id and the page go in the path.
        datas.put("search_text", msg);
        ApiRequest
                .POST(this, url, ListBaseMsg.class)
                .RequestId(CHART_SEARCH_RECORD)
                .TagAndCancel(url)
                .With(datas)
                .Run();
    }

    private void searchRecord() {
        // The page is raised before the limit check and stays raised when the limit stops the
        // call. A maxSearchPage of 0 means the count is unknown, so no limit applies. For example,
        // with page_count 3 and last page 3, the next try asks for 4 and gets the toast.
        lastSearchPage++;
        if (maxSearchPage != 0 && lastSearchPage > maxSearchPage) {
            XUI.Toast("没有更多的记录了");
            return;
        }
        final String url = "https://api.chatroom.example/message/search/" + roomId + "/" + lastSearchPage;
        final Map<String, String> datas = new HashMap<>();
        datas.put("search_text", lastSearchContent);
        ApiRequest
                .POST(this, url, ListBaseMsg.class)
                .RequestId(CHART_SEARCH_RECORD)
                .TagAndCancel(url)
                .With(datas)
                .Run();
    }


    private String lastSendMsg = null;

    private void sendMsg(Object obj, int Type) {
        long temp = System.currentTimeMillis() / 1000;
        // Times are compared in whole seconds. With a last send at second 100, a send at 105 is
        // refused and one at 106 goes through.
        if (temp - lastSendTime <= 5) {
            XUI.Toast("请您稍等一会");
            return;
        }

        String content;
        // Strings are sent as they are and any other object is JSON-encoded, so the duplicate
        // check below compares the encoded text.
        if (obj instanceof String) {
            content = (String) obj;
        } else {
            content = BasePacket.EncodeJsonString(obj);
        }

        // Only the single previous content is remembered, so A, B, A is allowed but A, A is
        // refused.
        if (!XString.IsEmpty(lastSendMsg) && lastSendMsg.equals(content)) {
            XUI.Toast("请不要连续发相同的内容");
            return;
        }

        // lastSendMsg and lastSendTime are both set before the request is made, so they apply
        // whether or not the server accepts the message.
        lastSendMsg = content;

        lastSendTime = System.currentTimeMillis() / 1000;

        final BaseMsg baseMsg = new BaseMsg();

        baseMsg.GroupId = roomId;

        baseMsg.TypeId = Type;

        baseMsg.FromDeviceId = App.UUID;

        // App.SESSION is read without a null check, so the caller must have a session.
        baseMsg.FromUserCharacter = App.SESSION.member_character;

        baseMsg.FromUserCompanyName = App.SESSION.company_name;

        baseMsg.FromUserId = App.SESSION.id;

        baseMsg.Content = content;

        baseMsg.FromUserIconUrl = App.SESSION.avatar_url;

        // The real name is preferred, and the username is used when it is empty.
        if (XString.IsEmpty(App.SESSION.real_name)) {
            baseMsg.FromUserName = App.SESSION.username;
        } else {
            baseMsg.FromUserName = App.SESSION.real_name;
        }

        baseMsg.FromUserId = App.SESSION.id;

        baseMsg.SendTime = XString.GetTime();
        final String url = "https://api.chatroom.example/message/receive";

        // Extra attaches baseMsg to the reply, and on success the reply handler passes it to
        // mainAddItem.
        ApiRequest
                .POST(this, url, String.class)
                .With(baseMsg)
                .RequestId(CHART_SEND_TEXT_ID)
                .TagAndCancel(baseMsg)
                .Extra(baseMsg)
                .Run();
    }

    void RefreshData() {
        // Loads the room's history; the CHART_GET_TEXT_ID branch of the reply handler consumes it.
        final String url = "https://api.chatroom.example/message/get/" + roomId;

        ApiRequest
                .POST(this, url, ListBaseMsg.class)
                .RequestId(CHART_GET_TEXT_ID)
                .TagAndCancel(url)
                .Run();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VolleyResponse<ListBaseMsg> response) {
        // Replies are filtered by RequesterId against this activity's UID, then routed by
        // RequestId.
        if (response.RequesterId == UID) {
            App.CancelLoadingDialog();
            switch (response.RequestId) {
                case CHART_SEND_TEXT_ID:
                    if (response.Error != null) {
                        XUI.Toast("发送失败请重发");
                    } else {
                        // The input is cleared only on success, so the text of a failed message
                        // stays in the box.
                        mEditTextContent.setText("");
                        mainAddItem((BaseMsg) response.Extra);
                    }
                    break;
                case CHART_GET_TEXT_ID:
                    if (response.Error == null) {
                        allChatDataHistory = response.Result.getData();
                        //加入到集合 (an empty room gives null)
                        if (allChatDataHistory != null) Collections.reverse(allChatDataHistory);
                        //展示记录
                        if (allChatDataHistory != null && allChatDataHistory.size() > 10) {
                            // Example: 25 messages put indices 15 to 24 into chatData and leave 0
                            // to 14 for the top-scroll loader. With 10 or fewer, all go straight
                            // into chatData and the history becomes null.
                            int dataSize = allChatDataHistory.size();
                            for (int i = dataSize - 10; i < dataSize; i++) {
                                chatData.add(allChatDataHistory.get(i));
                            }
                            allChatDataHistory = endCut(10, allChatDataHistory);
                        } else if (allChatDataHistory == null) {
                            // An empty room clears chatData, which also drops any message
                            // mainAddItem added before this reply.
                            chatData.clear();
                        } else {
                            // Loaded messages are appended after anything mainAddItem already put
                            // in chatData.
                            for (BaseMsg msg : allChatDataHistory) {
                                chatData.add(msg);
                            }
                            allChatDataHistory.clear();
                            allChatDataHistory = null;
                        }

                        // adapter is created here (or by mainAddItem, for a message that comes
                        // first), so the scroll-back loader needs this request to have succeeded.
                        adapter = new MessageAdapter(this, chatData);
                        // A fresh adapter is set each time, replacing any adapter that mainAddItem
                        // created.
                        listChatView.setAdapter(adapter);
                        if (chatData != null && chatData.size() > 0) {
                            ResetListViewPos(listChatView, chatData.size() - 1);
                        }
                    }
                    break;
                case CHART_SEARCH_RECORD:
                    // Error replies and empty replies are handled the same way. If nothing has
                    // been collected yet, the result list is cleared; otherwise the page counter
                    // is stepped back so the same page can be requested again.
                    marker_progress.setVisibility(View.GONE);
                    if (response.Error != null) {
                        if (searchData.isEmpty()) {
                            XUI.Toast("没有符合条件的记录");
                            searchAdapter.refresh(null);
                            return;
                        } else {
                            XUI.Toast("没有更多的记录了");
                            lastSearchPage--;
                            return;
                        }
                    }
                    final ArrayList<BaseMsg> msgs = response.Result.getData();
                    // page_count sets the limit that the no-argument searchRecord checks.
                    maxSearchPage = response.Result.page_count;
                    if (msgs == null || msgs.isEmpty()) {
                        if (searchData.isEmpty()) {
                            XUI.Toast("没有符合条件的记录");
                            searchAdapter.refresh(null);
                            return;
                        } else {
                            XUI.Toast("没有更多的记录了");
                            lastSearchPage--;
                            return;
                        }
                    }
                    // The first page takes the reply's list itself as searchData; later pages are
                    // appended to it.
                    if (searchData.size() < 1) {
                        searchData = msgs;
                    } else {
                        for (BaseMsg msg : msgs) {
                            searchData.add(msg);
                        }
                    }
                    searchAdapter.refresh(searchData);
                    XView.Hide(toolbar_shadow);
                    XView.Show(listContainer);
                    break;
                default:
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BaseMsg msg) {
        // Messages for other rooms and TYPE_SOCKET_POSITION packets are dropped; everything else
        // is appended at the bottom.
        if (msg == null) return;
        if (msg.GroupId == roomId) {
            if (msg.TypeId == BaseMsg.TYPE_SOCKET_POSITION) {
                return;
            }
            mainAddItem(msg);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set again on every start, including the return from the card picker screens that cleared
        // it.
        needQuit = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking opens here and closes in onPause under the same name.
        MobclickAgent.onPageStart(ActivityChat.class.getSimpleName());
        MobclickAgent.onResume(this);
    }

    /**
     * Serves both pushed messages and this user's own sent messages. It creates the list and the
     * adapter if the history reply has not arrived yet, and always scrolls to the newest row.
     */
    void mainAddItem(BaseMsg msg) {
        if (chatData == null) {
            chatData = new ArrayList<>();
        }

        chatData.add(msg);

        if (adapter == null) {
            adapter = new MessageAdapter(this, chatData);
            listChatView.setAdapter(adapter);
        }
        adapter.refresh(chatData);
        ResetListViewPos(listChatView, chatData.size() - 1);
    }

    @UiThread
    public void ResetListViewPos(final ListView l, final int pos) {
        // @UiThread puts this call on the UI thread. setSelection is posted so that it runs after
        // the list has handled the adapter refresh.
        l.clearFocus();
        l.post(new Runnable() {
            @Override
            public void run() {
                l.setSelection(pos);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        (App.Instance.quitChatRoomManager).addQuiteData(new QuitChatRoom(roomId));
        XBus.Unregister(this);
        // The adapters are cleaned and all fields nulled; the message list scroll listener returns
        // early when listChatView is null.
        if (adapter != null) {
            adapter.Clean();
            adapter = null;
        }
        if (logQuickSearchAdapter != null) {
            logQuickSearchAdapter.Clean();
            logQuickSearchAdapter = null;
        }
        if (set != null) {
            set.clear();
            set = null;
        }
        if (searchAdapter != null) {
            searchAdapter.Clean();
            searchAdapter = null;
        }
        initiateSearch = null;
        brand = null;
        roomTitle = null;
        if (chatData != null) {
            chatData.clear();
            chatData = null;
        }
        if (searchData != null) {
            searchData.clear();
            searchData = null;
        }
        if (allChatDataHistory != null) {
            allChatDataHistory.clear();
            allChatDataHistory = null;
        }
        lastSearchContent = null;
        topBar = null;
        chatTitle = null;
        chatBack = null;
        chatSearch = null;
        listChatView = null;
        marker_progress = null;
        toolbar_shadow = null;
        view_search = null;
        clearSearch = null;
        mEditTextContent = null;
        buttonSend = null;
        btnLoginOut = null;
        iv_emoticons_normal = null;
        emojiIconContainer = null;
        edittext_layout = null;
        listContainer = null;
        listView = null;
        edit_text_search = null;
        card_search = null;
        image_search_back = null;
        chatTipsView = null;
        chatTips = null;
        headerView = null;
        line_divider = null;
        inquiry_card = null;
        rent_card = null;
        user_card = null;
        super.onDestroy();
    }

    public String subStr(String str) {
        // Keeps at most the first 1024 characters: a 1500-character string keeps 0 to 1023, and a
        // 1024-character string is returned whole. str must not be null.
        return (str.length() > 1024) ? str.substring(0, 1024) : str;
    }

    public void showTips(final View tips) {
        chatTips.setText(
                Html.fromHtml(
                        "温馨提示：欢迎加入聊天室，请文明发言，如有机械出租或求租需要请点 \"<strong>＋</strong>\""));

        // The tip becomes visible at once and is set to GONE when the fade-out ends, so it stops
        // taking space after fading.
        tips.setVisibility(View.VISIBLE);
        final Animation animFadeOut = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);

        animFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the end of this particular fade-out hides the view.
                if (animation == animFadeOut) tips.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        tips.startAnimation(animFadeOut);
    }

    void append(ArrayList<BaseMsg> msgArray) {
        // Puts msgArray in front and swaps chatData for a new list. With chatData [K..T] and
        // msgArray [A..J], chatData becomes [A..J, K..T]. The old list is cleared, so callers
        // re-bind the adapter with refresh(chatData) afterwards.
        ArrayList<BaseMsg> newData = new ArrayList<>();
        newData.addAll(msgArray);
        newData.addAll(chatData);
        chatData.clear();
        chatData = null;
        chatData = newData;
    }

    ArrayList<BaseMsg> endCut(int cutSize, ArrayList<BaseMsg> msg) {
        // Drops the last cutSize items. A 15-item list cut by 10 returns a new list of items 0 to
        // 4 and clears the input. Exactly 10 items clears the input and returns null. A null list
        // or one shorter than cutSize is returned unchanged.
        ArrayList<BaseMsg> res = msg;
        if (msg == null || msg.size() < cutSize) return msg;
        int length = msg.size();
        if (length == cutSize) {
            msg.clear();
            res = null;
        } else {
            res = new ArrayList<>();
            for (int i = 0; i < length - cutSize; i++) {
                res.add(msg.get(i));
            }
            msg.clear();
        }
        return res;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(ActivityChat.class.getSimpleName());
        MobclickAgent.onPause(this);
    }

    /**
     * 表情点击事件
     *
     * @param emojicon
     */
    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Inserts into the message box, never into the search box.
        EmojiconsFragment.input(mEditTextContent, emojicon);
    }

    /**
     * 表情删除事件
     *
     * @param view
     */
    @Override
    public void onEmojiconBackspaceClicked(View view) {
        // Deletes from the message box through the emoji library helper.
        EmojiconsFragment.backspace(mEditTextContent);
    }

    /**
     * iconChange switches between two images depending on whether emojiBar is shown.
     */
    @ViewById(R.id.icon_change)
    ImageView iconChange;
    @ViewById(R.id.emoji_bar)
    LinearLayout emojiBar;

    @Click({R.id.icon_change})
    void iconChangeClick() {
        if (emojiBar.getVisibility() == View.GONE) {
            showEmoji();
        } else {
            hideEmoji();
        }
    }

    void hideEmoji() {
        if (emojiBar.getVisibility() == View.GONE) return;

        XView.Hide(emojiBar);
        iconChange.setImageResource(R.drawable.ic_expression);
    }

    void showEmoji() {
        // The larger emoji panel and the keyboard are closed first, so the bar is the only input
        // surface open.
        if (emojiBar.getVisibility() == View.VISIBLE) return;

        XView.Hide(emojiIconContainer);
        CloseKeyboard();
        XView.Show(emojiBar);
        iconChange.setImageResource(R.drawable.ic_input_method);
    }
}
