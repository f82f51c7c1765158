/*
 * Shows either a device library or one of two inquiry lists, chosen by the int extra
 * my_activity_type. onCreate puts the matching fragment, with a load_type argument, into the
 * content container, and AfterView sets the bar title for the same Type. The toolbar's add control
 * opens a small popup for posting an inquiry or a rental, but sends signed-out users to login
 * instead. The search control opens global search, and page and session timing are reported to
 * MobclickAgent on pause and resume.
 */
package com.allabex.gcbcz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.base.XFragmentActivity;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.fragment.DeviceLibFragment_;
import com.allabex.gcbcz.fragment.InquiryListFragment_;
import com.allabex.gcbcz.activity.rent.ActivityPostRent_;
import com.allabex.gcbcz.activity.tenant.ActivityPostInquiry_;
import com.allabex.gcbcz.fragment.base.BaseDeviceInquiryListFragment;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.L;

import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.main_device_choose)
public class ActivityDeviceChoose extends XFragmentActivity {
    /**
     * These are the values of the my_activity_type extra; each one selects a fragment in onCreate
     * and a title in AfterView.
     */
    public static final int DEVICE = 1;
    public static final int INQUIRY = 2;
    public static final int INQUIRY_HIGH = 3;

    private static final String TAG = ActivityDeviceChoose.class.getSimpleName();

    @ViewById(R.id.back)
    public LinearLayout Back;
    @ViewById(R.id.bar_title)
    public TextView Title;
    @ViewById(R.id.root_view)
    public LinearLayout root;
    @ViewById(R.id.toolbar)
    public Toolbar TB;

    /**
     * The popup is created on the first add click and reused afterwards, so its item listeners are
     * attached only once.
     */
    PopupWindow pw;

    @InstanceState
    int Type;

    public void SetBarTitle(CharSequence title) {
        if (this.Title != null) {
            this.Title.setText(title);
        }
    }

    private AtomicBoolean isSending = new AtomicBoolean(false);

    @Click(R.id.back)
    void backClick() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra yields -1, which closes the screen before any fragment is attached.
        Type = getIntent().getIntExtra("my_activity_type", -1);

        if (Type == -1) {
            finish();
            return;
        }
        Bundle b = new Bundle();

        switch (Type) {
            case DEVICE:
                fragmentContent = new DeviceLibFragment_();
                b.putInt("load_type", BaseDeviceInquiryListFragment.LOAD_BY_HOME);
                break;
            case INQUIRY:
                fragmentContent = new InquiryListFragment_();
                b.putInt("load_type", BaseDeviceInquiryListFragment.LOAD_BY_HOME);
                break;
            case INQUIRY_HIGH:
                fragmentContent = new InquiryListFragment_();
                // INQUIRY_HIGH reuses the inquiry list fragment and differs from INQUIRY only by
                // this load_type value.
                b.putInt("load_type", 6);
                break;
            // Any other Type returns here without attaching a fragment, and AfterView then skips
            // both the title and XView.Show(Back).
            default:
                return;
        }

        fragmentContent.setArguments(b);
        FM.beginTransaction().replace(R.id.content, fragmentContent).commit();
    }

    @AfterViews
    void AfterView() {
        switch (Type) {
            case DEVICE:
                SetBarTitle(L.S(R.string.device_lib));
                break;
            case INQUIRY:
                SetBarTitle(L.S(R.string.inquiry_info));
                break;
            case INQUIRY_HIGH:
                SetBarTitle(L.S(R.string.main_high_quality));
                break;
            default:
                return;
        }
        XView.Show(Back);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The flag is set whenever the popup is dismissed, and the next add click only clears it
     * instead of showing the popup. A tap on the add control while the popup is open first
     * dismisses the popup as an outside touch, so that tap does not reopen it.
     */
    private boolean popSelfMIss = false;

    @Click(R.id.home_add)
    void homeAddClick () {
        // No session, or a session id below 1, counts as signed out. For example, id 0 opens
        // ActivityLogin_ and no popup is shown.
        if (App.SESSION == null || App.SESSION.id < 1) {
            Intent intent = new Intent(this, ActivityLogin_.class);
            startActivity(intent);
            return;
        }
        if (popSelfMIss) {
            popSelfMIss = false;
        } else {
            // The 180 by 112 dp popup size is converted to pixels here, and the width is also used
            // for the offset below.
            int pwWidth = XUI.convertDpToPixel(180, App.Instance);
            int pwHeight = XUI.convertDpToPixel(112, App.Instance);

            if (pw == null) {
                View pwView = this.getLayoutInflater().inflate(R.layout.pop_home_add, null, false);
                LinearLayout postInqiry = (LinearLayout) pwView.findViewById(R.id.post_inquiry_bar);
                postInqiry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ActivityDeviceChoose.this, ActivityPostInquiry_.class);
                        startActivity(intent);
                        pw.dismiss();
                    }
                });

                LinearLayout postRent = (LinearLayout) pwView.findViewById(R.id.post_rent_bar);
                postRent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ActivityDeviceChoose.this, ActivityPostRent_.class);
                        startActivity(intent);
                        pw.dismiss();
                    }
                });
                // The popup is not focusable, and setOutsideTouchable together with the background
                // below lets a touch outside it dismiss it.
                pw = new PopupWindow(pwView, pwWidth, pwHeight, false);
                pw.setOutsideTouchable(true);
                pw.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_home_add_pop_back));
            }

            // This right-aligns the popup 8 dp from the edge. For example, with DISPLAY_WIDTH 1080
            // and 3 px per dp, 1080 - 540 - 24 = 516 px from the toolbar's left.
            int popX = App.DISPLAY_WIDTH - pwWidth - XUI.convertDpToPixel(8, App.Instance);

            // The vertical offset 8 is raw pixels and is not converted from dp.
            pw.showAsDropDown(TB, popX, 8);
            // The dismiss listener is set again on every show, and it fires after an item click as
            // well as after an outside touch.
            pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popSelfMIss = true;
                }
            });
        }
    }

    @Click(R.id.home_search)
    void clickSearch () {
        startActivity(new Intent(this, ActivityGlobalSearch_.class));
    }

}
