/*
 * Returns increasing int ids from 1, using an atomic counter so concurrent callers get distinct
 * values.
 */
package com.allabex.gcbcz.util;

import java.util.concurrent.atomic.AtomicInteger;

public class XID {
    private static AtomicInteger id = new AtomicInteger(0);

    public static int Get() {
        return id.addAndGet(1);
    }
}
