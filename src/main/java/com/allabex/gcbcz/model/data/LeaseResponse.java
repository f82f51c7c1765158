package com.allabex.gcbcz.model.data;

/**
 * Answer of lease/create: data is the id of the created list.
 */
public class LeaseResponse {
    public String data;
}
