/*
 * Sets up the inquiry-posting screen. onCreate makes this activity's own view-change notifier
 * current while the parent is created, then sets the activity_post_inquiry layout. Every
 * setContentView overload fires that notifier, which calls onViewChanged. onViewChanged copies the
 * form widgets into the parent's fields, routes their clicks to the parent's handler methods, and
 * finally calls afterLayoutReady. The nested IntentBuilder_ builds the Intent that opens this
 * screen from a Context or a support Fragment, and picks how to start it when a result is wanted.
 */
package com.allabex.gcbcz.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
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

public final class ActivityPostInquiry_ extends ActivityPostInquiry implements HasViews, OnViewChangedListener {

    /**
     * Per-instance notifier: it collects the listeners registered while it is the current notifier
     * and is fired on each layout change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this instance's notifier current so that registrations made by init_ and by the
        // parent's onCreate land here; the earlier notifier is kept so it can be put back.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Has to run after the swap, because registering earlier would attach this activity to the
        // earlier notifier and onViewChanged would never fire for its own layout.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the earlier notifier back before the layout is set, so registrations made later do
        // not reach this instance's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout is what triggers onViewChanged, so the widget fields stay null until
        // this line has run.
        setContentView(R.layout.activity_post_inquiry);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies only after the parent has installed the layout, so findViewById can see the new
        // views; calling any overload again re-runs onViewChanged and rebinds every field and
        // listener.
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
        // Below API level 5 (Eclair), the first press of the back key is mapped to onBackPressed
        // and held-key repeats are ignored; the event is still passed to the parent in both cases.
        if ((SdkVersionHelper.getSdkInt() < Build.VERSION_CODES.ECLAIR) && (keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each cast assumes the layout declares that widget type, and a different type throws
        // ClassCastException; an id missing from the layout leaves its field null.
        connetUserName = ((EditText) hasViews.findViewById(R.id.connect_user_name));
        root = ((LinearLayout) hasViews.findViewById(R.id.root_view));
        Back = ((LinearLayout) hasViews.findViewById(R.id.back));
        workingTimeBar = ((RelativeLayout) hasViews.findViewById(R.id.choose_working_time));
        workingDay = ((EditText) hasViews.findViewById(R.id.working_day));
        payWay2 = ((Button) hasViews.findViewById(R.id.pay_way_2));
        unit_name = ((TextView) hasViews.findViewById(R.id.unit_name));
        Price = ((EditText) hasViews.findViewById(R.id.rend_price));
        remarkBar = ((EditText) hasViews.findViewById(R.id.description));
        areaBar = ((RelativeLayout) hasViews.findViewById(R.id.choose_working_place));
        category = ((TextView) hasViews.findViewById(R.id.device_category));
        Title = ((TextView) hasViews.findViewById(R.id.bar_title));
        payWay1 = ((Button) hasViews.findViewById(R.id.pay_way_1));
        categoryBar = ((RelativeLayout) hasViews.findViewById(R.id.choose_device_category));
        workingPlace = ((TextView) hasViews.findViewById(R.id.working_place));
        payWay3 = ((Button) hasViews.findViewById(R.id.pay_way_3));
        phoneBar = ((EditText) hasViews.findViewById(R.id.connect_user_phone));
        machineNum = ((EditText) hasViews.findViewById(R.id.machine_num));
        working_time = ((TextView) hasViews.findViewById(R.id.working_time));
        {
            // choose_rend_way and confirm_release are looked up only locally and are never stored
            // in fields.
            View view = hasViews.findViewById(R.id.choose_rend_way);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActivityPostInquiry_.this.rendWayClick();
                    }

                });
            }
        }
        // A listener is attached only when the view was found, so a layout without one of these
        // ids leaves that action unwired instead of failing.
        if (workingTimeBar!= null) {
            workingTimeBar.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityPostInquiry_.this.chooseWorkingTime();
                }

            });
        }
        {
            View view = hasViews.findViewById(R.id.confirm_release);
            if (view != null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ActivityPostInquiry_.this.confirmClick();
                    }

                });
            }
        }
        if (payWay3 != null) {
            payWay3.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityPostInquiry_.this.setPayWay3();
                }

            });
        }
        if (payWay2 != null) {
            payWay2.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityPostInquiry_.this.setPayWay2();
                }

            });
        }
        if (payWay1 != null) {
            payWay1.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityPostInquiry_.this.setPayWay1();
                }

            });
        }
        if (areaBar != null) {
            areaBar.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityPostInquiry_.this.chooseWorkingClick();
                }

            });
        }
        if (categoryBar != null) {
            categoryBar.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityPostInquiry_.this.categoryClick();
                }

            });
        }
        if (Back != null) {
            Back.setOnClickListener(new OnClickListener() {


                @Override
                public void onClick(View view) {
                    ActivityPostInquiry_.this.backClick();
                }

            });
        }
        // Runs last, after all fields are assigned and all listeners are attached, so the parent's
        // setup can use them; any view missing from the layout is still null here.
        afterLayoutReady();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityPostInquiry_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the Context; a fragment that is not yet attached
            // gives a null Context at this point.
            super(fragment.getActivity(), ActivityPostInquiry_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // Starting through the fragment delivers the result to the fragment; lastOptions is
            // not passed on this branch.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                // From an Activity, the request code and any options go through ActivityCompat.
                // Any other Context cannot receive a result, so the Intent is started plainly and
                // requestCode is dropped.
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                } else {
                    context.startActivity(intent);
                }
            }
        }

    }

}
