package com.allabex.gcbcz.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivityLogin_;
import com.allabex.gcbcz.activity.ActivityNotification_;
import com.allabex.gcbcz.unit.message.pm.ActivityPointChat_;
import com.allabex.gcbcz.adapter.base.BaseRecyclerViewAdapter;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.model.data.PmHistoryModel;
import com.allabex.gcbcz.model.eventpacket.TotalUnreadCount;
import com.allabex.gcbcz.model.eventpacket.UnReadCount;
import com.allabex.gcbcz.fragment.base.BaseRecyclerFragment;
import com.allabex.gcbcz.manager.GetUnreadCount;
import com.allabex.gcbcz.realm.table.PmLastHistoryTable;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XTime;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_pm_history)
public class PmHistoryFragment extends BaseRecyclerFragment {

    @AfterViews
    public void afterLayoutReady() {
        super.divider = false;
        super.initRecyclerView();
        dataAdapter = new MyRecyclerViewAdapter(this);
        recyclerView.setAdapter(dataAdapter);
    }

    @ViewById(R.id.official_notification)
    RelativeLayout officialNotification;

    @ViewById(R.id.time)
    TextView officialTime;

    @ViewById(R.id.official_content)
    TextView officialContent;

    int notificationCount;

    @ViewById(R.id.count)
    TextView count;

    @Override
    public void onStart() {
        super.onStart();
        XBus.Register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshData();
        if (App.SESSION == null || App.SESSION.id < 1) {
            officialContent.setText("请先登录");
            XBus.Post(new UnReadCount(0));
            XBus.Post(new TotalUnreadCount(0));
        } else {
            officialContent.setText("");
            GetUnreadCount.Singleton().Start();
        }
    }

    void refreshData() {
        if (App.SESSION == null || App.SESSION.id < 1) {
            dataAdapter.SetData(null);
            dataAdapter.notifyDataSetChanged();
        } else {
            ArrayList<PmHistoryModel> r = PmLastHistoryTable.GetAllHistoryModel();
            if (r != null) {
                existingData = r;
                dataAdapter.SetData(existingData);
                dataAdapter.notifyDataSetChanged();
            }
        }
    }

    void goToDetail(PmHistoryModel data) {
        Intent intent;
        if (App.SESSION == null || App.SESSION.id < 1)
            intent = new Intent(Parent, ActivityLogin_.class);
        else {
            intent = new Intent(Parent, ActivityPointChat_.class);
            intent.putExtra("p_uid", data.pmUserId);
            intent.putExtra("p_username", data.userName);
            intent.putExtra("p_avatar_url", data.avatarUrl);
        }
        startActivity(intent);
    }


    @Click(R.id.official_notification)
    void setOfficialNotification() {
        Intent intent;
        if (App.SESSION == null || App.SESSION.id < 1) {
            intent = new Intent(Parent, ActivityLogin_.class);
        } else {
            intent = new Intent(Parent, ActivityNotification_.class);
        }
        startActivity(intent);
    }

    ArrayList<PmHistoryModel> existingData = new ArrayList<>();

    MyRecyclerViewAdapter dataAdapter;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UnReadCount c) {
        if (c == null)
            return;
        notificationCount = c.count;
        if (notificationCount > 0) {
            XView.Show(count);
            count.setText(notificationCount + "");
        } else {
            XView.Hide(count);
        }
        if (c.baseNotification != null) {
            officialContent.setText(c.baseNotification.message_title);
            officialTime.setText(XTime.timeForShowBefore(c.baseNotification.modify_time, true));
        }
        getTotalCount();
    }

    void getTotalCount() {
        if (existingData == null)
            XBus.Post(new TotalUnreadCount(notificationCount));
        else {
            int count = notificationCount;
            for (PmHistoryModel v : existingData) {
                count += v.count;
            }
            XBus.Post(new TotalUnreadCount(count));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        XBus.Unregister(this);
    }

    public static class MyRecyclerViewAdapter extends BaseRecyclerViewAdapter {

        private ArrayList<PmHistoryModel> data;

        private WeakReference<PmHistoryFragment> wf;

        public void SetData(ArrayList<PmHistoryModel> data) {
            this.data = data;
        }

        public MyRecyclerViewAdapter(PmHistoryFragment f) {
            wf = new WeakReference<>(f);
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_pm_history_list, viewGroup, false);
            return new ViewHolder(view, wf);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if (data == null)
                return;
            ViewHolder v = (ViewHolder) viewHolder;
            v.data = data.get(i);
            Glide.clear(v.userAvatar);
            Glide.with(App.Instance).load(v.data.avatarUrl).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.pic_my_head).into(v.userAvatar);
            if (v.data.count > 0) {
                XView.Show(v.count);
                v.count.setText(v.data.count + "");
            } else {
                XView.Hide(v.count);
            }
            v.time.setText(XTime.timeForShow(v.data.addTime));
            v.pmContent.setText(v.data.content);
            v.userName.setText(v.data.userName);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView time;

        TextView userName;

        ImageView userAvatar;

        EmojiconTextView pmContent;

        TextView count;

        PmHistoryModel data;

        WeakReference<PmHistoryFragment> wf;

        public ViewHolder(View itemView, WeakReference<PmHistoryFragment> wf) {
            super(itemView);
            this.wf = wf;
            userAvatar = (ImageView) itemView.findViewById(R.id.user_avatar);
            userName = (TextView) itemView.findViewById(R.id.user_name);
            pmContent = (EmojiconTextView) itemView.findViewById(R.id.pm_content);
            count = (TextView) itemView.findViewById(R.id.count);
            time = (TextView) itemView.findViewById(R.id.time);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (wf == null)
                        return;
                    PmHistoryFragment f = wf.get();
                    if (f == null)
                        return;
                    f.goToDetail(data);
                }
            });
        }
    }
}
