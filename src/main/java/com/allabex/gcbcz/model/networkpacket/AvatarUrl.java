/*
 * Holds a single avatar_url string field and no behaviour.
 */
package com.allabex.gcbcz.model.networkpacket;

public class AvatarUrl{
    public String avatar_url;
}
