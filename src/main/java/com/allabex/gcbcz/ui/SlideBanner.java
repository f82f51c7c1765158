/*
 * A ViewPager that owns its page views. setData builds one centre-cropped ImageView per image into
 * views, then installs a new BannerAdapter that adds and removes those same views. Autoplay runs
 * on a Handler bound to the creating thread's looper. next moves forward one page, wraps to 0
 * after the last, and reposts itself, so it keeps running until stopPlay removes it.
 * setViewListener indexes into views, so it must be called after the setData call whose pages it
 * targets.
 */
package com.allabex.gcbcz.ui;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Banner pager: one image per page, turning to the next page every PLAY_DELAY ms between
 * startPlay and stopPlay. Each setData replaces all pages and their click listeners.
 */
public class SlideBanner extends ViewPager {

    static final int PLAY_DELAY = 3000;

    private ArrayList<ImageView> views = new ArrayList<>();
    private Handler handler = new Handler();
    private Runnable next = new Runnable() {
        @Override
        public void run() {
            // With 0 or 1 page it skips the turn but still reposts. Example: 3 pages at item 2
            // give (2+1)%3 = 0.
            if (getCount() > 1) {
                setCurrentItem((getCurrentItem() + 1) % getCount());
            }
            handler.postDelayed(this, PLAY_DELAY);
        }
    };

    public SlideBanner(Context context) {
        super(context);
    }

    public SlideBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Bundled drawables.
     */
    public void setData(int[] images) {
        views.clear();
        for (int image : images) {
            // newImage appends each view to views, so the pages come in array order.
            newImage().setImageResource(image);
        }
        setAdapter(new BannerAdapter());
    }

    /**
     * Image URLs, loaded with Glide.
     */
    public void setData(String[] urls) {
        views.clear();
        for (String url : urls) {
            Glide.with(getContext()).load(url).into(newImage());
        }
        setAdapter(new BannerAdapter());
    }

    private ImageView newImage() {
        ImageView view = new ImageView(getContext());
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        views.add(view);
        return view;
    }

    public int getCount() {
        return views.size();
    }

    public void setViewListener(int index, View.OnClickListener listener) {
        // An index outside 0 to getCount()-1 throws IndexOutOfBoundsException.
        views.get(index).setOnClickListener(listener);
    }

    public void startPlay() {
        // Removing any pending callback first keeps repeated startPlay calls from running several
        // loops at once.
        handler.removeCallbacks(next);
        handler.postDelayed(next, PLAY_DELAY);
    }

    public void stopPlay() {
        handler.removeCallbacks(next);
    }

    class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
