/*
 * Get creates one SecureRandom on its first call, under the class lock, and returns that same
 * instance afterwards.
 */
package com.allabex.gcbcz.util;

import java.security.SecureRandom;

/**
 * One shared secure random source.
 */
public class XRandom {
    private static SecureRandom random;

    public static synchronized SecureRandom Get() {
        if (random == null) {
            random = new SecureRandom();
        }
        return random;
    }
}
