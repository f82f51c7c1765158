/*
 * Shows a full-screen, swipeable set of zoomable images passed in through the launching Intent.
 * afterDataReady decodes the "Images" JSON extra into a ListImageData, gives its datas array to a
 * DevicePagerAdapter and opens on the "IMAGE_POSITION" index. Each page is a PhotoView filled from
 * the first source that is present, in the order drawable, resource id, uri, url, then a
 * placeholder. Tapping a photo finishes the activity returned by
 * App.Instance.getAliveLastActivity(). The activity is registered with XBus between onStart and
 * onStop, and reports page start and end to MobclickAgent in onResume and onPause.
 */
package com.allabex.gcbcz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.adapter.base.BaseRecyclerViewAdapter;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XActivity;
import com.allabex.gcbcz.model.data.ImageData;
import com.allabex.gcbcz.model.data.ListImageData;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XString;

import java.lang.ref.WeakReference;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.photoview.HackyViewPager;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 全屏图片浏览
 */
@EActivity(R.layout.activity_image)
public class ActivityImage extends XActivity {

    /**
     * Injected by AndroidAnnotations once the layout is set, so it is null before afterDataReady
     * runs and is reset to null again in onDestroy.
     */
    @ViewById(R.id.view_pager)
    public HackyViewPager mViewPager;
    Activity self;
    /**
     * afterDataReady declares a local DevicePagerAdapter also named adapter that shadows this
     * field, so this object is not what the pager displays.
     */
    MyRecyclerViewAdapter adapter = new MyRecyclerViewAdapter();
    /**
     * Decoded image list; it stays null when the "Images" extra is empty.
     */
    public ListImageData data;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping these references means the destroyed activity no longer holds the pager, the
        // adapter or the decoded list.
        mViewPager = null;
        adapter = null;
        data = null;
    }

    /**
     * The window feature and fullscreen flag are applied before super.onCreate, so they are in
     * place before any content view is added; requestWindowFeature fails once content exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //取消标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //取消状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs after view injection, so mViewPager is usable here. For example, a JSON list of three
     * images with IMAGE_POSITION 2 opens on the third image; a missing position defaults to 0. If
     * the string is empty, no adapter is set and the pager stays blank.
     */
    @AfterViews
    void afterDataReady() {
        Intent intent = getIntent();
        String datas = intent.getStringExtra("Images");
        int postion = intent.getIntExtra("IMAGE_POSITION", 0);
        if (!XString.IsEmpty(datas)) {
            data = ListImageData.DecodeJson(datas, ListImageData.class);
            DevicePagerAdapter adapter = new DevicePagerAdapter(this);
            adapter.SetData(data.datas);
            mViewPager.setAdapter(adapter);
            // Called after setAdapter because the pager needs the page count to accept the index.
            mViewPager.setCurrentItem(postion);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with RegisterSticky in onStart, so the registration lasts only while the screen is
        // started.
        XBus.Unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        XBus.RegisterSticky(this);
    }

    /**
     * Row holder that sizes each item to App.DISPLAY_WIDTH and attaches pinch zoom to its
     * ImageView through a PhotoViewAttacher.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageData data;
        public ImageView imageView;
        PhotoViewAttacher zoomable;

        public ViewHolder(View itemView) {
            super(itemView);
            // Relies on the item view already having layout params, which it gets from being
            // inflated against its parent in onCreateViewHolder.
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            lp.width = App.DISPLAY_WIDTH;
            itemView.setLayoutParams(lp);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            zoomable = new PhotoViewAttacher(imageView);
            // One-shot listener: it removes itself, then refreshes the zoom matrix once the view
            // has a measured size. Returning false skips that frame, so the next draw uses the
            // updated matrix.
            imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                    zoomable.update();
                    return false;
                }
            });
            // The holder is static and keeps no activity reference, so a tap finishes whatever
            // getAliveLastActivity returns, and does nothing when that is null.
            zoomable.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    Activity a = App.Instance.getAliveLastActivity();
                    if (a != null) {
                        a.finish();
                    }
                }
            });
        }
    }

    /**
     * RecyclerView adapter over an ImageData array; it reports zero items until SetData supplies
     * an array.
     */
    public static class MyRecyclerViewAdapter extends BaseRecyclerViewAdapter {
        public ImageData datas[];

        @Override
        public int getItemCount() {
            return datas == null ? 0 : datas.length;
        }

        /**
         * Only stores the array and does not notify observers, so callers must refresh the list
         * themselves.
         */
        public void SetData(ImageData[] d) {
            datas = d;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_image, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (datas != null) {
                final ViewHolder vh = (ViewHolder) viewHolder;
                ImageData data = datas[position];
                vh.data = data;

                // Cancels any load still pending on a recycled view, so an older request's image
                // cannot land on this row.
                Glide.clear(vh.imageView);
                // When Glide delivers the drawable, it is set and the zoom attacher is refreshed
                // after the next layout, so zoom bounds match the new image size.
                SimpleTarget<GlideDrawable> target = new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        vh.imageView.setImageDrawable(resource);
                        vh.imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                vh.imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                                vh.zoomable.update();
                                return false;
                            }
                        });
                    }
                };
                // The first non-empty source wins. For example, an entry with both srcId and url
                // set shows the resource and ignores the url.
                if (vh.data.src != null)
                    vh.imageView.setImageDrawable(data.src);
                else if (data.srcId != 0)
                    vh.imageView.setImageResource(data.srcId);
                else if (data.uri != null)
                    Glide.with(App.Instance).load(data.uri).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().into(target);
                else if (!XString.IsEmpty(data.url))
                    Glide.with(App.Instance).load(data.url).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().into(target);
                else vh.imageView.setImageResource(R.drawable.no_iamge);
            }
        }
    }

    /**
     * Pager adapter that builds a fresh PhotoView for each page. It holds the activity only
     * through a WeakReference.
     */
    static class DevicePagerAdapter extends PagerAdapter {

        public ImageData datas[];
        public ListImageData listImageData = new ListImageData();
        WeakReference<ActivityImage> activityRef;

        public DevicePagerAdapter(ActivityImage activityImage) {
            activityRef = new WeakReference<>(activityImage);
        }

        /**
         * Stores the array both directly and inside listImageData, then notifies the pager so it
         * recounts its pages.
         */
        public void SetData(ImageData[] d) {
            datas = d;
            listImageData.datas = d;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reads datas directly, so SetData must run before the pager queries the count.
            return datas.length;
        }

        @Override
        public View instantiateItem(final ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(container.getContext());
            ImageData data = datas[position];
            Glide.clear(photoView);
            // Uses the same source order as the RecyclerView adapter; uri and url images load
            // asynchronously, with disk caching of all versions and fit-center scaling.
            if (data.src != null)
                photoView.setImageDrawable(data.src);
            else if (data.srcId != 0)
                photoView.setImageResource(data.srcId);
            else if (data.uri != null)
                Glide.with(App.Instance).load(data.uri).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().into(photoView);
            else if (!XString.IsEmpty(data.url))
                Glide.with(App.Instance).load(data.url).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().into(photoView);
            else
                photoView.setImageResource(R.drawable.no_iamge);

            // Now just add PhotoView to ViewPager and return it
            container.addView(photoView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A tap on the image itself closes the screen.
            photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    Activity a = App.Instance.getAliveLastActivity();
                    if (a != null) {
                        a.finish();
                    }
                }
            });
            // A tap on the view outside the image bounds also closes the screen, so a tap anywhere
            // on the page dismisses it.
            photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    Activity a = App.Instance.getAliveLastActivity();
                    if (a != null) {
                        a.finish();
                    }
                }
            });
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // instantiateItem returns the PhotoView itself as the page key, so it can be cast back
            // to a View and removed here.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(final View view, final Object object) {
            // Identity comparison works because the key object and the page view are the same
            // instance.
            return view == object;
        }
    }

    @Override
    public void onBackPressed() {
        // Back simply finishes this activity.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page end is reported before the session pause, mirroring the start-then-resume order in
        // onResume.
        MobclickAgent.onPageEnd("ActivityImage");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ActivityImage");
        MobclickAgent.onResume(this);
    }
}
