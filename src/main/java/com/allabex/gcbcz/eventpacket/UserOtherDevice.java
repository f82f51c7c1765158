package com.allabex.gcbcz.eventpacket;

public class UserOtherDevice {
    public boolean Has;

    public UserOtherDevice(boolean h) {
        Has = h;
    }
}
