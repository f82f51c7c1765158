package com.allabex.gcbcz.eventpacket;

public class ReturnChatRoom {
    public boolean back;

    public ReturnChatRoom(boolean back) {
        this.back = back;
    }
}
