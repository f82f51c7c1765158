/*
 * Holds a single Has flag supplied by the only constructor.
 */
package com.allabex.gcbcz.model.eventpacket;

public class UserOtherInquiry{
    public boolean Has;

    public UserOtherInquiry(boolean has){
        Has=has;
    }
}
