package com.allabex.gcbcz.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.allabex.gcbcz.util.Closer;

import java.io.InputStream;

public class BitmapUtil {
    /**
     * null when the uri cannot be opened or decoded.
     */
    public static Bitmap decodeUriAsBitmap(Context context, Uri uri) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            Closer.Close(in);
        }
    }
}
