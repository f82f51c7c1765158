package com.allabex.gcbcz.cropimage;

import android.content.Context;
import android.net.Uri;

import com.allabex.gcbcz.io.XFile;

/**
 * Path of a picked file: a file Uri's own path; any other Uri through XFile.GetRealPathFromURI.
 */
public class CropFileUtils {

    public static String getSmartFilePath(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equals(uri.getScheme())) return uri.getPath();
        return XFile.GetRealPathFromURI(uri);
    }
}
