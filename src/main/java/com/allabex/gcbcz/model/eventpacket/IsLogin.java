/*
 * Carries one login flag, false until a caller sets it.
 */
package com.allabex.gcbcz.model.eventpacket;

public class IsLogin{
    public boolean isLogin;
}
