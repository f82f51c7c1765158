/*
 * One page of FavMessage records plus the total page count.
 */
package com.allabex.gcbcz.unit.message.model;

public class ListFavMessage {
    public FavMessage[] list_data;
    public int page_count;
}
