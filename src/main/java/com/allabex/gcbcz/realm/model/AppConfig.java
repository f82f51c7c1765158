package com.allabex.gcbcz.realm.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One app setting, a value stored under its key.
 */
public class AppConfig extends RealmObject {
    @PrimaryKey
    private String key;
    private String value;

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
