/*
 * Lets the user set the count and working days for one lease device item, then hands the updated
 * item back over the event bus. onCreate decodes the item from the intent's JSON extra and closes
 * the screen if it is missing or cannot be decoded. afterLayoutReady sets the title and clears
 * error borders as the user types. submit validates both fields together and, on success, fills in
 * the item, recalculates its total and posts it through submitToList, which also closes the
 * screen.
 */
package com.allabex.gcbcz.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.base.XActivity;
import com.allabex.gcbcz.data.LeaseDevice;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XString;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_lease_device)
public class ActivityLeaseDevice extends XActivity {
    /**
     * Intent extra key whose value is the LeaseDevice as JSON, decoded with
     * LeaseDevice.DecodeJson.
     */
    public static final String LEASE_DEVICE = "lease_device";
    @ViewById(R.id.machine_num)
    public EditText deviceCount;
    /**
     * Despite the field name, this input holds days. Its value goes into WorkingDay, and the limit
     * message names days.
     */
    @ViewById(R.id.working_day)
    public EditText workingMonth;
    @ViewById(R.id.bar_title)
    public TextView Title;
    @ViewById(R.id.back)
    public LinearLayout Back;
    public void SetBarTitle(CharSequence title) {
        if (Title != null) {
            Title.setText(title);
        }
    }

    @Click(R.id.back)
    void backClick() {
        finish();
    }

    public LeaseDevice leaseDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String src = getIntent().getStringExtra(LEASE_DEVICE);
        // An empty extra and a failed decode both call finish, so submit relies on leaseDevice
        // being non-null whenever the screen stays open.
        if (XString.IsEmpty(src)) {
            finish();
        } else {
            leaseDevice = (LeaseDevice) LeaseDevice.DecodeJson(src, LeaseDevice.class);
            if (leaseDevice == null) { finish(); }
        }
    }

    @AfterViews
    public void afterLayoutReady() {
        SetBarTitle("数量及工期");
        // Typing into a field swaps the red error border that submit may have set back to a white
        // background. It is done in beforeTextChanged so the border goes away on the first
        // keystroke.
        deviceCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                deviceCount.setBackgroundResource(R.color.white);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) { }
        });
        workingMonth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                workingMonth.setBackgroundResource(R.color.white);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    @Click(2131493134)
    void submit() {
        String toastMsg = "";
        boolean good = true;
        int device_num = 0;
        // Both fields are checked before deciding, so both get highlighted at once when both are
        // bad. The count must be 1 to 999: "0" gets only a red border, while "1000" gets a red
        // border plus the limit message.
        String num = deviceCount.getText().toString();
        if (XString.IsEmpty(num)) {
            good = false;
            deviceCount.setBackgroundResource(R.drawable.red_border_white_back);
        } else {
            device_num = XString.ToInt(num);
            if (device_num < 1) {
                good = false;
                deviceCount.setBackgroundResource(R.drawable.red_border_white_back);
            } else if (device_num > 999) {
                good = false;
                deviceCount.setBackgroundResource(R.drawable.red_border_white_back);
                toastMsg += "最大的设备数量是999台";
            }
        }

        // Days must be 1 to 9999. When both limits are exceeded, for example a count of 1000 and
        // 10000 days, the two messages are joined with a comma into one toast.
        int working_day = 0;
        String day = workingMonth.getText().toString();
        if (XString.IsEmpty(day)) {
            good = false;
            workingMonth.setBackgroundResource(R.drawable.red_border_white_back);
        } else {
            working_day = XString.ToInt(day);
            if (working_day < 1) {
                good = false;
                workingMonth.setBackgroundResource(R.drawable.red_border_white_back);
            } else if (working_day > 9999) {
                good = false;
                workingMonth.setBackgroundResource(R.drawable.red_border_white_back);
                if (!XString.IsEmpty(toastMsg)) {
                    toastMsg += "，";
                }
                toastMsg += "最长的工期是9999天";
            }
        }

        // setSumPrice runs after both values are stored, so the posted item carries a total that
        // matches them. Failures on empty or below-1 input show only borders and no toast, because
        // toastMsg stays empty.
        if (good) {
            leaseDevice.DeviceCount = device_num;
            leaseDevice.WorkingDay = working_day;
            leaseDevice.setSumPrice();
            submitToList();
        } else if (!XString.IsEmpty(toastMsg)) {
            XUI.Toast(toastMsg);
        }
    }

    void submitToList() {
        // Posts the same object that was decoded in onCreate. ActivityLeaseInit's
        // onEventMainThread(LeaseDevice) receives it and appends it to its list.
        XBus.Post(leaseDevice);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics page tracking is closed here and paired with the start in onResume, so each
        // visible period is counted once.
        MobclickAgent.onPageEnd("ActivityLeaseDevice");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ActivityLeaseDevice");
        MobclickAgent.onResume(this);
    }
}
