/*
 * Lists chat-room search history entries in LogQuickSearchRow views, keeping the entries in a
 * static list shared by every instance instead of in ArrayAdapter's own storage. Count, item
 * lookup, adding and removal all work on that list, and removal also deletes the entry through
 * ChatRoomSearchHistoryTable. Tapping a row's clear image passes the view and position to a
 * registered listener, which has to be set before rows are tapped.
 */
package com.allabex.gcbcz.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.allabex.gcbcz.realm.model.ChatRoomSearchHistory;
import com.allabex.gcbcz.realm.table.ChatRoomSearchHistoryTable;
import com.allabex.gcbcz.ui.LogQuickSearchRow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LogQuickSearchAdapter extends ArrayAdapter<ChatRoomSearchHistory>{

    /**
     * Drops the context reference and the listener; after this, getView cannot build new rows or
     * handle clear taps.
     */
    public void Clean () {
        mContext = null;
        clearSearchListener = null;
    }

    WeakReference<Context> mContext;
    public static ArrayList<ChatRoomSearchHistory> mLogs;
    private ClearSearchClickListener clearSearchListener;

    public void setClearSearchClickListener (ClearSearchClickListener clearListener) {
        clearSearchListener = clearListener;
    }


    public interface ClearSearchClickListener {
        void OnClear (View view, int position);
    }

    public LogQuickSearchAdapter (Context context, int textViewResourceId, ArrayList<ChatRoomSearchHistory> objects) {
        // The superclass gets no objects, so its own storage stays empty and the overrides below
        // read mLogs instead.
        super(context, textViewResourceId);
        mContext = new WeakReference<Context>(context);
        mLogs = objects;
    }

    public void setLogs (ArrayList<ChatRoomSearchHistory> logs) {
        mLogs = logs;
    }

    public List<ChatRoomSearchHistory> getLogs () {
        return mLogs;
    }

    @Override
    public void add (ChatRoomSearchHistory log) {
        // Creates the list lazily on the first add. No change notification is sent, so the view
        // updates only after notifyDataSetChanged or refresh.
        if (mLogs == null) {
            mLogs = new ArrayList<ChatRoomSearchHistory>();
        }
        mLogs.add(log);
    }

    @Override
    public void remove (ChatRoomSearchHistory object) {
        mLogs.remove(object);
        ChatRoomSearchHistoryTable.Delete(object);
    }

    @Override
    public int getCount () {
        return mLogs == null ? 0 : mLogs.size();
    }

    @Override
    public ChatRoomSearchHistory getItem (int position) {
        // Positions at or past the end yield null; with three entries, position 3 returns null.
        return (mLogs != null && position < mLogs.size() ? mLogs.get(position) : null);
    }

    @Override
    public View getView (final int position, View convertView, ViewGroup parent) {
        LogQuickSearchRow view = (LogQuickSearchRow) convertView;
        if (view == null) {
            view = new LogQuickSearchRow(mContext.get());
        }
        ChatRoomSearchHistory log = getItem(position);
        view.setLog(log);
        // The click listener is replaced on every bind, so a tap reports the position this row was
        // last bound to.
        view.getClearImage().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                clearSearchListener.OnClear(v, position);
            }
        });
        return view;
    }

    public void refresh (ArrayList<ChatRoomSearchHistory> log) {
        // A null list is ignored, which keeps the current entries and skips the redraw.
        if (log != null) {
            mLogs = log;
            notifyDataSetChanged();
        }
    }

}
