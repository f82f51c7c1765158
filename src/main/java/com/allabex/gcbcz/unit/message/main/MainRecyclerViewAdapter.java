/*
 * Adapter that turns one shared list of BaseMainMessage into card rows, all built from
 * row_main_message_list, and toggles a separate empty view by item count. The owning fragment
 * passes the list by reference through SetData, then calls notifyDataSetChanged and isShowEmpty
 * itself. Each holder gets the same weak fragment reference, so a click can reach the fragment.
 */
package com.allabex.gcbcz.unit.message.main;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.ui.XView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 卡片式消息页面列表
 */
public class MainRecyclerViewAdapter extends RecyclerView.Adapter {
    private ArrayList<BaseMainMessage> data;

    /**
     * Keeps the caller's list as is and does not notify; the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void SetData(ArrayList<BaseMainMessage> result) {
        this.data = result;
    }

    private View empty;

    /**
     * Weak reference shared with every holder, so rows do not keep the fragment strongly
     * reachable.
     */
    private WeakReference<MessageListFragment> wf;

    public MainRecyclerViewAdapter(MessageListFragment fragment, View empty) {
        wf = new WeakReference<>(fragment);
        this.empty = empty;
    }

    @Override
    public int getItemCount() {
        // A list that has not been set yet counts as zero rows, so the adapter works before the
        // first reply arrives.
        return data == null ? 0 : data.size();
    }

    /**
     * Shows the empty view only when there are zero rows; a null empty view is ignored.
     */
    public void isShowEmpty() {
        if (empty != null) {
            if (getItemCount() > 0)
                XView.Hide(empty);
            else
                XView.Show(empty);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).
                inflate(R.layout.row_main_message_list, viewGroup, false);
        return new ViewHolder(view, wf);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever builds this ViewHolder.
        ViewHolder v = (ViewHolder) viewHolder;

        v.setData(data.get(position));
    }
}
