/*
 * Holds a single integer uuid value.
 */
package com.allabex.gcbcz.model.networkpacket;

public class UUID {

    // packet
    public int uuid;
}
