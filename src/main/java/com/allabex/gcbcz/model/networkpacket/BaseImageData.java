/*
 * Image reference with separate url and path strings, both unchecked.
 */
package com.allabex.gcbcz.model.networkpacket;

public class BaseImageData{
    public String url;
    public String path;
}
