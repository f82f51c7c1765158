package com.zhy.view.flowlayout;

import android.view.View;

/**
 * Small working replacement for the flowlayout library's TagAdapter (not served by any
 * registry): the items of a TagFlowLayout, and the view for each. No items (null) shows no tags.
 */
public abstract class TagAdapter<T> {

    private final T[] datas;

    public TagAdapter(T[] datas) {
        this.datas = datas;
    }

    public int getCount() {
        return datas == null ? 0 : datas.length;
    }

    public T getItem(int position) {
        return datas[position];
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
