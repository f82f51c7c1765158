/*
 * Wraps an array of articles under the list_data key.
 */
package com.allabex.gcbcz.model.networkpacket;

public class ListBaseArticle {
    public BaseArticle[] list_data;
}
