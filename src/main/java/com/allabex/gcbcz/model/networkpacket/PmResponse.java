/*
 * Reply that pairs an id with the server time as a long.
 */
package com.allabex.gcbcz.model.networkpacket;

public class PmResponse {
    public int id;
    public long serverTime;
}
