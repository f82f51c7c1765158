/*
 * Screen that lists browse reminders by hosting FavMessageFragment in browse mode. Once the views
 * are bound, it sets the bar title and builds the fragment with load_type TYPE_BROWSE. It then
 * places the fragment in R.id.content, and the fragment picks its list endpoint from that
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
public class ActivityBrowseMessage extends XFragmentActivity
{
    private static final String TAG = ActivityBrowseMessage.class.getSimpleName();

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
        SetBarTitle( "查看提醒" );
        // FavMessageFragment_ is the subclass that AndroidAnnotations builds, which binds the
        // fragment's @ViewById fields and runs its @AfterViews method; the plain class would not.
        fragmentContent = new FavMessageFragment_();
        Bundle bundle = new Bundle();
        bundle.putInt( "load_type", FavMessageFragment.TYPE_BROWSE );
        // The fragment's setArguments override reads load_type at once, so the bundle must be
        // complete before this call and before the transaction commits.
        fragmentContent.setArguments( bundle );
        FM.beginTransaction().replace( R.id.content, fragmentContent ).commit();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Ends the page visit started in onResume under the same TAG, so every resume is matched
        // by a pause.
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
