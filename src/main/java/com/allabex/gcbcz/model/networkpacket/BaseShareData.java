/*
 * Packet holding share content: a title, a description, an image URL and a link URL.
 */
package com.allabex.gcbcz.model.networkpacket;

import com.allabex.gcbcz.model.base.BasePacket;

public class BaseShareData extends BasePacket {

    public String title;
    public String description;
    public String image_url;
    public String url;

}
