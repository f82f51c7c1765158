package com.allabex.gcbcz.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;

/**
 * Helpers for photos taken or picked for upload.
 */
public class XImage {

    /**
     * Longest side a photo is scaled down to before upload.
     */
    public static final int MAX_SIDE = 800;

    /**
     * Tells the media scanner about a new photo so the gallery shows it.
     */
    public static void galleryAddPic(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }

    public static boolean deleteTempFile(String path) {
        if (XString.IsEmpty(path)) return false;
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /**
     * Decodes with the largest power-of-two sample size that keeps both sides above MAX_SIDE.
     */
    public static Bitmap getSmallBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) > MAX_SIDE && options.outHeight / (sampleSize * 2) > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes the bitmap as JPEG over path and recycles it (see io.XImage.GetDownSizedImageFile).
     */
    public static boolean writeImage2File(Bitmap bitmap, String path) {
        if (XString.IsEmpty(path)) return false;
        return com.allabex.gcbcz.io.XImage.GetDownSizedImageFile(bitmap, new File(path));
    }
}
