/*
 * Bottom action sheet for one listing that slides up over a shadow and offers edit, service,
 * refresh, unshelve and shelve buttons. Callers set the current item data, then call show() with a
 * type constant. The device type only reveals the edit button, while any other type sets each
 * button from the state flags of the stored inquiry. Taps on the shadow or the cancel label slide
 * the sheet down. Every other button tap is passed to the ViewOnClickListener without closing the
 * sheet.
 */
package com.allabex.gcbcz.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.model.networkpacket.BaseDevice;
import com.allabex.gcbcz.model.networkpacket.BaseInquiry;
import com.allabex.gcbcz.ui.XView;

public class WantedBottomView extends LinearLayout implements View.OnClickListener {

    private Context ctx;
    private View mMyBottomView;

    private TextView mCancelView;
    private View mEditView , mServiceView ,mRefreshView ,mUnShelveView ,mShelveView , shadowView;
    private TextView mRefreshText;
    private ImageView mRefreshImage;
    private ViewOnClickListener listener;

    /**
     * Both start as empty objects, so show() can read inquiry flags before any setter is called.
     */
    private BaseDevice itemDeviceData = new BaseDevice();
    private BaseInquiry itemInquiryData = new BaseInquiry();

    /**
     * show() compares its argument only against TYPE_DEVICE, so TYPE_INQUIRY or any other string
     * takes the inquiry path.
     */
    public static final String TYPE_DEVICE = "type_device";

    public static final String TYPE_INQUIRY = "type_inquiry";

    public WantedBottomView(Context context) {
        super(context);
        ctx = context;
    }

    public WantedBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        initViews();
    }

    public void setViewOnClickLisener(ViewOnClickListener lisener){
        listener = lisener;
    }

    public void setCurrentItemData(BaseDevice data){
        itemDeviceData = data;
    }

    public BaseDevice getCurrentItemData(){
        return itemDeviceData;
    }

    /**
     * Stores the caller's object itself, so changeRefreshData later sets today_is_refreshed on
     * that same object.
     */
    public void setCurrentItemData(BaseInquiry data){
        itemInquiryData = data;
    }

    public BaseInquiry getCurrentInquiryData(){
        return itemInquiryData;
    }

    /**
     * Seven views get this class as listener; onClick sends the shadow and cancel taps to dismiss
     * and all the others to the caller.
     */
    private void initViews() {
        inflate (ctx, R.layout.view_wanted_bottom, this);
        mMyBottomView = findViewById(R.id.my_bottom_view);
        shadowView = findViewById(R.id.shadow_view);
        mCancelView = (TextView) findViewById(R.id.cancel_view);
        mRefreshView = findViewById(R.id.my_solic_refresh_view);

        mRefreshImage = (ImageView) findViewById(R.id.my_solic_refresh_img);
        mEditView = findViewById(R.id.my_solic_edit_view);
        mUnShelveView = findViewById(R.id.my_solic_unshelve_view);
        mServiceView = findViewById(R.id.my_solic_service_view);
        mRefreshText = (TextView) findViewById(R.id.my_solic_refresh_text);
        mShelveView = findViewById(R.id.my_solic_shelve_view);

        mCancelView.setOnClickListener(this);
        mRefreshView.setOnClickListener(this);
        mEditView.setOnClickListener(this);
        mUnShelveView.setOnClickListener(this);
        mServiceView.setOnClickListener(this);
        mShelveView.setOnClickListener(this);
        shadowView.setOnClickListener(this);
    }

    /**
     * Button visibility is decided first, then the sheet rises over 300 ms from one full height
     * below its resting place. With TYPE_DEVICE only the edit button is updated, and the other
     * four keep the visibility they had.
     */
    public void show(String type){
        showOrDismiss(type);
        TranslateAnimation outAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        outAnim.setDuration(300);
        mMyBottomView.startAnimation(outAnim);
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        this.setVisibility(VISIBLE);
    }

    private void showOrDismiss (String type) {
        if (type.equals(TYPE_DEVICE)){
            changeEditView(true);
        } else {
            // Edit shows when IsPub(), IsChecking() or IsCheckFailed() holds and can_edit is set,
            // provided neither is_tran_abnormal nor is_unshelved is set.
            changeEditView((itemInquiryData.IsPub() || itemInquiryData.IsChecking() || itemInquiryData.IsCheckFailed()) && itemInquiryData.can_edit &&  !itemInquiryData.is_tran_abnormal && !itemInquiryData.is_unshelved);
            // Service shows if any of IsCheckFailed(), is_completed, is_tran_abnormal or
            // is_unshelved holds.
            changeServiceView(itemInquiryData.IsCheckFailed() || itemInquiryData.is_completed || itemInquiryData.is_tran_abnormal || itemInquiryData.is_unshelved);
            // Refresh shows only for an IsPub() inquiry with none of the completed, unshelved,
            // abnormal, checking or failed flags, and it is greyed out once refreshed today. A
            // published inquiry with today_is_refreshed set therefore shows a disabled refresh
            // button.
            changeRefreshView(itemInquiryData.today_is_refreshed && itemInquiryData.IsPub() , !( itemInquiryData.is_completed || itemInquiryData.is_unshelved || itemInquiryData.is_tran_abnormal || itemInquiryData.IsChecking() || itemInquiryData.IsCheckFailed()) && itemInquiryData.IsPub());
            // Unshelve needs IsPub() plus can_set_unshelved; shelve needs is_tran_abnormal or
            // is_unshelved plus can_re_shelve.
            changeUnshelveView(itemInquiryData.IsPub() &&itemInquiryData.can_set_unshelved);
            changeShelveView((itemInquiryData.is_tran_abnormal || itemInquiryData.is_unshelved) && itemInquiryData.can_re_shelve);
        }
    }

    public void changeEditView(boolean edit){
        if (edit)
            XView.Show(mEditView);
        else
            XView.Hide(mEditView);
    }

    public void changeUnshelveView(boolean unShelve){
        if (unShelve)
            XView.Show(mUnShelveView);
        else
            XView.Hide(mUnShelveView);
    }

    public void changeShelveView(boolean shelve){
        if (shelve)
            XView.Show(mShelveView);
        else
            XView.Hide(mShelveView);
    }

    public void changeServiceView(boolean service){
        if (service)
            XView.Show(mServiceView);
        else
            XView.Hide(mServiceView);
    }

    /**
     * Flags the stored inquiry as refreshed today and leaves the refresh button visible but
     * disabled.
     */
    public void changeRefreshData(){
        itemInquiryData.today_is_refreshed = true;
        changeRefreshView(true,true);
    }

    /**
     * The second argument decides visibility. The first decides whether the button is clickable
     * with black text, or unclickable with grey text and the disabled icon.
     */
    public void changeRefreshView(boolean today_is_refreshed , boolean isPub){
        if (isPub)
            XView.Show(mRefreshView);
        else
            XView.Hide(mRefreshView);
        if (today_is_refreshed) {
            // With clicks off, taps on the refresh button no longer reach onClick, so the listener
            // is not asked to refresh again.
            mRefreshView.setClickable(false);
            mRefreshText.setTextColor(Color.parseColor("#bbbbbb"));
            mRefreshImage.setImageResource(R.drawable.my_solic_refresh_dis);
        } else {
            mRefreshView.setClickable(true);
            mRefreshText.setTextColor(Color.BLACK);
            mRefreshImage.setImageResource(R.drawable.my_solic_refresh_selector);
        }
    }

    /**
     * Slides the sheet down by its own height over 300 ms and sets GONE only when the slide ends,
     * so isShowing() stays true meanwhile.
     */
    public void dismiss() {
        TranslateAnimation outAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        outAnim.setDuration(300);
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }
        });
        mMyBottomView.startAnimation(outAnim);
    }

    public boolean isShowing(){
        return getVisibility() == VISIBLE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shadow_view:
            case R.id.cancel_view:
                dismiss();
                break;
            default:
                // The listener must be set before any action button is tapped. The sheet stays
                // open here, so closing it is left to the listener.
                listener.onClickView(v);
                break;
        }
    }

    /**
     * Receives the tapped action view itself, whose id identifies the button.
     */
    public interface ViewOnClickListener{
        void onClickView(View v);
    }
}
