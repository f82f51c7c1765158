/*
 * Wraps an array of chat rooms under the list_data key.
 */
package com.allabex.gcbcz.model.networkpacket;

public class ChatRoomList {
    public BaseChatRoom[] list_data;
}
