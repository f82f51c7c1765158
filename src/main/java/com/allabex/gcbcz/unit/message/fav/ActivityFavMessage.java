/*
 * Screen that lists followed-item reminders by hosting FavMessageFragment in favourite mode. Once
 * the views are bound, it sets the bar title and builds the fragment with load_type TYPE_FAV. It
 * then places the fragment in R.id.content, and the fragment picks its list endpoint from that
 * argument. Page start and end and the session are reported to Umeng analytics from onResume and
 * onPause.
 */
package com.allabex.gcbcz.unit.message.fav;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.base.XFragmentActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity( R.layout.activity_notification )
public class ActivityFavMessage extends XFragmentActivity
{
    private static final String TAG = ActivityFavMessage.class.getSimpleName();

    @ViewById( R.id.back )
    public LinearLayout Back  ;
    @ViewById( R.id.bar_title )
    public TextView     Title ;
    @Click(R.id.back)
    void backClick()
    {
        finish();
    }

    public void SetBarTitle ( CharSequence string )
    {
        if ( Title != null )
        {
            Title.setText( string );
        }
    }

    @AfterViews
    void afterLayoutReady()
    {
        SetBarTitle( "关注提醒" );
        // FavMessageFragment_ is the AndroidAnnotations-built subclass that binds the views and
        // runs afterDataReady; the plain class would leave them unbound.
        fragmentContent = new FavMessageFragment_();
        Bundle bundle = new Bundle();
        bundle.putInt( "load_type", FavMessageFragment.TYPE_FAV );
        // setArguments is overridden to read load_type immediately, so the bundle has to be filled
        // before it is set here.
        fragmentContent.setArguments( bundle );
        FM.beginTransaction().replace( R.id.content, fragmentContent ).commit();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Closes the page visit opened in onResume under the same TAG.
        MobclickAgent.onPageEnd( TAG );
        MobclickAgent.onPause( this );
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart( TAG );
        MobclickAgent.onResume( this );
    }
}
