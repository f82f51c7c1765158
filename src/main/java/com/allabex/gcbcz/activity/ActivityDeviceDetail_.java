/*
 * Subclass of ActivityDeviceDetail that fills its view fields and attaches click handlers once a
 * layout is set, and offers a builder for launching it. During onCreate a private
 * OnViewChangedNotifier is made current so that init_ registers this activity on it, and then the
 * previous notifier is restored. Each setContentView override fires that notifier, which runs
 * onViewChanged: it looks up the views, hooks up the listeners and finally calls afterLayoutReady.
 * The nested IntentBuilder_ starts the activity from a support fragment, an Activity or a plain
 * Context.
 */
package com.allabex.gcbcz.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allabex.gcbcz.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import uk.co.senab.photoview.HackyViewPager;

public final class ActivityDeviceDetail_
    extends ActivityDeviceDetail
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered during init_ and is fired by every setContentView variant
     * below.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current so it can be put back later;
        // registration inside init_ goes to whichever notifier is current, which here is
        // onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // super.onCreate runs while this activity's notifier is still current, so any listener
        // registered there also lands on it.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the previous notifier is restored and reaches onViewChanged through the
        // override below.
        setContentView(R.layout.activity_device_detail);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the superclass has installed the layout, so findViewById in
        // onViewChanged can find the new views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * The returned builder's base class holds the intent that start or startForResult later uses.
     */
    public static ActivityDeviceDetail_.IntentBuilder_ intent(Context context) {
        return new ActivityDeviceDetail_.IntentBuilder_(context);
    }

    public static ActivityDeviceDetail_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ActivityDeviceDetail_.IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        // Only below SDK level 5 is a first, non-repeated back press routed to onBackPressed;
        // super.onKeyDown still runs afterwards in every case.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById may return null when the layout lacks an id; the fields are assigned
        // anyway, and of these only fav, pm, callPhone and Back are null-checked before use.
        userName = ((TextView) hasViews.findViewById(R.id.user_name));
        deviceStatus = ((ImageView) hasViews.findViewById(R.id.device_status));
        devicePrice = ((TextView) hasViews.findViewById(R.id.device_price));
        mViewPager = ((HackyViewPager) hasViews.findViewById(R.id.view_pager));
        trademarkCategory = ((TextView) hasViews.findViewById(R.id.trademark_category));
        Title = ((TextView) hasViews.findViewById(R.id.bar_title));
        Back = ((LinearLayout) hasViews.findViewById(R.id.back));
        userIdentity = ((TextView) hasViews.findViewById(R.id.user_identity));
        updateTime = ((TextView) hasViews.findViewById(R.id.update_time));
        fav = ((ImageView) hasViews.findViewById(R.id.fav));
        deviceSerialNum = ((TextView) hasViews.findViewById(R.id.device_serial_num));
        workingPlace = ((TextView) hasViews.findViewById(R.id.working_place));
        devicePriceInfo = ((TextView) hasViews.findViewById(R.id.device_price_info));
        review = ((ImageView) hasViews.findViewById(R.id.review));
        trademark = ((TextView) hasViews.findViewById(R.id.trademark));
        deviceTile = ((TextView) hasViews.findViewById(R.id.title));
        description = ((TextView) hasViews.findViewById(R.id.description));
        userOtherDeviceInfo = ((TextView) hasViews.findViewById(R.id.user_other_device_info));
        totalCount = ((TextView) hasViews.findViewById(R.id.total_count));
        pm = ((Button) hasViews.findViewById(R.id.pm));
        callPhone = ((Button) hasViews.findViewById(R.id.call_phone));
        currentIndex = ((TextView) hasViews.findViewById(R.id.current_index));
        buyTime = ((TextView) hasViews.findViewById(R.id.buy_time));
        browseCount = ((TextView) hasViews.findViewById(R.id.browse_count));
        machineStyle = ((TextView) hasViews.findViewById(R.id.machine_style));
        root = ((LinearLayout) hasViews.findViewById(R.id.root_view));
        {
            // The share and inform views are not kept in fields; each gets a listener only if it
            // exists in the layout.
            View view = hasViews.findViewById(R.id.share);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        shareClick();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.inform);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        informClick();
                    }

                });
            }
        }
        if (fav!= null) {
            fav.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    favClick();
                }

            });
        }
        if (pm!= null) {
            pm.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    pmClick();
                }

            });
        }
        if (callPhone!= null) {
            callPhone.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    callPhoneClick();
                }

            });
        }
        if (Back!= null) {
            Back.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    backClick();
                }

            });
        }
        // Called last, so the superclass hook can rely on every field and listener above already
        // being set.
        afterLayoutReady();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityDeviceDetail_.IntentBuilder_>
    {

        /**
         * Set only by the fragment constructor, and its presence decides how startForResult
         * launches.
         */
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityDeviceDetail_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            // The fragment's activity becomes the context, so the fragment must already be
            // attached when the builder is made.
            super(fragment.getActivity(), ActivityDeviceDetail_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // The fragment path comes first so the result is delivered to the fragment. Otherwise
            // an Activity context starts for a result with lastOptions, and any other context
            // falls back to a plain start.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    // On this path requestCode and lastOptions are dropped, so no result comes
                    // back.
                    context.startActivity(intent);
                }
            }
        }

    }

}
