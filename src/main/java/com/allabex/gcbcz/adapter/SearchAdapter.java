/*
 * Shows chat messages as search result rows, each with sender name, a role label, a shortened send
 * time and a content line chosen by message type. getView reuses rows through a ViewHolder stored
 * in each view's tag. Device, inquiry and profile messages have their JSON content decoded before
 * display. refresh swaps in a new list and redraws, and Clean releases the inflater and empties
 * the list.
 */
package com.allabex.gcbcz.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.model.networkpacket.message.BaseMsg;
import com.allabex.gcbcz.model.networkpacket.message.MsgDevice;
import com.allabex.gcbcz.model.networkpacket.message.MsgInquiry;
import com.allabex.gcbcz.model.networkpacket.message.MsgUserInfo;
import com.allabex.gcbcz.util.XString;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter{

    public void Clean () {
        inflater = null;
        // Clears the list in place before dropping it, so any caller still holding the same list
        // object also sees it emptied.
        if (mMsgList != null) {
            mMsgList.clear();
            mMsgList = null;
        }
    }

    private LayoutInflater inflater;
    private List<BaseMsg> mMsgList;

    public SearchAdapter (Context context, ArrayList<BaseMsg> list) {
        mMsgList = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount () {
        return mMsgList.size();
    }

    @Override
    public BaseMsg getItem (int position) {
        return mMsgList.get(position);
    }

    @Override
    public long getItemId (int position) {
        // Row ids are just positions, so they do not follow a message across refreshes.
        return position;
    }

    class ViewHolder {
        TextView chatSearchName;
        TextView chatSearchRole;
        TextView chatSearchTime;
        TextView chatSearchContent;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {

        BaseMsg baseMsg = getItem(position);

        ViewHolder holder;

        // New rows are inflated once and their four text views are cached in the tag; recycled
        // rows reuse the cached holder, so findViewById runs only on inflation.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_search_row, null);
            holder.chatSearchName = (TextView) convertView.findViewById(R.id.chat_search_name);
            holder.chatSearchRole = (TextView) convertView.findViewById(R.id.chat_search_role);
            holder.chatSearchTime = (TextView) convertView.findViewById(R.id.chat_search_time);
            holder.chatSearchContent = (TextView) convertView.findViewById(R.id.chat_search_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.chatSearchName.setText(baseMsg.FromUserName);
        holder.chatSearchRole.setText(compareName(baseMsg));
        // Keeps characters 5 through 15 of the send time; with a "yyyy-MM-dd HH:mm:ss" layout this
        // leaves "MM-dd HH:mm". The string must be at least 16 characters long, or substring
        // throws.
        holder.chatSearchTime.setText(baseMsg.SendTime.substring(5, 16));
        //处理type
        switch (baseMsg.TypeId) {
        case BaseMsg.TYPE_TEXT:
            holder.chatSearchContent.setText(baseMsg.Content);
            break;
        case BaseMsg.TYPE_DEVICE:
            // Device content goes through the same static DecodeJson helper, with the target class
            // passed in.
            MsgDevice msgRent = MsgInquiry.DecodeJson(baseMsg.Content, MsgDevice.class);
            holder.chatSearchContent.setText(msgRent.GetTitle() + "  " + msgRent.Phone);
            break;
        case BaseMsg.TYPE_INQUIRY:
            MsgInquiry msgInquiry = MsgInquiry.DecodeJson(baseMsg.Content, MsgInquiry.class);
            holder.chatSearchContent.setText(msgInquiry.GetTitle() + "  " + msgInquiry.Phone);
            break;
        case BaseMsg.TYPE_USER_PROFILE:
            MsgUserInfo msgCard = MsgInquiry.DecodeJson(baseMsg.Content, MsgUserInfo.class);
            // Profile rows take the name and company from the message itself and only the phone
            // from the decoded card.
            holder.chatSearchContent.setText("[名片] " + baseMsg.FromUserName + " " + baseMsg.FromUserCompanyName + " " + msgCard.Phone);
            break;
        // Unknown types set no content, so a recycled row keeps the content text it showed before.
        default:
            break;
        }
        return convertView;
    }

    public void refresh (List<BaseMsg> data) {
        mMsgList = data;
        notifyDataSetChanged();
    }

    /**
     * Builds the role label, which is a fixed default unless both the character and the company
     * name are non-empty. Then "company" and "construction" show the company name, each falling
     * back to its own fixed label when XString.IsEmpty reports the name empty. "personal" and any
     * other character keep the default.
     */
    private String compareName (BaseMsg baseMsg) {
        String infoName = "个人";
        if (!TextUtils.isEmpty(baseMsg.FromUserCharacter) && !TextUtils.isEmpty(baseMsg.FromUserCompanyName)) {
            if (baseMsg.FromUserCharacter.equals("personal")) {
                infoName = "个人";
            } else {
                if (baseMsg.FromUserCharacter.equals("company")) {
                    infoName = XString.IsEmpty(baseMsg.FromUserCompanyName) ? "施工单位" : baseMsg.FromUserCompanyName;
                } else if (baseMsg.FromUserCharacter.equals("construction")) {
                    infoName = XString.IsEmpty(baseMsg.FromUserCompanyName) ? "中介" : baseMsg.FromUserCompanyName;
                }
            }
        } else {
            infoName = "个人";
        }
        return infoName;
    }
}
