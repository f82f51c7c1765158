/*
 * Row holder for the message home list, binding either a category message or a private-chat entry
 * into the same card. setData keeps the bound object and fills title, content, relative time,
 * unread badge and icon by type. A click passes that object to the fragment's goToDetail through
 * the weak reference. Binding a subscribe category with unread items also posts SubscribeHasNew on
 * the bus.
 */
package com.allabex.gcbcz.unit.message.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.io.XGlide;
import com.allabex.gcbcz.model.eventpacket.SubscribeHasNew;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.unit.message.model.MainMessage;
import com.allabex.gcbcz.unit.message.model.PmHistoryMessage;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XTime;

import java.lang.ref.WeakReference;

/**
 * 卡片式view
 */
public class ViewHolder extends RecyclerView.ViewHolder {
    private ImageView icon;
    private TextView title;
    private TextView time;
    private TextView count;
    private EmojiconTextView content;
    /**
     * The object last bound by setData, passed to goToDetail on click.
     */
    Object data;

    WeakReference<MessageListFragment> wf;

    public ViewHolder(View v, WeakReference<MessageListFragment> f) {
        super(v);
        wf = f;
        icon = (ImageView) v.findViewById(R.id.icon);
        title = (TextView) v.findViewById(R.id.title);
        time = (TextView) v.findViewById(R.id.time);
        count = (TextView) v.findViewById(R.id.count);
        content = (EmojiconTextView) v.findViewById(R.id.content);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Once the fragment has been collected, get() returns null, and the resulting
                    // exception is caught and printed, so the click does nothing.
                    wf.get().goToDetail(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setData(Object _data) {
        data = _data;
        // Cancels any image load left from the row's previous binding before a new one starts.
        Glide.clear(icon);
        if (_data instanceof MainMessage) {
            MainMessage model = (MainMessage) _data;
            title.setText(model.title);
            content.setText(model.body);

            // A count of 0 hides the badge.
            if (model.unread_count == 0)
                XView.Hide(count);
            else {
                // Counts above 99 are capped: 150 shows "99+", 5 shows "5".
                if (model.unread_count > 99)
                    count.setText("99+");
                else
                    count.setText("" + model.unread_count);
                //别的地方需要用到订阅有无新内容的消息
                if (model.msg_dir.equals("subscribe")) {
                    // Posted on every bind with a nonzero count, so it repeats as the row scrolls
                    // back into view.
                    XBus.Post(new SubscribeHasNew(model.unread_count));
                }
                XView.Show(count);
            }
            // add_time is shown as a relative "time before" string.
            time.setText(XTime.timeForShowBefore(model.add_time, false));

            model.loadMainMessageIcon(icon);
        } else if (_data instanceof PmHistoryMessage) {
            PmHistoryMessage model = (PmHistoryMessage) _data;
            // Chat rows use the other member's username as the title and their avatar as the icon.
            title.setText(model.member.username);
            content.setText(model.content);
            time.setText(XTime.timeForShowBefore(model.modify_time, false));

            if (model.unread_count == 0)
                XView.Hide(count);
            else {
                if (model.unread_count > 99)
                    count.setText("99+");
                else
                    count.setText("" + model.unread_count);
                XView.Show(count);
            }
            XGlide.LoadAvatar(model.member.avatar_url, icon);
            Glide.clear(icon);
            // Loads the avatar with all disk caching, showing pic_my_head while loading and on
            // failure.
            Glide.with(App.Instance)
                    .load(model.member.avatar_url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.pic_my_head)
                    .error(R.drawable.pic_my_head)
                    .into(icon);
        }

    }
}
