/*
 * Binds one system message to its row and forwards taps to the owning SystemMessageFragment. The
 * adapter builds each holder once with a weak reference to the fragment, then calls setData for
 * each message it shows. Both click listeners read the data field that setData last stored, so a
 * recycled row acts on its current message.
 */
package com.allabex.gcbcz.unit.message.system;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.unit.message.model.SystemMessage;

import java.lang.ref.WeakReference;

/**
 * One system message row (row_system_notification). A tap opens the post it is about; share is
 * offered unless the post failed review.
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    public TextView time;
    public TextView title;
    public TextView content;
    public View share;
    SystemMessage data;
    /**
     * Weak so rows do not keep the fragment alive; once it is collected, get returns null and taps
     * do nothing.
     */
    WeakReference<SystemMessageFragment> wf;

    public ViewHolder(View itemView, WeakReference<SystemMessageFragment> wf) {
        super(itemView);
        this.wf = wf;
        time = (TextView) itemView.findViewById(R.id.time);
        title = (TextView) itemView.findViewById(R.id.title);
        content = (TextView) itemView.findViewById(R.id.content);
        share = itemView.findViewById(R.id.share);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemMessageFragment f = ViewHolder.this.wf.get();
                if (f != null && data != null) f.goToDetail(data);
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemMessageFragment f = ViewHolder.this.wf.get();
                if (f != null && data != null) f.share(data);
            }
        });
    }

    /**
     * data must not be null, since its fields are read at once. Share visibility is set both ways
     * each time, because a recycled row may still carry the previous message's state.
     */
    public void setData(SystemMessage data) {
        this.data = data;
        title.setText(data.message_title);
        content.setText(data.message_body);
        if (data.isTenantFailed() || data.isRentFailed()) {
            XView.Hide(share);
        } else {
            XView.Show(share);
        }
    }
}
