/*
 * Carries two flags: refresh, starting true, and refreshNow, starting false unless the constructor
 * is given true.
 */
package com.allabex.gcbcz.model.eventpacket;

public class MainMessageRefresh{
    public MainMessageRefresh(){}
    public MainMessageRefresh(boolean refresh_now){
        refreshNow = refresh_now;
    }
    public boolean refresh =true;
    public boolean refreshNow =false;
}
