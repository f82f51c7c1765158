package com.allabex.gcbcz.adapter.base;

import android.support.v7.widget.RecyclerView;

/**
 * Base of the app's list adapters. clean() lets a screen drop what its adapter holds when the
 * view goes; subclasses release their own references and call super.
 */
public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public void clean() {
    }
}
