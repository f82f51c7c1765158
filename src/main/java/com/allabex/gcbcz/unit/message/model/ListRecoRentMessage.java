/*
 * One page of RecoRentMessage records plus the total page count.
 */
package com.allabex.gcbcz.unit.message.model;

public class ListRecoRentMessage {
    public RecoRentMessage[] list_data;
    public int               page_count;
}
