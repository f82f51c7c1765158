package com.allabex.gcbcz.eventpacket;

public class GoPostInquiry0rDevice {
    public static final int INQUIRY = 1;
    public static final int DEVICE = 2;

    public GoPostInquiry0rDevice(int type) {
        this.Type = type;
    }

    public int Type;
}
