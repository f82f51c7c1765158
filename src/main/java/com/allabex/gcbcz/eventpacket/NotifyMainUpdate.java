package com.allabex.gcbcz.eventpacket;

public class NotifyMainUpdate {

    public boolean news;

    public boolean newsRent;

    public boolean article;

    public boolean all = true;
}
