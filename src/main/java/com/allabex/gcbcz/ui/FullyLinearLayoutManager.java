package com.allabex.gcbcz.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Linear layout manager for a list shown at its full height inside another scrolling view. With
 * scrolling forbidden the list does not scroll itself, so the outer view takes the gestures.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    private boolean forbiddenScroll;

    /**
     * Vertical, scrolling forbidden.
     */
    public FullyLinearLayoutManager(Context context) {
        this(context, true);
    }

    /**
     * Scrolls like a plain LinearLayoutManager of that orientation.
     */
    public FullyLinearLayoutManager(Context context, int orientation) {
        super(context, orientation, false);
    }

    public FullyLinearLayoutManager(Context context, boolean forbiddenScroll) {
        this(context, forbiddenScroll, false);
    }

    public FullyLinearLayoutManager(Context context, boolean forbiddenScroll, boolean reverseLayout) {
        super(context, VERTICAL, reverseLayout);
        this.forbiddenScroll = forbiddenScroll;
    }

    /**
     * The SwipeRefreshLayout around a list that does not scroll itself: its pull would start a
     * refresh nobody listens to, so it is turned off and the outer page's pull takes over. It
     * sizes itself to what its parent offers, which inside a scrolling page is nothing, so after
     * each layout of the window the list is on it takes the list's full height as its minimum.
     */
    public void setParent(SwipeRefreshLayout parent) {
        if (parent != null && forbiddenScroll) {
            parent.setEnabled(false);
            this.parent = parent;
            if (list != null) {
                list.getViewTreeObserver().addOnGlobalLayoutListener(fitParent);
            }
        }
    }

    private SwipeRefreshLayout parent;
    private RecyclerView list;

    private final ViewTreeObserver.OnGlobalLayoutListener fitParent = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            list.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            if (list.getMeasuredHeight() != parent.getMinimumHeight()) {
                parent.setMinimumHeight(list.getMeasuredHeight());
            }
        }
    };

    /** The list's window listens for layouts only while the list is on it. */
    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        list = view;
        if (parent != null) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(fitParent);
        }
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.getViewTreeObserver().removeOnGlobalLayoutListener(fitParent);
        list = null;
    }

    @Override
    public boolean canScrollVertically() {
        return !forbiddenScroll && super.canScrollVertically();
    }
}
