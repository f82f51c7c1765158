/*
 * Carries an unread count; the no-argument constructor leaves it zero.
 */
package com.allabex.gcbcz.model.eventpacket;

public class TotalUnreadCount{
    public TotalUnreadCount(){}
    public TotalUnreadCount(int c){
        count=c;
    }
    public int count;
}
