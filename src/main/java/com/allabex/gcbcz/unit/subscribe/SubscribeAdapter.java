/*
 * Binds each SubscribeItem through SubscribeViewHolder and attaches a long-press handler that
 * opens a WornDeleteDialog. Confirming the dialog POSTs a delete for that item under the
 * activity's REQUEST_DELET_ID. The reply goes through the event bus to
 * ActivitySubscribe.OnEventDelete, which reloads the list. The context must be an
 * ActivitySubscribe because deletItem casts it.
 */
package com.allabex.gcbcz.unit.subscribe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.http.ApiRequest;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.dialog.WornDeleteDialog;
import com.allabex.gcbcz.unit.subscribe.model.SubscribeItem;

import java.util.ArrayList;
import java.util.List;

public class SubscribeAdapter extends RecyclerView.Adapter {

    /**
     * After construction this is the same list object the activity passed in, and setData replaces
     * it.
     */
    private List<SubscribeItem> dataList = new ArrayList<>();
    private Context ctx;

    public SubscribeAdapter(Context context, List<SubscribeItem> data) {
        this.ctx = context;
        this.dataList = data;
    }

    /**
     * notifyDataSetChanged rebinds every row, which also refreshes the positions the long-press
     * handlers captured.
     */
    public void setData(List<SubscribeItem> data) {
        this.dataList = data;
        notifyDataSetChanged();
    }

    public interface OnLongClickLisener {
        void onLongClick();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(ctx).inflate(R.layout.subscribe_item, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        RecyclerView.ViewHolder viewHolder = new SubscribeViewHolder(view, ctx);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        SubscribeViewHolder viewHolder = (SubscribeViewHolder) holder;
        viewHolder.setItemData(dataList.get(position));
        viewHolder.setOnLongClick(new OnLongClickLisener() {
            @Override
            public void onLongClick() {
                // Each long press creates a new dialog.
                WornDeleteDialog wornDlg = new WornDeleteDialog(ctx);
                wornDlg.SetCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                wornDlg.SetConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the position captured at bind time, which matches dataList until
                        // the next setData.
                        deletItem(position);
                    }
                });
                wornDlg.show();
            }
        });
    }

    //删除订阅
    private void deletItem(int pos) {
        // The delete URL ends with the item's server id.
        String delUrl = "https://api.rental.example/subscribe/delete/" + dataList.get(pos).getId();
        // The cast requires ctx to be an ActivitySubscribe, and the request id lets that activity
        // route the reply to OnEventDelete.
        ApiRequest.POST(ctx, delUrl, String.class).TagAndCancel(delUrl).RequestId(((ActivitySubscribe) ctx).REQUEST_DELET_ID).Run();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // The base implementation forwards to the two-argument onBindViewHolder, so payload
        // updates rebind the whole row.
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


}
