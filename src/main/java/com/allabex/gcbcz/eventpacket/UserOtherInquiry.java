package com.allabex.gcbcz.eventpacket;

public class UserOtherInquiry {
    public boolean Has;

    public UserOtherInquiry(boolean h) {
        Has = h;
    }
}
