package com.allabex.gcbcz.unit.subscribe;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.unit.subscribe.message.ActivitySubscribeMessage_;
import com.allabex.gcbcz.unit.subscribe.model.SubscribeItem;

/**
 * Holds one subscription row. Both the row and the message area open the message screen for
 * subscribe_id.
 */
public class SubscribeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public SubscribeViewHolder(View itemView, Context ctx) {
        super(itemView);
        initViews(itemView);
        // ctx is assigned after initViews. This works because the listeners only read it when
        // clicked.
        this.ctx = ctx;
    }

    private View messageInfo;
    private TextView workPosition;
    private TextView mechineType;
    private TextView infoMsg;
    private ImageView infoIcon;
    private View clickView;  //点击响应、长按删除
    private long subscribe_id = 0;
    private SubscribeAdapter.OnLongClickLisener longClickLisener;//长按监听


    public void setOnLongClick(SubscribeAdapter.OnLongClickLisener lisener) {
        this.longClickLisener = lisener;
    }

    private void initViews(View itemView) {
        messageInfo = itemView.findViewById(R.id.message_info);
        messageInfo.setOnClickListener(this);
        workPosition = (TextView) itemView.findViewById(R.id.sub_work_position);
        mechineType = (TextView) itemView.findViewById(R.id.sub_mechine_type);
        infoMsg = (TextView) itemView.findViewById(R.id.new_info_text);
        infoIcon = (ImageView) itemView.findViewById(R.id.new_info_icon);

        clickView = itemView.findViewById(R.id.click_view);

        clickView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The adapter sets the listener on every bind, before a press can happen.
                // Returning false means the long press is not reported as consumed.
                longClickLisener.onLongClick();
                return false;
            }
        });

        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goDetailMeg();
            }
        });

    }

    public void setItemData(SubscribeItem item) {
        subscribe_id = item.getId();

        // Area id 0 is shown as nationwide ("全国") instead of an area name.
        if (item.getArea_id() == 0) {
            workPosition.setText("全国");
        } else {
            workPosition.setText(item.getArea_name());
        }
        mechineType.setText(item.getCategory_name());

        // Zero unread shows "暂无更新" with no icon. Otherwise it shows the count, e.g. 3 gives "3
        // 条更新".
        if (item.getUnread_msg_count() == 0) {
            infoMsg.setText("暂无更新");
        } else {
            infoMsg.setText(item.getUnread_msg_count() + " 条更新");
        }

        if (item.getUnread_msg_count() == 0) {
            infoIcon.setVisibility(View.GONE);
        } else {
            infoIcon.setVisibility(View.VISIBLE);
            messageInfo.setClickable(true);
        }

    }

    private Context ctx;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_info:    //查看订阅的详细信息
                goDetailMeg();
                break;
        }

    }

    private void goDetailMeg() {
        Intent intent = new Intent(ctx, ActivitySubscribeMessage_.class);
        // Sent as a long extra. It stays 0 until setItemData has run.
        intent.putExtra("subscribe_id", subscribe_id);
        ctx.startActivity(intent);
    }
}
