/*
 * Shows the inquiry detail screen by binding its views and clicks once the layout is set. onCreate
 * temporarily installs this activity's own notifier, so the registration made in init_ lands on
 * it. Each setContentView overload fires that notifier, which calls onViewChanged. onViewChanged
 * looks up every view into the inherited fields, routes clicks to the inherited handler methods,
 * and then calls afterLayoutReady. IntentBuilder_ builds the intent for launching this activity
 * from a Context or a support Fragment, and picks how to start it for a result.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allabex.gcbcz.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityInquiryDetail_ extends ActivityInquiryDetail implements HasViews, OnViewChangedListener {

    /**
     * Holds the listeners registered during onCreate and is fired after every setContentView call,
     * so a second call rebinds all view fields and reruns afterLayoutReady.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in before init_ and super.onCreate and restored right
        // after, so only registrations made inside this window go to this activity's notifier.
        // Moving init_ outside the window would leave onViewChanged unregistered and the view
        // fields null.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the previous notifier is restored, and the overridden
        // setContentView then triggers onViewChanged.
        setContentView(R.layout.activity_inquiry_detail);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers on whichever notifier is currently installed, which at this point is
        // onViewChangedNotifier_ because of the replace call in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // The notification comes after super, so findViewById in onViewChanged searches the newly
        // inflated hierarchy.
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(android.view.View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Returns a builder whose intent targets this class, and the static methods are the way
     * callers launch this screen.
     */
    public static ActivityInquiryDetail_.IntentBuilder_ intent(Context context) {
        return new ActivityInquiryDetail_.IntentBuilder_(context);
    }

    public static ActivityInquiryDetail_.IntentBuilder_ intent(Fragment supportFragment) {
        return new ActivityInquiryDetail_.IntentBuilder_(supportFragment);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Below SDK level 5 the first back press, with a repeat count of 0, is turned into
        // onBackPressed by hand. In every case the key event still goes on to super.
        if (SdkVersionHelper.getSdkInt() < 5 && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the layout lacks the id, and the listener code below checks
        // for that before using a field. A cast throws if the id names a view of another type.
        fav = ((ImageView) hasViews.findViewById(R.id.fav));
        useIdentity = ((TextView) hasViews.findViewById(R.id.user_identity));
        workingDay = ((TextView) hasViews.findViewById(R.id.working_day));
        workingPlace = ((TextView) hasViews.findViewById(R.id.working_place));
        scoreSymbol = ((TextView) hasViews.findViewById(R.id.score_symbol));
        scoreBar = ((RelativeLayout) hasViews.findViewById(R.id.score_bar));
        scoreCount = ((TextView) hasViews.findViewById(R.id.score_count));
        description = ((TextView) hasViews.findViewById(R.id.description));
        updateTime = ((TextView) hasViews.findViewById(R.id.update_time));
        browseCount = ((TextView) hasViews.findViewById(R.id.browse_count));
        callPhone = ((Button) hasViews.findViewById(R.id.call_phone));
        scoreInfo = ((TextView) hasViews.findViewById(R.id.score_info));
        inquiryTitle = ((TextView) hasViews.findViewById(R.id.title));
        userName = ((TextView) hasViews.findViewById(R.id.user_name));
        payWay = ((TextView) hasViews.findViewById(R.id.pay_way));
        status = ((ImageView) hasViews.findViewById(R.id.status));
        attr_show = ((LinearLayout) hasViews.findViewById(R.id.attr_show));
        Title = ((TextView) hasViews.findViewById(R.id.bar_title));
        priceUnit = ((TextView) hasViews.findViewById(R.id.price_unit));
        machineStyle = ((TextView) hasViews.findViewById(R.id.machine_style));
        tenantGood = ((LinearLayout) hasViews.findViewById(R.id.tenant_good));
        workingTime = ((TextView) hasViews.findViewById(R.id.working_time));
        pm = ((Button) hasViews.findViewById(R.id.pm));
        waitCheck = ((TextView) hasViews.findViewById(R.id.wait_check));
        trademark = ((TextView) hasViews.findViewById(R.id.trademark));
        price = ((TextView) hasViews.findViewById(R.id.price));
        Back = ((LinearLayout) hasViews.findViewById(R.id.back));
        machineCount = ((TextView) hasViews.findViewById(R.id.machine_count));
        inquirySerialNum = ((TextView) hasViews.findViewById(R.id.inquiry_serial_num));
        {
            // The inform and share views are not kept in fields. They are looked up only to attach
            // click handlers, and they are skipped when absent.
            View view = hasViews.findViewById(R.id.inform);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ActivityInquiryDetail_.this.informClick();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.share);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ActivityInquiryDetail_.this.shareClick();
                    }
                });
            }
        }
        // Each null check lets a layout that omits a view load without a crash. That view just
        // gets no click handler.
        if (fav != null) {
            fav.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityInquiryDetail_.this.favClick();
                }
            });
        }
        if (pm != null) {
            pm.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityInquiryDetail_.this.pmClick();
                }
            });
        }
        if (Back != null) {
            Back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityInquiryDetail_.this.backClick();
                }
            });
        }
        if (callPhone != null) {
            callPhone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityInquiryDetail_.this.callPhoneClick();
                }
            });
        }
        // The score info text view works as a button that opens KPScoreClick.
        if (scoreInfo != null) {
            scoreInfo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityInquiryDetail_.this.KPScoreClick();
                }
            });
        }
        // Runs last, so afterLayoutReady can rely on every field and click handler above being in
        // place.
        afterLayoutReady();
    }

    public static class IntentBuilder_
            extends ActivityIntentBuilder<ActivityInquiryDetail_.IntentBuilder_> {

        /**
         * Set only by the Fragment constructor. When present, results are delivered to the
         * fragment rather than to the hosting activity.
         */
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityInquiryDetail_.class);
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            // The fragment's host activity serves as the intent's context, and the fragment itself
            // is kept for startForResult.
            super(fragment.getActivity(), ActivityInquiryDetail_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult(int requestCode) {
            // With a fragment, the result returns to the fragment. With an Activity context,
            // ActivityCompat passes along lastOptions. With any other context, such as an
            // application context, a plain startActivity is used, and requestCode is dropped so no
            // result comes back.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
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
