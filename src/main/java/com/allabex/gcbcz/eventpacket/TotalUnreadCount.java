package com.allabex.gcbcz.eventpacket;

public class TotalUnreadCount {
    public TotalUnreadCount() {
    }

    public TotalUnreadCount(int c) {
        count = c;
    }

    public int count;
}
