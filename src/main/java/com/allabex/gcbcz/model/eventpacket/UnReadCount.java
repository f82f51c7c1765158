package com.allabex.gcbcz.model.eventpacket;

import com.allabex.gcbcz.model.networkpacket.BaseNotification;

public class UnReadCount {

    public UnReadCount() {

    }

    public UnReadCount(int c) {
        this.count = c;
    }

    public UnReadCount(int c, BaseNotification baseNotification) {
        this.count = c;
        this.baseNotification = baseNotification;
    }

    public int count;

    public BaseNotification baseNotification;
}
