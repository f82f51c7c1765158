/*
 * Wraps a single back flag, set through the only constructor.
 */
package com.allabex.gcbcz.model.eventpacket;

public class ReturnChatRoom{
    public ReturnChatRoom(boolean back){
        this.back=back;
    }
    public boolean back;
}
