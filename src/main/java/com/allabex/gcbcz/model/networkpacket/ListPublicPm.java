/*
 * Wraps an array of PublicPm entries under list_data.
 */
package com.allabex.gcbcz.model.networkpacket;

public class ListPublicPm {
    public PublicPm[] list_data;
}
