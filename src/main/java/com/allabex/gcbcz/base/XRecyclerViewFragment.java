/*
 * Base fragment with the same paged-list setup as the activity variant. The initRecyclerView
 * overloads add a linear layout, an optional divider, an end-of-list scroll listener that calls
 * loadMore, and an optional swipe layout whose pull calls pullRefresh; both paths end in
 * RefreshData. initFullRecyclerView instead sets a FullyLinearLayoutManager with nested scrolling
 * off and adds no scroll or refresh listener. RefreshData only advances loadingPage and sets
 * loading, returning true when a page should be fetched, and loadComplete must follow each
 * accepted request or later ones are refused.
 */
package com.allabex.gcbcz.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.ui.FullyLinearLayoutManager;
import com.allabex.gcbcz.ui.XUI;

import java.util.concurrent.atomic.AtomicBoolean;

public class XRecyclerViewFragment extends XFragment
{
    /**
     * Set by pullRefresh and cleared by the next RefreshData that goes ahead, so no dialog appears
     * over the swipe spinner.
     */
    public AtomicBoolean dropRefresh = new AtomicBoolean(false);
    /**
     * Page index, starting at 1, of the last accepted request.
     */
    public int loadingPage = 1;
    /**
     * True from an accepted RefreshData until loadComplete or reset; while true, new requests only
     * show a toast.
     */
    public AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Last page number; 0 means no limit is checked.
     */
    public int maxPage;
    private SwipeRefreshLayout selfSwipe;

    public void initRecyclerView(RecyclerView recyclerView, boolean dividerLine)
    {
        LinearLayoutManager layoutManager = new LinearLayoutManager(Parent);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        if (dividerLine)
        {
            recyclerView.addItemDecoration(App.LIST_DIVIDER);
        }
    }

    /**
     * Nested scrolling is turned off here, and no load-more listener or swipe handling is set up,
     * so paging has to be driven by other calls.
     */
    public void initFullRecyclerView(RecyclerView recyclerView, boolean dividerLine)
    {
        LinearLayoutManager layoutManager = new FullyLinearLayoutManager(Parent);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        if (dividerLine)
        {
            recyclerView.addItemDecoration(App.LIST_DIVIDER);
        }
    }

    /**
     * Like the two-argument form, but hands the swipe layout to the layout manager through
     * setParent; it is not stored in selfSwipe, so loadComplete does not stop its spinner.
     */
    public void initFullRecyclerView(RecyclerView recyclerView, boolean dividerLine, SwipeRefreshLayout parent)
    {
        FullyLinearLayoutManager layoutManager = new FullyLinearLayoutManager(Parent);
        layoutManager.setParent(parent);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        if (dividerLine)
        {
            recyclerView.addItemDecoration(App.LIST_DIVIDER);
        }
    }

    public void initRecyclerView(RecyclerView recyclerView, boolean dividerLine, boolean loadMore)
    {
        initRecyclerView(recyclerView, dividerLine);
        if (loadMore)
        {
            // Added only when loadMore is true; it reacts to idle scrolls while nothing is
            // loading.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState)
                {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (!loading.get() && newState == RecyclerView.SCROLL_STATE_IDLE)
                    {
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        int lastCompletelyVisibleItemPosition;
                        if (layoutManager instanceof GridLayoutManager)
                        {
                            lastCompletelyVisibleItemPosition = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
                        } else if (layoutManager instanceof StaggeredGridLayoutManager)
                        {
                            int[] into = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
                            ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(into);
                            lastCompletelyVisibleItemPosition = findMax(into);
                        } else
                        {
                            // Any other layout manager must be a LinearLayoutManager or this cast
                            // throws; GridLayoutManager is one.
                            lastCompletelyVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                        }
                        // The child count check stops an empty list from firing, where -1 would
                        // equal itemCount - 1. Example: with 20 items, last visible position 19
                        // calls loadMore.
                        if (layoutManager.getChildCount() > 0 && lastCompletelyVisibleItemPosition >= layoutManager.getItemCount() - 1)
                        {
                            loadMore();
                        }
                    }
                }
            });
        }
    }

    /**
     * Null skips pull-to-refresh; otherwise the layout is kept in selfSwipe for loadComplete.
     */
    public void initRecyclerView(RecyclerView recyclerView, boolean dividerLine, boolean loadMore, SwipeRefreshLayout swipe)
    {
        initRecyclerView(recyclerView, dividerLine, loadMore);
        if (swipe != null)
        {
            selfSwipe = swipe;
            swipe.setColorSchemeResources(R.color.company_blue);
            swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
            {
                @Override
                public void onRefresh()
                {
                    selfSwipe.setRefreshing(true);
                    pullRefresh();
                }
            });
        }
    }

    private int findMax(int[] lastPositions)
    {
        // Needs at least one entry, one per span; [7, 9, 8] gives 9.
        int max = lastPositions[0];
        for (int value : lastPositions)
        {
            if (value > max)
            {
                max = value;
            }
        }
        return max;
    }

    public void reset()
    {
        loadingPage = 1;
        maxPage = 0;
        loading.set(false);
    }

    /**
     * Sets dropRefresh before RefreshData reads it, and reset clears loading so the pull goes
     * ahead even mid-load, reloading page 1 with no page limit.
     */
    public void pullRefresh()
    {
        dropRefresh.set(true);
        reset();
        RefreshData(false);
    }

    public void loadMore()
    {
        RefreshData(true);
    }

    /**
     * Example: loadingPage 2, maxPage 3, load more gives 3 and is accepted; the next gives 4 > 3,
     * so it toasts, calls loadComplete and returns false, leaving loadingPage at 3.
     */
    public boolean RefreshData(boolean isLoadMore)
    {
        boolean prepared = false;
        if (loading.get())
        {
            XUI.Toast("正在载入...");
        } else
        {
            int pageIndex = loadingPage;
            if (isLoadMore)
            {
                pageIndex = loadingPage + 1;
            }
            boolean load = true;
            if (maxPage > 0 && pageIndex > maxPage)
            {
                load = false;
                XUI.Toast("最后一页了~~");
                loadComplete();
            }

            if (load)
            {
                loadingPage = pageIndex;
                if (!dropRefresh.get())
                {
                    // The dialog is shown against Parent rather than the fragment itself.
                    App.ShowLoadingDialog(Parent);
                }
                dropRefresh.set(false);
                loading.set(true);
                prepared = true;
            }
        }

        return prepared;
    }

    /**
     * The only place besides reset that clears loading, so it must run after every accepted
     * request ends.
     */
    public void loadComplete()
    {
        loading.set(false);
        App.CancelLoadingDialog();
        if (selfSwipe != null)
        {
            selfSwipe.setRefreshing(false);
        }
    }
}
