/*
 * Lists cities for one-choice selection, with an extra "不限" (no limit) row at position 0 ahead of
 * one row per SelectorData. Tapping a row stores its position as checked, passes the position to
 * the listener and redraws every row, so the check icon shows only on that row.
 */
package com.allabex.gcbcz.unit.subscribe;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.model.data.SelectorData;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.unit.subscribe.lisener.OnSelectItemClickLisener;

public class CitySelectAdapter extends RecyclerView.Adapter {

    private Context mContext;

    /**
     * Must be non-null, since getItemCount reads its length.
     */
    private SelectorData[] cityList;

    public CitySelectAdapter(Context ctx, SelectorData[] cityL) {
        mContext = ctx;
        cityList = cityL;
    }

    public void setCityList(SelectorData[] cl) {
        cityList = cl;
        // currentCheckPostion is not reset here, so a new list keeps the old checked position.
        notifyDataSetChanged();
    }


    private OnSelectItemClickLisener listener;

    public void setOnItemClickListener(OnSelectItemClickLisener lis) {
        listener = lis;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.select_city_item, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        RecyclerView.ViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    /**
     * -1 means no row is checked.
     */
    private int currentCheckPostion = -1;//当前选择的位置

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MyViewHolder viewHolder = (MyViewHolder) holder;
        if (position == 0) {
            viewHolder.cityName.setText("不限");
        } else {
            // Rows are shifted by one for the no-limit row, so position 1 shows cityList[0] and
            // position n shows cityList[n-1].
            viewHolder.cityName.setText(cityList[position - 1].title);
        }

        if (position == currentCheckPostion) {
            XView.Show(viewHolder.checkedIcon);
        } else {
            XView.Hide(viewHolder.checkedIcon);
        }

        viewHolder.cityName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentCheckPostion = position;
                // The listener gets the adapter position, where 0 is the no-limit row, not the
                // cityList index.
                listener.onItemClick(v, position);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row more than the array holds, for the no-limit row.
        return cityList.length + 1;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView cityName;
        private ImageView checkedIcon;

        public MyViewHolder(View itemView) {
            super(itemView);
            cityName = (TextView) itemView.findViewById(R.id.city_name);
            checkedIcon = (ImageView) itemView.findViewById(R.id.checked_icon);
        }
    }
}
