/*
 * Carries one Has flag, given at construction and publicly writable.
 */
package com.allabex.gcbcz.model.eventpacket;

public class UserOtherDevice{
    public boolean Has;

    public UserOtherDevice(boolean has){
        Has=has;
    }
}
