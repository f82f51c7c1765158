/*
 * Pairs a count with the most recent notification, held in last_message.
 */
package com.allabex.gcbcz.model.networkpacket;

public class Count {
    public int count;

    public BaseNotification last_message;
}
