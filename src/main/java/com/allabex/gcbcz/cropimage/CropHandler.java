/*
 * Declares the callbacks of an image crop flow: one taking a returned Intent and its request code,
 * one per outcome (cropped, compressed, cancelled, failed), and getCropParams for the settings.
 */
package com.allabex.gcbcz.cropimage;

import android.content.Intent;
import android.net.Uri;

public interface CropHandler {
    /**
     * 处理传递回来的Intent参数
     */
    void handleIntent(Intent intent, int requestCode);

    /**
     * 返回来的Uri
     */
    void onPhotoCropped(Uri uri);

    /**
     * 压缩后返回的Uri
     */
    void onCompressed(Uri uri);

    /**
     * 取消时
     */
    void onCancel();

    /**
     * 失败时
     */
    void onFailed(String message);

    /**
     * 基础的参数
     */
    CropParams getCropParams();
}
