/*
 * Search results split into a rent array and a tenant array.
 */
package com.allabex.gcbcz.model.networkpacket;

public class ListSearchResultBoth {
    public SearchResult[] rents;
    public SearchResult[] tenants;
}
