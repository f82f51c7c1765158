/*
 * Wraps a single phone number string.
 */
package com.allabex.gcbcz.model.networkpacket;

public class Phone {
    public String phone;
}
