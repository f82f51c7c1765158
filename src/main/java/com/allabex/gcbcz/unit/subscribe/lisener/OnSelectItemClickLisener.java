/*
 * Callback for a click on a list item, receiving the item's view and its position.
 */
package com.allabex.gcbcz.unit.subscribe.lisener;

import android.view.View;

/* 项目选择回调 */
public interface OnSelectItemClickLisener {
    void onItemClick(View itemView, int position);
}
