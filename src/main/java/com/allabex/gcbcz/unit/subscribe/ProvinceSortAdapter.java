/*
 * Lists provinces grouped under letter headers and lets the user check one of them. A row shows
 * its header only when it is the first row whose sort letter matches its own.
 * getSectionForPosition gives the row's letter as a char value, and getPositionForSection scans
 * for the first row with that letter. Tapping a province stores its position, redraws all rows so
 * only that row shows the check icon, and calls the listener.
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
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.unit.subscribe.lisener.OnSelectItemClickLisener;

import java.util.ArrayList;
import java.util.List;

public class ProvinceSortAdapter extends RecyclerView.Adapter {

    /**
     * Rows with the same initial must sit next to each other, because only the first one in a run
     * gets the header.
     */
    private List<ProvinceSortModle> mProvinces = new ArrayList<>();
    /**
     * -1 means nothing is checked.
     */
    private int currentCheckPostion = -1;

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView provinceSortTop;
        private TextView provinceItem;
        private ImageView checkIcon;

        public MyViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        private void initViews(View v) {
            provinceSortTop = (TextView) v.findViewById(R.id.province_sort_top);
            provinceItem = (TextView) v.findViewById(R.id.province_item);
            checkIcon = (ImageView) v.findViewById(R.id.checked_icon);
        }
    }

    private Context mContext;

    public ProvinceSortAdapter(List<ProvinceSortModle> pl, Context ctx) {
        mProvinces = pl;
        mContext = ctx;
    }

    private OnSelectItemClickLisener listener;

    public void setOnItemClickListener(OnSelectItemClickLisener lis) {
        listener = lis;
    }

    //更新数据集合
    public void updateProvincesData(List<ProvinceSortModle> mPls) {
        mProvinces = mPls;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.province_simple_item, null);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        v.setLayoutParams(lp);
        MyViewHolder myholder = new MyViewHolder(v);
        return myholder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MyViewHolder myViewHolder = (MyViewHolder) holder;

        // section is the raw first char of sortLetters, while getPositionForSection compares
        // upper-cased chars. A header appears only when sortLetters already starts with an
        // upper-case letter or a non-letter.
        int section = getSectionForPosition(position);

        final ProvinceSortModle singleProvince = mProvinces.get(position);
        // With rows lettered A, A, B, positions 0 and 2 show headers and position 1 does not.
        if (position == getPositionForSection(section)) {
            myViewHolder.provinceSortTop.setVisibility(View.VISIBLE);
            myViewHolder.provinceSortTop.setText(singleProvince.getSortLetters());
        } else {
            myViewHolder.provinceSortTop.setVisibility(View.GONE);
        }
        if (position == currentCheckPostion) {
            XView.Show(myViewHolder.checkIcon);
        } else {
            XView.Hide(myViewHolder.checkIcon);
        }

        myViewHolder.provinceItem.setText(singleProvince.getProvinceName());
        myViewHolder.provinceItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentCheckPostion = position;
                notifyDataSetChanged();
                listener.onItemClick(v, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mProvinces.size();
    }

    /**
     * 根据列表的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Throws if sortLetters is empty, so every model needs at least one character before it is
        // bound.
        return mProvinces.get(position).getSortLetters().charAt(0);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // A linear scan from the top, run once for every bound row.
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = mProvinces.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        // -1 when no row starts with that char, and no position equals -1.
        return -1;
    }


    /**
     * 提取英文的首字母，非英文字母用*代替。
     */
    public String getAlpha(String str) {
        // Trims the string and upper-cases its first char, so "beijing" gives "B" and "123" gives
        // "*". An empty or blank string throws in substring.
        String sortStr = str.trim().substring(0, 1).toUpperCase();
        // 正则表达式，判断首字母是否是英文字母
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "*";
        }
    }


}
