/*
 * Holds one page of subscription results: SubscribeItem entries, a page count and a flag,
 * defaulting to false, zero and an empty list.
 */
package com.allabex.gcbcz.unit.subscribe.model;

import java.util.ArrayList;
import java.util.List;

public class Subscribe {
    private boolean is_reach_the_max = false;
    private int page_count = 0;
    private List<SubscribeItem> list_data = new ArrayList<>();

    public boolean is_reach_the_max() {
        return is_reach_the_max;
    }

    public void setIs_reach_the_max(boolean is_reach_the_max) {
        this.is_reach_the_max = is_reach_the_max;
    }

    public int getPage_count() {
        return page_count;
    }

    public void setPage_count(int page_count) {
        this.page_count = page_count;
    }

    /**
     * Returns the stored list, not a copy, so a caller's changes show here; a null given to the
     * setter comes back as null.
     */
    public List<SubscribeItem> getList_data() {
        return list_data;
    }

    public void setList_data(List<SubscribeItem> list_data) {
        this.list_data = list_data;
    }

}
