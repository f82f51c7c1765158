/*
 * A chat row for a message the session user sent, showing their avatar, the message text, a
 * sending spinner and a status icon. Both click listeners read the message stored by setData and
 * call the chat activity through the weak reference passed in from the adapter. Tapping the status
 * icon asks the activity to resend, but only while the message is marked failed. Tapping the
 * avatar opens the inherited member's detail.
 */
package com.allabex.gcbcz.unit.message.pm;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.io.XGlide;
import com.allabex.gcbcz.model.networkpacket.UserProfile;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.unit.message.model.PointMessage;

import java.lang.ref.WeakReference;

public class PmRightViewHolder extends PmBaseViewHolder {
    ImageView sendUserIcon;
    EmojiconTextView sendChatText;
    ImageView msgStatus;
    ProgressBar msgSending;

    public PmRightViewHolder(View v, UserProfile userProfile, WeakReference<ActivityPointChat> f) {
        super(v, userProfile, f);
        sendUserIcon = (ImageView) v.findViewById(R.id.chat_point_send_user_icon);
        sendChatText = (EmojiconTextView) v.findViewById(R.id.chat_point_send_text);
        msgStatus = (ImageView) v.findViewById(R.id.chat_point_msg_status);
        msgSending = (ProgressBar) v.findViewById(R.id.chat_point_pb_sending);

        // The listener reads the holder's data field when tapped, so it always acts on whatever
        // message was bound last.
        msgStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // status 1: sending failed, tapping retries
                if (data.status == 1) {
                    // activityRef.get() is null once the activity is collected; the resulting exception is
                    // caught, printed and the tap does nothing.
                    try {
                        activityRef.get().reSendMessage(data);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        sendUserIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception here, including a null activity reference, is swallowed without
                // output.
                try {
                    activityRef.get().gotoDetail(member);
                } catch (Exception ex) {
                }
            }
        });
    }

    /**
     * Holders are reused across positions, so every bind overwrites data and resets the avatar,
     * text and status views.
     */
    public void setData(PointMessage pointMessage) {
        this.data = pointMessage;
        XGlide.LoadAvatar(member.avatar_url, sendUserIcon);
        sendChatText.setText(data.content);
        showStatus(this.data.status);
    }

    /**
     * 0 shows only the spinner; 1 shows only the status icon (the retry target); 2 hides both,
     * with the icon hidden through HideInvisible. Any other value leaves the views as the previous
     * bind set them.
     */
    void showStatus(int status) {
        switch (status) {
            case 0:
                XView.Show(msgSending);
                XView.Hide(msgStatus);
                break;

            case 1:
                XView.Hide(msgSending);
                XView.Show(msgStatus);
                break;

            case 2:
                XView.Hide(msgSending);
                XView.HideInvisible(msgStatus);
                break;
        }
    }
}
