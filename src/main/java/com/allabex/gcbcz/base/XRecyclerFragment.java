/*
 * Fragment base, processed by AndroidAnnotations, whose recyclerView is injected from the layout.
 * initRecyclerView must run after injection and before onDestroyView, which nulls both
 * recyclerView and layoutManager. The fullRecycler and divider flags choose the layout manager and
 * whether the shared divider is added.
 */
package com.allabex.gcbcz.base;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.ui.FullyLinearLayoutManager;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment
public class XRecyclerFragment extends XFragment
{
    @ViewById(R.id.recyclerview)
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public int maxPage;
    public int loadingPage;
    public boolean dropAndRefresh = false;
    public boolean divider = true;
    public boolean fullRecycler = false;

    public XRecyclerFragment()
    {
        super();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        layoutManager = null;
        recyclerView = null;
    }
    /**
     * With fullRecycler set, ableScroll picks the FullyLinearLayoutManager constructor that takes
     * VERTICAL over the one-argument form. Without it, a plain LinearLayoutManager is used either
     * way.
     */
    public void initRecyclerView(boolean ableScroll) {

        if (fullRecycler) {
            if (ableScroll){
                layoutManager = new FullyLinearLayoutManager(Parent, LinearLayoutManager.VERTICAL);
            }else {
                layoutManager = new FullyLinearLayoutManager(Parent);
            }
        } else {
            layoutManager = new LinearLayoutManager(Parent);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        if (divider){
            recyclerView.addItemDecoration(App.LIST_DIVIDER);
        }

    }
    public void initRecyclerView() {

        if (fullRecycler) {
            layoutManager = new FullyLinearLayoutManager(Parent);
        } else {
            layoutManager = new LinearLayoutManager(Parent);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        if (divider){
            recyclerView.addItemDecoration(App.LIST_DIVIDER);
        }

    }

    /**
     * 调整  recyclerview 滚动到指定位置，并不保证一定在指定位置
     * @param l
     * @param pos
     */
    @UiThread
    public void ResetRecyclerViewPos(final RecyclerView l, final int pos) {
        // The scroll waits until the next pre-draw, when the list has laid out. The listener
        // removes itself after that first pass, so it runs once. Returning false cancels that
        // frame so the scrolled state is drawn next. @UiThread runs the method on the main thread.
        l.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        try{
                        l.scrollToPosition(pos);
                        l.getViewTreeObserver().removeOnPreDrawListener(this);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        return false;
                    }
                });
    }

}
