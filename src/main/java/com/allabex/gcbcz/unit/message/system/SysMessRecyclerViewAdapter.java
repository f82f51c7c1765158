/*
 * Adapts a list of SystemMessage objects to rows inflated from row_system_notification, and gives
 * each holder a weak reference to the owning fragment. The fragment supplies the list through
 * setData and then calls showEmpty, which shows or hides the empty view by item count. When a row
 * is bound, its time label is shown only if the row starts a new group of messages more than five
 * minutes apart.
 */
package com.allabex.gcbcz.unit.message.system;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.unit.message.model.SystemMessage;
import com.allabex.gcbcz.util.XTime;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SysMessRecyclerViewAdapter extends RecyclerView.Adapter {

    ArrayList<SystemMessage> data;
    /**
     * Held weakly so that the adapter and its holders do not keep the fragment alive.
     */
    WeakReference<SystemMessageFragment> wf;
    View empty;

    public SysMessRecyclerViewAdapter(SystemMessageFragment fr) {
        wf = new WeakReference<>(fr);
    }

    public SysMessRecyclerViewAdapter(SystemMessageFragment fr, View empty) {
        wf = new WeakReference<>(fr);
        this.empty = empty;
    }

    public void setData(ArrayList<SystemMessage> data) {
        this.data = data;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so showEmpty shows the empty view before any data arrives.
        return data == null ? 0 : data.size();
    }

    public void showEmpty() {
        if (getItemCount() == 0) {
            XView.Show(empty);
        } else {
            XView.Hide(empty);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.row_system_notification, parent, false);
        return new ViewHolder(view, wf);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder h = (ViewHolder) holder;
        h.setData(data.get(position));
        // showTime runs after setData because it compares the holder's message with the previous
        // one.
        showTime(h, position);
    }

    public void showTime(ViewHolder v, int index) {
        // The first row always shows its time, since there is no earlier message to compare with.
        if (index == 0) {
            XView.Show(v.time);
            v.time.setText(XTime.timeForShowBefore(data.get(index).add_time, true));
        } else {
            SystemMessage tmp = data.get(index - 1);
            long min = XTime.getSecond(tmp.add_time);
            long max = XTime.getSecond(v.data.add_time);
            Log.e("xht", " max:" + max + "  min:" + min);
            // Times are in seconds, and a zero from getSecond for either message forces the label
            // to show. Example: previous at 1000 and current at 1250 gives 250, which is at most
            // 300, so the label is hidden; 1000 and 1400 gives 400, so it shows.
            if (max != 0 && min != 0 && max - min <= 5 * 60) {
                XView.Hide(v.time);
            } else {
                XView.Show(v.time);
                v.time.setText(XTime.timeForShowBefore(max, true));
            }
        }
    }
}
