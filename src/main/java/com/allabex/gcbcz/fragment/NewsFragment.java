/*
 * Shows a list of recommended articles and opens a tapped article in the web view activity. Once
 * the views are ready, the fragment attaches its adapter and posts a request. The reply comes back
 * as a bus event on the main thread, is matched to this fragment by its requester id, and replaces
 * the adapter's array. Events are delivered only between onStart and onStop, so replies or update
 * notices that arrive while the fragment is stopped are not seen. Rows keep only a weak reference
 * to the fragment and use it to launch the detail screen.
 */
package com.allabex.gcbcz.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.webview.ActivityWebView;
import com.allabex.gcbcz.activity.webview.ActivityWebView_;
import com.allabex.gcbcz.adapter.base.BaseRecyclerViewAdapter;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XRecyclerFragment;
import com.allabex.gcbcz.model.eventpacket.NotifyMainUpdate;
import com.allabex.gcbcz.model.networkpacket.BaseArticle;
import com.allabex.gcbcz.model.networkpacket.ListBaseArticle;
import com.allabex.gcbcz.ui.FullyLinearLayoutManager;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XTime;

import java.lang.ref.WeakReference;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_base_recyclerview)
public class NewsFragment extends XRecyclerFragment {
    /**
     * Serves as both the endpoint and the request tag passed to TagAndCancel.
     */
    public static final String URL="https://api.shopbar.example/index/recommend/article";

    MyRecyclerViewAdapter myRecyclerViewAdapter;

    @Override
    public void onStart() {
        super.onStart();
        XBus.Register(this);
    }

    @AfterViews
    void afterLayoutReady(){
        fullRecycler=true;

        initRecyclerView();

        myRecyclerViewAdapter=new MyRecyclerViewAdapter(this);
        recyclerView.setAdapter(myRecyclerViewAdapter);
        // Disabled so the list moves with its enclosing scroll container instead of scrolling on
        // its own.
        recyclerView.setNestedScrollingEnabled(false);

        RefreshData();
    }

    @Override
    public void initRecyclerView() {
        layoutManager=new FullyLinearLayoutManager(Parent,true,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
    }

    void RefreshData(){
        Log.e("xht","refresh data:"+URL);
        // The request is made with this fragment as requester; the reply is matched back to it
        // through the response's RequesterId.
        ApiRequest.POST(this,URL, ListBaseArticle.class).TagAndCancel(URL).Run();
    }

    @Override
    public void onStop() {
        super.onStop();
        XBus.Unregister(this);
    }

    void GotoDetail(String url){
        Intent intent=new Intent(Parent, ActivityWebView_.class);
        // The extras keys and the news type tell the web view activity what to load and how to
        // show it.
        intent.putExtra("web_view_type",ActivityWebView.TYPE_NEWS);
        intent.putExtra("web_view_url",url);
        startActivity(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VolleyResponse<ListBaseArticle> response){
        if (response.RequesterId==UID) {
            // On error the previously shown list stays unchanged.
            if (response.Error==null) {
                myRecyclerViewAdapter.SetData(response.Result.list_data);
                myRecyclerViewAdapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NotifyMainUpdate news){
        // Either flag on its own is enough to trigger a full reload.
        if (news.all||news.news)RefreshData();
    }

    public static class MyRecyclerViewAdapter extends BaseRecyclerViewAdapter{
        /**
         * A weak reference, so the adapter does not keep the fragment reachable.
         */
        private WeakReference<NewsFragment> wf;
        public BaseArticle[] data;

        public MyRecyclerViewAdapter(NewsFragment fragment){
            wf=new WeakReference<>(fragment);
        }

        public void SetData(BaseArticle[] data){
            this.data=data;
        }

        @Override
        public int getItemCount() {
            // The array is null until the first successful reply, which gives an empty list rather
            // than an exception.
            return data==null?0:data.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_news,viewGroup,false);
            // Every holder shares the same weak reference to the fragment.
            return new ViewHolder(view,wf);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if (data!=null){
                ViewHolder holder= (ViewHolder) viewHolder;
                BaseArticle baseArticle=data[i];
                // The holder stores the URL so its click handler opens the article currently bound
                // to it; the URL is replaced each time a recycled holder is bound again.
                holder.detailUrl=baseArticle.detail_url;
                holder.title.setText(baseArticle.title);
                holder.content.setText(baseArticle.description);
                // The modify time is turned into a relative time string, and a fixed suffix is
                // appended.
                holder.updateTime.setText(XTime.timeForShowBefore(baseArticle.modify_time,true)+"更新");
                // Clearing the view first keeps a slow load for the row's earlier article from
                // landing in this reused view.
                Glide.clear(holder.imageView);
                Glide.with(App.Instance)
                        .load(baseArticle.main_img_path)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.no_iamge)
                        .into(holder.imageView);
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        private WeakReference<NewsFragment> wf;
        public ImageView imageView;
        public TextView title;
        public TextView content;
        public TextView updateTime;

        public String detailUrl;

        public ViewHolder(View itemView, WeakReference<NewsFragment> fragment) {
            super(itemView);
            wf=fragment;
            imageView= (ImageView) itemView.findViewById(R.id.image);
            title= (TextView) itemView.findViewById(R.id.title);
            content= (TextView) itemView.findViewById(R.id.content);
            updateTime= (TextView) itemView.findViewById(R.id.update_time);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fragment may already have been collected; in that case the tap does
                    // nothing.
                    if (wf!=null){
                        NewsFragment fragment=wf.get();
                        if (fragment!=null){
                            fragment.GotoDetail(detailUrl);
                        }
                    }
                }
            });
        }
    }
}
