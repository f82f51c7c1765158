/*
 * Shows a bottom popup with up to three linked wheels for picking from a tree of SelectorData,
 * where each entry's children fill the next wheel. The constructor inflates the panel, wires the
 * buttons and sets up each wheel's data and change listener. It seeds the id/title fields from the
 * first entry at each level, then keeps them current as wheels turn. Turning a higher wheel
 * rebuilds every wheel below it, and OK reports the three id/title pairs through onSelectListener.
 * Show dims the owning activity to 0.3 alpha, and any dismissal restores it to 1.
 */
package com.allabex.gcbcz.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XActivity;
import com.allabex.gcbcz.model.data.SelectorData;
import com.allabex.gcbcz.util.XKeyboard;

import java.lang.ref.WeakReference;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelSelector
{
    /**
     * The three wheels are built and filled whatever the type, and type only decides which are
     * visible. wheel2 and wheel3 hold whatever adapter the levels above last set.
     */
    WheelView wheel1;
    WheelView wheel2;
    WheelView wheel3;

    /**
     * Current selection at each level, kept in step by the change listeners, initW2 and initW3. A
     * level with no entries reports id 0 and a null title.
     */
    int    id1    ;
    String title1 ;
    int    id2    ;
    String title2 ;
    int    id3    ;
    String title3 ;
    final public static int TYPE_ONE = 1;
    final public static int TYPE_TWO = 2;
    final public static int TYPE_THREE = 3;

    private WeakReference<XActivity> activityRef;
    private PopupWindow popupWindow;

    /**
     * Drops every reference the selector holds so the popup, wheels and activity can be collected.
     * DisMiss still copes with the null popup afterwards, but Show dereferences it, so this
     * belongs after the selector is finished with.
     */
    public void clean()
    {
        popupWindow = null;
        wheel1 =null;
        wheel2 =null;
        wheel3 =null;
        activityRef = null;
        title1 =null;
        title2 =null;
        title3 =null;
    }
    /**
     * Called once per OK tap, after the popup is dismissed, with the pairs for all three levels
     * even when fewer wheels are shown; hidden or empty levels carry 0/null.
     */
    public interface onSelectListener
    {
        public void onSelect( int id1, String string1
                            , int id2, String string2
                            , int id3, String string3);
    }

    /**
     * data1 must have at least one element, because its first entry seeds id1/title1 and the lower
     * wheels; an empty array throws at the seeding step.
     */
    public WheelSelector( XActivity activity
                        , SelectorData[] data1
                        , int type
                        , final onSelectListener onSelectListener )
    {
        // Held weakly so an open popup does not keep a finished activity alive. Every later use
        // checks or tolerates a cleared reference.
        activityRef = new WeakReference<>(activity);
        final View view   = LayoutInflater.from( activity ).inflate(R.layout.pop_wheel, null );

        wheel1 = (WheelView) view.findViewById( R.id.w1 );
        wheel2 = (WheelView) view.findViewById( R.id.w2 );
        wheel3 = (WheelView) view.findViewById( R.id.w3 );

        wheel1.setVisibleItems( 5 );
        wheel1.setCurrentItem( 1 );
        wheel2.setVisibleItems( 5 );
        wheel2.setCurrentItem( 1 );
        wheel3.setVisibleItems( 5 );
        wheel3.setCurrentItem( 1 );

        switch ( type )
        {
        case TYPE_ONE:
            XView.Show( wheel1 );
            XView.Hide( wheel2 );
            XView.Hide( wheel3 );
            break;
        case TYPE_TWO:
            XView.Show( wheel1 );
            XView.Show( wheel2 );
            XView.Hide( wheel3 );
            break;
        case TYPE_THREE:
            XView.Show( wheel1 );
            XView.Show( wheel2 );
            XView.Show( wheel3 );
            break;
        }

        // A touch released above the wheel panel closes the popup
        view.setOnTouchListener( new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // pop_layout's top, in the same coordinates as the event's y, marks where the
                // visible panel starts, so a release above it lands on the dimmed area. Returning
                // true consumes every touch on the root.
                int height = view.findViewById( R.id.pop_layout ).getTop();
                int y      = (int) event.getY();
                if ( event.getAction () == MotionEvent.ACTION_UP )
                {
                    if ( y < height )
                    {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });

        Button btn = ( Button ) view.findViewById( R.id.ok );
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if ( popupWindow != null )
                {
                    popupWindow.dismiss();
                }
                if ( onSelectListener != null )
                {
                    onSelectListener.onSelect( id1, title1
                                             , id2, title2
                                             , id3, title3);
                }
            }
        });

        TextView cancel = ( TextView ) view.findViewById( R.id.cancel );
        cancel.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                if ( popupWindow != null )
                {
                    popupWindow.dismiss();
                }
            }
        } );

        // The listeners do not fire for the starting positions, so the constructor fills
        // id1/title1 and the lower wheels from each level's first entry itself.
        final DataAdapter adapter1 = new DataAdapter( activity, data1 );

        id1 = data1[ 0 ].id;
        title1 = data1[ 0 ].title;

            wheel1.setViewAdapter( adapter1 );
        wheel1.addChangingListener( new OnWheelChangedListener()
        {
            @Override
            public void onChanged( WheelView wheel, int oldValue, int newValue )
            {
                try
                {
                    // An adapter over null reports zero items, which clears a lower wheel when the
                    // chosen entry has no children.
                    DataAdapter dataAdapterTemp = new DataAdapter( activityRef.get(), null );

                    id1 = adapter1.datas[ newValue ].id;
                    title1 = adapter1.datas[ newValue ].title;
                    // Example: picking an entry whose children are [A, B] with A childless puts A
                    // and B on wheel2 at index 0, sets id2 to A.id, and empties wheel3, leaving
                    // id3 at 0 and title3 null. initW2 alone does not refill wheel3, so this
                    // listener refills it from the first child's children.
                    SelectorData[] data2 = adapter1.datas[ newValue ].children;

                    if ( data2 != null && data2.length > 0 )
                    {
                        final DataAdapter adapter2;
                        adapter2 = new DataAdapter( activityRef.get(), data2 );
                        initW2( adapter2 );
                        if ( data2 [ 0 ].children != null && data2 [ 0 ].children.length > 0 )
                        {
                            DataAdapter adapter3;
                            adapter3 = new DataAdapter( activityRef.get(), data2 [ 0 ].children );
                            initW3(adapter3 );
                        }
                        else
                        {
                            initW3( dataAdapterTemp );
                        }
                    }
                    else
                    {
                        initW2( dataAdapterTemp );
                        initW3(dataAdapterTemp);
                    }
                }
                catch( Exception e )
                {
                    e.printStackTrace();
                }
            }
        } );

        SelectorData[] data2 = data1[ 0 ].children ;
        if ( data2 != null && data2.length > 0 )
        {
            id2 = data2[0].id;
            title2 = data2[0].title;

            final DataAdapter adapter2 = new DataAdapter(activity, data2);
            wheel2.setViewAdapter(adapter2);
        }

        wheel2.addChangingListener( new OnWheelChangedListener()
        {
            @Override
            public void onChanged( WheelView wheel, int oldValue, int newValue )
            {
                try
                {
                    // The adapter is read back from the wheel because wheel1's listener swaps it
                    // each time the top selection changes.
                    DataAdapter parentAdapter = ( DataAdapter ) wheel2.getViewAdapter();

                    DataAdapter dataAdapterTemp = new DataAdapter( activityRef.get(), null );

                    id2 = parentAdapter.datas[ newValue ].id;
                    title2 = parentAdapter.datas[ newValue ].title;
                    SelectorData [] data3 = parentAdapter.datas [ newValue ].children;

                    if ( data3 != null && data3.length > 0 )
                    {
                        DataAdapter dataAdapter = new DataAdapter( activityRef.get(), data3 );
                        initW3( dataAdapter );
                    }
                    else
                    {
                        initW3( dataAdapterTemp );
                    }
                }
                catch( Exception e )
                {
                    e.printStackTrace();
                }
            }
        } );

        // wheel3 starts with the children of the first entry of the first entry, and stays without
        // an adapter if either level is empty.
        SelectorData[] data3 = ( data2 != null && data2.length > 0 ) ? data2 [ 0 ].children : null ;
        if ( data3 != null && data3.length > 0 )
        {
            id3 = data3[0].id;
            title3 = data3[0].title;

            final DataAdapter adapter3 = new DataAdapter(activity, data3);
            wheel3.setViewAdapter(adapter3);
        }
        wheel3.addChangingListener( new OnWheelChangedListener()
        {
            @Override
            public void onChanged( WheelView wheel, int oldValue, int newValue )
            {
                DataAdapter adapter = ( DataAdapter ) wheel3.getViewAdapter();
                SelectorData data3 = adapter.datas[ newValue ];
                id3 = data3.id;
                title3 = data3.title;
            }
        });

        // Full display width, 40% of display height; for example, a 1920-pixel-tall display gives
        // 768. The last argument makes the popup focusable.
        popupWindow = new PopupWindow( view
                                     , App.DISPLAY_WIDTH
                                     , ( int ) ( App.DISPLAY_HEIGHT * 0.4 )
                                     , true );

        popupWindow.setOnDismissListener( new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                if ( activityRef != null && activityRef.get() != null )
                {
                    activityRef.get().backgroundAlpha( 1f );
                }
            }
        });
    }

    /**
     * Closes the soft keyboard of the last live activity before showing the popup anchored to
     * root's window at the bottom centre.
     */
    public void Show( View root )
    {
        XKeyboard.Close( App.Instance.getAliveLastActivity() );
        popupWindow.showAtLocation( root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0 );
        if ( activityRef != null && activityRef.get() != null )
        {
            activityRef.get().backgroundAlpha( 0.3f );
        }
    }

    /**
     * Swaps wheel2's data, returns it to the first item and syncs id2/title2 to that item, or to
     * 0/null when the adapter is empty.
     */
    private void initW2( DataAdapter adapter2 )
    {
        wheel2.setViewAdapter( adapter2 );
        wheel2.setCurrentItem( 0 );
        if ( adapter2.datas != null && adapter2.datas.length > 0 )
        {
            id2    =     adapter2.datas [ 0 ].id;
            title2 =     adapter2.datas [ 0 ].title;
        }
        else
        {
            id2    =     0;
            title2 =     null;
        }
    }

    /**
     * Same reset for wheel3 and id3/title3; callers pass an adapter over null to clear the level.
     */
    private void initW3( DataAdapter adapter3 )
    {

        wheel3.setViewAdapter(adapter3);
        wheel3.setCurrentItem(0);
        if ( adapter3.datas != null && adapter3.datas.length > 0 )
        {
            id3    =     adapter3.datas [ 0 ].id;
            title3 =     adapter3.datas [ 0 ].title;
        }
        else
        {
            id3    =     0;
            title3 =     null;
        }
    }

    public void DisMiss()
    {
        if ( popupWindow != null )
        {
            popupWindow.dismiss();
        }
    }

    /**
     * Shows each SelectorData's title in the title view of row_select_window. The datas array is
     * read by the listeners to map a wheel index back to its entry.
     */
    public class DataAdapter extends AbstractWheelTextAdapter
    {
        public SelectorData[] datas;

        public DataAdapter( Context context, SelectorData[] data )
        {
            super(context, R.layout.row_select_window, NO_RESOURCE);
            setItemTextResource(R.id.title);
            this.datas = data;
        }

        @Override
        protected CharSequence getItemText( int index )
        {
            return datas[index].title;
        }

        @Override
        public int getItemsCount()
        {
            // A null array counts as zero items, so getItemText is never asked for an index in
            // that case.
            return datas == null ? 0 : datas.length;
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent)
        {
            View view = super.getItem(index, convertView, parent);
            return view;
        }
    }
}
