/*
 * Extends ActivityChat with the view wiring and launch helpers it relies on. During onCreate this
 * instance registers as a listener on its own notifier. Every setContentView overload then fires
 * that notifier, and onViewChanged looks up each widget field, attaches click handlers that
 * forward to ActivityChat methods, and finally calls afterView. ResetListViewPos is deferred to
 * the main thread through a handler. IntentBuilder_ starts the activity from either a context or a
 * support fragment.
 */
package com.allabex.gcbcz.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconEditText;
import com.allabex.gcbcz.R;

import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ActivityChat_
        extends ActivityChat
        implements HasViews, OnViewChangedListener
{

    /**
     * This notifier belongs to this activity, and only listeners registered while it is the
     * current notifier receive its view-changed callback.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier ();
    /**
     * The handler is bound to the main looper, so posted work runs on the UI thread no matter
     * which thread posts it.
     */
    private Handler handler_ = new Handler( Looper.getMainLooper () );

    /**
     * Starts building a launch intent. The context variant works from any context, and the
     * fragment variant below also lets a result return to that fragment.
     */
    public static IntentBuilder_ intent( Context context ) {
        return (new IntentBuilder_ (context));
    }

    public static IntentBuilder_ intent( android.support.v4.app.Fragment supportFragment ) {
        return (new IntentBuilder_ (supportFragment));
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        // Swapping in this notifier makes init_, and anything registered during super.onCreate,
        // attach to this activity's notifier. The notifier that was current before is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier (onViewChangedNotifier_);
        init_ (savedInstanceState);
        super.onCreate (savedInstanceState);
        OnViewChangedNotifier.replaceNotifier (previousNotifier);
        // This setContentView fires onViewChanged, which fills the view fields and then runs
        // afterView.
        setContentView (R.layout.activity_chat);
    }

    private void init_( Bundle savedInstanceState ) {
        // Registers with whichever notifier is current, and onCreate has just made that this
        // activity's own.
        OnViewChangedNotifier.registerOnViewChangedListener (this);
    }

    @Override
    public void setContentView( int layoutResID ) {
        super.setContentView (layoutResID);
        // Each overload notifies only after the content is in place, so findViewById in
        // onViewChanged sees the new hierarchy. Setting the content again rebinds every field and
        // listener.
        onViewChangedNotifier_.notifyViewChanged (this);
    }

    @Override
    public void setContentView( View view, ViewGroup.LayoutParams params ) {
        super.setContentView (view, params);
        onViewChangedNotifier_.notifyViewChanged (this);
    }

    @Override
    public void setContentView( View view ) {
        super.setContentView (view);
        onViewChangedNotifier_.notifyViewChanged (this);
    }

    @Override
    public void ResetListViewPos( final ListView l, final int pos ) {
        // Posting runs the inherited positioning later on the main thread, after work already
        // queued there, so callers on other threads can use it too.
        handler_.post (new Runnable() {


            @Override
            public void run() {
                ActivityChat_.super.ResetListViewPos (l, pos);
            }
        });
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // Below API level 5 the platform does not call onBackPressed itself, so the first,
        // non-repeated back press calls it here. The event is still passed on to super.
        if ((SdkVersionHelper.getSdkInt () < 5)&&(keyCode == android.view.KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount () == 0)) {
            onBackPressed ();
        }
        return super.onKeyDown (keyCode, event);
    }

    @Override
    public void onViewChanged( HasViews hasViews ) {
        // Each field gets whatever findViewById returns. An id that is absent from the current
        // layout leaves its field null, and the listener blocks below check for that.
        chatBack = ((LinearLayout) hasViews.findViewById (R.id.chat_back));
        edit_text_search = ((EditText) hasViews.findViewById (R.id.edit_text_search));
        clearSearch = ((ImageView) hasViews.findViewById (R.id.clearSearch));
        chatTipsView = ((RelativeLayout) hasViews.findViewById (R.id.chat_tips_view));
        marker_progress = ((ProgressBar) hasViews.findViewById (R.id.marker_progress));
        btnLoginOut = ((LinearLayout) hasViews.findViewById (R.id.btn_login_out));
        listChatView = ((ListView) hasViews.findViewById (R.id.list));
        user_card = ((ImageView) hasViews.findViewById (R.id.user_card_icon));
        emojiBar = ((LinearLayout) hasViews.findViewById (R.id.emoji_bar));
        inquiry_card = ((ImageView) hasViews.findViewById (R.id.inquiry_card_icon));
        chatTips = ((TextView) hasViews.findViewById (R.id.chat_tips));
        emojiIconContainer = ((LinearLayout) hasViews.findViewById (R.id.ll_face_container));
        iv_emoticons_normal = ((Button) hasViews.findViewById (R.id.btn_set_mode_voice));
        iconChange = ((ImageView) hasViews.findViewById (R.id.icon_change));
        listView = ((ListView) hasViews.findViewById (R.id.listView));
        card_search = ((android.support.v7.widget.CardView) hasViews.findViewById (R.id.card_search));
        chatSearch = ((ImageView) hasViews.findViewById (R.id.chat_search));
        view_search = ((RelativeLayout) hasViews.findViewById (R.id.view_search));
        edittext_layout = ((RelativeLayout) hasViews.findViewById (R.id.edittext_layout));
        topBar = hasViews.findViewById (R.id.top_bar);
        listContainer = ((ListView) hasViews.findViewById (R.id.listContainer));
        onLineCountView = ((TextView) hasViews.findViewById (R.id.chat_online_count));
        line_divider = hasViews.findViewById (R.id.line_divider);
        buttonSend = ((Button) hasViews.findViewById (R.id.chat_send));
        mEditTextContent = ((EmojiconEditText) hasViews.findViewById (R.id.et_sendmessage));
        chatTitle = ((TextView) hasViews.findViewById (R.id.chat_bar_title));
        rent_card = ((ImageView) hasViews.findViewById (R.id.rent_card_icon));
        image_search_back = ((ImageView) hasViews.findViewById (R.id.image_search_back));
        toolbar_shadow = hasViews.findViewById (R.id.toolbar_shadow);
        // Every click handler only calls the matching ActivityChat method; for example, a tap on
        // buttonSend runs clickSend. A view missing from the layout simply gets no handler.
        if (image_search_back!= null) {
            image_search_back.setOnClickListener (new View.OnClickListener() {


                @Override
                public void onClick( View view ) {
                    ActivityChat_.this.clickSearchBack ();
                }
            });
        }
        if (mEditTextContent!= null) {
            mEditTextContent.setOnClickListener (new View.OnClickListener() {


                @Override
                public void onClick( View view ) {
                    ActivityChat_.this.clickContent ();
                }
            });
        }
        if (chatSearch!= null) {
            chatSearch.setOnClickListener (new View.OnClickListener() {


                @Override
                public void onClick( View view ) {
                    ActivityChat_.this.clickSearch ();
                }
            });
        }
        if (btnLoginOut!= null) {
            btnLoginOut.setOnClickListener (new View.OnClickListener() {


                @Override
                public void onClick( View view ) {
                    ActivityChat_.this.loginClick ();
                }
            });
        }
        if (clearSearch!= null) {
            clearSearch.setOnClickListener (new View.OnClickListener() {


                @Override
                public void onClick( View view ) {
                    ActivityChat_.this.clickClearSearch ();
                }
            });
        }
        if (rent_card!= null) {
            rent_card.setOnClickListener (new View.OnClickListener() {


                @Override
                public void onClick( View view ) {
                    ActivityChat_.this.clickRentCard ();
                }
            });
        }
        if (chatBack!= null) {
            chatBack.setOnClickListener (new View.OnClickListener() {


                @Override
                public void onClick( View view ) {
                    ActivityChat_.this.clickBack ();
                }
            });
        }
        if (inquiry_card!= null) {
            inquiry_card.setOnClickListener (new View.OnClickListener() {


                @Override
                public void onClick( View view ) {
                    ActivityChat_.this.clickInquiryCard ();
                }
            });
        }
        if (buttonSend!= null) {
            buttonSend.setOnClickListener (new View.OnClickListener() {


                @Override
                public void onClick( View view ) {
                    ActivityChat_.this.clickSend ();
                }
            });
        }
        if (user_card!= null) {
            user_card.setOnClickListener (new View.OnClickListener() {


                @Override
                public void onClick( View view ) {
                    ActivityChat_.this.clickUserCard ();
                }
            });
        }
        if (iv_emoticons_normal!= null) {
            iv_emoticons_normal.setOnClickListener (new View.OnClickListener() {


                @Override
                public void onClick( View view ) {
                    ActivityChat_.this.clickEmoticons ();
                }
            });
        }
        if (iconChange!= null) {
            iconChange.setOnClickListener (new View.OnClickListener() {


                @Override
                public void onClick( View view ) {
                    ActivityChat_.this.iconChangeClick ();
                }
            });
        }
        // afterView runs last, once every field and listener is bound, and it runs again each time
        // the content view is set.
        afterView ();
    }

    /**
     * The intents this builder makes target ActivityChat_, so a launch through it gets the view
     * wiring above.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_( Context context ) {
            super (context, ActivityChat_.class);
        }

        public IntentBuilder_( android.support.v4.app.Fragment fragment ) {
            // The fragment's activity supplies the context, so the fragment must be attached when
            // the builder is made.
            super (fragment.getActivity (), ActivityChat_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public void startForResult( int requestCode ) {
            // A launch from a fragment routes the result back to that fragment's onActivityResult.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult (intent, requestCode);
            }
            else {
                // For an Activity context, ActivityCompat passes the options stored in lastOptions
                // along where the platform supports them.
                if (context instanceof Activity) {
                    Activity activity = ((Activity) context);
                    ActivityCompat.startActivityForResult (activity, intent, requestCode, lastOptions);
                }
                else {
                    // A non-Activity context cannot receive a result, so requestCode is ignored
                    // and the activity is simply started.
                    context.startActivity (intent);
                }
            }
        }
    }

}
