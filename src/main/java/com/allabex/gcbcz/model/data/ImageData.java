package com.allabex.gcbcz.model.data;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.allabex.gcbcz.model.networkpacket.ImageUrl;

/**
 * A picture to show: a drawable, a resource, a local uri or a remote url, tried in that order.
 * path is the server's id of an uploaded picture.
 */
public class ImageData {
    public Drawable src;
    public int srcId;
    public Uri uri;
    public String url;
    public String path;

    public ImageData() {
    }

    /**
     * A picture picked on the device and uploaded: shown from its local uri.
     */
    public ImageData(Uri uri, ImageUrl uploaded) {
        this.uri = uri;
        if (uploaded != null) {
            this.url = uploaded.url;
            this.path = uploaded.path;
        }
    }
}
