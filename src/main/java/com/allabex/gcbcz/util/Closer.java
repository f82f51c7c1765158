/*
 * Closes a Closeable, skipping null and printing, rather than throwing, any exception from close.
 */
package com.allabex.gcbcz.util;

import java.io.Closeable;

public class Closer {
    /**
     * Closes quietly; null is allowed.
     */
    public static void Close(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
