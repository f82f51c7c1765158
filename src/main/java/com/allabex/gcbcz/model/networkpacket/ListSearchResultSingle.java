/*
 * One page of search results together with the total_page count.
 */
package com.allabex.gcbcz.model.networkpacket;

public class ListSearchResultSingle {
    public SearchResult[] result_items;
    public int total_page;
}
