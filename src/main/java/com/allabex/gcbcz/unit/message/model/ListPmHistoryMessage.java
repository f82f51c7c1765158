/*
 * One page of PmHistoryMessage entries plus the total page count.
 */
package com.allabex.gcbcz.unit.message.model;

public class ListPmHistoryMessage {
    public PmHistoryMessage[] list_data;
    public int              page_count;
}
