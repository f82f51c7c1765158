/*
 * Turns a picked image URI or a Bitmap into a JPEG file that is small enough to send. For a URI,
 * sources under MIN_SCALE_SIZE are copied unchanged through XFile.CopyFile; larger ones are
 * decoded twice, first for bounds only to choose a power-of-two sample size, then for real after
 * reopening the URI. After re-encoding, getOrientation reads the rotation the media store reports
 * for the source, and getBitmapRotation maps it into an EXIF orientation value written into the
 * new file. LoadDownSampledBitmap separately decodes an app resource at a reduced size.
 */
package com.allabex.gcbcz.io;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;

import com.bumptech.glide.util.ByteArrayPool;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.util.Closer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class XImage {

    /**
     * JPEG quality on the 0–100 scale used by Bitmap.compress for every file written here.
     */
    public static final int DEFAULT_IMAGE_QUALITY = 92;

    // 用于控制图片缩放的最小尺寸：小于200KB的图片直接复制，不进行缩放
    public static final int MIN_SCALE_SIZE = 20 * 10 * 1024;

    /**
     * @param uri         : 原始图片的URI，可能是file uri或者gallery uri
     * @param dstFimeFile : 缩放后的文件的File对象
     * @return boolean: 成功还是失败
     * @brief: 对原始图片进行缩放，并以JPEG格式输出到目标文件；较小的图片直接复制。
     */
    public static boolean GetDownSizedImageFile(Context context,
                                                Uri uri, File dstFimeFile) {
        boolean result = false;

        if (null != uri && null != dstFimeFile) {
            InputStream uriInputStream = null;
            try {
                uriInputStream = context.getContentResolver().openInputStream(
                        uri);
                if (uriInputStream == null) {
                    Log.d("xht", "uriInputStream is null? should not happpen");
                } else {
                    // The stream's available() count is taken as the source size, so
                    // MIN_SCALE_SIZE (20 * 10 * 1024 = 204800 bytes) is compared against it.
                    int size = uriInputStream.available();
                    Log.d("xht", "uriInputstream size" + size);

                    if (0 == size) {
                        Log.d("xht", "file size is < 1");
                    } else if (size < MIN_SCALE_SIZE) {
                        try {
                            XFile.CopyFile(uriInputStream, dstFimeFile);
                            result = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = false;
                        }
                    } else {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        // The bounds-only decode fills outWidth/outHeight without a bitmap but
                        // consumes the stream, which is why it is closed here and the URI reopened
                        // before the real decode.
                        BitmapFactory.decodeStream(uriInputStream, null, options);
                        Closer.Close(uriInputStream);

                        // Zero dimensions mean the data could not be parsed as an image, and
                        // result stays false.
                        if ((options.outHeight != 0) && (options.outWidth != 0)) {
                            // Doubling stops once either side divided by sampleSize is 800 or
                            // less; for 4000x3000, 2 gives 2000x1500, and 4 gives 1000x750, where
                            // 750 ends the loop.
                            int sampleSize = 2;
                            int minDimension = 800;
                            // 缩放到宽或高有一边不大于800为止
                            while (options.outHeight / sampleSize > minDimension &&
                                    options.outWidth / sampleSize > minDimension) {
                                sampleSize *= 2;
                            }
                            Log.d("xht", "calculated sample size" + sampleSize);

                            options.inSampleSize = sampleSize;
                            options.inJustDecodeBounds = false;
                            // 利用RecylePool缓存来减少程序多次申请释放内存时造成的资源浪费
                            ByteArrayPool byteArrayPool = ByteArrayPool.get();
                            // The temporary decode buffer is borrowed from Glide's ByteArrayPool
                            // and returned right after decoding.
                            byte[] temp = byteArrayPool.getBytes();
                            options.inTempStorage = temp;

                            uriInputStream = context.getContentResolver().openInputStream(uri);
                            Log.d("xht", "abot to scale image from input stream"
                                    + uriInputStream.available());
                            Bitmap scaledImage = BitmapFactory.decodeStream(
                                    uriInputStream, null, options);
                            byteArrayPool.releaseBytes(temp);
                            // A null result from the real decode leaves result false and writes
                            // nothing.
                            if (scaledImage != null) {
                                OutputStream fOutputStream = new FileOutputStream(
                                        dstFimeFile);
                                Log.d("xht", "about to compress image to file..");
                                // write the compressed bitmap at the
                                // destination specified by filename.
                                scaledImage.compress(
                                        Bitmap.CompressFormat.JPEG,
                                        DEFAULT_IMAGE_QUALITY, fOutputStream);
                                result = true;
                                if (scaledImage != null) {
                                    // The bitmap is recycled once compressed, because only the
                                    // file is kept.
                                    scaledImage.recycle();
                                }
                                fOutputStream.flush();
                                Closer.Close(fOutputStream);

                                // 把原图的方向写入压缩后文件的exif信息
                                int orientation = getOrientation(context, uri);
                                android.util.Log.e("zjl", "origin orientation:" + orientation + ", target file path:" + dstFimeFile.getAbsolutePath());
                                if (orientation != -1 && orientation != 0) {
                                    android.util.Log.e("zjl", "modify target file exif orientation");
                                    ExifInterface targetExifInterface = new ExifInterface(dstFimeFile.getPath());
                                    targetExifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(getBitmapRotation(orientation)));
                                    targetExifInterface.saveAttributes();

                                    // The orientation is read back from a fresh ExifInterface only
                                    // to log the saved value.
                                    ExifInterface testTargetFileExifInterface = new ExifInterface(dstFimeFile.getPath());
                                    String testString = testTargetFileExifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
                                    android.util.Log.e("zjl", "new orientation:" + testString);
                                }
                            } else {
                                Log.d("xht", "scaled image is null?");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            } finally {
                // This closes the stream reopened for the real decode, or the first one when an
                // exception came before it was closed.
                if (uriInputStream != null) {
                    Closer.Close(uriInputStream);
                }
            }
        } else {
            Log.d("xht", "null false");
        }
        return result;
    }

    // 把Bitmap压缩后写入目标文件
    public static boolean GetDownSizedImageFile(Bitmap bitmap, File dstFimeFile) {
        boolean result = false;

        if (null != bitmap && null != dstFimeFile) {
            try {
                int size = 0;
                // Before HONEYCOMB_MR1 getByteCount is not available, so the size is computed as
                // row bytes times height.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
                    size = bitmap.getRowBytes() * bitmap.getHeight();
                } else {
                    size = bitmap.getByteCount();
                }
                Log.d("xht", "bitmap size:" + size);

                if (0 == size) {
                    Log.d("xht", "file size is < 1");
                } else {
                    OutputStream fOutputStream = new FileOutputStream(
                            dstFimeFile);
                    Log.d("xht", "about to compress image to file..");
                    // write the compressed bitmap at the
                    // destination
                    // specified by filename.
                    bitmap.compress(Bitmap.CompressFormat.JPEG,
                            DEFAULT_IMAGE_QUALITY, fOutputStream);
                    if (bitmap != null) {
                        // The caller's bitmap is recycled after compression and must not be drawn
                        // or reused afterwards.
                        bitmap.recycle();
                    }
                    fOutputStream.flush();
                    Closer.Close(fOutputStream);
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d("xht", "null false");
        }
        return result;
    }

    /**
     * Maps a rotation in degrees to the matching EXIF orientation constant; any other value, such
     * as 45 or -1, gives ORIENTATION_UNDEFINED.
     */
    static int getBitmapRotation(int rotate) {
        int rotation;
        switch (rotate) {
            case 90:
                rotation = ExifInterface.ORIENTATION_ROTATE_90;
                break;
            case 180:
                rotation = ExifInterface.ORIENTATION_ROTATE_180;
                break;
            case 270:
                rotation = ExifInterface.ORIENTATION_ROTATE_270;
                break;
            default:
                rotation = ExifInterface.ORIENTATION_UNDEFINED;
                break;
        }
        return rotation;
    }

    /**
     * 获取图片文件的信息，是否旋转了90度，或者180度
     */
    public static int getOrientation(Context conext, Uri photoUri) {
        /* 检查图片是否旋转了,这里主要是使用对媒体库的查询，这个查询会返回旋转的角度 */
        Cursor cursor = conext.getContentResolver().query(photoUri,
                new String[]{MediaStore.Images.ImageColumns.ORIENTATION}, null, null, null);
        // Stays -1 when the query returns no cursor or not exactly one row, for example when the
        // URI has no ORIENTATION column.
        int orientation = -1;
        if (cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();
            orientation = cursor.getInt(0);
            Closer.Close(cursor);
        }
        return orientation;
    }

    /**
     * A sample_size of 2 decodes the resource at half its width and half its height, so a quarter
     * of the pixels.
     */
    public static Bitmap LoadDownSampledBitmap(int res_id, int sample_size) {
        BitmapFactory.Options opt = new BitmapFactory.Options();

        opt.inSampleSize = sample_size;// 设置缩放比例

        return BitmapFactory.decodeResource(App.Instance.getResources(), res_id, opt);
    }

}
