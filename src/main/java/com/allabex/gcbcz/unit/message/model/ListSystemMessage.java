/*
 * One page of SystemMessage records plus the total page count.
 */
package com.allabex.gcbcz.unit.message.model;

public class ListSystemMessage {
    public SystemMessage[] list_data;
    public int page_count;
}
