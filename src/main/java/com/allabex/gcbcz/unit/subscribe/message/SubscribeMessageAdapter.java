/*
 * Feeds subscription messages to a RecyclerView, using one layout for reminders and another for
 * subscription updates, as fixed by isMsgNotice at construction. Each row is a MessageViewHolder.
 * Binding fills the row, wires its click area to open the inquiry detail screen with the tenant as
 * JSON, and, in reminder mode, decides whether the row shows a time header by comparing its send
 * time with the row before it. setMessageData swaps the backing list and redraws every row.
 */
package com.allabex.gcbcz.unit.subscribe.message;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.tenant.ActivityInquiryDetail_;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.unit.subscribe.model.SubscribeMessage;
import com.allabex.gcbcz.util.XTime;

import java.util.ArrayList;
import java.util.List;

public class SubscribeMessageAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<SubscribeMessage.listData> listData = new ArrayList<>();
    private boolean isMsgNotice = false;

    /**
     * The list is kept by reference; the activity passes its own dataList.
     */
    public SubscribeMessageAdapter(Context context, List<SubscribeMessage.listData> listData, boolean isMsgNotice) {
        this.mContext = context;
        this.listData = listData;
        this.isMsgNotice = isMsgNotice;
    }

    public void setMessageData(List<SubscribeMessage.listData> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        if (isMsgNotice) {
            // Inflated without a parent, so the layout params are set below to fill the row width.
            itemView = LayoutInflater.from(mContext).inflate(R.layout.sub_msg_item, null);
        } else {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.sub_msg_detail_item, null);
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(lp);
        return new MessageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        MessageViewHolder holder = (MessageViewHolder) viewHolder;
        holder.setItemData(listData.get(position));
        // The listener reads listData when clicked, so after setMessageData it opens whatever item
        // is now at the bound position.
        holder.clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ActivityInquiryDetail_.class);
                intent.putExtra("inquiry_info",
                        listData.get(position).getTenant().ToJsonString());
                mContext.startActivity(intent);
            }
        });
        /* 显示时间 */
        showTime(holder, position);
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    /* 显示时间 */
    private void showTime(MessageViewHolder holder, int index) {
        /* 如果是问询列表消息 不显示时间 */
        if (!isMsgNotice) {
            XView.Hide(holder.topMsgTime);
            return;
        }
        /* 第一条显示时间 */
        if (index == 0) {
            XView.Show(holder.topMsgTime);
            holder.topMsgTime.setText(XTime.timeForShowBefore(listData.get(index).getSend_date(), true));
            /* 和上一条相比 如时间相差超过5分钟则显示 否则不显示*/
        } else {
            SubscribeMessage.listData tmp = listData.get(index - 1);
            long min = XTime.getSecond(tmp.getSend_date());
            long max = XTime.getSecond(listData.get(index).getSend_date());
            // A zero second value from either message, or a gap above 300 seconds, shows the
            // header: a previous time of 1000 and a current time of 1400 give 400 and show it,
            // while a current time of 1200 gives 200 and hides it.
            if (max == 0 || min == 0 || (max - min) > 300) {
                XView.Show(holder.topMsgTime);
                holder.topMsgTime.setText(XTime.timeForShowBefore(max, true));
            } else {
                XView.Hide(holder.topMsgTime);
            }
        }
    }


}
