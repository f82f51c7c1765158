/*
 * Holds the settings of a crop and compress request as public fields, which the constructor fills
 * with defaults and a uri from CropHelper.generateUri.
 */
package com.allabex.gcbcz.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Crop参数
 */

public class CropParams
{
    /**
     * MIME type matching any image.
     */
    public static final String CROP_TYPE = "image/*";
    //默认压缩90%
    public static final int DEFAULT_COMPRESS_QUALITY = 90;
    //默认压缩宽度640
    public static final int DEFAULT_COMPRESS_WIDTH = 640;
    //默认压缩高度854
    public static final int DEFAULT_COMPRESS_HEIGHT = 854;
    //输出格式
    public static final String OUTPUT_FORMAT = Bitmap.CompressFormat.JPEG.toString();
    /**
     * aspectX and aspectY both start at 1, which is a 1:1 square crop.
     */
    public static final int DEFAULT_ASPECT = 1;
    /**
     * outputX and outputY both start at 300, giving a 300 by 300 result.
     */
    public static final int DEFAULT_OUTPUT = 300;

    public Uri uri;
    public Context context;

    //裁图相关
    public String type;
    public String outputFormat;
    public String crop;
    public boolean scale;
    public boolean returnData;
    public boolean noFaceDetection;
    public boolean scaleUpIfNeeded;
    public boolean enable;
    public boolean rotateToCorrectDirection;
    public boolean compress;
    //压缩相关
    public int compressQuality;
    public int compressWidth;
    public int compressHeight;
    public int aspectX;
    public int aspectY;
    public int outputX;
    public int outputY;

    public CropParams(Context context)
    {
        this.context = context;

        type = CROP_TYPE;
        outputFormat = OUTPUT_FORMAT;
        // Kept as the string "true", not a boolean like the flags below.
        crop = "true";
        scale = true;
        returnData = false;
        noFaceDetection = true;
        scaleUpIfNeeded = true;
        enable = true;
        rotateToCorrectDirection = false;
        compress = false;

        compressQuality = DEFAULT_COMPRESS_QUALITY;
        compressWidth = DEFAULT_COMPRESS_WIDTH;
        compressHeight = DEFAULT_COMPRESS_HEIGHT;

        aspectX = DEFAULT_ASPECT;
        aspectY = DEFAULT_ASPECT;

        outputX = DEFAULT_OUTPUT;
        outputY = DEFAULT_OUTPUT;
        refreshUri();
    }

    /**
     * The constructor calls this once; calling it again replaces uri with whatever
     * CropHelper.generateUri returns.
     */
    public void refreshUri()
    {
        this.uri = CropHelper.generateUri();
    }
}
