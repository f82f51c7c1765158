/*
 * Base activity that sets up a RecyclerView for paged loading. The initRecyclerView overloads
 * build on each other: a linear layout and optional divider, then an optional scroll listener that
 * calls loadMore at the end of the list, then an optional swipe layout whose pull calls
 * pullRefresh. Both paths end in RefreshData, which only updates paging state (loadingPage,
 * maxPage, the loading flag) and returns true when a page should be fetched; it fetches nothing
 * itself. loadComplete must follow each accepted request, because until loading is cleared
 * RefreshData refuses new requests and the scroll listener ignores idle events.
 */
package com.allabex.gcbcz.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.ui.XUI;

import java.util.concurrent.atomic.AtomicBoolean;

public class XRecyclerViewActivity extends XActivity
{
    /**
     * Set by pullRefresh and cleared by the next RefreshData that goes ahead, so the loading
     * dialog is skipped when the swipe spinner is already showing.
     */
    public AtomicBoolean dropRefresh = new AtomicBoolean(false);
    /**
     * Page index, starting at 1, of the last request RefreshData accepted.
     */
    public int loadingPage = 1;
    /**
     * True from an accepted RefreshData until loadComplete or reset runs; while it is true, new
     * requests only show a toast.
     */
    public AtomicBoolean loading = new AtomicBoolean(false);
    /**
     * Last page number; 0, its default and its value after reset, means no limit is checked.
     */
    public int maxPage;
    private SwipeRefreshLayout selfSwipeView;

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
     * The listener is added only when loadMore is true, and it fires only on an idle scroll while
     * nothing is loading.
     */
    public void initRecyclerView(RecyclerView recyclerView, boolean dividerLine, boolean loadMore)
    {
        initRecyclerView(recyclerView, dividerLine);
        if (loadMore)
        {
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
                            // throws; GridLayoutManager is one, so its branch reads the same
                            // value.
                            lastCompletelyVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                        }
                        // The child count check keeps an empty list from firing, where the
                        // position is -1 and itemCount - 1 is also -1. Example: with 20 items, a
                        // last visible position of 19 triggers loadMore.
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
     * The swipe layout is kept in selfSwipeView so loadComplete can stop its spinner; null skips
     * the pull-to-refresh setup.
     */
    public void initRecyclerView(RecyclerView recyclerView, boolean dividerLine, boolean loadMore, SwipeRefreshLayout swipeLayout)
    {
        initRecyclerView(recyclerView, dividerLine, loadMore);
        if (swipeLayout != null)
        {
            selfSwipeView = swipeLayout;
            swipeLayout.setColorSchemeResources(R.color.company_blue);
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
            {
                @Override
                public void onRefresh()
                {
                    selfSwipeView.setRefreshing(true);
                    pullRefresh();
                }
            });
        }
    }

    private int findMax(int[] lastPositions)
    {
        // Needs at least one entry, one per span; for example [7, 9, 8] gives 9.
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
     * dropRefresh is set first so RefreshData skips the dialog. reset clears loading, so a pull
     * goes ahead even while an earlier request is still marked loading, and it reloads page 1 with
     * no page limit.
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
     * Example: loadingPage 2, maxPage 3, load more gives pageIndex 3, which is accepted and
     * stored; the next load more gives 4 > 3, so it shows a toast, calls loadComplete and returns
     * false with loadingPage still 3.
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
                    App.ShowLoadingDialog(this);
                }
                dropRefresh.set(false);
                loading.set(true);
                prepared = true;
            }
        }

        return prepared;
    }

    /**
     * Must run after each accepted request ends, success or not, since it is the only place
     * outside reset that clears loading.
     */
    public void loadComplete()
    {
        loading.set(false);
        App.CancelLoadingDialog();
        if (selfSwipeView != null)
        {
            selfSwipeView.setRefreshing(false);
        }
    }
}
