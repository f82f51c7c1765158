/*
 * Declares a single callback, Handler, that takes no arguments and returns nothing.
 */
package com.android.volley;

public interface RequestListener
{
    public abstract void Handler();
}
