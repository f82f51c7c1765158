package com.allabex.gcbcz.io;

import android.widget.ImageView;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.app.App;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * The app's usual Glide chains, with the placeholder each kind of picture shows while loading or
 * on failure.
 */
public class XGlide {

    public static void LoadAvatar(String url, ImageView imageView) {
        Glide.with(App.Instance)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.pic_my_head)
                .error(R.drawable.pic_my_head)
                .into(imageView);
    }

    public static void LoadDeviceImage(String url, ImageView imageView) {
        Glide.with(App.Instance)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.no_iamge)
                .centerCrop()
                .into(imageView);
    }

    public static void LoadChatDeviceImage(String url, ImageView imageView) {
        Glide.with(App.Instance)
                .load(url)
                .error(R.drawable.ic_picture)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_picture)
                .centerCrop()
                .into(imageView);
    }
}
