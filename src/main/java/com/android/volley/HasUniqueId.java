/*
 * Lets an object supply an integer id, which ApiRequest copies into RequesterId.
 */
package com.android.volley;

public interface HasUniqueId
{
    public int GetUniqueId();
}
