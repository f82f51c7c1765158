/*
 * Base64 helpers fixed to the URL-safe alphabet ('-' and '_' instead of '+' and '/').
 */
package com.allabex.gcbcz.util;

import android.util.Base64;

public class XBase64 {
    public static String DecodeToString(String in) {
        // Malformed input throws IllegalArgumentException here, before the try; only a charset
        // failure yields the empty default.
        byte[] b = Base64.decode(in, Base64.URL_SAFE);
        String res = "";
        try {
            res = new String(b, "UTF8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return res;
    }

    public static String EncodeToString(byte[] in) {
        // The encoder inserts newlines in long output unless NO_WRAP is set; stripping them gives
        // one line.
        return Base64.encodeToString(in, Base64.URL_SAFE).replaceAll("\n", "");
    }

    public static byte[] Decode(byte[] in) {
        return Base64.decode(in, Base64.URL_SAFE);
    }

    public static byte[] Decode(String in) {
        return Base64.decode(in, Base64.URL_SAFE);
    }
}
