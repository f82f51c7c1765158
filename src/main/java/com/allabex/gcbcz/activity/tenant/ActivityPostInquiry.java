/*
 * Collects and validates a form for a machine-rental inquiry, then sends it to the server as a new
 * post or as an edit of an existing one, and can forward the result into a chat room. onCreate
 * reads the intent extras: edit mode, continue-post mode and chat mode. afterLayoutReady pre-fills
 * the form, and in edit mode it asks the server for the stored inquiry. Network results and the
 * category pick come back as EventBus events, which the Subscribe methods route by RequestId.
 * confirmClick checks every field, remembers some values in static fields for the next continued
 * post, and fires one POST, guarded by isSending. In chat mode a successful post is followed by a
 * second POST of a chat message, which finishes the screen.
 */
package com.allabex.gcbcz.activity.tenant;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivityMyDeviceInquiry;
import com.allabex.gcbcz.activity.ActivityMyDeviceInquiry_;
import com.allabex.gcbcz.activity.ActivitySelector_;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XActivity;
import com.allabex.gcbcz.dialog.BackDialog;
import com.allabex.gcbcz.model.data.CategoryModel;
import com.allabex.gcbcz.model.data.SelectorData;
import com.allabex.gcbcz.model.eventpacket.ReturnChatRoom;
import com.allabex.gcbcz.model.networkpacket.AreaTree;
import com.allabex.gcbcz.model.networkpacket.BaseAttr;
import com.allabex.gcbcz.model.networkpacket.BaseInquiry;
import com.allabex.gcbcz.model.networkpacket.ModelTenant;
import com.allabex.gcbcz.model.networkpacket.message.BaseMsg;
import com.allabex.gcbcz.model.networkpacket.message.MsgInquiry;
import com.allabex.gcbcz.timepicker.DatePicker;
import com.allabex.gcbcz.timepicker.DatePickerDialog;
import com.allabex.gcbcz.ui.WheelSelector;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.util.L;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XString;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_post_inquiry)
public class ActivityPostInquiry extends XActivity {
    /**
     * Used as the page name for the analytics page start and end calls in onResume and onPause.
     */
    private static final String TAG = ActivityPostInquiry.class.getSimpleName();
    @ViewById(R.id.back)
    public LinearLayout Back;
    @ViewById(R.id.bar_title)
    public TextView Title;
    @ViewById(R.id.root_view)
    public LinearLayout root;

    @ViewById(R.id.unit_name)
    TextView unit_name;
    @ViewById(R.id.choose_working_time)
    RelativeLayout workingTimeBar;
    @ViewById(R.id.choose_working_place)
    RelativeLayout areaBar;
    @ViewById(R.id.choose_device_category)
    RelativeLayout categoryBar;
    @ViewById(R.id.pay_way_1)
    Button payWay1;
    @ViewById(R.id.pay_way_2)
    Button payWay2;
    @ViewById(R.id.pay_way_3)
    Button payWay3;
    @ViewById(R.id.working_day)
    EditText workingDay;
    @ViewById(R.id.working_place)
    TextView workingPlace;
    @ViewById(R.id.description)
    EditText remarkBar;
    @ViewById(R.id.connect_user_name)
    EditText connetUserName;
    @ViewById(R.id.connect_user_phone)
    EditText phoneBar;
    @ViewById(R.id.machine_num)
    EditText machineNum;
    @ViewById(R.id.rend_price)
    EditText Price;
    @ViewById(R.id.working_time)
    TextView working_time;
    @ViewById(R.id.device_category)
    TextView category;

    /**
     * Request ids tag each ApiRequest, so the bus subscribers can tell the inquiry load, the form
     * submit and the chat message apart.
     */
    private static final int REQUEST_BASE_INQUIRY = 1;
    private static final int REQUEST_STRING = 2;
    private static final int REQUEST_CHAT_TENANT = 3;
    /**
     * Set only by the date picker in chooseWorkingTime and shown in working_time; confirmClick
     * does not put it into the submitted form.
     */
    String workingTime;
    String contact;
    int device_num;
    WheelSelector areaSelector;

    int category_id;
    int area_id;
    int working_day;
    String remark;
    String phone;
    /**
     * Default payment and price unit; payWayClick and rendWayClick overwrite them, and they are
     * sent as payment_method and unit.
     */
    String pay_way = "cash";
    String unit = "per_machine_day";
    int price;

    public static final int FROM_CHAT = 1;
    /**
     * type equals FROM_CHAT when the screen was opened from a chat, and roomId is then the chat
     * group the inquiry message is posted to.
     */
    private int type = 0;
    private int roomId = -1;

    /**
     * Non-null means edit mode: it comes from the inquiry_info JSON extra and is replaced by the
     * server copy once the GET succeeds.
     */
    BaseInquiry baseInquiry;

    /**
     * True from the moment a submit POST is started until its REQUEST_STRING or
     * REQUEST_CHAT_TENANT response arrives, so a second tap on confirm only shows a toast.
     */
    private AtomicBoolean isSending = new AtomicBoolean(false);

    /**
     * Attribute key to value_id pairs from the last category pick; confirmClick copies each one
     * into the POST form as a string.
     */
    Map<String, Integer> attrs = new HashMap<>();

    int brand_id;
    int model_id;

    /**
     * These statics outlive this activity instance. confirmClick fills them only after a
     * submission passes validation, and afterLayoutReady reads them back when continue_post is
     * true.
     */
    boolean continuePost = false;
    private static String CONTACT;
    private static String PHONE;
    private static String PAY_WAY;
    private static int WORKING_DAY;
    private static int AREA_ID;
    private static String AREA_NAME;

    @Click(R.id.back)
    void backClick() {
        BackDialog dialog = new BackDialog(this);
        dialog.SetContent(L.S(R.string.back_post_inquiry_info));
        dialog.SetOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog.show();
    }

    public void SetBarTitle(CharSequence title) {
        if (Title != null)
            Title.setText(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String json = intent.getStringExtra("inquiry_info");
        if (!XString.IsEmpty(json)) {
            baseInquiry = BaseInquiry.DecodeJson(json, BaseInquiry.class);
        }

        continuePost = intent.getBooleanExtra("continue_post", false);

        type = intent.getIntExtra("add_from_type", 0);
        roomId = intent.getIntExtra("room_id", -1);
        if (type == FROM_CHAT && roomId < 0) {
            finish();
        } else {
            XBus.Register(this);
        }
    }

    @AfterViews
    void afterLayoutReady() {
        SetBarTitle(L.S(R.string.post_inquiry));
        payWayClick(pay_way);

        machineNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                machineNum.setBackgroundResource(R.color.white);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        workingDay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                workingDay.setBackgroundResource(R.color.white);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        remarkBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                remarkBar.setBackgroundResource(R.color.white);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Contact name and phone come from the session only for a fresh post; in continue mode
        // they are restored from the statics further down.
        if (!continuePost && !XString.IsEmpty(App.SESSION.real_name)) {
            connetUserName.setText(App.SESSION.real_name);
        }
        connetUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                connetUserName.setBackgroundResource(R.color.white);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if (!continuePost) {
            phoneBar.setText(App.SESSION.phone);
        }
        phoneBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                phoneBar.setBackgroundResource(R.color.white);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        Price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Price.setBackgroundResource(R.color.white);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Edit mode fetches the current inquiry; the response reaches requestBaseInquiry, and then
        // setContentText fills the form.
        if (baseInquiry != null) {
            App.ShowLoadingDialog(this);

            String url = "https://api.service.example/tenant/" + baseInquiry.id;
            ApiRequest.GET(this, url, BaseInquiry.class)
                    .RequestId(REQUEST_BASE_INQUIRY)
                    .TagAndCancel(url)
                    .Run();
        }

        // Defaults the work area to the app-wide location when one is known; a continued post or a
        // loaded inquiry overrides it later.
        if (App.Instance.LOCATION_ALL_ID > 0
                && !XString.IsEmpty(App.Instance.LOCATION_ALL_NAME)) {
            area_id = App.Instance.LOCATION_ALL_ID;
            setText(workingPlace, App.Instance.LOCATION_ALL_NAME);
        }



        // Continue mode replays the values of the last valid submission. If none happened yet in
        // this process, AREA_ID is 0 and WORKING_DAY shows as "0", so confirmClick will flag both
        // fields.
        if (continuePost) {
            setText(workingPlace, AREA_NAME);
            area_id = AREA_ID;
            workingDay.setText(WORKING_DAY + "");
            payWayClick(PAY_WAY != null ? PAY_WAY : pay_way);
            connetUserName.setText(CONTACT);
            phoneBar.setText(PHONE);
        }
    }

    /**
     * Highlights the chosen payment button, greys the other two and stores the value in pay_way.
     * Any string other than the three known values leaves both pay_way and the buttons unchanged.
     */
    void payWayClick(String type) {
        switch (type) {
            case "cash":

                pay_way = "cash";
                payWay1.setBackgroundResource(R.drawable.btn_style_click_blue);
                payWay1.setTextColor(Color.parseColor("#ffffff"));
                payWay2.setBackgroundResource(R.drawable.btn_style_gray_border);
                payWay2.setTextColor(Color.parseColor("#c6c6c6"));
                payWay3.setBackgroundResource(R.drawable.btn_style_gray_border);
                payWay3.setTextColor(Color.parseColor("#c6c6c6"));
                break;

            case "after_end":
                pay_way = "after_end";
                payWay2.setBackgroundResource(R.drawable.btn_style_click_blue);
                payWay2.setTextColor(Color.parseColor("#ffffff"));
                payWay1.setBackgroundResource(R.drawable.btn_style_gray_border);
                payWay1.setTextColor(Color.parseColor("#c6c6c6"));
                payWay3.setBackgroundResource(R.drawable.btn_style_gray_border);
                payWay3.setTextColor(Color.parseColor("#c6c6c6"));
                break;

            case "negotiated":
                pay_way = "negotiated";
                payWay3.setBackgroundResource(R.drawable.btn_style_click_blue);
                payWay3.setTextColor(Color.parseColor("#ffffff"));
                payWay1.setBackgroundResource(R.drawable.btn_style_gray_border);
                payWay1.setTextColor(Color.parseColor("#c6c6c6"));
                payWay2.setBackgroundResource(R.drawable.btn_style_gray_border);
                payWay2.setTextColor(Color.parseColor("#c6c6c6"));
                break;

            default:
                break;
        }

    }

    /**
     * An id of 0 or less is treated as no inquiry, so the form is left as it is.
     */
    void afterDataReady() {

        if (baseInquiry != null && baseInquiry.id >= 1) {

            setContentText(baseInquiry);
        }
    }

    /**
     * Fills every form field and the matching ids from a loaded inquiry, so that a later
     * confirmClick resubmits the same category, brand, model and area unless the user changes
     * them.
     */
    private void setContentText(BaseInquiry baseInquiry) {
        area_id = baseInquiry.area_id;

        String area = null;
        // The area label is built from the province, city and county ids through the local area
        // tree; if that yields nothing, the server's area_name is shown instead.
        AreaTree areaTree = baseInquiry.getAreaTree();
        if (areaTree != null) {
            area = SelectorData.GetText(App.Instance.getRM().getAreaSelect(),
                    areaTree.province_id,
                    areaTree.city_id,
                    areaTree.county_id);
        }

        if (XString.IsEmpty(area)) {
            setText(workingPlace, baseInquiry.area_name);
        } else {
            setText(workingPlace, area);
        }

        category_id = baseInquiry.category_id;
        setText(category, baseInquiry.category_name);

        device_num = XString.ToInt(baseInquiry.demand_num);
        machineNum.setText(device_num + "");


        working_day = baseInquiry.duration_day;
        workingDay.setText(working_day + "");



        payWayClick(baseInquiry.payment_method);
        contact = baseInquiry.contact;
        connetUserName.setText(contact);
        phone = baseInquiry.phone;
        phoneBar.setText(phone);
        remark = baseInquiry.remark;

        remarkBar.setText(remark);
        brand_id = baseInquiry.brand_id;
        model_id = baseInquiry.model_id;

        // Price and unit are only taken when a price is set. Any unit other than per_machine_day
        // is shown and stored as per_month.
        if (baseInquiry.price > 0) {
            price = baseInquiry.price;
            unit = baseInquiry.unit;
            if (unit.equals("per_machine_day")) {
                unit = "per_machine_day";
                unit_name.setText(L.S(R.string.rend_price_way1));
            } else {
                unit = "per_month";
                unit_name.setText(L.S(R.string.rend_price_way2));
            }

            Price.setText(price + "");

        }

    }

    @Click(R.id.pay_way_1)
    void setPayWay1() {
        payWayClick("cash");

    }

    @Click(R.id.pay_way_2)
    void setPayWay2() {
        payWayClick("after_end");

    }

    @Click(R.id.pay_way_3)
    void setPayWay3() {
        payWayClick("negotiated");

    }

    @Click(R.id.confirm)
    void confirmClick() {
        boolean good = true;
        String toastMsg = "";

        // An area_id or category_id of 0 means nothing was picked yet; the area check adds no
        // message, only the red border.
        if (area_id == 0) {
            good = false;
            areaBar.setBackgroundResource(R.drawable.red_border_white_back);
        }


        if (category_id == 0) {
            good = false;
            toastMsg += "请选择机械类型";
            categoryBar.setBackgroundResource(R.drawable.red_border_white_back);
        }


        // The machine count must be 1 to 999. For example, "1000" parses to 1000, which is above
        // 999, so the field turns red and the limit message is added.
        String num = machineNum.getText().toString();
        if (XString.IsEmpty(num)) {
            good = false;
            machineNum.setBackgroundResource(R.drawable.red_border_white_back);
        } else {
            device_num = XString.ToInt(num);
            if (device_num < 1) {
                good = false;
                machineNum.setBackgroundResource(R.drawable.red_border_white_back);
            } else {
                if (device_num > 999) {
                    good = false;
                    machineNum.setBackgroundResource(R.drawable.red_border_white_back);
                    toastMsg += "最大的机械数量是999台";
                }
            }
        }


        // The working days must be 1 to 9999. A comma separator is added only when an earlier
        // message is already in toastMsg.
        String day = workingDay.getText().toString();
        if (XString.IsEmpty(day)) {
            good = false;
            workingDay.setBackgroundResource(R.drawable.red_border_white_back);
        } else {
            working_day = XString.ToInt(day);
            if (working_day < 1) {
                good = false;
                workingDay.setBackgroundResource(R.drawable.red_border_white_back);
            } else {
                if (working_day > 9999) {
                    good = false;
                    workingDay.setBackgroundResource(R.drawable.red_border_white_back);

                    if (!XString.IsEmpty(toastMsg)) {
                        toastMsg += "，";
                    }
                    toastMsg += "最长的工期是9999天";
                }
            }
        }

        // The remark length is measured after trimming, so "  abcd  " counts as 4 characters and
        // fails the 5 to 1000 rule.
        remark = remarkBar.getText().toString();
        if (XString.IsEmpty(remark)) {
            good = false;
            remarkBar.setBackgroundResource(R.drawable.red_border_white_back);
        } else if (remark.trim().length() < 5 || remark.trim().length() > 1000) {
            good = false;
            remarkBar.setBackgroundResource(R.drawable.red_border_white_back);
            if (!XString.IsEmpty(toastMsg)) {
                toastMsg += "，";
            }
            toastMsg += "请填写5-1000个字的详情描述";
        }


        // The trimmed contact name must be 2 to 5 characters long, and the trimmed value is what
        // gets submitted.
        contact = connetUserName.getText().toString();
        if (XString.IsEmpty(contact)) {
            good = false;
            connetUserName.setBackgroundResource(R.drawable.red_border_white_back);
        } else {
            contact = contact.trim();
            int size = contact.length();
            if (size < 2 || size > 5) {
                toastMsg += "联系人长度范围2-5";
                good = false;
                connetUserName.setBackgroundResource(R.drawable.red_border_white_back);
            }
        }

        phone = phoneBar.getText().toString();
        if (XString.IsEmpty(phone)) {
            good = false;
            phoneBar.setBackgroundResource(R.drawable.red_border_white_back);
        } else if (!XString.isMobileNO(phone)) {
            phoneBar.setBackgroundResource(R.drawable.red_border_white_back);
            if (!XString.IsEmpty(toastMsg)) {
                toastMsg += "，";
            }
            toastMsg += "请填写正确格式的电话号码";
            good = false;
        }

        // Text that does not parse as an int, such as "12a" or a number beyond the int range,
        // becomes Integer.MAX_VALUE, so it fails the 999999 limit. An empty field leaves price at
        // its previous value.
        String p = Price.getText().toString();
        if (!XString.IsEmpty(p)) {
            try {
                price = Integer.parseInt(p.trim());
            } catch (NumberFormatException e) {
                price = Integer.MAX_VALUE;
            }
        }
        // Zero or a negative price is not an error: it is sent below as a negotiated price with no
        // price or unit fields.
        if (price > 0) {
            if (price > 999999) {
                good = false;
                Price.setBackgroundResource(R.drawable.red_border_white_back);
                if (!XString.IsEmpty(toastMsg)) {
                    toastMsg += "，";
                }
                toastMsg += "价格区间是1-999999";
            }
        }

        if (!good) {
            if (!XString.IsEmpty(toastMsg)) {
                XUI.Toast(toastMsg);
            }
        } else {
            // The statics are saved as soon as validation passes, even when the send-in-progress
            // check below then blocks the request.
            AREA_NAME = workingPlace.getText().toString();
            AREA_ID = area_id;
            WORKING_DAY = working_day;
            PAY_WAY = pay_way;
            CONTACT = contact;
            PHONE = phone;
            Map<String, String> datas = new HashMap<>();
            datas.put("area_id", area_id + "");
            datas.put("remark", remark);
            datas.put("contact", contact);
            datas.put("phone", phone);
            datas.put("category_id", category_id + "");
            datas.put("duration_day", working_day + "");
            // For example, price 500 with unit per_month sends price=500, is_price_negotiated=0
            // and unit=per_month; price 0 sends only is_price_negotiated=1.
            if (price > 0) {
                datas.put("price", price + "");
                datas.put("is_price_negotiated", "0");
                datas.put("unit", unit);
            } else {
                datas.put("is_price_negotiated", "1");
            }
            datas.put("demand_num", device_num + "");
            datas.put("payment_method", pay_way);
            // Brand and model ids are optional and are only sent when a category pick or a loaded
            // inquiry set them above 0.
            if (brand_id > 0) {
                datas.put("brand_id", brand_id + "");
            }
            if (model_id > 0) {
                datas.put("model_id", model_id + "");
            }
            Iterator<Map.Entry<String, Integer>> iter = attrs.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Integer> entry = iter.next();
                datas.put(entry.getKey(), entry.getValue() + "");
            }

            if (isSending.get()) {
                XUI.Toast("正在发送.....");
            } else {
                isSending.set(true);

                App.ShowLoadingDialog(this);

                String url = "https://api.service.example/tenant/create";
                // Both branches use REQUEST_STRING. An edit reads its response as a String and a
                // create reads it as a ModelTenant, and in chat mode onEventMainThread picks the
                // message source based on that type.
                if (baseInquiry != null) {
                    url = "https://api.service.example/tenant/" + baseInquiry.id + "/edit";
                    ApiRequest.POST(this, url, String.class)
                            .TagAndCancel(url)
                            .With(datas)
                            .RequestId(REQUEST_STRING)
                            .Run();
                } else {
                    ApiRequest.POST(this, url, ModelTenant.class)
                            .TagAndCancel(url)
                            .With(datas)
                            .RequestId(REQUEST_STRING)
                            .Run();
                    Log.d("debug", "post tenant url :" + url + " data: " + datas.toString());
                }
            }
        }
    }

    @Click(R.id.choose_working_time)
    void chooseWorkingTime() {
        workingTimeBar.setBackgroundResource(R.color.white);
        // DatePicker months start at 0, so the month gets 1 added: year 2020, month 0, day 5
        // becomes "2020-1-5".
        DatePickerDialog.OnDateSetListener mDateSetListener =
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        workingTime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        setText(working_time, workingTime);
                    }
                };


        Calendar c = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, mDateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH), true);

        // The minimum date is one second before now, so today can still be picked and earlier days
        // cannot.
        datePickerDialog.setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }

    @Click(R.id.choose_working_place)
    void chooseWorkingClick() {
        areaBar.setBackgroundResource(R.color.white);
        try {
            if (areaSelector == null) {
                areaSelector = new WheelSelector(this,
                        App.Instance.getRM().getAreaSelect(), 3,
                        new WheelSelector.onSelectListener() {
                            @Override
                            public void onSelect(int id1, String title1,
                                                 int id2, String title2,
                                                 int id3, String title3) {
                                // The deepest level with a non-zero id becomes area_id. For
                                // example, ids (11, 1101, 0) store 1101 and show "title1/title2";
                                // ids (11, 0, 0) store 11 and show title1 alone. The label is only
                                // rewritten when the id changes.
                                if (id2 == 0) {
                                    if (area_id != id1) {
                                        area_id = id1;
                                        setText(workingPlace, title1);
                                    }
                                } else {
                                    if (id3 == 0) {
                                        if (area_id != id2) {
                                            area_id = id2;
                                            setText(workingPlace,
                                                    title1 + "/" + title2);
                                        }
                                    } else {
                                        if (area_id != id3) {
                                            area_id = id3;
                                            setText(workingPlace,
                                                    title1 + "/" + title2 + "/" + title3);
                                        }
                                    }
                                }
                            }

                        });
            }
            areaSelector.Show(root);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }

    }

    @Click(R.id.device_category)
    void categoryClick() {
        Intent intent = new Intent(this, ActivitySelector_.class);
        intent.putExtra("SELECT_TYPE", 9);
        startActivity(intent);
    }

    @Click(R.id.rend_price_bar)
    void rendWayClick() {

        if (unit.equals("per_month")) {
            unit = "per_machine_day";
            unit_name.setText(L.S(R.string.rend_price_way1));
        } else {
            unit = "per_month";
            unit_name.setText(L.S(R.string.rend_price_way2));
        }

    }

    /**
     * Gives a filled-in field its dark text colour, and for the category label also a 14sp text
     * size.
     */
    private void setText(TextView textView, String src) {
        textView.setTextColor(Color.parseColor("#585858"));
        textView.setText(src);
        if (textView == category) category.setTextSize(14);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestBaseInquiry(VolleyResponse<BaseInquiry> response) {
        if (response.RequesterId == UID && response.RequestId == REQUEST_BASE_INQUIRY) {
            App.CancelLoadingDialog();

            // On error the inquiry decoded from the intent is kept, so afterDataReady can still
            // fill the form from it.
            if (response.Error == null) {
                baseInquiry = response.Result;
            }
            afterDataReady();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VolleyResponse<Object> response) {
        if (response.RequesterId != UID) return;
        // In chat mode the loading dialog stays up after a successful REQUEST_STRING, through the
        // chat post, and is closed on REQUEST_CHAT_TENANT.
        if (type != FROM_CHAT || response.RequestId != REQUEST_STRING || response.Error != null) App.CancelLoadingDialog();

        if (response.RequestId == REQUEST_STRING) {
            isSending.set(false);

            // Error code 1, invalid form data and any other code each map to their own failure
            // toast. The form stays open, and isSending was already cleared, so the user can
            // submit again.
            if (response.Error != null) {
                switch (response.Error.ErrorCode) {
                    case 1: {
                        XUI.Toast("发送失败");
                    }
                    break;
                    case ApiRequest.INVALID_FORM_DATA: {
                        XUI.Toast("您填写的数据有误，请重新检查");
                    }
                    break;
                    default:
                        XUI.Toast("网络连接失败，请稍后重试");
                        break;
                }
            } else {
                // A create returns a ModelTenant to build the chat message from; an edit returns a
                // String, so the message falls back to baseInquiry.
                if (type == FROM_CHAT) {
                    MsgInquiry msgInquiry = response.Result instanceof ModelTenant
                            ? new MsgInquiry((ModelTenant) response.Result) : new MsgInquiry(baseInquiry);
                    postToChatRoom(msgInquiry);
                } else {
                    XUI.Toast("发送成功");
                    App.CancelLoadingDialog();
                    Intent intent = new Intent(this, ActivityMyDeviceInquiry_.class);
                    intent.putExtra("my_activity_type", ActivityMyDeviceInquiry.INQUIRY);
                    intent.putExtra("release_success", true);
                    startActivity(intent);
                    finish();
                }
            }
        } else if (response.RequestId == REQUEST_CHAT_TENANT) {
            App.CancelLoadingDialog();
            isSending.set(false);

            if (response.Error != null) {
                XUI.Toast("发送失败，请稍后重试");
                lastSendMsg = "";
                lastSendTime = 0;
            } else {
                XUI.Toast("发送成功");
                // On success the sent BaseMsg, carried in Extra, is posted on the bus along with
                // ReturnChatRoom(true) before this screen closes.
                XBus.Post(response.Extra);
                XBus.Post(new ReturnChatRoom(true));
                finish();
            }
        }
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

    String lastSendMsg = "";
    long lastSendTime = 0;

    /**
     * Wraps the inquiry as a chat message for room roomId and POSTs it with REQUEST_CHAT_TENANT.
     * The sent message rides along as Extra for the success handler.
     */
    private void postToChatRoom(MsgInquiry msgInquiry) {
        // Times are in seconds. With lastSendTime 100, a call at 104 gives 4, which is 5 or less,
        // so it is refused. The initial lastSendTime of 0 never blocks.
        if ((System.currentTimeMillis() / 1000) - lastSendTime <= 5) {
            XUI.Toast("请您稍等一会");
            return;
        }

        String content = msgInquiry.ToJsonString();
        // The exact same JSON content as the last accepted send is refused until a failed send
        // clears lastSendMsg.
        if (!XString.IsEmpty(lastSendMsg) && lastSendMsg.equals(content)) {
            XUI.Toast("请不要连续发相同的内容");
            return;
        }

        lastSendMsg = content;
        lastSendTime = (System.currentTimeMillis() / 1000);


        BaseMsg baseMsg = new BaseMsg();
        baseMsg.GroupId = roomId;
        baseMsg.TypeId = BaseMsg.TYPE_INQUIRY;

        baseMsg.FromDeviceId = App.UUID;
        baseMsg.FromUserCharacter = App.SESSION.member_character;
        baseMsg.FromUserCompanyName = App.SESSION.company_name;
        baseMsg.FromUserId = App.SESSION.id;
        baseMsg.FromUserIconUrl = App.SESSION.avatar_url;
        baseMsg.SendTime = XString.GetTime();

        // The display name is the real name when one is set, and otherwise the username.
        if (XString.IsEmpty(App.SESSION.real_name)) {
            baseMsg.FromUserName = App.SESSION.username;
        } else {
            baseMsg.FromUserName = App.SESSION.real_name;
        }

        baseMsg.Content = content;

        final String url = "https://api.service.example/message/receive";

        App.ShowLoadingDialog(this);

        ApiRequest.POST(this, url, String.class)
                .With(baseMsg)
                .Extra(baseMsg)
                .RequestId(REQUEST_CHAT_TENANT)
                .TagAndCancel(url)
                .Run();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CategoryModel categoryModel) {
        if (categoryModel == null) {
            XUI.Toast("请重新选择机械类型");
            return;
        }
        category_id = categoryModel.CategoryId;
        model_id = categoryModel.ModelId;
        brand_id = categoryModel.BrandId;
        String text = categoryModel.CategoryName.trim();
        if (brand_id > 0) {
            text += " " + categoryModel.BrandName.trim();
        }
        try {
            // attrs is reset on each pick, so only the attributes of this category are
            // submitted. Only attributes with value_id above 0 are kept.
            attrs.clear();
            for (Map.Entry<String, BaseAttr> entry : categoryModel.attrs.entrySet()) {
                BaseAttr tmp = entry.getValue();
                if (tmp.value_id > 0) {
                    attrs.put(entry.getKey(), tmp.value_id);
                    text += " " + tmp.value_text;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setText(category, text);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XBus.Unregister(this);
    }
}
