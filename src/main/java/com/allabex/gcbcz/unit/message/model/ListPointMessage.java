/*
 * Chat list page: messages plus page_count, which the chat screen uses as maxPage.
 */
package com.allabex.gcbcz.unit.message.model;

public class ListPointMessage {
    public PointMessage[] list_data;
    public int            page_count;
}
