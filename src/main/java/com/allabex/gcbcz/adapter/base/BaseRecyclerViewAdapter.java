package com.allabex.gcbcz.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.allabex.gcbcz.ui.XView;

/**
 * Base of the app's list adapters. NotifyDataChanged refreshes the rows and shows the empty view
 * (hiding the list view given with it) when there are none. Choosing lists mark one row,
 * mCurrentSelect (-1: none). clean() lets a screen drop what its adapter holds when the view goes.
 */
public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public RecyclerView xRecyclerView;
    public int mCurrentSelect = -1;
    public boolean isEnableSelect = true;
    View emptyView;
    View listView;

    public void SetEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    public void SetEmptyView(View emptyView, View listView) {
        this.emptyView = emptyView;
        this.listView = listView;
    }

    public void NotifyDataChanged() {
        notifyDataSetChanged();
        if (emptyView == null) return;
        if (getItemCount() == 0) {
            XView.Show(emptyView);
            XView.Hide(listView);
        } else {
            XView.Hide(emptyView);
            XView.Show(listView);
        }
    }

    public void setCurrentSelect(int position) {
        mCurrentSelect = position;
        notifyDataSetChanged();
    }

    public void clean() {
        xRecyclerView = null;
        emptyView = null;
        listView = null;
    }
}
