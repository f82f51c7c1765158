/*
 * Sets up the rent-posting screen in the same order as its inquiry counterpart. onCreate makes
 * this activity's notifier current while the parent is created, restores the previous one, and
 * then sets activity_post_rent. Setting that layout fires onViewChanged. onViewChanged binds the
 * form, image list, time rows and the status buttons into the parent's fields, sends each click to
 * a parent handler, and ends with afterLayoutReady. IntentBuilder_ opens this screen and routes a
 * requested result back to the caller: a fragment, an activity, or neither.
 */
package com.allabex.gcbcz.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allabex.gcbcz.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityPostRent_ extends ActivityPostRent implements HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered during creation; the setContentView overloads fire it on each
     * layout change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this notifier before init_ and the parent's onCreate is what makes their
        // registrations belong to this activity and not to whichever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restored before setContentView, so the notification that follows comes only from this
        // instance's own notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged, so none of the fields bound there can be used before this call.
        setContentView(R.layout.activity_post_rent);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The layout must already be in place when notifying, or the lookups in onViewChanged
        // would find nothing; every later call rebinds all fields and adds fresh listeners.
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

    public static IntentBuilder_ intent(Context context) {
        return new IntentBuilder_(context);
    }

    public static IntentBuilder_ intent(Fragment supportFragment) {
        return new IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before API level 5 there was no automatic back handling, so a single back press is
        // routed to onBackPressed here; super.onKeyDown still receives the event afterwards.
        if ((SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A mismatched widget type in the layout throws ClassCastException here, while a missing
        // id only leaves the field null.
        contactUser = ((EditText) hasViews.findViewById(R.id.connect_user_name));
        workingPlace = ((TextView) hasViews.findViewById(R.id.working_place));
        // root is assigned without a cast, unlike the other fields.
        root = hasViews.findViewById(R.id.root_view);
        areaBar = ((RelativeLayout) hasViews.findViewById(R.id.choose_working_place));
        quit_time = ((RelativeLayout) hasViews.findViewById(R.id.quit_time));
        category = ((TextView) hasViews.findViewById(R.id.machine_category));
        priceBar = ((EditText) hasViews.findViewById(R.id.price));
        // images is cast to RecyclerView from the support library, so the layout must declare that
        // class for this id.
        images = ((RecyclerView) hasViews.findViewById(R.id.images));
        quit_time_bar = ((LinearLayout) hasViews.findViewById(R.id.quit_time_bar));
        quit_time_time = ((TextView) hasViews.findViewById(R.id.quit_time_time));
        btnFree = ((Button) hasViews.findViewById(R.id.free));
        buyTime = ((TextView) hasViews.findViewById(R.id.buy_time_show));
        unit_name = ((TextView) hasViews.findViewById(R.id.unit_name));
        categoryBar = ((RelativeLayout) hasViews.findViewById(R.id.machine_style));
        Back = ((LinearLayout) hasViews.findViewById(R.id.back));
        phoneBar = ((EditText) hasViews.findViewById(R.id.connect_user_phone));
        Title = ((TextView) hasViews.findViewById(R.id.bar_title));
        btnBusy = ((Button) hasViews.findViewById(R.id.busy));
        buyTimeBar = ((RelativeLayout) hasViews.findViewById(R.id.buy_time));
        showInfo = ((LinearLayout) hasViews.findViewById(R.id.show_info));
        remarkBar = ((EditText) hasViews.findViewById(R.id.description));
        // Each stored view gets its listener only if it exists, so removing an id from the layout
        // silently disables that click.
        if (categoryBar != null) {
            categoryBar.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityPostRent_.this.categoryClick();
                }

            });
        }
        {
            // choose_rend_way, take_image, i_knew and confirm_release are never kept in fields;
            // only their click listeners remain attached.
            View view = hasViews.findViewById(R.id.choose_rend_way);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActivityPostRent_.this.rendWayClick();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.take_image);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActivityPostRent_.this.imageClick();
                    }

                });
            }
        }
        if (Back != null) {
            Back.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityPostRent_.this.backClick();
                }

            });
        }
        {
            View view = hasViews.findViewById(R.id.i_knew);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActivityPostRent_.this.iKnewClick();
                    }

                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.confirm_release);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActivityPostRent_.this.confirmClick();
                    }

                });
            }
        }
        if (areaBar != null) {
            areaBar.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityPostRent_.this.chooseWorkingClick();
                }

            });
        }
        // btnFree and btnBusy each have their own handler, freeClick and busyClick.
        if (btnFree != null) {
            btnFree.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityPostRent_.this.freeClick();
                }

            });
        }
        if (quit_time != null) {
            quit_time.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityPostRent_.this.quitClick();
                }

            });
        }
        if (btnBusy != null) {
            btnBusy.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityPostRent_.this.busyClick();
                }

            });
        }
        if (buyTimeBar != null) {
            buyTimeBar.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityPostRent_.this.buyTimeClick();
                }

            });
        }
        // Called once binding has finished, so the parent can rely on every field that the layout
        // provides; fields whose ids were missing are null at this point.
        afterLayoutReady();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        /**
         * Set only by the Fragment constructor; when it is non-null, startForResult goes through
         * the fragment.
         */
        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityPostRent_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // getActivity() of a detached fragment is null, and that null becomes the builder's
            // Context.
            super(fragment.getActivity(), ActivityPostRent_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // The fragment path sends the result to that fragment's onActivityResult and ignores
            // lastOptions.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    // Any options set on the builder are passed only on this path.
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    // A non-Activity Context starts the screen without a request code, so no
                    // result comes back even though one was asked for.
                    context.startActivity(intent);
                }
            }
        }

    }

}
