package com.allabex.gcbcz.eventpacket;

public class GoPostInquiryOrDevice {
    public static final int INQUIRY = 1;
    public static final int DEVICE = 2;

    public GoPostInquiryOrDevice(int type) {
        this.Type = type;
    }

    public int Type;
}
