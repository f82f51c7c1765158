/*
 * Creates a Volley request queue over the given OkHttp stack, sized by processor count, and starts
 * it before returning.
 */
package com.allabex.gcbcz.io;

import com.android.volley.RequestQueue;
import com.android.volley.http.OkHttpStack;

public class XVolley {
    public static RequestQueue newRequestQueue(OkHttpStack stack) {
        RequestQueue queue = new RequestQueue(stack, Runtime.getRuntime().availableProcessors());
        queue.start();

        return queue;
    }
}
