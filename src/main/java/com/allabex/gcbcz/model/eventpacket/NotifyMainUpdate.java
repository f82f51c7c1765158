/*
 * Update flags: all starts true, while news, newsRent and article start false.
 */
package com.allabex.gcbcz.model.eventpacket;

public class NotifyMainUpdate{
    public boolean all=true;
    public boolean news;
    public boolean newsRent;
    public boolean article;
}
