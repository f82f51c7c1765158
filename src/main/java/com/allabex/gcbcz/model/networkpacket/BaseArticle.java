/*
 * Text fields only; modify_time stays a string, not a parsed date.
 */
package com.allabex.gcbcz.model.networkpacket;

//文章
public class BaseArticle{
    public String title;
    public String description;
    public String main_img_path;
    public String detail_url;
    public String modify_time;
}
