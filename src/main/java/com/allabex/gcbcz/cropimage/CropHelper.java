package com.allabex.gcbcz.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Photo from the camera or the gallery, then the system crop screen, then an optional compress.
 * Results come back through handleResult, which tells the CropHandler what happened.
 */
public class CropHelper {

    public static final int REQUEST_GALLERY = 127;
    public static final int REQUEST_CAMERA = 128;
    public static final int REQUEST_CROP = 129;

    static final String CROP_CACHE_DIR = "crop_cache";

    /**
     * A new file in the crop cache folder, where the crop screen writes its result.
     */
    public static Uri generateUri() {
        File dir = new File(Environment.getExternalStorageDirectory(), CROP_CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return Uri.fromFile(new File(dir, "crop_" + System.currentTimeMillis() + ".jpg"));
    }

    /**
     * The camera writes its photo to params.uri.
     */
    public static Intent buildCameraIntent(CropParams params) {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    public static Intent buildGalleryIntent(CropParams params) {
        return new Intent(Intent.ACTION_GET_CONTENT).setType(params.type);
    }

    static Intent buildCropIntent(Uri source, CropParams params) {
        return new Intent("com.android.camera.action.CROP")
                .setDataAndType(source, params.type)
                .putExtra("crop", params.crop)
                .putExtra("scale", params.scale)
                .putExtra("aspectX", params.aspectX)
                .putExtra("aspectY", params.aspectY)
                .putExtra("outputX", params.outputX)
                .putExtra("outputY", params.outputY)
                .putExtra("return-data", params.returnData)
                .putExtra("outputFormat", params.outputFormat)
                .putExtra("noFaceDetection", params.noFaceDetection)
                .putExtra("scaleUpIfNeeded", params.scaleUpIfNeeded)
                .putExtra(MediaStore.EXTRA_OUTPUT, params.uri);
    }

    /**
     * With params.enable a picked or taken photo goes to the crop screen, written to a new
     * params.uri; the cropped (or, without crop, the picked or taken) photo is then compressed
     * when params.compress is set.
     */
    public static void handleResult(CropHandler handler, int requestCode, int resultCode, Intent data) {
        if (handler == null) return;
        CropParams params = handler.getCropParams();
        if (params == null) return;
        if (resultCode == Activity.RESULT_CANCELED) {
            handler.onCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            handler.onFailed("result code " + resultCode);
            return;
        }
        Uri source;
        switch (requestCode) {
            case REQUEST_GALLERY:
                if (data == null || data.getData() == null) {
                    handler.onFailed("no photo picked");
                    return;
                }
                source = data.getData();
                break;
            case REQUEST_CAMERA:
                source = params.uri;
                break;
            case REQUEST_CROP:
                done(handler, params, params.uri);
                return;
            default:
                return;
        }
        if (params.enable) {
            params.refreshUri();
            handler.handleIntent(buildCropIntent(source, params), REQUEST_CROP);
        } else {
            done(handler, params, source);
        }
    }

    private static void done(CropHandler handler, CropParams params, Uri uri) {
        if (!params.compress) {
            handler.onPhotoCropped(uri);
            return;
        }
        try {
            Uri out = generateUri();
            compress(params, uri, new File(out.getPath()));
            handler.onCompressed(out);
        } catch (Exception e) {
            e.printStackTrace();
            handler.onFailed(e.getMessage());
        }
    }

    /**
     * Scales down by powers of two until the image fits compressWidth x compressHeight, then
     * writes a JPEG of compressQuality.
     */
    static void compress(CropParams params, Uri uri, File out) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = params.context.getContentResolver().openInputStream(uri);
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int sample = 1;
        while (options.outWidth / (sample * 2) >= params.compressWidth
                || options.outHeight / (sample * 2) >= params.compressHeight) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        in = params.context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        if (bitmap == null) throw new Exception("not an image: " + uri);
        FileOutputStream os = new FileOutputStream(out);
        bitmap.compress(Bitmap.CompressFormat.JPEG, params.compressQuality, os);
        os.close();
        bitmap.recycle();
    }

    /**
     * Deletes the files in the crop cache folder.
     */
    public static void clearCacheDir() {
        File[] files = new File(Environment.getExternalStorageDirectory(), CROP_CACHE_DIR).listFiles();
        if (files == null) return;
        for (File f : files) {
            f.delete();
        }
    }
}
