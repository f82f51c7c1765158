/*
 * Banner record with ID, type string, title, page and image URLs and a visibility flag.
 */
package com.allabex.gcbcz.model.networkpacket;

public class BaseBanner{
    public static final String GCB ="gcb";
    public static final String PROVIDER="provider";
    public int id;
    public String app_banner_type;
    public String title;
    public String page_url;
    public String image_url;
    public boolean is_show;
}
