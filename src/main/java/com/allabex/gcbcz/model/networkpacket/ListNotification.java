/*
 * One page of notifications under notify_list, with a page count.
 */
package com.allabex.gcbcz.model.networkpacket;

public class ListNotification {
    public BaseNotification[] notify_list;

    public int page_count;

}
