/*
 * Packet carrying an image's storage path together with its URL.
 */
package com.allabex.gcbcz.model.networkpacket;

import com.allabex.gcbcz.model.base.BasePacket;

public class ImageUrl extends BasePacket {
    public String path;
    public String url;
}
