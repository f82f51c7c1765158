/*
 * Edits the quantity and working-day count of one lease device and hands it back over the event
 * bus. The device arrives as a JSON string in the LEASE_DEVICE intent extra and is decoded in
 * onCreate. On submit, both fields are validated and written into the LeaseDevice, its total price
 * is recomputed, and it is posted with XBus before the screen closes. Invalid fields get a red
 * border, which the text watchers reset to white as soon as the user edits that field again.
 */
package com.allabex.gcbcz.activity.lease;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.base.XActivity;
import com.allabex.gcbcz.model.data.LeaseDevice;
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
     * Intent extra key whose value must be a LeaseDevice encoded as JSON.
     */
    public static final String LEASE_DEVICE = "lease_device";

    @ViewById(R.id.back)
    public    LinearLayout Back;

    @ViewById(R.id.machine_num)
    public EditText deviceCount;

    @ViewById(R.id.working_day)
    public EditText workingMonth;

    @ViewById(R.id.bar_title)
    public TextView Title;
    public   void SetBarTitle(CharSequence title) {
        if (Title != null)
            Title.setText(title);
    }

    @Click(R.id.back)
    void backClick() {
        finish();
    }

    public LeaseDevice leaseDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String src=getIntent().getStringExtra(LEASE_DEVICE);
        // An empty extra or JSON that fails to decode leaves no device to edit, so the activity
        // closes at once.
        if(XString.IsEmpty(src)){
            finish();
        }else{
            leaseDevice=LeaseDevice.DecodeJson(src,LeaseDevice.class);
            if(leaseDevice==null)finish();
        }
    }

    @AfterViews
    public void afterLayoutReady() {
        SetBarTitle("数量及工期");

        // Resetting the background in beforeTextChanged removes the red error border that submit
        // sets, on the first keystroke after a failed submit.
        deviceCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                deviceCount.setBackgroundResource(R.color.white);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        workingMonth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                workingMonth.setBackgroundResource(R.color.white);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The device count must parse to 1..999 and the working days to 1..9999. Empty or below-one
     * values only mark the field red. Only values above the maximum add a toast message, and two
     * such messages are joined with a Chinese comma. For example, a count of 0 with 10000 days
     * marks both fields but toasts only the working-day limit.
     */
    @Click(2131493123)
    void submit() {
        boolean good=true;
        String toastMsg="";
        String num=deviceCount.getText().toString();
        int device_num=0;
        if(XString.IsEmpty(num)){
            good=false;
            deviceCount.setBackgroundResource(R.drawable.red_border_white_back);
        }else{

            device_num=XString.ToInt(num);
            if(device_num<1){
                good=false;
                deviceCount.setBackgroundResource(R.drawable.red_border_white_back);
            }else if(device_num>999){
                good=false;
                deviceCount.setBackgroundResource(R.drawable.red_border_white_back);
                toastMsg+="最大的机械数量是999台";
            }
        }

        int working_day=0;
        String day=workingMonth.getText().toString();
        if(XString.IsEmpty(day)){
            good=false;
            workingMonth.setBackgroundResource(R.drawable.red_border_white_back);
        }else{
            working_day=XString.ToInt(day);
            if(working_day<1){
                good=false;
                workingMonth.setBackgroundResource(R.drawable.red_border_white_back);
            }else if(working_day>9999){
                good=false;
                workingMonth.setBackgroundResource(R.drawable.red_border_white_back);
                if(!XString.IsEmpty(toastMsg))toastMsg+="，";
                toastMsg+="最长的工期是9999天";
            }
        }

        // The values are stored only when both fields pass, and setSumPrice is called only after
        // both new values are in place.
        if(good){
            leaseDevice.DeviceCount=device_num;
            leaseDevice.WorkingDay=working_day;
            leaseDevice.setSumPrice();
            submitToList();
        }
        else if(!XString.IsEmpty(toastMsg))
            XUI.Toast(toastMsg);
    }

    /**
     * Posts the edited device on XBus, where a subscriber such as ActivityLeaseInit's LeaseDevice
     * handler appends it to its list, then closes this screen.
     */
    void submitToList(){
       XBus.Post(leaseDevice);
       finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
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
