/*
 * Base holder for chat rows: it finds the timestamp view and keeps the bound message, a member
 * profile and a reference to the chat screen for subclasses.
 */
package com.allabex.gcbcz.unit.message.pm;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.model.networkpacket.UserProfile;
import com.allabex.gcbcz.unit.message.model.PointMessage;

import java.lang.ref.WeakReference;

public class PmBaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Weak, so a holder does not by itself keep the activity reachable; get() can return null.
     */
    WeakReference<ActivityPointChat> activityRef;
    TextView                         timestamp;
    PointMessage                     data;
    UserProfile                      member;

    public PmBaseViewHolder(View itemView, UserProfile selfMember, WeakReference<ActivityPointChat> ref) {
        super(itemView);
        timestamp = (TextView) itemView.findViewById(R.id.timestamp);
        member = selfMember;
        activityRef = ref;
    }
}
