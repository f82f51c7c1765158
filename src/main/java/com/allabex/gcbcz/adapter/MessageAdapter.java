/*
 * Binds a list of chat messages to list rows, where each row layout holds both a sent-side and a
 * received-side bubble plus several card variants (text, device, inquiry, official inquiry,
 * merchant/user profile). getView inflates or reuses a row, then calls switchView to pick the side
 * and the one visible card and to attach click handlers, MountData to fill the texts and images of
 * that card, and setData to decide whether a time header is shown. The side depends on whether the
 * sender id equals the logged-in id in App.SESSION, and most click handlers first send a
 * logged-out user to the login screen. Clicks on cards otherwise open device, inquiry or merchant
 * detail screens with a small JSON extra built from the message content.
 */
package com.allabex.gcbcz.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.HasUniqueId;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivityLogin_;
import com.allabex.gcbcz.activity.chatroom.ActivityChat;
import com.allabex.gcbcz.activity.provider.ActivityMerchant_;
import com.allabex.gcbcz.activity.rent.ActivityDeviceDetail_;
import com.allabex.gcbcz.activity.tenant.ActivityInquiryDetail_;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.io.XGlide;
import com.allabex.gcbcz.manager.IconManager;
import com.allabex.gcbcz.model.base.BasePacket;
import com.allabex.gcbcz.model.networkpacket.BaseDevice;
import com.allabex.gcbcz.model.networkpacket.BaseInquiry;
import com.allabex.gcbcz.model.networkpacket.BaseProvider;
import com.allabex.gcbcz.model.networkpacket.UserProfile;
import com.allabex.gcbcz.model.networkpacket.message.BaseMsg;
import com.allabex.gcbcz.model.networkpacket.message.MsgDevice;
import com.allabex.gcbcz.model.networkpacket.message.MsgInquiry;
import com.allabex.gcbcz.model.networkpacket.message.MsgUserInfo;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.XID;
import com.allabex.gcbcz.util.XString;
import com.allabex.gcbcz.util.XTime;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Exposes UID through HasUniqueId so callers can tell adapter instances apart.
 */
public class MessageAdapter extends BaseAdapter implements HasUniqueId {
    /**
     * Taken from XID.Get once in the constructor and returned unchanged by GetUniqueId.
     */
    public int UID;

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to that list show
     * up here after a notifyDataSetChanged.
     */
    public MessageAdapter(Context context, List<BaseMsg> inputList) {
        inflater = LayoutInflater.from(context);
        mMsgList = inputList;
        UID = XID.Get();
    }

    /**
     * Empties the shared message list and drops both references; after this getCount and getView
     * would dereference null, so the adapter must not be asked for rows again.
     */
    public void Clean() {
        inflater = null;
        if (mMsgList != null) {
            mMsgList.clear();
            mMsgList = null;
        }
    }

    /**
     * Caches every subview of the chat_msg_item layout so a recycled row skips the findViewById
     * lookups; the r-prefixed fields belong to the received merchant card and the s-prefixed ones
     * to the sent merchant card.
     */
    public static class ViewHolder {
        TextView timestamp;
        LinearLayout chatReceMsg, chatReceRole, chatReceCardInquiry, chatReceCardRent, chatReceCardUser,chatReceCardMerchant,chatReceCardOfficial;
        LinearLayout chatSendMsg, chatSendRole, chatSendCardInquiry, chatSendCardRent, chatSendCardUser,chatSendCardMerchant;
        ImageView receUserIcon, sendUserIcon, receChatCardUsIcon, sendChatCardUsIcon, receChatCardRentIcon, sendChatCardRentIcon,receOfficialUserIcon;
        TextView receUserName, sendUserName, sendUserRole, receUserRole;
        TextView receChatText, receChatCardUsName, receChatCardUsPhone, receChatCardUsRole, receChatCardUsLocal, receChatCardUsContet;
        TextView receChatCardRentType, receChatCardRentLocal, receChatCardRentContet;
        TextView receChatCardInquiryType, receChatCardInquiryLocal, receChatCardInquiryContet;
        TextView sendChatText, sendChatCardUsName, sendChatCardUsPhone, sendChatCardUsRole, sendChatCardUsLocal, sendChatCardUsContet;
        TextView sendChatCardRentType, sendChatCardRentLocal, sendChatCardRentContet;
        TextView sendChatCardInquiryType, sendChatCardInquiryLocal, sendChatCardInquiryContet;
        TextView receOfficialCardTitle,receOfficialCardLocal,receOfficialCardType;

        public TagFlowLayout rTagFlowLayout;
        public ImageView rLogo;
        public ImageView rSupplier;
        public ImageView rVip;
        public TextView rTitle;
        public TextView rArea;
        public View rDashedLine;

        public TagFlowLayout sTagFlowLayout;
        public ImageView sLogo;
        public ImageView sSupplier;
        public ImageView sVip;
        public TextView sTitle;
        public TextView sArea;
        public View sDashedLine;


    }


    private List<BaseMsg> mMsgList;
    private LayoutInflater inflater;
    /**
     * Stored by the two-argument refresh.
     */
    private boolean needSkip = false;

    @Override
    public int getCount() {
        return mMsgList.size();
    }

    @Override
    public BaseMsg getItem(int position) {
        return mMsgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row id is just the position, so ids shift when messages are inserted before a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.chat_msg_item, null);
            holder.timestamp = (TextView) convertView.findViewById(R.id.timestamp);

            holder.chatReceMsg = (LinearLayout) convertView.findViewById(R.id.chat_rece_msg);
            holder.chatReceRole = (LinearLayout) convertView.findViewById(R.id.chat_rece_role);
            holder.chatReceCardInquiry = (LinearLayout) convertView.findViewById(R.id.chat_rece_card_inquiry);
            holder.chatReceCardRent = (LinearLayout) convertView.findViewById(R.id.chat_rece_card_rent);
            holder.chatReceCardUser = (LinearLayout) convertView.findViewById(R.id.chat_rece_card_user);
            holder.chatReceCardOfficial = (LinearLayout) convertView.findViewById(R.id.chat_rece_card_Official);

            holder.receUserIcon = (ImageView) convertView.findViewById(R.id.chat_rece_user_icon);
            holder.receOfficialUserIcon = (ImageView) convertView.findViewById(R.id.chat_official_user_icon);

            holder.receChatCardRentIcon = (ImageView) convertView.findViewById(R.id.card_rece_rent_icon);
            holder.receUserName = (TextView) convertView.findViewById(R.id.chat_rece_role_name);
            holder.receUserRole = (TextView) convertView.findViewById(R.id.chat_rece_role_role);
            holder.receChatText = (TextView) convertView.findViewById(R.id.chat_rece_text);
            holder.receChatCardUsName = (TextView) convertView.findViewById(R.id.card_rece_user_name);
            holder.receChatCardRentType = (TextView) convertView.findViewById(R.id.card_rece_rent_type);
            holder.receChatCardInquiryType = (TextView) convertView.findViewById(R.id.card_rece_inquiry_type);
            holder.receChatCardUsLocal = (TextView) convertView.findViewById(R.id.card_rece_user_local);
            holder.receChatCardRentLocal = (TextView) convertView.findViewById(R.id.card_rece_rent_local);
            holder.receChatCardInquiryLocal = (TextView) convertView.findViewById(R.id.card_rece_inquiry_local);
            holder.receChatCardRentContet = (TextView) convertView.findViewById(R.id.card_rece_rent_content);
            holder.receChatCardInquiryContet = (TextView) convertView.findViewById(R.id.card_rece_inquiry_content);
            holder.receChatCardUsIcon = (ImageView) convertView.findViewById(R.id.card_rece_user_icon);
            holder.receChatCardUsRole = (TextView) convertView.findViewById(R.id.card_rece_user_role);
            holder.receOfficialCardTitle = (TextView) convertView.findViewById(R.id.chat_card_official_title);
            holder.receOfficialCardLocal = (TextView) convertView.findViewById(R.id.chat_card_official_local);
            holder.receOfficialCardType = (TextView) convertView.findViewById(R.id.chat_card_official_type);


            holder.chatSendMsg = (LinearLayout) convertView.findViewById(R.id.chat_send_msg);
            holder.chatSendRole = (LinearLayout) convertView.findViewById(R.id.chat_send_role);
            holder.chatSendCardInquiry = (LinearLayout) convertView.findViewById(R.id.chat_send_card_inquiry);
            holder.chatSendCardRent = (LinearLayout) convertView.findViewById(R.id.chat_send_card_rent);
            holder.chatSendCardUser = (LinearLayout) convertView.findViewById(R.id.chat_send_card_user);
            holder.sendUserIcon = (ImageView) convertView.findViewById(R.id.chat_send_user_icon);
            holder.sendUserName = (TextView) convertView.findViewById(R.id.chat_send_role_name);
            holder.sendUserRole = (TextView) convertView.findViewById(R.id.chat_send_role_role);
            holder.sendChatText = (TextView) convertView.findViewById(R.id.chat_send_text);
            holder.sendChatCardUsName = (TextView) convertView.findViewById(R.id.card_send_user_name);
            holder.sendChatCardRentType = (TextView) convertView.findViewById(R.id.card_send_rent_type);
            holder.sendChatCardInquiryType = (TextView) convertView.findViewById(R.id.card_send_inquiry_type);
            holder.sendChatCardUsLocal = (TextView) convertView.findViewById(R.id.card_send_user_local);
            holder.sendChatCardRentLocal = (TextView) convertView.findViewById(R.id.card_send_rent_local);
            holder.sendChatCardInquiryLocal = (TextView) convertView.findViewById(R.id.card_send_inquiry_local);
            holder.sendChatCardRentContet = (TextView) convertView.findViewById(R.id.card_send_rent_content);
            holder.sendChatCardInquiryContet = (TextView) convertView.findViewById(R.id.card_send_inquiry_content);
            holder.sendChatCardUsIcon = (ImageView) convertView.findViewById(R.id.card_send_user_icon);
            holder.sendChatCardRentIcon = (ImageView) convertView.findViewById(R.id.card_send_rent_icon);
            holder.sendChatCardUsRole = (TextView) convertView.findViewById(R.id.card_send_user_role);

            holder.chatReceCardMerchant = (LinearLayout) convertView.findViewById(R.id.chat_rece_card_merchant);
            // Looked up inside the received merchant card rather than the whole row because both
            // merchant cards use the same ids (tags, shop_image, title and so on), and a row-wide
            // search would return the first match only.
            holder.rTagFlowLayout=(TagFlowLayout)holder.chatReceCardMerchant.findViewById(R.id.tags);
            holder.rLogo=(ImageView)holder.chatReceCardMerchant.findViewById(R.id.shop_image);
            holder.rSupplier=(ImageView)holder.chatReceCardMerchant.findViewById(R.id.is_supplier);
            holder.rVip=(ImageView)holder.chatReceCardMerchant.findViewById(R.id.vip);
            holder.rTitle=(TextView)holder.chatReceCardMerchant.findViewById(R.id.title);
            holder.rArea=(TextView)holder.chatReceCardMerchant.findViewById(R.id.area);
            holder.rDashedLine=holder.chatReceCardMerchant.findViewById(R.id.line);


            // Same lookup as above, scoped to the sent merchant card so these fields reach the
            // second copy of the shared ids.
            holder.chatSendCardMerchant = (LinearLayout) convertView.findViewById(R.id.chat_send_card_merchant);
            holder.sTagFlowLayout=(TagFlowLayout)holder.chatSendCardMerchant.findViewById(R.id.tags);
            holder.sLogo=(ImageView)holder.chatSendCardMerchant.findViewById(R.id.shop_image);
            holder.sSupplier=(ImageView)holder.chatSendCardMerchant.findViewById(R.id.is_supplier);
            holder.sVip=(ImageView)holder.chatSendCardMerchant.findViewById(R.id.vip);
            holder.sTitle=(TextView)holder.chatSendCardMerchant.findViewById(R.id.title);
            holder.sArea=(TextView)holder.chatSendCardMerchant.findViewById(R.id.area);
            holder.sDashedLine=holder.chatSendCardMerchant.findViewById(R.id.line);



            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Order matters: switchView sets visibility first, MountData then fills the visible card,
        // and setData handles the time header; any exception is logged and the row is returned
        // with whatever the earlier steps already set.
        try {
            BaseMsg msg = getItem(position);
            switchView(msg, holder);
            MountData(msg, holder);
            setData(msg, holder, position);
            // Runs after MountData, so whatever role text MountData wrote, both role labels end up
            // hidden on every row.
            XView.Hide(holder.receUserRole);
            XView.Hide(holder.sendUserRole);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }


    /**
     * Shows the time header on the first row always; later rows show it only when their time is at
     * least three minutes away from the previous message's time.
     */
    private void setData(BaseMsg msg, ViewHolder holder, int position) {
        String currTime = XTime.timeForShowBefore(msg.SendTime, true);

        if (position == 0) {
            holder.timestamp.setText(currTime);
            holder.timestamp.setVisibility(View.VISIBLE);

        } else {
            // A missing or unparsable time becomes 0, so two such neighbours count as close and
            // the header is hidden.
            long longPostTime = String2Long(msg.SendTime);//字符串转时间
            long baseTime = String2Long(getItem(position - 1).SendTime);
            if (isCloseEnough(longPostTime, baseTime)) {
                holder.timestamp.setVisibility(View.GONE);
            } else {
                holder.timestamp.setText(currTime);
                holder.timestamp.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Compares the absolute gap against 180000 ms (3 * 60 * 1000); for 10:00:00 and 10:02:59 the
     * gap is 179000, so true, while 10:03:00 gives exactly 180000 and false.
     */
    public static boolean isCloseEnough(long paramLong1, long paramLong2) {
        long l = paramLong1 - paramLong2;
        if (l < 0L)
            l = -l;
        return (l < 3 * 60 * 1000);
    }

    /**
     * Parses text in the form year-month-day hour:minute:second in the device's default time zone
     * and returns epoch milliseconds; null input or a parse failure returns 0.
     */
    public long String2Long(String masg) {
        long msgLong = 0;
        try {
            if (masg != null) {
                // A new formatter on each call keeps this free of shared formatter state.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date d = sdf.parse(masg);
                msgLong = d.getTime();
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return msgLong;

    }


    /**
     * Returns the sender's company name only when both the character and the company name are
     * non-empty and the character is "company" or "construction"; every other case, including a
     * null message, yields the default personal label.
     */
    private String compareName(BaseMsg msg) {
        String name = "个人";
        if (msg != null && !XString.IsEmpty(msg.FromUserCharacter) && !XString.IsEmpty(msg.FromUserCompanyName)) {
            if (msg.FromUserCharacter.equals("personal")) {
                name = "个人";
            } else if (msg.FromUserCharacter.equals("company")) {
                name = (!XString.IsEmpty(msg.FromUserCompanyName)) ? (msg.FromUserCompanyName) : "施工单位";
            } else if (msg.FromUserCharacter.equals("construction")) {
                name = (!XString.IsEmpty(msg.FromUserCompanyName)) ? (msg.FromUserCompanyName) : "租赁公司";
            } else {
                name = "个人";
            }
        } else {
            name = "个人";
        }
        return name;

    }


    /**
     * Swaps in a new list reference and asks the list view to rebind; the visible rows are rebuilt
     * through getView.
     */
    public void refresh(List<BaseMsg> inList, boolean needSkip) {
        mMsgList = inList;
        this.notifyDataSetChanged();
        this.needSkip = needSkip;
    }

    public void refresh(List<BaseMsg> inList) {
        mMsgList = inList;
        this.notifyDataSetChanged();
    }

    /**
     * A null message hides both bubbles and attaches nothing; otherwise listeners are replaced on
     * every bind because the holder is reused, and each one captures this row's msg so a click
     * acts on the message now displayed.
     */
    private void switchView(BaseMsg msg, final ViewHolder holder) {
        if (msg == null) {
            XView.Hide(holder.chatSendMsg);
            XView.Hide(holder.chatReceMsg);
        }
        else {
            //点击官方进入详情
            holder.chatReceCardOfficial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Logged-out users (no session or id below 1) are sent to login and the
                        // click stops there; a failure reaching the current activity also ends the
                        // click.
                        if (App.SESSION == null || App.SESSION.id < 1) {
                            Intent intent = new Intent(App.Instance.getAliveLastActivity(), ActivityLogin_.class);
                            App.Instance.getAliveLastActivity().startActivity(intent);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                        // Only an inquiry sent by an admin (AdminId at least 1) with a positive
                        // TenantId opens the detail; unlike GoToInquiry this also passes the chat
                        // screen's simple class name as an extra.
                        if (msg.TypeId == BaseMsg.TYPE_INQUIRY&&msg.AdminId>=1) {
                            MsgInquiry msgInquiry = BasePacket.DecodeJson(msg.Content, MsgInquiry.class);
                            if (msgInquiry.TenantId > 0) {
                                // The intent is built on the application context but started from
                                // the last live activity, which needs no new-task flag.
                                Intent intent = new Intent(App.Instance, ActivityInquiryDetail_.class);
                                BaseInquiry baseInquiry = new BaseInquiry();
                                baseInquiry.id = msgInquiry.TenantId;
                                intent.putExtra("inquiry_info", baseInquiry.ToJsonString());
                                intent.putExtra("inquiry_form_chat", ActivityChat.class.getSimpleName());
                                try {
                                    App.Instance.getAliveLastActivity().startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }


                }
            });

            //点击租赁信息进入详情
            holder.chatReceCardRent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoToDevice(msg);
                }
            });

            //点击求租进入详情
            holder.chatReceCardInquiry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoToInquiry(msg);

                }
            });

            //点击头像进入用户详情
            holder.receUserIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Admin and official senders have no profile to open, so their avatar click
                    // does nothing.
                    if (msg.AdminId <= 0&&!msg.IsOfficial)
                        ShowUseProfile(msg);
                }
            });

            //点击用户卡片进入用户详情
            holder.chatReceCardUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (msg.AdminId <= 0&&!msg.IsOfficial)
                        ShowUseProfile(msg);
                }
            });


            //点击租赁卡片进入详情
            holder.chatSendCardRent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoToDevice(msg);
                }
            });


            //点击文字，若用户未登录，去登陆
            if (App.SESSION != null && App.SESSION.id >= 1) {
                holder.receChatText.setLinksClickable(true);
            } else {
                holder.receChatText.setLinksClickable(false);
            }

            holder.receChatText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (App.SESSION == null || App.SESSION.id < 1) {
                            Intent intent = new Intent(App.Instance.getAliveLastActivity(), ActivityLogin_.class);
                            App.Instance.getAliveLastActivity().startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
            });


            //点击求租卡片进入详情
            holder.chatSendCardInquiry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GoToInquiry(msg);
                }
            });

            //点击头像进入用户详情
            holder.sendUserIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   ShowUseProfile(msg);
                }
            });

            //点击用户卡片进入用户详情
            holder.chatSendCardUser.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowUseProfile(msg);
                }
            });

            // One listener serves both merchant cards; ShowUseProfile decides whether to open a
            // provider or a plain user profile from the message type.
            View.OnClickListener onClickListener=new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowUseProfile(msg);
                }
            };

            holder.chatReceCardMerchant.setOnClickListener(onClickListener);
            holder.chatSendCardMerchant.setOnClickListener(onClickListener);






            //这里用于分类逻辑 ，两边显示
            if (FormUs(msg.FromUserId)) {
            /*自己发的消息 */
                XView.Show(holder.chatSendMsg);
                // Each case below shows exactly one sent card and hides the rest; a type not
                // listed leaves card visibility as the recycled row had it.
                XView.Hide(holder.chatReceMsg);
                switch (msg.TypeId) {
                    case BaseMsg.TYPE_TEXT:
                        XView.Show(holder.sendChatText);
                        XView.Hide(holder.chatSendCardRent);
                        XView.Hide(holder.chatSendCardInquiry);
                        XView.Hide(holder.chatSendCardUser);
                        XView.Hide(holder.chatSendCardMerchant);
                        break;
                    case BaseMsg.TYPE_DEVICE:
                        XView.Show(holder.chatSendCardRent);
                        XView.Hide(holder.sendChatText);
                        XView.Hide(holder.chatSendCardInquiry);
                        XView.Hide(holder.chatSendCardUser);
                        XView.Hide(holder.chatSendCardMerchant);
                        break;
                    case BaseMsg.TYPE_INQUIRY:
                        XView.Show(holder.chatSendCardInquiry);
                        XView.Hide(holder.chatSendCardRent);
                        XView.Hide(holder.sendChatText);
                        XView.Hide(holder.chatSendCardUser);
                        XView.Hide(holder.chatSendCardMerchant);
                        break;
                    // A user profile uses the merchant card layout too; the plain user card is
                    // hidden in every sent case.
                    case BaseMsg.TYPE_USER_PROFILE:
                        XView.Show(holder.chatSendCardMerchant);
                        XView.Hide(holder.sendChatText);
                        XView.Hide(holder.chatSendCardRent);
                        XView.Hide(holder.chatSendCardInquiry);
                        XView.Hide(holder.chatSendCardUser);
                        break;

                    case BaseMsg.TYPE_PROVIDER_PROFILE:
                        XView.Show(holder.chatSendCardMerchant);
                        XView.Hide(holder.sendChatText);
                        XView.Hide(holder.chatSendCardRent);
                        XView.Hide(holder.chatSendCardInquiry);
                        XView.Hide(holder.chatSendCardUser);

                }
            }
            else {
            /*别人发的消息 */
                XView.Show(holder.chatReceMsg);
                // Admin messages (any non-zero AdminId) swap the normal avatar for the official
                // icon.
                XView.Hide(holder.chatSendMsg);

                if(msg.AdminId==0) {
                    XView.Show(holder.receUserIcon);
                    XView.Hide(holder.receOfficialUserIcon);
                }
                else{
                    XView.Show(holder.receOfficialUserIcon);
                    XView.Hide(holder.receUserIcon);
                }

                switch (msg.TypeId) {
                    case BaseMsg.TYPE_TEXT:
                        XView.Show(holder.receChatText);
                        XView.Hide(holder.chatReceCardRent);
                        XView.Hide(holder.chatReceCardInquiry);
                        XView.Hide(holder.chatReceCardOfficial);
                        XView.Hide(holder.chatReceCardUser);
                        XView.Hide(holder.chatReceCardMerchant);
                        break;
                    case BaseMsg.TYPE_DEVICE:
                        XView.Show(holder.chatReceCardRent);
                        XView.Hide(holder.receChatText);
                        XView.Hide(holder.chatReceCardInquiry);
                        XView.Hide(holder.chatReceCardOfficial);
                        XView.Hide(holder.chatReceCardUser);
                        XView.Hide(holder.chatReceCardMerchant);
                        break;
                    case BaseMsg.TYPE_INQUIRY:
                        // Must use the same test as MountData: AdminId above 0 and TenantId above
                        // 0 selects the official card, otherwise the normal inquiry card, so the
                        // filled card is the shown one.
                        MsgInquiry msgInquiry=MsgInquiry.DecodeJson(msg.Content, MsgInquiry.class);
                        if(msg.AdminId>0&&msgInquiry.TenantId>0){
                        XView.Show(holder.chatReceCardOfficial);
                        XView.Hide(holder.chatReceCardInquiry);
                        }
                        else{
                            XView.Show(holder.chatReceCardInquiry);
                            XView.Hide(holder.chatReceCardOfficial);
                        }
                        XView.Hide(holder.receChatText);
                        XView.Hide(holder.chatReceCardRent);
                        XView.Hide(holder.chatReceCardUser);
                        XView.Hide(holder.chatReceCardMerchant);
                        break;
                    case BaseMsg.TYPE_USER_PROFILE:
                        XView.Show(holder.chatReceCardMerchant);
                        XView.Hide(holder.receChatText);
                        XView.Hide(holder.chatReceCardRent);
                        XView.Hide(holder.chatReceCardInquiry);
                        XView.Hide(holder.chatReceCardOfficial);
                        XView.Hide(holder.chatReceCardUser);
                        break;

                    case BaseMsg.TYPE_PROVIDER_PROFILE:
                        XView.Show(holder.chatReceCardMerchant);
                        XView.Hide(holder.receChatText);
                        XView.Hide(holder.chatReceCardRent);
                        XView.Hide(holder.chatReceCardInquiry);
                        XView.Hide(holder.chatReceCardOfficial);
                        XView.Hide(holder.chatReceCardUser);

                }

            }
        }
    }

    /**
     * Fills the card that switchView made visible, using the same sender test and type cases; each
     * structured type decodes msg.Content as JSON into the matching packet class.
     */
    private void MountData(BaseMsg msg, ViewHolder holder) {
        if (FormUs(msg.FromUserId)) {
            holder.sendUserName.setText(msg.FromUserName);
            holder.sendUserRole.setText(compareName(msg));
            // Clearing first cancels any pending load for this recycled view, so an older sender's
            // avatar cannot land after the new one.
            Glide.clear(holder.sendUserIcon);
            Glide.with(App.Instance).load(msg.FromUserIconUrl).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.pic_my_head).into(holder.sendUserIcon);
            switch (msg.TypeId) {
                case BaseMsg.TYPE_TEXT:
                    holder.sendChatText.setText(msg.Content);
                    break;
                case BaseMsg.TYPE_DEVICE:
                    // Decodes into MsgDevice; the place shows CityName and falls back to City when
                    // the name is empty.
                    MsgDevice msgRent = MsgInquiry.DecodeJson(msg.Content, MsgDevice.class);
                    holder.sendChatCardRentContet.setText(msgRent.GetTitle());
                    holder.sendChatCardRentType.setText(msgRent.Category);
                    holder.sendChatCardRentLocal.setText((XString.IsEmpty(msgRent.CityName) ? msgRent.City : msgRent.CityName));
                    XGlide.LoadChatDeviceImage(msgRent.ImageUrl, holder.sendChatCardRentIcon);
                    break;
                case BaseMsg.TYPE_INQUIRY:
                    MsgInquiry msgInquiry = MsgInquiry.DecodeJson(msg.Content, MsgInquiry.class);
                    holder.sendChatCardInquiryContet.setText(msgInquiry.GetTitle());
                    holder.sendChatCardInquiryType.setText(msgInquiry.Category);
                    holder.sendChatCardInquiryLocal.setText((XString.IsEmpty(msgInquiry.CityName) ? msgInquiry.City : msgInquiry.CityName));
                    break;

                case BaseMsg.TYPE_USER_PROFILE:
                    MsgUserInfo msgUserInfo=MsgUserInfo.DecodeJson(msg.Content, MsgUserInfo.class);
                    // A plain user has no supplier badge, level icon or tags, so these are hidden
                    // in case a recycled row showed them for a provider.
                    XView.Hide(holder.sSupplier);
                    XView.Hide(holder.sVip);
                    XView.Hide(holder.sTagFlowLayout);
                    XView.Hide(holder.sDashedLine);
                    holder.sArea.setText(msgUserInfo.AreaName);
                    holder.sTitle.setText(XString.ReplaceSpace(msg.FromUserName));
                    Glide.clear(holder.sLogo);
                    Glide.with(App.Instance).load(msg.FromUserIconUrl).error(R.drawable.ic_picture).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_picture).into(holder.sLogo);

                    break;

                case BaseMsg.TYPE_PROVIDER_PROFILE:
                    BaseProvider provider=BaseProvider.DecodeJson(msg.Content, BaseProvider.class);
                    // A positive provider id shows the supplier badge and a level icon for levels
                    // 0, 1 and 2.
                    if (provider.id>0){
                        XView.Show(holder.sSupplier);
                        XView.Show(holder.sVip);
                        IconManager.loadSupplier(holder.sSupplier);
                        switch(provider.provider_level){
                            case 0:
                                IconManager.loadProviderV0(holder.sVip);
                                break;
                            case 1:
                                IconManager.loadProviderV1(holder.sVip);
                                break;
                            case 2:
                                IconManager.loadProviderV2(holder.sVip);
                                break;
                        }
                    }
                    else{
                        XView.Hide(holder.sSupplier);
                        XView.Hide(holder.sVip);
                    }
                    holder.sArea.setText(provider.area_name);
                    if (provider.category_tags!=null&&provider.category_tags.length>0){
                        XView.Show(holder.sDashedLine);
                        XView.Show(holder.sTagFlowLayout);
                        // A new tag adapter is set on each bind; each tag inflates label_category
                        // with attachToRoot false because the flow layout adds the returned view
                        // itself.
                        holder.sTagFlowLayout.setAdapter(new TagAdapter<String>(provider.category_tags) {
                            @Override
                            public View getView(FlowLayout parent, int position, String s) {
                                TextView tv = (TextView) LayoutInflater.from(App.Instance).inflate(R.layout.label_category, holder.sTagFlowLayout, false);
                                tv.setText(s);
                                return tv;
                            }
                        });
                    }
                    else{
                        XView.Hide(holder.sTagFlowLayout);
                        XView.Hide(holder.sDashedLine);
                    }
                    holder.sTitle.setText(provider.short_name);
                    // With an empty logo the sent logo view is left as it is.
                    if(!XString.IsEmpty(provider.logo)) {
                        Glide.clear(holder.sLogo);
                        Glide.with(App.Instance).load(provider.logo).error(R.drawable.ic_picture).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_picture).into(holder.sLogo);
                    }
                    break;
            }
        } else {

            // Admin messages show a fixed colored official name through Html.fromHtml; the avatar
            // is handled in switchView, which shows the official icon instead.
            if (msg.AdminId>0) {
                holder.receUserName.setText(Html.fromHtml("<font color =\"#ff4028\">攻城兵官方租赁</font>"));
                XView.Hide(holder.receUserRole);
            }
            else if(msg.IsOfficial){
                holder.receUserName.setText(Html.fromHtml("<font color =\"#ff4028\">"+msg.FromUserName+"</font>"));
                XView.Hide(holder.receUserRole);
                Glide.clear(holder.receUserIcon);
                holder.receUserIcon.setImageResource(R.drawable.chat_official_icon);
            }
            else {
                holder.receUserName.setText(msg.FromUserName);
                // Shown here for normal senders, though getView hides the role label again after
                // this method returns.
                holder.receUserRole.setText(compareName(msg));
                XView.Show(holder.receUserRole);
                Glide.clear(holder.receUserIcon);
                Glide.with(App.Instance).load(msg.FromUserIconUrl).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.pic_my_head).into(holder.receUserIcon);
            }
            switch (msg.TypeId) {
                case BaseMsg.TYPE_TEXT:
                    holder.receChatText.setText(msg.Content);
                    break;
                case BaseMsg.TYPE_DEVICE:
                    MsgDevice msgRent = MsgInquiry.DecodeJson(msg.Content, MsgDevice.class);
                    holder.receChatCardRentContet.setText(msgRent.GetTitle());
                    holder.receChatCardRentLocal.setText(XString.IsEmpty(msgRent.CityName) ? msgRent.City : msgRent.CityName);
                    holder.receChatCardRentType.setText(msgRent.Category);
                    XGlide.LoadChatDeviceImage(msgRent.ImageUrl, holder.receChatCardRentIcon);
                    break;
                case BaseMsg.TYPE_INQUIRY:
                    MsgInquiry msgInquiry = MsgInquiry.DecodeJson(msg.Content, MsgInquiry.class);
                    // The official inquiry card gets the same title, place and category as the
                    // normal one, only in different views.
                    if(msg.AdminId>0&&msgInquiry.TenantId>0){
                        holder.receOfficialCardTitle.setText(msgInquiry.GetTitle());
                        holder.receOfficialCardLocal.setText(XString.IsEmpty(msgInquiry.CityName) ? msgInquiry.City : msgInquiry.CityName);
                        holder.receOfficialCardType.setText(msgInquiry.Category);
                    }
                    else {
                        holder.receChatCardInquiryContet.setText(msgInquiry.GetTitle());
                        holder.receChatCardInquiryLocal.setText(XString.IsEmpty(msgInquiry.CityName) ? msgInquiry.City : msgInquiry.CityName);
                        holder.receChatCardInquiryType.setText(msgInquiry.Category);
                    }
                    break;
                case BaseMsg.TYPE_USER_PROFILE:
                    MsgUserInfo msgUserInfo=MsgUserInfo.DecodeJson(msg.Content, MsgUserInfo.class);
                    XView.Hide(holder.rSupplier);
                    XView.Hide(holder.rVip);
                    XView.Hide(holder.rTagFlowLayout);
                    XView.Hide(holder.rDashedLine);
                    holder.rArea.setText(msgUserInfo.AreaName);
                    holder.rTitle.setText(XString.ReplaceSpace(msg.FromUserName));
                    Glide.clear(holder.rLogo);
                    Glide.with(App.Instance).load(msg.FromUserIconUrl).error(R.drawable.ic_picture).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_picture).into(holder.rLogo);

                    break;

                case BaseMsg.TYPE_PROVIDER_PROFILE:
                    BaseProvider provider=BaseProvider.DecodeJson(msg.Content, BaseProvider.class);
                    if (provider.id>0){
                        XView.Show(holder.rSupplier);
                        XView.Show(holder.rVip);
                        IconManager.loadSupplier(holder.rSupplier);
                        switch(provider.provider_level){
                            case 0:
                                IconManager.loadProviderV0(holder.rVip);
                                break;
                            case 1:
                                IconManager.loadProviderV1(holder.rVip);
                                break;
                            case 2:
                                IconManager.loadProviderV2(holder.rVip);
                                break;
                        }
                    }
                    else{
                        XView.Hide(holder.rSupplier);
                        XView.Hide(holder.rVip);
                    }
                    holder.rArea.setText(provider.area_name);
                    if (provider.category_tags!=null&&provider.category_tags.length>0){
                        XView.Show(holder.rTagFlowLayout);
                        XView.Show(holder.rDashedLine);
                        // Same per-bind tag adapter as the sent side, inflating into the received
                        // flow layout.
                        holder.rTagFlowLayout.setAdapter(new TagAdapter<String>(provider.category_tags) {
                            @Override
                            public View getView(FlowLayout parent, int position, String s) {
                                TextView tv = (TextView) LayoutInflater.from(App.Instance).inflate(R.layout.label_category, holder.rTagFlowLayout, false);
                                tv.setText(s);
                                return tv;
                            }
                        });
                    }
                    else{
                        XView.Hide(holder.rTagFlowLayout);
                        XView.Hide(holder.rDashedLine);
                    }
                    holder.rTitle.setText(provider.short_name);
                    // The received logo is always cleared and reloaded, falling back to the
                    // ic_picture drawable on error.
                    Glide.clear(holder.rLogo);
                    Glide.with(App.Instance).load(provider.logo).error(R.drawable.ic_picture).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.ic_picture).into(holder.rLogo);

                    break;
            }
        }

    }



    /**
     * True only when a session exists and its id equals the sender id, so while logged out every
     * message is drawn on the received side.
     */
    private boolean FormUs(int id) {
        return App.SESSION != null && id == App.SESSION.id;
    }


    @Override
    public int GetUniqueId() {
        return UID;
    }

    /**
     * Returns cName for the "company" and "construction" characters when both arguments are
     * non-empty, and the default personal label in every other case.
     */
    private String getCompanyName(String character, String cName) {
        String Name = "个人";

        if (XString.IsEmpty(character) || XString.IsEmpty(cName)) {
            Name = "个人";
        } else {
            if (character.equals("personal")) {//个人
                Name = "个人";
            } else if (character.equals("company")) {//施工单位
                Name = XString.IsEmpty(cName) ? "施工单位" : cName;
            } else if (character.equals("construction")) {//租赁公司
                Name = XString.IsEmpty(cName) ? "租赁公司" : cName;
            } else {
                Name = "个人";
            }
        }


        return Name;
    }

    /**
     * Maps the character alone to a fixed label: "company" and "construction" each get their own
     * label, and empty or unknown values get the personal one.
     */
    private String getCompanyName(String character) {
        String Name = "个人";

        if (XString.IsEmpty(character)) {
            Name = "个人";
        } else {
            if (character.equals("personal")) {//个人
                Name = "个人";
            } else if (character.equals("company")) {//施工单位
                Name = "施工单位";
            } else if (character.equals("construction")) {//租赁公司
                Name = "租赁公司";
            } else {
                Name = "个人";
            }
        }

        return Name;
    }


    /**
     * Formats a timestamp by age in whole hours rounded up: a message 30 minutes old gives
     * ceil(0.5) = 1 and shows only HH:mm, 23.5 hours gives 24 and shows the yesterday label plus
     * HH:mm, and 25 hours or more shows the full text minus the seconds.
     */
    public String getStandardDate(String timestamp) {
        if (XString.IsEmpty(timestamp)) {
            return "";
        }
        StringBuffer sb = new StringBuffer();

        long t = String2Long(timestamp); //转成时间戳
        long time = System.currentTimeMillis() - t;
        // Float division before ceil; a future time gives zero or less and falls to the HH:mm
        // branch, while a parse failure (t = 0) gives a huge age and the full-text branch.
        long hours = (long) Math.ceil(time / 60 / 60 / 1000.0f);// 小时数

        if ((hours - 1) > 0) {
            if (hours >= 25) {
                sb.append(timestamp.substring(0, timestamp.length() - 3));
            } else if (hours >= 24) {
                sb.append("昨天 ");
                // With the layout year-month-day hour:minute:second, the last eight characters are
                // the clock part and dropping the final three removes ":ss".
                sb.append(timestamp.substring(timestamp.length() - 8, timestamp.length() - 3));
            } else {
                sb.append(timestamp.substring(timestamp.length() - 8, timestamp.length() - 3));
            }
        } else{
            sb.append(timestamp.substring(timestamp.length() - 8, timestamp.length() - 3));
        }
        return sb.toString();
    }

    /**
     * Opens the merchant screen with either a provider_profile or a user_profile JSON extra, or
     * the login screen for a logged-out user; any failure is logged.
     */
    void ShowUseProfile(BaseMsg msg) {
        BaseProvider provider=null;
        // Only provider-profile messages carry a provider in their content, so other types leave
        // provider null.
        if (msg.TypeId==BaseMsg.TYPE_PROVIDER_PROFILE){
            provider= BaseProvider.DecodeJson(msg.Content, BaseProvider.class);
        }

        try {
            Intent intent;
            if (App.SESSION == null || App.SESSION.id < 1) {
                intent = new Intent(App.Instance.getAliveLastActivity(), ActivityLogin_.class);
            } else {
                intent = new Intent(App.Instance.getAliveLastActivity(), ActivityMerchant_.class);
                // For the user's own message the session data is used: its provider when present,
                // otherwise the session itself as the user profile.
                if (msg.FromUserId == App.SESSION.id) {
                    if (App.SESSION.provider != null) {
                        intent.putExtra("provider_profile", App.SESSION.provider.ToJsonString());
                    } else {
                            intent.putExtra("user_profile", App.SESSION.ToJsonString());
                        }
                } else {
                    // For others a decoded provider with a positive id is passed; otherwise a
                    // minimal profile is built from the sender id, name and avatar on the message.
                    if (provider!=null&&provider.id>0)
                        intent.putExtra("provider_profile", provider.ToJsonString());
                    else {
                        UserProfile OtherUser = new UserProfile();
                        OtherUser.id = msg.FromUserId;
                        OtherUser.username = msg.FromUserName;
                        OtherUser.avatar_url = msg.FromUserIconUrl;
                        intent.putExtra("user_profile", OtherUser.ToJsonString());
                    }
                }
            }
            App.Instance.getAliveLastActivity().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Opens the inquiry detail for the TenantId in the message content; a logged-out user gets the
     * login screen, and a TenantId of 0 or less does nothing.
     */
    public void GoToInquiry(BaseMsg msg) {
        try {
            if (App.SESSION == null || App.SESSION.id < 1) {
                Intent intent = new Intent(App.Instance.getAliveLastActivity(), ActivityLogin_.class);
                App.Instance.getAliveLastActivity().startActivity(intent);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        MsgInquiry msgInquiry = BasePacket.DecodeJson(msg.Content, MsgInquiry.class);
        if (msgInquiry.TenantId > 0) {
            Intent intent = new Intent(App.Instance, ActivityInquiryDetail_.class);
            BaseInquiry baseInquiry = new BaseInquiry();
            baseInquiry.id = msgInquiry.TenantId;
            intent.putExtra("inquiry_info", baseInquiry.ToJsonString());
            try {
                App.Instance.getAliveLastActivity().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Opens the device detail for the RentId in the message content, with the same login check; a
     * RentId of 0 or less does nothing.
     */
    public void GoToDevice(BaseMsg msg) {
        try {
            if (App.SESSION == null || App.SESSION.id < 1) {
                Intent intent = new Intent(App.Instance.getAliveLastActivity(), ActivityLogin_.class);
                App.Instance.getAliveLastActivity().startActivity(intent);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Only the id is copied into a fresh BaseDevice, so the detail screen receives a JSON
        // object holding just that id.
        MsgDevice msgDevice = BasePacket.DecodeJson(msg.Content, MsgDevice.class);
        if (msgDevice.RentId > 0) {
            Intent intent = new Intent(App.Instance, ActivityDeviceDetail_.class);
            BaseDevice baseDevice = new BaseDevice();
            baseDevice.id = msgDevice.RentId;
            intent.putExtra("device_info", baseDevice.ToJsonString());
            try {
                App.Instance.getAliveLastActivity().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

}
