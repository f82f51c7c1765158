/*
 * Plain data holder pairing an id with a server time value.
 */
package com.allabex.gcbcz.networkpacket;

public class PmResponse {
    public int id;
    public long serverTime;
}
