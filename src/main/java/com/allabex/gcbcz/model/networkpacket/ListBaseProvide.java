/*
 * One page of providers along with a page count.
 */
package com.allabex.gcbcz.model.networkpacket;

public class ListBaseProvide {
    public BaseProvider[] list_data;
    public int page_count;
}
