/*
 * Shows a two-person chat as a list. Each message's sender id is compared with the session user's
 * id to choose one of two layouts: received messages go on the left and sent ones on the right.
 * The message is then bound to the matching holder, and showTime decides whether that row displays
 * a timestamp. SetData only swaps the list reference, so the caller must notify the adapter
 * afterwards. The left holder gets the chat partner's profile and the right holder gets
 * App.SESSION, and both share one weak reference to the activity.
 */
package com.allabex.gcbcz.unit.message.pm;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.model.networkpacket.UserProfile;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.unit.message.model.PointMessage;
import com.allabex.gcbcz.util.XTime;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Row view types: TYPE_LEFT for messages from others and TYPE_RIGHT for messages whose from_id
 * equals the session user's id.
 */
public class PmRecyclerViewAdapter extends RecyclerView.Adapter {
    private final int TYPE_LEFT = 1;
    private final int TYPE_RIGHT = 2;
    /**
     * Weak, so recycled holders never keep the chat activity alive; holders must handle get()
     * returning null.
     */
    WeakReference<ActivityPointChat> wf;
    public ArrayList<PointMessage> data;
    private UserProfile userProfile;

    public PmRecyclerViewAdapter(ActivityPointChat activityPointChat, UserProfile target) {
        this.userProfile = target;
        this.wf = new WeakReference<>(activityPointChat);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so getItemViewType and onBindViewHolder are never asked for
        // a position before SetData.
        return (data == null ? 0 : data.size());
    }

    public void SetData(ArrayList<PointMessage> src) {
        data = src;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder Vholder = null;
        LayoutInflater layoutView = LayoutInflater.from(viewGroup.getContext());
        // getItemViewType only returns TYPE_LEFT or TYPE_RIGHT, so the null initial holder is
        // never returned in practice.
        switch (viewType) {
            case TYPE_LEFT:
                View v_left = layoutView.inflate(R.layout.chat_point_rece_msg, viewGroup, false);
                Vholder = new PmLeftViewHolder(v_left, this.userProfile, this.wf);
                break;
            case TYPE_RIGHT:
                View v_right = layoutView.inflate(R.layout.chat_point_send_msg, viewGroup, false);
                Vholder = new PmRightViewHolder(v_right, App.SESSION, this.wf);
                break;
        }
        return Vholder;
    }

    @Override
    public int getItemViewType(int position) {
        PointMessage pmModel = data.get(position);
        // For example, with session id 7, a message with from_id 7 becomes a right-hand (sent) row
        // and from_id 9 a left-hand row.
        return (pmModel.from_id == App.SESSION.id) ? TYPE_RIGHT : TYPE_LEFT;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (this.data != null) {
            PointMessage pointMessage = this.data.get(position);
            switch (viewHolder.getItemViewType()) {
                case TYPE_LEFT:
                    PmLeftViewHolder leftViewHolder = (PmLeftViewHolder) viewHolder;
                    leftViewHolder.setData(pointMessage);
                    break;
                case TYPE_RIGHT:
                    PmRightViewHolder rightViewHolder = (PmRightViewHolder) viewHolder;
                    rightViewHolder.setData(pointMessage);
                    break;
            }
            // Runs after setData because showTime reads the holder's data field for the current
            // message.
            showTime((PmBaseViewHolder) viewHolder, position);
        }
    }

    /**
     * The first row always shows its time. Later rows show it only when either second value is
     * zero or the gap from the previous row exceeds 300 seconds. For example, 1000 then 1200 hides
     * the time, while 1000 then 1400 shows it.
     */
    public void showTime(PmBaseViewHolder v, int index) {
        if (index == 0) {
            XView.Show(v.timestamp);
            v.timestamp.setText(XTime.timeForShowBefore(data.get(index).add_time, true));
        } else {
            PointMessage tmp = data.get(index - 1);
            long min = XTime.getSecond(tmp.add_time);
            long max = XTime.getSecond(v.data.add_time);
            // messages within five minutes of the previous one share its timestamp
            if ((max == 0 || min == 0 || (max - min > 300))) {
                XView.Show(v.timestamp);
                v.timestamp.setText(XTime.timeForShowBefore(max, true));
            } else {
                XView.Hide(v.timestamp);
            }
        }
    }
}
