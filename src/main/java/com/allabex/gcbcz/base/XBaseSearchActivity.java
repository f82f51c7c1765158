/*
 * Activity base for search screens. It sets up a RecyclerView and pairs it with an adapter that
 * shows SearchResult rows. The adapter reaches its activity through a weak reference, so a row tap
 * calls GotoDetail, which opens the device detail screen for type "r" and the inquiry detail
 * screen for any other type, passing only the id as JSON.
 */
package com.allabex.gcbcz.base;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.rent.ActivityDeviceDetail_;
import com.allabex.gcbcz.activity.tenant.ActivityInquiryDetail_;
import com.allabex.gcbcz.adapter.base.BaseRecyclerViewAdapter;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.model.networkpacket.BaseDevice;
import com.allabex.gcbcz.model.networkpacket.BaseInquiry;
import com.allabex.gcbcz.model.networkpacket.SearchResult;
import com.allabex.gcbcz.ui.FullyLinearLayoutManager;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.XString;

import java.lang.ref.WeakReference;

public class XBaseSearchActivity extends XActivity {
    /**
     * With forbiddenScroll it uses FullyLinearLayoutManager, otherwise a plain
     * LinearLayoutManager. Each call adds another copy of the shared divider decoration, so call
     * it once per RecyclerView.
     */
    public void initSearchRecyclerView(RecyclerView recyclerView,boolean forbiddenScroll) {
        if (forbiddenScroll){
            recyclerView.setLayoutManager(new FullyLinearLayoutManager(Parent,true));
        }else{
            recyclerView.setLayoutManager(new LinearLayoutManager(Parent));
        }
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(App.LIST_DIVIDER);
    }

    public static class MyRecyclerViewAdapter extends BaseRecyclerViewAdapter {
        public SearchResult[] data;

        /**
         * Weak, so the adapter does not keep a closed search screen alive.
         */
        WeakReference<XBaseSearchActivity> wf;

        public MyRecyclerViewAdapter(XBaseSearchActivity activityGlobalSearch) {
            super();
            wf = new WeakReference<>(activityGlobalSearch);
        }

        @Override
        public int getItemCount() {
            return data == null ? 0 : data.length;
        }

        /**
         * Only swaps the array. The caller must notify the adapter so rows refresh.
         */
        public void SetData(SearchResult[] data) {
            this.data = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
             final View view = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.row_search_device,viewGroup, false);
             final ViewHolder viewHolder = new ViewHolder(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // If the activity is gone, or the row was never bound, this throws,
                            // and the catch below turns the tap into a no-op.
                            XBaseSearchActivity activity = wf.get();
                                activity.GotoDetail(viewHolder.baseDevice.entity_id, viewHolder.baseDevice.entity_type);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                return viewHolder;

        }
        //滑动时候调用 ，每个  onCreateViewHolder 都会调用这个方法
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (data != null) {
                Log.e("xht","more bind view");
                ViewHolder v = (ViewHolder) viewHolder;

                    XView.Show(v.line);
                    XView.Show(v.searchMoreRow);
                    v.baseDevice = data[position];
                // Rows whose IsRent is true get the device icon and all others get the inquiry
                // icon, while title and content fill the two text views.
                if (v.baseDevice.IsRent()){
                    v.searchMoreImage.setImageResource(R.drawable.search_device_icon);
                }else{
                    v.searchMoreImage.setImageResource(R.drawable.chat_inquiry_icon);
                }
                    v.searchMoreTitle.setText(v.baseDevice.title);
                    v.searchMoreLocal.setText(v.baseDevice.content);


            }
        }



    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout searchMoreRow;
        public ImageView searchMoreImage;
        public TextView searchMoreTitle;
        public TextView searchMoreLocal;
        public SearchResult baseDevice;
        public View line;



        public ViewHolder(View v) {
            super(v);

                searchMoreRow=(RelativeLayout)v.findViewById(R.id.search_device_row);
                searchMoreImage=(ImageView)v.findViewById(R.id.search_device_image);
                searchMoreTitle=(TextView)v.findViewById(R.id.search_device_title);
                searchMoreLocal=(TextView)v.findViewById(R.id.search_device_local);
                line=v.findViewById(R.id.line);

        }

    }
    /**
     * Nothing opens unless type is non-empty and entityId is at least 1. For example, (42, "r")
     * opens device detail with a BaseDevice whose id is 42, (42, "x") opens inquiry detail, and
     * (0, "r") opens nothing.
     */
    public void GotoDetail(int entityId,String type){
        if (!XString.IsEmpty(type)&&entityId>=1){
            Intent intent;
            if (type.equals("r")){
                BaseDevice baseDevice=new BaseDevice();
                baseDevice.id=entityId;
                 intent = new Intent(this, ActivityDeviceDetail_.class);
                intent.putExtra("device_info",baseDevice.ToJsonString());
            }else{
                BaseInquiry baseInquiry=new BaseInquiry();
                baseInquiry.id=entityId;
                 intent = new Intent(this, ActivityInquiryDetail_.class);
                intent.putExtra("inquiry_info", baseInquiry.ToJsonString());
            }
            startActivity(intent);

        }
    }
}
