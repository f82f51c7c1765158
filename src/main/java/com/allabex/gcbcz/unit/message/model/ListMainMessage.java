/*
 * One page of MainMessage entries plus the total page count.
 */
package com.allabex.gcbcz.unit.message.model;

public class ListMainMessage {
    public MainMessage[] list_data;
    public int page_count;
}
