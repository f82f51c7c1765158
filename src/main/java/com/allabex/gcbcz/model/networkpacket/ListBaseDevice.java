/*
 * One page of devices along with a page count.
 */
package com.allabex.gcbcz.model.networkpacket;

public class ListBaseDevice {
    public BaseDevice[] list_data;
    public int page_count;
}
