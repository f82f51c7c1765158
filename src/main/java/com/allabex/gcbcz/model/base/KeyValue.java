package com.allabex.gcbcz.model.base;

/**
 * One label/value row of a detail's show_info.
 */
public class KeyValue {
    public String key;
    public String value;
}
