/*
 * Paged list of reminder messages whose server endpoint depends on the load_type argument.
 * RefreshData posts a request for the base class's current page. The reply comes back as an
 * event-bus message on the main thread, and only replies whose RequesterId matches this fragment's
 * UID are handled. Successful pages are appended to existingData, which the adapter shares by
 * reference, and errors show a retry view or a toast. Because the fragment is registered on the
 * bus only between onStart and onStop, replies that arrive while it is stopped are not handled
 * here. Tapping a row opens the sender's merchant screen.
 */
package com.allabex.gcbcz.unit.message.fav;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.provider.ActivityMerchant_;
import com.allabex.gcbcz.base.XRecyclerViewFragment;
import com.allabex.gcbcz.model.networkpacket.UserProfile;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.unit.message.model.FavMessage;
import com.allabex.gcbcz.unit.message.model.ListFavMessage;
import com.allabex.gcbcz.util.XBus;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_notification)
public class FavMessageFragment extends XRecyclerViewFragment
{
    /**
     * Values passed as load_type by the two host activities; any other value, including the 0 that
     * getInt returns when the key is absent, adds no path to the base URL.
     */
    public static final int    TYPE_BROWSE = 2;
    public static final int    TYPE_FAV    = 1;

    @ViewById(R.id.swipe_refresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @ViewById(R.id.recyclerview)
    RecyclerView recyclerView;
    @ViewById( R.id.center_empty )
    public View                emptyView;
    @ViewById( R.id.center_retry )
    public View                retry    ;

    FavRecyclerViewAdapter adapter ;
    ArrayList<FavMessage> existingData ;
    int type ;

    @Override
    public void onStart()
    {
        super.onStart();
        XBus.Register( this );
    }

    @Override
    public void onStop()
    {
        super.onStop();
        XBus.Unregister( this );
    }

    /**
     * Captures the mode as soon as arguments arrive, so it is set before afterDataReady triggers
     * the first load; a null bundle would throw here.
     */
    @Override
    public void setArguments( Bundle args )
    {
        super.setArguments( args );
        type = args.getInt( "load_type" );
    }

    @AfterViews
    void afterDataReady()
    {
        // The adapter must be set and reset() must run before the first RefreshData, because the
        // response handler appends to existingData and calls into the adapter.
        initRecyclerView( recyclerView, false, true, swipeRefreshLayout );
        adapter  =  new FavRecyclerViewAdapter( emptyView, this );
        recyclerView.setAdapter( adapter );
        reset();
        RefreshData( false );
    }

    @Override
    public void reset()
    {
        super.reset();
        // A new list instead of clearing, so existingData is the only list that later pages are
        // appended to, and the adapter gets it on the next successful reply.
        existingData    =  new ArrayList< FavMessage >();
    }

    @Override
    public boolean RefreshData( boolean loadMore )
    {
        // No request is sent when the base class's RefreshData returns false; loadingPage and
        // maxPage are the paging counters it keeps.
        if ( !super.RefreshData( loadMore ) )
        {
            return false;
        }

        String prefix = "https://api.app.example/";
        switch (type) {
            case TYPE_FAV:
                prefix += "favorite-message/list/";
                break;
            case TYPE_BROWSE:
                prefix += "browse-message/list/";
                break;
        }
        // The page number is appended to the path; for example, page 3 in favourite mode ends in
        // "favorite-message/list/3". The full URL also serves as the request tag.
        String url= prefix + loadingPage;
        ApiRequest.POST( this, url, ListFavMessage.class ).TagAndCancel( url ).Run();

        return true;
    }

    @Subscribe( threadMode = ThreadMode.MAIN )
    public void onListResponse( VolleyResponse<ListFavMessage> response )
    {
        // Several fragments can be on the bus at once, so replies are matched to this one through
        // RequesterId.
        if ( response.RequesterId == UID )
        {
            loadComplete() ;
            if ( response.Error != null )
            {
                // A failure with nothing loaded yet shows the full-screen retry view. Once some
                // rows exist, they stay in place and only a toast is shown.
                if ( existingData == null
                  || existingData.size() < 1 )
                {
                    XView.Show( retry );
                }
                else
                {
                    XUI.Toast( "请求失败" );
                }
            }
            else
            {
                if ( existingData == null )
                {
                    existingData = new ArrayList< FavMessage >();
                }

                // Items are appended in reply order and never replaced; existingData is emptied
                // only by reset().
                for ( FavMessage item : response.Result.list_data )
                {
                    existingData.add( item );
                }
                // page_count from the reply bounds how far later loadMore calls can go.
                maxPage = response.Result.page_count ;
                // The adapter gets the same list reference, so later appends are visible to it as
                // soon as notifyDataSetChanged runs.
                adapter.setData( existingData );
                adapter.notifyDataSetChanged();
                adapter.showEmpty();
            }
        }
    }

    /**
     * Called from a row tap; the profile travels to the merchant screen as JSON under the
     * "user_profile" extra. A null profile throws when its id is logged.
     */
    public void goToDetail(UserProfile userProfile) {
        Intent intent = new Intent(Parent, ActivityMerchant_.class);
        Log.e("xht","user profile id:"+userProfile.id);
        intent.putExtra("user_profile", userProfile.ToJsonString());
        startActivity(intent);
    }
}
