/*
 * Holds the views of one reminder row and fills them from a FavMessage with setData. It also keeps
 * that message for the row's tap handler, which passes the sender's profile to the fragment's
 * goToDetail. The fragment is reached through a weak reference shared by all rows.
 */
package com.allabex.gcbcz.unit.message.fav;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.io.XGlide;
import com.allabex.gcbcz.unit.message.model.FavMessage;
import com.allabex.gcbcz.util.XTime;

import java.lang.ref.WeakReference;

public class ViewHolder extends RecyclerView.ViewHolder {
    public ImageView userAvatar;
    public TextView username;
    public TextView content;
    public TextView sendTime;
    FavMessage favMessage;
    WeakReference<FavMessageFragment> fragmentRef;

    public ViewHolder( final View itemView, WeakReference<FavMessageFragment> ref ) {
        super( itemView );
        this.fragmentRef = ref;
        userAvatar = ( ImageView ) itemView.findViewById( R.id.user_avatar     );
        username   = ( TextView ) itemView.findViewById( R.id.user_name       );
        content    = ( TextView ) itemView.findViewById( R.id.content         );
        sendTime   = ( TextView ) itemView.findViewById( R.id.send_time       );

        // Any exception from the tap is swallowed, so a collected fragment, a row not yet bound or
        // a message with no member makes the tap do nothing.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try
                {
                    fragmentRef.get().goToDetail(favMessage.member);
                }
                catch ( Exception e )
                {

                }
            }
        });
    }

    /**
     * Recycled holders are rebound with another message, so every view is set on both branches;
     * otherwise a previous row's avatar, name or background would show through.
     */
    public void setData( FavMessage favMessage )
    {
        this.favMessage = favMessage ;
        if (favMessage.member != null) {
            XGlide.LoadAvatar(favMessage.member.avatar_url, userAvatar);
        } else {
            userAvatar.setImageResource(R.drawable.pic_my_head);
        }
        if (favMessage.member != null) {
            username.setText(favMessage.member.username);
        } else {
            username.setText( "" );
        }
        content.setText ( favMessage.message_body );
        // send_date is formatted as a time relative to now by XTime.
        sendTime.setText( XTime.timeForShowBefore( favMessage.send_date, true ) );
        // Read messages get a white background and unread ones the fav_unread_bg colour.
        if ( favMessage.is_read ) {
            itemView.setBackgroundResource(R.color.white);
        } else {
            itemView.setBackgroundResource(R.color.fav_unread_bg);
        }
    }
}
