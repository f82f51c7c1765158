/*
 * Subclass of InquiryListFragment that binds its view fields and click handlers once the
 * fragment's view exists. During onCreate it installs its own OnViewChangedNotifier just long
 * enough for init_ to register this fragment as a listener. onCreateView keeps the root view in
 * contentView_, and onViewCreated then fires the notifier, which calls onViewChanged.
 * onViewChanged looks each view up through findViewById over that root, attaches click listeners
 * and finally calls afterLayoutReady. FragmentBuilder_ creates instances with their arguments
 * already set.
 */
package com.allabex.gcbcz.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allabex.gcbcz.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InquiryListFragment_ extends InquiryListFragment implements HasViews, OnViewChangedListener
{

    /**
     * Root view of the current view hierarchy; it is null before onCreateView and after
     * onDestroyView, and findViewById depends on it.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this fragment's notifier and returns the one it replaced, so
        // the registration in init_ lands on onViewChangedNotifier_. The old notifier is put back
        // after super.onCreate so later registrations elsewhere do not attach here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Lookups go only through the stored root. Before the view exists, or after it is
        // destroyed, every lookup yields null, and the null guards in onViewChanged then skip
        // those listeners.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent class may supply its own view. fragment_device_lib is inflated only when it
        // returns null, with attachToRoot false because the fragment manager attaches the view
        // itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_device_lib, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Dropping the root here keeps lookups from reaching views of a destroyed hierarchy.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The parent's onViewCreated runs first. onViewChanged therefore fills the fields only
        // after the parent has finished its own setup.
        super.onViewCreated(view, savedInstanceState) ;
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static InquiryListFragment_.FragmentBuilder_ builder() {
        return new InquiryListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup uses this fragment's findViewById over contentView_. An id missing from the
        // layout leaves the field null, and a view of another type fails the cast with
        // ClassCastException.
        this.text3 = ((TextView) hasViews.findViewById(R.id.text3));
        this.recyclerView = ((RecyclerView) hasViews.findViewById(R.id.recyclerview));
        this.chooseCategory = ((RelativeLayout) hasViews.findViewById(R.id.device_category));
        this.arrow3 = ((ImageView) hasViews.findViewById(R.id.arrow_3));
        this.retry = ((LinearLayout) hasViews.findViewById(R.id.center_retry));
        this.spinnerBar = ((LinearLayout) hasViews.findViewById(R.id.spinner_bar));
        this.arrow2 = ((ImageView) hasViews.findViewById(R.id.arrow_2));
        this.line1 = hasViews.findViewById(R.id.line1);
        this.emptyView = hasViews.findViewById(R.id.center_empty);
        this.chooseLocation = ((RelativeLayout) hasViews.findViewById(R.id.device_choose_location));
        this.text1 = ((TextView) hasViews.findViewById(R.id.text1));
        this.dividerLine = hasViews.findViewById(R.id.divider);
        this.chooseTrademark = ((RelativeLayout) hasViews.findViewById(R.id.device_trademark));
        this.text2 = ((TextView) hasViews.findViewById(R.id.text2));
        this.line3 = hasViews.findViewById(R.id.line3);
        this.arrow1 = ((ImageView) hasViews.findViewById(R.id.arrow_1));
        this.shadow = hasViews.findViewById(R.id.shadow);
        this.line2 = hasViews.findViewById(R.id.line2);
        this.swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.findViewById(R.id.swipe_refresh));
        // A layout without this view simply gets no click handler instead of failing.
        if (chooseLocation!= null) {
            chooseLocation.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    InquiryListFragment_.this.locationClick();
                }

            }
            );
        }
        if (chooseTrademark!= null) {
            chooseTrademark.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    InquiryListFragment_.this.trademarkClick();
                }

            }
            );
        }
        if (chooseCategory!= null) {
            chooseCategory.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    InquiryListFragment_.this.categoryClick();
                }

            }
            );
        }
        {
            // The retry button is not kept in a field; only its click handler is attached.
            View view = hasViews.findViewById(R.id.btn_retry);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        InquiryListFragment_.this.btnRetryClick();
                    }

                }
                );
            }
        }
        // This runs last, so afterLayoutReady can rely on every field and listener above already
        // being set.
        afterLayoutReady();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<InquiryListFragment_.FragmentBuilder_, InquiryListFragment>
    {


        @Override
        public InquiryListFragment build() {
            // The builder's accumulated args are set before the fragment is handed out, so they
            // are in place before it is attached.
            InquiryListFragment_ fragment_ = new InquiryListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
