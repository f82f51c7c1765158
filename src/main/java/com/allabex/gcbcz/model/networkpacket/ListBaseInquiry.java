/*
 * One page of inquiries along with a page count.
 */
package com.allabex.gcbcz.model.networkpacket;

public class ListBaseInquiry {
    public BaseInquiry[] list_data;
    public int page_count;
}
