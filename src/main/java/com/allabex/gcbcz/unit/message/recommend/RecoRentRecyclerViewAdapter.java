/*
 * Binds recommended-rental messages to a single row type and applies the same five-minute rule as
 * the chat list to decide which rows show a time header. The fragment supplies the list through
 * setData, then calls notifyDataSetChanged and showEmpty. showEmpty toggles the empty-state view
 * according to the item count.
 */
package com.allabex.gcbcz.unit.message.recommend;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.unit.message.model.RecoRentMessage;
import com.allabex.gcbcz.util.XTime;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RecoRentRecyclerViewAdapter extends RecyclerView.Adapter {
    ArrayList<RecoRentMessage> data;
    View empty;
    /**
     * Given to every holder so row clicks can reach the fragment without keeping it alive.
     */
    WeakReference<RecoRentFragment> wf;

    public RecoRentRecyclerViewAdapter(RecoRentFragment recoRentFragment, View empty) {
        this.wf = new WeakReference<>(recoRentFragment);
        this.empty = empty;
    }

    public void setData(ArrayList<RecoRentMessage> data) {
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return (data == null ? 0 : data.size());
    }

    /**
     * Meant to be called after setData; with a null list the count is 0, so the empty view is
     * shown.
     */
    public void showEmpty() {
        if (getItemCount() == 0) {
            XView.Show(empty);
        } else {
            XView.Hide(empty);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_reco_rent_message, parent, false);
        holder = new RecoRentViewHolder(v, this.wf);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // No null check is needed: with no data getItemCount is 0 and no bind happens.
        RecoRentViewHolder viewHolder = (RecoRentViewHolder) holder;
        viewHolder.setData(data.get(position));
        // Must follow setData because showTime reads viewHolder.data.
        showTime(viewHolder, position);
    }

    /**
     * Index 0 always shows the time. Other rows show it when either second value is 0 or the row
     * is more than 300 seconds after the previous one. For example, 5000 after 4800 hides the
     * time, while 5400 after 4800 shows it.
     */
    public void showTime(RecoRentViewHolder v, int index) {
        if (index == 0) {
            XView.Show(v.time);
            v.time.setText(XTime.timeForShowBefore(v.data.add_time, true));
        } else {
            RecoRentMessage tmp = data.get(index - 1);
            long min = XTime.getSecond(tmp.add_time);
            long max = XTime.getSecond(v.data.add_time);
            Log.e("xht", " max:" + max + "  min:" + min);
            // messages within five minutes of the previous one share its timestamp
            if ((max == 0 || min == 0 || (max - min > 300))) {
                XView.Show(v.time);
                v.time.setText(XTime.timeForShowBefore(max, true));
            } else {
                XView.Hide(v.time);
            }
        }

    }
}
