/*
 * Binds the fragment's list of FavMessage items to row_fav_message rows through ViewHolder. It
 * also shows or hides the fragment's empty view according to the item count. The data list is the
 * fragment's own list, held by reference. The fragment itself is held weakly and handed to every
 * row holder, so taps can reach goToDetail without the rows keeping the fragment alive.
 */
package com.allabex.gcbcz.unit.message.fav;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.unit.message.model.FavMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class FavRecyclerViewAdapter extends RecyclerView.Adapter
{
    ArrayList<FavMessage> data;
    WeakReference<FavMessageFragment> fragmentRef;
    private View empty;

    public FavRecyclerViewAdapter( View empty, FavMessageFragment fragment ) {
        this.empty = empty;
        fragmentRef = new WeakReference<>( fragment );
    }

    /**
     * Stores the caller's list itself, so the caller must still call notifyDataSetChanged after
     * changing it.
     */
    public void setData( ArrayList<FavMessage> data ) {
        this.data = data;
    }

    /**
     * Called after each successful load: zero items, including a list not yet set, shows the empty
     * view, and otherwise hides it.
     */
    public void showEmpty() {
        if ( getItemCount() == 0 ) {
            XView.Show( empty );
        }
        else {
            XView.Hide( empty );
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType ) {
        View view = LayoutInflater.from( parent.getContext() )
                .inflate( R.layout.row_fav_message, parent, false );
        // Every holder gets the same weak reference, so all rows lose their tap target together
        // once the fragment is collected.
        return new ViewHolder( view, fragmentRef );
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {
        final ViewHolder v = ( ViewHolder ) holder;
        FavMessage favMessage = data.get( position );
        // position comes from getItemCount, so data is non-null whenever this runs.
        v.setData( favMessage );
    }
}
