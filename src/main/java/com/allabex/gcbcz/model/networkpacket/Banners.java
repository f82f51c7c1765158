/*
 * Holds an array of banner strings, left null until assigned.
 */
package com.allabex.gcbcz.model.networkpacket;

public class Banners{
    public String[] banners;
}
