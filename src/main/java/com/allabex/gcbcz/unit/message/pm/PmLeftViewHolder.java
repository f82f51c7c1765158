/*
 * Holder for rows on the left side. It shows the held member's avatar and the message text with
 * emoji support, and opens that member's profile when the avatar is tapped.
 */
package com.allabex.gcbcz.unit.message.pm;

import android.view.View;
import android.widget.ImageView;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.io.XGlide;
import com.allabex.gcbcz.model.networkpacket.UserProfile;
import com.allabex.gcbcz.unit.message.model.PointMessage;

import java.lang.ref.WeakReference;

public class PmLeftViewHolder extends PmBaseViewHolder{

    ImageView         receUserIcon;
    EmojiconTextView receChatText;

    public PmLeftViewHolder(View itemView,  UserProfile selfMember, WeakReference<ActivityPointChat> ref) {
        super(itemView, selfMember, ref);
        this.receUserIcon = (ImageView) itemView.findViewById(R.id.chat_point_rece_user_icon);
        this.receChatText = (EmojiconTextView) itemView.findViewById(R.id.chat_point_rece_text);
        receUserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // If the activity is gone, get() returns null and the exception that follows
                    // is caught, so the tap does nothing.
                    activityRef.get().gotoDetail(member);
                } catch (Exception e){}
            }
        });
    }

    public void setData(PointMessage point){
        this.data = point;
        // The avatar comes from member, not from the message, so rows bound here always show that
        // profile's picture; the timestamp view is not filled here.
        XGlide.LoadAvatar(member.avatar_url, receUserIcon);
        receChatText.setText(data.content);
    }
}
