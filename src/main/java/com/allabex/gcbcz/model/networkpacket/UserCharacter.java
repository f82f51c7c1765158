/*
 * Wraps a single provider_id value.
 */
package com.allabex.gcbcz.model.networkpacket;

public class UserCharacter {
    public int provider_id;
}
