/*
 * A one-to-one chat screen between the signed-in user and one peer whose id arrives in the
 * launching intent. onCreate orders the pair so uid1 is the smaller id, and afterLayoutReady
 * builds the list and asks the server for messages newer than the last stored server time. Replies
 * come back through onEventMainThread(VolleyResponse). Fetched messages are saved to PmTable and
 * the list is then reloaded from it. Sent messages are saved with status 0, posted, then marked 1
 * (failed) or 2 (sent). The bus also delivers incoming pushes and resend requests; existingData is
 * the same list object the adapter draws from.
 */
package com.allabex.gcbcz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.base.XActivity;
import com.allabex.gcbcz.adapter.base.BaseRecyclerViewAdapter;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.data.PmModel;
import com.allabex.gcbcz.io.PushController;
import com.allabex.gcbcz.networkpacket.BaseDevice;
import com.allabex.gcbcz.networkpacket.BaseInquiry;
import com.allabex.gcbcz.networkpacket.ListBaseMsg;
import com.allabex.gcbcz.networkpacket.PmResponse;
import com.allabex.gcbcz.networkpacket.PublicPm;
import com.allabex.gcbcz.networkpacket.UserProfile;
import com.allabex.gcbcz.networkpacket.message.BaseMsg;
import com.allabex.gcbcz.realm.model.PM;
import com.allabex.gcbcz.realm.table.PmLastHistoryTable;
import com.allabex.gcbcz.realm.table.PmTable;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XString;
import com.allabex.gcbcz.util.XTime;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_point_chat)
public class ActivityPointChat extends XActivity
		implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
	private static final String TAG = ActivityPointChat.class.getSimpleName();
	/**
	 * Intent extra keys; PASS_RENT and PASS_TENANT carry JSON that onCreate decodes into
	 * baseDevice and baseInquiry for the header tip.
	 */
	public static final String PASS_UID = "p_uid";
	public static final String PASS_USERNAME = "p_username";
	public static final String PASS_AVATAR_URL = "p_avatar_url";
	public static final String PASS_RENT = "rent";
	public static final String PASS_TENANT = "tenant";
	/**
	 * Request ids that route each VolleyResponse to its branch in onEventMainThread.
	 */
	public static final int RES_POST = 1;
	public static final int RES_LIST = 2;
	public static final int RES_USER_PROFILE = 3;

	/**
	 * uid1 always holds the smaller of the two ids. For example, with self 7 and peer 3, uid1=3
	 * and uid2=7. If the ids are equal, the self branch is taken.
	 */
	int uid1;
	int uid2;
	String uid1Name;
	String uid2Name;
	String uid1AvatarUrl;
	String uid2AvatarUrl;
	MyRecyclerViewAdapter dataAdapter;

	@ViewById(R.id.chat_tips_view)
	public View tip;
	@ViewById(R.id.chat_device_image)
	public ImageView tipImage;
	@ViewById(R.id.chat_device_title)
	public TextView tipTitle;
	@ViewById(R.id.chat_device_location)
	public TextView tipLocation;
	@ViewById(R.id.chat_device_type)
	public TextView tipType;

	@ViewById(R.id.recyclerview)
	public RecyclerView recyclerView;
	@ViewById(R.id.back)
	public LinearLayout Back;
	@ViewById(R.id.bar_title)
	public TextView Title;
	@ViewById(R.id.btOk)
	public Button btok;

	/**
	 * Handed to the adapter by reference, so changing an item's status here changes what the
	 * adapter binds.
	 */
	ArrayList<PmModel> existingData = new ArrayList<>();
	/**
	 * True when the signed-in user ended up as uid1, so the peer is uid2; the peer-facing methods
	 * check this flag.
	 */
	boolean uid1IsSelf = false;
	@Click(R.id.back)
	void backClick() {
		finish();
	}

	/**
	 * Opens the profile of whichever id is not the signed-in user.
	 */
	@Click(R.id.pm_more_btn)
	void pmMoreClick() {
		Intent intent = new Intent(this, ActivityUserProfile_.class);
		if (uid1IsSelf) {
			intent.putExtra("member_id", uid2);
		} else {
			intent.putExtra("member_id", uid1);
		}
		intent.putExtra("from_pm", true);
		startActivity(intent);
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// A session with a positive id is required because the pair ordering and every send read
		// App.SESSION.
		if (App.SESSION == null || App.SESSION.id < 1) {
			finish();
			return;
		}

		int fromId = intent.getIntExtra(PASS_UID, 0);
		if (fromId < 1) {
			finish();
			return;
		}
		String userName = intent.getStringExtra(PASS_USERNAME);
		String userUrl = intent.getStringExtra(PASS_AVATAR_URL);
		// The profile is fetched only when no avatar URL was passed; the RES_USER_PROFILE reply
		// later fills in the peer's avatar field.
		if (XString.IsEmpty(userUrl)) {
			String url = "https://api.chatservice.example/home/get-profile/" + fromId;
			ApiRequest.GET(this, url, UserProfile.class).TagAndCancel(url).RequestId(RES_USER_PROFILE).Run();
		}
		if (fromId < App.SESSION.id) {
			uid1 = fromId;
			uid2 = App.SESSION.id;
			uid1Name = userName;
			uid2Name = App.SESSION.username;
			uid1AvatarUrl = userUrl;
			uid2AvatarUrl = App.SESSION.avatar_url;
		} else {
			uid1 = App.SESSION.id;
			uid2 = fromId;
			uid1IsSelf = true;
			uid2Name = userName;
			uid1Name = App.SESSION.username;
			uid2AvatarUrl = userUrl;
			uid1AvatarUrl = App.SESSION.avatar_url;
		}

		String data = intent.getStringExtra(PASS_RENT);
		if (!XString.IsEmpty(data)) {
			baseDevice = (BaseDevice) BaseDevice.DecodeJson(data, BaseDevice.class);
		}
		data = intent.getStringExtra(PASS_TENANT);
		if (!XString.IsEmpty(data)) {
			baseInquiry = (BaseInquiry) BaseInquiry.DecodeJson(data, BaseInquiry.class);
		}
		PmLastHistoryTable.ResetCount(fromId);
	}

	/**
	 * Runs after onCreate has set the ids and names, once the injected views exist.
	 */
	@AfterViews
	void afterLayoutReady() {
		if(uid1IsSelf){
			SetBarTitle(uid2Name);
		}else{
			SetBarTitle(uid1Name);
		}

		initTip();
		// initRecyclerView must run before initData, because the list reply calls getDataFromDB,
		// which uses dataAdapter.
		initRecyclerView();
		initData();
	}

	@Click(R.id.btOk)
	void clickBtnOk() {
		startLogin();
	}


	protected void initRecyclerView() {
		recyclerView.setLayoutManager(new LinearLayoutManager(Parent));
		recyclerView.setHasFixedSize(true);
		// Any touch on the list or the input hides the emoji bar. Returning false lets the touch
		// continue to scrolling and cursor placement.
		View.OnTouchListener onTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideEmoji();
				return false;
			}
		};
		recyclerView.setOnTouchListener(onTouchListener);
		chatContent.setOnTouchListener(onTouchListener);
		dataAdapter = new MyRecyclerViewAdapter();
		recyclerView.setAdapter(dataAdapter);
	}
	@ViewById(R.id.text)
	EmojiconEditText chatContent;
	@ViewById(R.id.emoji_bar)
	LinearLayout emojiBar;
	@ViewById(R.id.icon_change)
	ImageView iconChange;
	BaseDevice baseDevice;
	BaseInquiry baseInquiry;

	/**
	 * Fills the header from baseDevice when present, otherwise from baseInquiry; when both are
	 * set, the device wins. With neither, the header is hidden.
	 */
	public void initTip() {
		if (baseDevice != null) {
			XView.Show(tip);
			// Clears any pending Glide load on the view before starting a new one into it.
			Glide.clear(tipImage);
			Glide.with(App.Instance).load(baseDevice.main_image_url).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.no_iamge).into(tipImage);
			tipTitle.setText(baseDevice.list_title);
			tipLocation.setText("所在地      " + baseDevice.area_name);
			tipType.setText("机械类型  " + baseDevice.category_name);
		} else if (baseInquiry != null) {
			XView.Show(tip);
			tipImage.setImageResource(R.drawable.chat_inquiry_icon);
			tipTitle.setText(baseInquiry.list_title);
			tipLocation.setText("所在地      " + baseInquiry.area_name);
			tipType.setText("机械类型  " + baseInquiry.category_name);
		} else {
			XView.Hide(tip);
		}
	}

	/**
	 * The header only acts when a device or inquiry was passed, and then closes this screen.
	 */
	@Click(R.id.chat_tips_view)
	void tipClick() {
		if (baseDevice != null || baseInquiry != null) {
			finish();
		}
	}
	/**
	 * Asks only for messages after the last server time stored for the peer, so history already
	 * kept locally is not fetched again. The reply is handled under RES_LIST.
	 */
	protected void initData() {
		int userId = uid1;
		if (uid1IsSelf) {
			userId = uid2;
		}
		long lastServerTime = PmTable.getLastServerTime(userId);
		String url = "https://api.chatservice.example/pm-message/get/" + uid1 + "/" + uid2 + "/" + lastServerTime;
		Log.e("xht", "get pm detail history :" + url);
		App.ShowLoadingDialog(this);
		ApiRequest.POST(this, url, ListBaseMsg.class).RequestId(RES_LIST).TagAndCancel(url).Run();
	}
	/**
	 * Replaces existingData with a fresh list from PmTable and gives it to the adapter, so the two
	 * share the new list from then on.
	 */
	void getDataFromDB() {
		int userId = uid1;
		if (uid1IsSelf) {
			userId = uid2;
		}
		existingData = PmTable.GetPmModelByUserId(userId);
		dataAdapter.SetData(existingData);
		App.CancelLoadingDialog();
		updateRecyclerViewData();
	}


	/**
	 * 开启登录
	 */
	private void startLogin() {
		Intent intent = new Intent(this, ActivityMain_.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 功能：设置Title
	 */
	public void SetBarTitle(CharSequence data) {
		if (Title != null) {
			Title.setText(data);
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
		MobclickAgent.onResume(this);// 统计时长
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(chatContent);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(chatContent, emojicon);
	}


	/**
	 * Static, so it holds no activity reference; SetData stores the caller's list as is and does
	 * not notify, so callers notify themselves.
	 */
	public static class MyRecyclerViewAdapter extends BaseRecyclerViewAdapter {

		private final int TYPE_LEFT = 1;
		private final int TYPE_RIGHT = 2;

		public ArrayList<PmModel> data;

		@Override
		public int getItemCount() {
			return data == null ? 0 : data.size();
		}

		public void SetData(ArrayList<PmModel> data) {
			this.data = data;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			RecyclerView.ViewHolder viewHolder = null;
			LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
			switch (viewType) {
				case TYPE_LEFT:
					View leftView = inflater.inflate(R.layout.chat_point_rece_msg, viewGroup, false);
					viewHolder = new LeftViewHolder(leftView);
					break;
				case TYPE_RIGHT:
					View rightView = inflater.inflate(R.layout.chat_point_send_msg, viewGroup, false);
					viewHolder = new RightViewHolder(rightView);
					break;
			}
			return viewHolder;
		}

		@Override
		public int getItemViewType(int position) {
			PmModel pmModel = data.get(position);
			// Messages from the signed-in user use the send layout on the right; all others use
			// the receive layout on the left.
			return pmModel.fromUid == App.SESSION.id ? TYPE_RIGHT : TYPE_LEFT;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			if (data == null) {
				return;
			}
			PmModel pmModel = data.get(position);

			// The timestamp row is decided from this item and the one before it, whatever the view
			// type.
			showTime((BaseViewHolder) viewHolder, position);
			switch (viewHolder.getItemViewType()) {
				case TYPE_LEFT:
					LeftViewHolder leftViewHolder = (LeftViewHolder) viewHolder;
					Glide.with(App.Instance)
							.load(pmModel.fromAvatarUrl)
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.pic_my_head)
							.into(leftViewHolder.receUserIcon);
					leftViewHolder.receChatText.setText(pmModel.content);
					break;
				case TYPE_RIGHT:
					RightViewHolder rightViewHolder = (RightViewHolder) viewHolder;
					rightViewHolder.pmModel = pmModel;
					rightViewHolder.showStatus(pmModel.status);
					Glide.with(App.Instance)
							.load(pmModel.fromAvatarUrl)
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.placeholder(R.drawable.pic_my_head)
							.into(rightViewHolder.sendUserIcon);
					rightViewHolder.sendChatText.setText(pmModel.content);
					break;
			}

		}

		/**
		 * Shows the time for the first item, or when more than 300 seconds passed since the
		 * previous item (addTime is in seconds, as sendClick sets it from GetTimeSecond). For
		 * example, 1000 then 1250 hides the time, 1000 then 1301 shows it, and a gap of exactly
		 * 300 hides it.
		 */
		public void showTime(BaseViewHolder holder, int index) {
			if (index == 0) {
				XView.Show(holder.timestamp);
				holder.timestamp.setText(XTime.timeForShow(data.get(index).addTime));
			} else {
				PmModel tmp = data.get(index - 1);
				if (data.get(index).addTime - tmp.addTime > 5 * 60) {
					XView.Show(holder.timestamp);
					holder.timestamp.setText(XTime.timeForShow(data.get(index).addTime));
				} else {
					XView.Hide(holder.timestamp);
				}
			}
		}

	}

	/**
	 * pmModel is set only on right-side holders, by onBindViewHolder.
	 */
	public static class BaseViewHolder extends RecyclerView.ViewHolder {
		PmModel pmModel;
		TextView timestamp;
		public BaseViewHolder(View itemView) {
			super(itemView);
			timestamp = (TextView) itemView.findViewById(R.id.timestamp);
		}
	}

	public static class LeftViewHolder extends BaseViewHolder {
		ImageView receUserIcon;
		EmojiconTextView receChatText;

		public LeftViewHolder(View itemView) {
			super(itemView);
			receUserIcon = (ImageView) itemView.findViewById(R.id.chat_point_rece_user_icon);
			receChatText = (EmojiconTextView) itemView.findViewById(R.id.chat_point_rece_text);
		}
	}


	public static class RightViewHolder extends BaseViewHolder {
		ImageView sendUserIcon;
		EmojiconTextView sendChatText;
		ImageView msgStatus;
		ProgressBar msgSending;
		public RightViewHolder(View itemView) {
			super(itemView);
			sendUserIcon = (ImageView) itemView.findViewById(R.id.chat_point_send_user_icon);
			sendChatText = (EmojiconTextView) itemView.findViewById(R.id.chat_point_send_text);
			msgStatus = (ImageView) itemView.findViewById(R.id.chat_point_msg_status);
			msgSending = (ProgressBar) itemView.findViewById(R.id.chat_point_pb_sending);
			// The listener reads pmModel when clicked, so it acts on whatever message the holder
			// was last bound to.
			msgStatus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// resend a failed message
					if (pmModel.status == 1) {
						// The posted model reaches onEventMainThread(PmModel), which resends it.
						XBus.Post(pmModel);
					}
				}
			});
		}

		// status: 0 sending, 1 failed, 2 sent
		void showStatus(int status) {
			// Values other than 0, 1 and 2 leave both views as a previous binding set them. Status
			// 2 uses HideInvisible for the icon rather than Hide.
			switch (status) {
				case 0:
					XView.Show(msgSending);
					XView.Hide(msgStatus);
					break;
				case 1:
					XView.Hide(msgSending);
					XView.Show(msgStatus);
					break;
				case 2:
					XView.Hide(msgSending);
					XView.HideInvisible(msgStatus);
					break;
			}
		}
	}


	@Click(R.id.icon_change)
	void iconChangeClick() {
		// Toggles the emoji bar; the input-method icon is shown while the bar is open.
		if (emojiBar.getVisibility() == View.GONE) {
			showEmoji();
		} else {
			hideEmoji();
		}
	}

	void hideEmoji() {
		if (emojiBar.getVisibility() != View.GONE) {
			XView.Hide(emojiBar);
			iconChange.setImageResource(R.drawable.ic_expression);
		}
	}

	void showEmoji() {
		if (emojiBar.getVisibility() != View.VISIBLE) {
			// Closes the soft keyboard first so the keyboard and the emoji bar are not both open.
			CloseKeyboard();
			XView.Show(emojiBar);
			iconChange.setImageResource(R.drawable.ic_input_method);
		}
	}


	/**
	 * Builds the outgoing message from the session and the peer fields, saves it with status 0,
	 * posts it, clears the input and appends it to the list.
	 */
	@Click(2131493035)
	void sendClick() {
		String content = chatContent.getText().toString();
		if (XString.IsEmpty(content)) {
			XUI.Toast("请输入内容");
			return;
		}
		PmModel pmModel = new PmModel();
		pmModel.fromUid = App.SESSION.id;
		pmModel.fromAvatarUrl = App.SESSION.avatar_url;
		pmModel.fromName = App.SESSION.username;
		if (App.SESSION.id == uid1) {
			pmModel.toUserId = uid2;
			pmModel.toName = uid2Name;
			pmModel.toAvatarUrl = uid2AvatarUrl;
		} else {
			pmModel.toUserId = uid1;
			pmModel.toName = uid1Name;
			pmModel.toAvatarUrl = uid1AvatarUrl;
		}
		pmModel.content = content;
		pmModel.status = 0;
		pmModel.type = 0;
		pmModel.addTime = App.GetTimeSecond();
		PM pm = PmTable.AddPm(pmModel, true);
		// The database row id becomes the message id; the RES_POST reply is matched back to the
		// list item by this id.
		pmModel.id = pm.getId();
		apiSendMsg(pm);
		chatContent.setText("");
		recyclerViewInsert(pmModel);
	}

	/**
	 * The envelope is built on the first send and reused, so sender, recipient and SendTime stay
	 * as first set, and only Content is replaced on each send.
	 */
	void apiSendMsg(PM pm) {
			if (baseMsg == null) {
				baseMsg = new BaseMsg();
				baseMsg.TypeId = 5;
				baseMsg.FromDeviceId = App.UUID;
				baseMsg.FromUserId = App.SESSION.id;
				baseMsg.FromUserName = App.SESSION.real_name;
				baseMsg.GroupId = 0;
				baseMsg.FromUserCharacter = App.SESSION.member_character;
				baseMsg.FromUserCompanyName = App.SESSION.company_name;
				baseMsg.IsOfficial = false;
				baseMsg.FromUserIconUrl = App.SESSION.avatar_url;
				// This overrides the assignment above: username is used when real_name is empty.
				if (XString.IsEmpty(App.SESSION.real_name)) {
					baseMsg.FromUserName = App.SESSION.username;
				} else {
					baseMsg.FromUserName = App.SESSION.real_name;
				}
				baseMsg.SendTime = XString.GetTime();
				if (uid1IsSelf) {
					baseMsg.ToUserId = uid2;
				} else {
					baseMsg.ToUserId = uid1;
				}
			}
			PublicPm publicPm = new PublicPm(pm);
			baseMsg.Content = publicPm.ToJsonString();
			String url = "https://api.chatservice.example/pm-message/receive";
			// Extra carries the PublicPm into the reply, so the error branch can still find the
			// message id when there is no result.
			ApiRequest.POST(this, url, PmResponse.class).With(baseMsg).Extra(publicPm).RequestId(RES_POST).TagAndCancel(url + "/" + pm.getId()).Run();
	}

	BaseMsg baseMsg;

	// http coming
	public void onEventMainThread(VolleyResponse<Object> response) {
		// Ignores replies whose RequesterId is not this activity's UID.
		if (response.RequesterId != UID) {
			return;
		}
		if (response.RequestId == RES_POST) {
			// success or fail ?
			if (response.Error != null) {
				PublicPm publicPm = (PublicPm) response.Extra;
				if (existingData != null) {
					int pos = 0;
					// The loop keeps going after a match. pos equals the adapter position because
					// the adapter draws from existingData itself.
					for (PmModel v : existingData) {
						if (v.id == publicPm.getId()) {
							v.status = 1;
							dataAdapter.SetData(existingData);
							updateRecyclerViewData(pos);
						}
						pos++;
					}
				}
				PmTable.ChangeStatus(publicPm.id, 1);
			} else {
				PmResponse pmResponse = (PmResponse) response.Result;
				if (existingData != null) {
					int pos = 0;
					for (PmModel v : existingData) {
						if (v.id == pmResponse.id) {
							v.status = 2;
							dataAdapter.SetData(existingData);
							updateRecyclerViewData(pos);
						}
						pos++;
					}
				}
				PmTable.ChangeStatus(pmResponse.id, 2, pmResponse.serverTime);
			}
		}
		if (response.RequestId == RES_LIST) {
			// If the list request fails, whatever history is already stored is still shown.
			if (response.Error != null) {
				getDataFromDB();
				return;
			}
			ListBaseMsg datas = (ListBaseMsg) response.Result;
			// Each fetched envelope's Content is decoded as a PublicPm and stored as sent (status
			// 2). The screen is then reloaded from the database rather than from the reply.
			if (datas != null && datas.list_data != null && datas.list_data.length >= 1) {
				ArrayList<BaseMsg> results = datas.getData();
				for (BaseMsg v : results) {
					PublicPm publicPm = (PublicPm) PublicPm.DecodeJson(v.Content, PublicPm.class);
					publicPm.status = 2;
					PmTable.AddPm(publicPm, true);
				}
			}
			getDataFromDB();
		}
		// Only the peer's stored avatar URL changes; rows already bound keep their images, and
		// sendClick uses the new value as toAvatarUrl.
		if (response.RequestId == RES_USER_PROFILE) {
			if (response.Error == null) {
				UserProfile userProfile = (UserProfile) response.Result;
				if (uid1IsSelf) {
					uid2AvatarUrl = userProfile.avatar_url;
				} else {
					uid1AvatarUrl = userProfile.avatar_url;
				}
			}
		}
	}


	@Override
	protected void onStart() {
		// Bus handlers are registered only between onStart and onStop.
		super.onStart();
		XBus.Register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		XBus.Unregister(this);
	}


	/**
	 * Full refresh, then scroll to the last item.
	 */
	void updateRecyclerViewData() {
		dataAdapter.notifyDataSetChanged();
		recyclerView.scrollToPosition(dataAdapter.getItemCount() - 1);
	}
	void updateRecyclerViewData(int pos) {
		dataAdapter.notifyItemChanged(pos);
		recyclerView.scrollToPosition(dataAdapter.getItemCount() - 1);
	}
	/**
	 * Creates the list when it is null, appends, and notifies only the new last index.
	 */
	void recyclerViewInsert(PmModel pmModel) {
		if (existingData == null) {
			existingData = new ArrayList<>();
		}
		existingData.add(pmModel);
		dataAdapter.SetData(existingData);
		dataAdapter.notifyItemInserted(dataAdapter.getItemCount() - 1);
		recyclerView.scrollToPosition(dataAdapter.getItemCount() - 1);
	}

	// pm coming
	public void onEventMainThread(BaseMsg msg) {
		// Only type 5 envelopes with content are handled; apiSendMsg uses the same type.
		if (msg == null || msg.TypeId != 5 || XString.IsEmpty(msg.Content)) {
			return;
		}
		try {
			PublicPm publicPm = (PublicPm) PublicPm.DecodeJson(msg.Content, PublicPm.class);
			PmModel pmModel = new PmModel(publicPm);
			// The pair is compared in order, which works because uid1 < uid2 on both sides.
			// Messages for another pair raise a notification instead.
			if (publicPm.uid1 == uid1 && publicPm.uid2 == uid2) {
				recyclerViewInsert(pmModel);
			} else {
				PushController.sendPmNotification(publicPm);
			}
			// Stored whether or not it belongs to this conversation.
			PmTable.AddPm(pmModel, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// pm resend
	public void onEventMainThread(PmModel pmModel) {
		// The message is reset to sending (status 0) in the table and the list, then re-read from
		// the table and posted again through apiSendMsg.
		PmTable.ChangeStatus(pmModel.id, 0);
		for (PmModel pm : existingData) {
			if (pm.id == pmModel.id) {
				pm.status = 0;
			}
		}
		dataAdapter.SetData(existingData);
		updateRecyclerViewData();
		PM pm = PmTable.GetById(pmModel.id);
		apiSendMsg(pm);
	}


}
