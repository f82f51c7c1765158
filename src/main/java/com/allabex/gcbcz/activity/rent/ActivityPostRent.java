/*
 * Runs a form for publishing a machine rental listing, or editing one when a device JSON arrives
 * in the intent. onCreate reads the intent extras. afterLayoutReady fills defaults and, in edit
 * mode, fetches the stored listing, which afterDataReady copies into the fields. Category, photos
 * and server replies come back through the event bus as CategoryModel, ImageResult and
 * VolleyResponse events. confirmClick checks every field, remembers area and contact in static
 * fields for a follow-up post, and posts a create or edit request. On success it either opens the
 * user's device list or, when launched for a chat room, sends the new listing into that room as a
 * message before finishing.
 */
package com.allabex.gcbcz.activity.rent;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.umeng.common.message.Log;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivityMyDeviceInquiry;
import com.allabex.gcbcz.activity.ActivityMyDeviceInquiry_;
import com.allabex.gcbcz.activity.ActivitySelector_;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XActivity;
import com.allabex.gcbcz.dialog.BackDialog;
import com.allabex.gcbcz.dialog.SuggestedPriceDialog;
import com.allabex.gcbcz.model.base.BasePacket;
import com.allabex.gcbcz.model.data.CategoryModel;
import com.allabex.gcbcz.model.data.ImageData;
import com.allabex.gcbcz.model.data.SelectorData;
import com.allabex.gcbcz.model.eventpacket.ImageResult;
import com.allabex.gcbcz.model.eventpacket.ReturnChatRoom;
import com.allabex.gcbcz.model.networkpacket.AreaTree;
import com.allabex.gcbcz.model.networkpacket.BaseDevice;
import com.allabex.gcbcz.model.networkpacket.ModelRent;
import com.allabex.gcbcz.model.networkpacket.message.BaseMsg;
import com.allabex.gcbcz.model.networkpacket.message.MsgDevice;
import com.allabex.gcbcz.timepicker.DatePickerDialog;
import com.allabex.gcbcz.ui.WheelSelector;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.L;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XString;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_post_rent)
public class ActivityPostRent extends XActivity
{

    private static final String TAG = ActivityPostRent.class.getSimpleName();
    /**
     * get baseDevice info
     */
    private static final int REQUEST_BASE_DEVICE = 1;
    /**
     * post info
     */
    private static final int REQUEST_STRING = 2;
    /**
     * Request id for the message that shares a newly created listing into the chat room given by
     * roomId.
     */
    private static final int REQUEST_SEND_CHAT_ROOM = 3;
    private static final int REQUEST_POST_IMAGE = 4;
    /**
     * These static fields outlive the activity. confirmClick writes them after a form passes its
     * checks, and afterLayoutReady reads them back when the continue_post extra is true, so the
     * next post starts with the same area, contact and phone.
     */
    private static int AREA_ID;
    private static String AREA_NAME;
    private static int CATEGORY_ID;
    private static String CONTACT;
    private static String PHONE;
    @ViewById(R.id.root_view)
    View root;
    @ViewById(R.id.back)
    public LinearLayout Back;
    @ViewById(R.id.bar_title)
    public TextView Title;
    @ViewById(R.id.show_info)
    LinearLayout showInfo;
    @ViewById(R.id.connect_user_phone)
    EditText phoneBar;
    @ViewById(R.id.description)
    EditText remarkBar;
    @ViewById(R.id.connect_user_name)
    EditText contactUser;
    @ViewById(R.id.price)
    TextView priceBar;
    @ViewById(R.id.buy_time_show)
    TextView buyTime;
    @ViewById(R.id.machine_category)
    TextView category;
    @ViewById(R.id.working_place)
    TextView workingPlace;
    @ViewById(R.id.unit_name)
    TextView unit_name;
    @ViewById(R.id.buy_time)
    RelativeLayout buyTimeBar;
    @ViewById(R.id.choose_working_place)
    RelativeLayout areaBar;
    @ViewById(R.id.machine_style)
    RelativeLayout categoryBar;
    @ViewById(R.id.quit_time)
    RelativeLayout quit_time;
    @ViewById(R.id.quit_time_time)
    TextView quit_time_time;
    @ViewById(R.id.quit_time_bar)
    LinearLayout quit_time_bar;
    @ViewById(R.id.border)
    View border;
    @ViewById(R.id.busy)
    Button btnBusy;
    @ViewById(R.id.free)
    Button btnFree;
    @ViewById(R.id.image_show)
    public ImageView image_show;
    @ViewById(R.id.image_hint)
    public LinearLayout image_hint;
    /**
     * Chat room id from the intent; -1 means none. With add_from_type 1 a negative value makes
     * onCreate finish at once.
     */
    private int roomId = -1;
    /**
     * Set when a create or edit request goes out and cleared when its reply arrives, so a second
     * confirm tap meanwhile only shows a toast.
     */
    private AtomicBoolean isSending = new AtomicBoolean(false);
    /**
     * Becomes true once the photo tip has been acknowledged, so later taps on the image bar open
     * the photo screen directly.
     */
    boolean tipShow = false;
    int category_id;
    /**
     * -1 marks that no brand has been picked yet and fails validation; initModel and a chosen
     * category replace it.
     */
    int brand_id = -1;
    int model_id;
    int area_id;
    String buy_date;
    /**
     * Either "per_month" or "per_machine_day", switched by rendWayClick and sent as the unit
     * field.
     */
    String unit = "per_month";
    int price;
    /**
     * 1 when the machine is marked busy, which makes due_date required; 0 when free.
     */
    int is_busy = 0;
    String due_date;
    String remark;
    String contact;
    String phone;
    /**
     * Content and time, in seconds, of the last chat room message. postToChatRoom uses them to
     * block a repeat within five seconds and an identical repeat.
     */
    String lastSendMsg = "";
    long lastSendTime = 0;
    boolean continuePost = false;
    /**
     * Captured once in onCreate and used as the first date shown by both date pickers.
     */
    private Calendar c;
    WheelSelector areaSelector;
    BaseDevice baseDevice;
    CategoryModel categoryModel;
    ImageResult imageResult;
    /**
     * The add_from_type extra; 1 means the listing is created from a chat room and must be
     * forwarded there.
     */
    private int type;

    @Click(R.id.back)
    void backClick()
    {
        // Asks for confirmation first; only the dialog's OK button closes the form and drops
        // unsaved input.
        BackDialog dialog = new BackDialog(this);
        dialog.SetContent(L.S(R.string.back_post_rent_info));
        dialog.SetOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        dialog.show();
    }

    @Click(R.id.i_knew)
    void iKnewClick()
    {
        // Tapped on the photo tip panel. It opens the photo screen with a copy of the current
        // images, serialised as JSON, so that screen can start from what was picked before.
        Intent intent = new Intent(this, ActivityRentImage_.class);
        if (imageResult != null)
        {
            String images = new ImageResult(imageResult).ToJsonString();
            intent.putExtra("image_soure", images);
            Log.e("xht", "pass image:" + images);
        }
        startActivity(intent);
        // Hiding the tip and setting tipShow means imageBarClick skips the panel from now on.
        XView.Hide(showInfo);
        tipShow = true;
    }

    public void SetBarTitle(CharSequence title)
    {
        // Guards against a call before the title view has been injected.
        if (Title != null)
        {
            Title.setText(title);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        permissionsCameraCheck();
        XBus.Register(this);
        c = Calendar.getInstance();
        Intent intent = getIntent();
        String json = intent.getStringExtra("device_info");
        if (!XString.IsEmpty(json))
        {
            // A device JSON in the intent switches the form into edit mode: afterLayoutReady
            // reloads the full record and confirmClick posts to the edit endpoint.
            baseDevice = BaseDevice.DecodeJson(json, BaseDevice.class);
        }
        continuePost = intent.getBooleanExtra("continue_post", false);
        type = intent.getIntExtra("add_from_type", 0);
        roomId = intent.getIntExtra("room_id", -1);
        // A chat room launch without a valid room id has nowhere to send the result, so the form
        // closes immediately.
        if (type == 1 && roomId < 0)
        {
            finish();
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The tip panel is hidden again on every start, including returns from the photo screen.
        XView.Hide(showInfo);
    }

    @AfterViews
    void afterLayoutReady()
    {
        SetBarTitle(L.S(R.string.post_rent));
        priceBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // Each text watcher clears the red error border from validation as soon as the
                // user starts editing that field.
                priceBar.setBackgroundResource(R.color.white);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        priceBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    // Focusing the price field shows a suggested price range, or blocks input
                    // until a category is chosen.
                    showTipOfPrice();
                }
            }
        });
        remarkBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                remarkBar.setBackgroundResource(R.color.white);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        // Name and phone are prefilled from the session only for a fresh post; a continued post
        // takes them from the static fields below instead.
        if (!continuePost)
        {
            if (!XString.IsEmpty(App.SESSION.real_name))
            {
                contactUser.setText(App.SESSION.real_name);
            }
        }
        contactUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                contactUser.setBackgroundResource(R.color.white);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        if (!continuePost)
        {
            phoneBar.setText(App.SESSION.phone);
        }
        phoneBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                phoneBar.setBackgroundResource(R.color.white);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        if (baseDevice != null)
        {
            // In edit mode the stored listing is loaded; requestBaseDevice receives the reply and
            // fills the form through afterDataReady.
            App.ShowLoadingDialog(this);
            String url = "https://api.machinery-rental.example/rent/" + baseDevice.id;
            ApiRequest.GET(this, url, BaseDevice.class).RequestId(REQUEST_BASE_DEVICE).TagAndCancel(url).Run();
        }
        // A located area from the app, if known, becomes the default working place.
        if (App.Instance.LOCATION_ALL_ID > 0 && !com.allabex.gcbcz.util.XString.IsEmpty
                (App.Instance.LOCATION_ALL_NAME))
        {
            area_id = App.Instance.LOCATION_ALL_ID;
            setText(workingPlace, App.Instance.LOCATION_ALL_NAME);
        }
        // Runs last, so for a continued post the remembered area replaces the located one set
        // above.
        if (continuePost)
        {
            area_id = AREA_ID;
            setText(workingPlace, AREA_NAME);
            contactUser.setText(CONTACT);
            contact = CONTACT;
            phoneBar.setText(PHONE);
            phone = PHONE;
        }
    }


    @Click(R.id.confirm)
    void confirmClick()
    {
        boolean good = true;
        String toastMsg = "";
        // Photos are keyed from 1, and slots 1 and 2 must both be filled before any other field is
        // checked; otherwise only the photo toast appears.
        if (imageResult != null && imageResult.result != null && imageResult.result.size() >= 1 && imageResult
                .result.get(1) != null && imageResult.result.get(2) != null)
        {
            if (area_id == 0)
            {
                good = false;
                areaBar.setBackgroundResource(R.drawable.red_border_white_back);
            }
            if (category_id == 0)
            {
                good = false;
                categoryBar.setBackgroundResource(R.drawable.red_border_white_back);
            }
            // brand_id is still -1 only when no category selection has been made in this form.
            if (brand_id == -1)
            {
                good = false;
                categoryBar.setBackgroundResource(R.drawable.red_border_white_back);
            }
            if (XString.IsEmpty(buy_date))
            {
                good = false;
                buyTimeBar.setBackgroundResource(R.drawable.red_border_white_back);
            }
            String p = priceBar.getText().toString();
            if (XString.IsEmpty(p))
            {
                good = false;
                priceBar.setBackgroundResource(R.drawable.red_border_white_back);
            }
            else
            {
                // Text that does not parse, such as digits beyond int range, becomes
                // Integer.MAX_VALUE so the upper-bound branch flags it. For example, "1234567"
                // parses but exceeds 999999 and gets the range message.
                try
                {
                    price = Integer.parseInt(p);
                }
                catch (NumberFormatException e)
                {
                    price = Integer.MAX_VALUE;
                }
                // A zero price gets a red border but adds no toast text.
                if (price == 0)
                {
                    good = false;
                    priceBar.setBackgroundResource(R.drawable.red_border_white_back);
                }
                else if (price > 999999)
                {
                    good = false;
                    priceBar.setBackgroundResource(R.drawable.red_border_white_back);
                    toastMsg = toastMsg + "价格区间是1-999999";
                }
            }
            remark = remarkBar.getText().toString();
            if (XString.IsEmpty(remark))
            {
                good = false;
                remarkBar.setBackgroundResource(R.drawable.red_border_white_back);
            }
            else if (remark.trim().length() < 5 || remark.trim().length() > 1000)
            {
                good = false;
                remarkBar.setBackgroundResource(R.drawable.red_border_white_back);
                if (!XString.IsEmpty(toastMsg))
                {
                    toastMsg = toastMsg + "，";
                }
                toastMsg = toastMsg + "请填写5-1000个字的详情描述";
            }
            contact = contactUser.getText().toString();
            if (XString.IsEmpty(contact))
            {
                good = false;
                contactUser.setBackgroundResource(R.drawable.red_border_white_back);
            }
            else
            {
                // The trimmed name is what gets sent, and it must be 2 to 5 characters long.
                contact = contact.trim();
                int size = contact.length();
                if (size < 2 || size > 5)
                {
                    if (!XString.IsEmpty(toastMsg))
                    {
                        toastMsg = toastMsg + "，";
                    }
                    toastMsg = toastMsg + "联系人长度范围2-5";
                    good = false;
                    contactUser.setBackgroundResource(R.drawable.red_border_white_back);
                }
            }
            if (is_busy == 1)
            {
                if (XString.IsEmpty(due_date))
                {
                    good = false;
                    quit_time.setBackgroundResource(R.drawable.red_border_white_back);
                }
            }
            phone = phoneBar.getText().toString();
            if (XString.IsEmpty(phone))
            {
                good = false;
                phoneBar.setBackgroundResource(R.drawable.red_border_white_back);
            }
            // This format check also runs on an empty phone, so an empty field can get the format
            // message as well as the red border.
            if (!XString.isMobileNO(phone))
            {
                good = false;
                phoneBar.setBackgroundResource(R.drawable.red_border_white_back);
                if (!XString.IsEmpty(toastMsg))
                {
                    toastMsg = toastMsg + "，";
                }
                toastMsg = toastMsg + "请填写正确格式的电话号码";
            }
            if (!XString.IsEmpty(toastMsg))
            {
                XUI.Toast(toastMsg);
            }
            else
            {
                android.util.Log.e("xht", "error msg is null");
            }
            if (good)
            {
                // Area, category and contact details are kept for a follow-up post started with
                // continue_post.
                AREA_ID = area_id;
                AREA_NAME = workingPlace.getText().toString();
                CATEGORY_ID = category_id;
                CONTACT = contact;
                PHONE = phone;
                Map<String, String> datas = new HashMap<>();
                datas.put("area_id", "" + area_id);
                datas.put("category_id", "" + category_id);
                datas.put("remark", remark);
                datas.put("contact", contact);
                datas.put("phone", phone);
                datas.put("price", "" + price);
                datas.put("unit", unit);
                if (is_busy == 1)
                {
                    datas.put("is_busy", "1");
                    datas.put("due_date", due_date);
                }
                else
                {
                    datas.put("is_busy", "0");
                }
                datas.put("buy_date", buy_date);
                // Brand and model ids below 1 mean none was chosen and are sent as empty strings.
                if (brand_id < 1)
                {
                    datas.put("brand_id", "");
                }
                else
                {
                    datas.put("brand_id", "" + brand_id);
                }
                if (model_id < 1)
                {
                    datas.put("model_id", "");
                }
                else
                {
                    datas.put("model_id", "" + model_id);
                }
                // Only the stored paths of the images are sent, encoded as one JSON value.
                datas.put("images", BasePacket.EncodeJsonString(imageResult.getPaths()));
                if (isSending.get())
                {
                    XUI.Toast("正在发送......");
                }
                else
                {
                    isSending.set(true);
                    String url;
                    // Without a loaded device a new listing is created and the reply is parsed as
                    // ModelRent, which the chat room path needs. An edit reply is read as a plain
                    // string.
                    if (baseDevice == null)
                    {
                        url = "https://api.machinery-rental.example/rent/create";
                        App.ShowLoadingDialog(this);
                        ApiRequest.POST(this, url, ModelRent.class).TagAndCancel(url).With(datas).RequestId
                                (REQUEST_STRING).Run();
                    }
                    else
                    {
                        url = "https://api.machinery-rental.example/rent/" + baseDevice.id + "/edit";
                        App.ShowLoadingDialog(this);
                        ApiRequest.POST(this, url, String.class).TagAndCancel(url).With(datas).RequestId
                                (REQUEST_STRING).Run();
                    }
                }
            }
        }
        else
        {
            toastMsg = toastMsg + "请把照片填写完整";
            android.util.Log.e("xht", " error image");
            XUI.Toast(toastMsg);
        }
    }

    @Click(R.id.buy_time)
    void buyTimeClick()
    {
        // Clears any error border before the picker opens.
        buyTimeBar.setBackgroundResource(R.color.white);
        DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(com.allabex.gcbcz.timepicker.DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth)
            {
                // Stored as year and month only, with a 1-based month and no zero padding; picking
                // monthOfYear 2 gives a month part of 3.
                buy_date = (year + "-" + (monthOfYear + 1));
                setText(buyTime, buy_date);
            }
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, mDateSetListener, c.get(Calendar.YEAR), c
                .get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), Boolean.valueOf(false));
        // Purchase dates cannot lie in the future.
        datePickerDialog.setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }


    @Click(R.id.choose_working_place)
    void chooseWorkingClick()
    {
        areaBar.setBackgroundResource(R.color.white);
        try
        {
            // The selector is built once from the area data and reused, so it keeps its wheel
            // positions between openings.
            if (areaSelector == null)
            {
                areaSelector = new WheelSelector(this, App.Instance.getRM().getAreaSelect(), 3,
                        new WheelSelector.onSelectListener() {
                    @Override
                    public void onSelect(int id1, String title1, int id2, String title2, int id3, String title3)
                    {
                        // The deepest level with a non-zero id becomes area_id. For example, id1
                        // 5, id2 12 and id3 0 give area_id 12 and the text title1/title2. An id1
                        // of 0 leaves area_id 0, which confirmClick rejects.
                        if (id1 == 0)
                        {
                            area_id = 0;
                            setText(workingPlace, title1);
                        }
                        else if (id2 == 0)
                        {
                            area_id = id1;
                            setText(workingPlace, title1);
                        }
                        else if (id3 == 0)
                        {
                            area_id = id2;
                            setText(workingPlace, title1 + "/" + title2);
                        }
                        else
                        {
                            area_id = id3;
                            setText(workingPlace, title1 + "/" + title2 + "/" + title3);
                        }
                    }
                });
            }
            areaSelector.Show(root);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (Error error)
        {
            error.printStackTrace();
        }

    }

    @Click(R.id.machine_style)
    void categoryClick()
    {
        categoryBar.setBackgroundResource(R.color.white);
        // Earlier brand and model ids are cleared before choosing again; the choice comes back as
        // a CategoryModel event.
        initModel();
        Intent intent = new Intent(this, ActivitySelector_.class);
        intent.putExtra("SELECT_TYPE", 5);
        startActivity(intent);
    }

    void initModel()
    {
        brand_id = 0;
        model_id = 0;
    }

    void showTipOfPrice()
    {
        // Without a category there is no guidance price, so the price field is disabled until
        // setCategoryId enables it again.
        if (category_id <= 0)
        {
            XUI.Toast("必须先选择机械类型");
            priceBar.setEnabled(false);
        }
        else
        {
            // A guidance price of 0, or a category picked without a CategoryModel event, shows no
            // dialog.
            int price = App.Instance.getRM().GuidancePrice(category_id, brand_id, model_id);
            if (price != 0 && categoryModel != null)
            {
                String s = categoryModel.CategoryName;
                String bm = categoryModel.CategoryName + categoryModel.BrandName + categoryModel.ModelName;
                String p = formatTipPrice(price);
                SuggestedPriceDialog dialog = new SuggestedPriceDialog(this);
                dialog.SetContent(bm, p);
                dialog.show();
            }
        }
    }

    void setCategoryId(int id)
    {
        category_id = id;
        // Enabling the field again undoes the lock from showTipOfPrice. Clearing focus means the
        // next focus fires the tip with the new category.
        priceBar.setEnabled(true);
        priceBar.clearFocus();
    }

    private void setText(TextView textView, String src)
    {
        // Filled values are drawn in the dark text colour, unlike setLiteText's light hint colour.
        // The category label also gets a fixed size of 14.
        textView.setTextColor(Color.parseColor("#282828"));
        textView.setText(src);
        if (textView == category)
        {
            category.setTextSize(14);
        }
    }

    private void setLiteText(TextView textView, String src)
    {
        textView.setTextColor(Color.parseColor("#c6c6c6"));
        textView.setText(src);
    }

    @Click(R.id.unit_way)
    void rendWayClick()
    {
        // Switches between the two pricing units and shows the matching label.
        if (unit.equals("per_month"))
        {
            unit = "per_machine_day";
            unit_name.setText(L.S(R.string.rend_price_way1));
        }
        else
        {
            unit = "per_month";
            unit_name.setText(L.S(R.string.rend_price_way2));
        }
    }

    @Click(R.id.free)
    void freeClick()
    {
        // Only acts on a real change, so tapping the active button does nothing.
        if (is_busy != 0)
        {
            freeStatus();
        }
    }

    /**
     * Marks the machine free. The blue style moves to the free button and the due-date row with
     * its border is hidden, so due_date is no longer required.
     */
    void freeStatus()
    {
        is_busy = 0;
        btnFree.setBackgroundResource(R.drawable.btn_style_click_blue);
        btnFree.setTextColor(Color.parseColor("#ffffff"));
        btnBusy.setBackgroundResource(R.drawable.btn_style_gray_border);
        btnBusy.setTextColor(Color.parseColor("#c6c6c6"));
        XView.Hide(quit_time_bar);
        XView.Hide(border);
    }

    @Click(R.id.busy)
    void busyClick()
    {
        if (is_busy != 1)
        {
            busyStatus();
        }
    }

    /**
     * Marks the machine busy and shows the due-date row; confirmClick then requires a due date.
     */
    void busyStatus()
    {
        is_busy = 1;
        btnBusy.setBackgroundResource(R.drawable.btn_style_click_blue);
        btnBusy.setTextColor(Color.parseColor("#ffffff"));
        btnFree.setBackgroundResource(R.drawable.btn_style_gray_border);
        btnFree.setTextColor(Color.parseColor("#c6c6c6"));
        XView.Show(quit_time_bar);
        XView.Show(border);
    }

    @Click(R.id.quit_time)
    void quitClick()
    {
        quit_time.setBackgroundResource(R.color.white);
        DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(com.allabex.gcbcz.timepicker.DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth)
            {
                // Full date with a 1-based month and no padding, such as day 7 of monthOfYear 0
                // giving a month part of 1 and a day part of 7.
                due_date = (year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                setText(quit_time_time, due_date);
            }
        };

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, mDateSetListener, c.get(Calendar.YEAR), c
                .get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), Boolean.valueOf(true));
        // The minimum date is one second before now, so today can still be picked but earlier days
        // cannot.
        datePickerDialog.setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }

    /**
     * Copies every field of the loaded device into the form and into the values confirmClick
     * sends, so saving without changes posts the stored listing back.
     */
    void afterDataReady()
    {
        area_id = baseDevice.area_id;
        setText(workingPlace, baseDevice.area_name);
        String area = null;
        AreaTree areaTree = baseDevice.getAreaTree();
        // The area text prefers a path built from the province, city and county ids. It falls back
        // to the stored area_name when there is no tree or the path is empty.
        if (areaTree != null)
        {
            area = SelectorData.GetText(App.Instance.getRM().getAreaSelect(), areaTree.province_id, areaTree
                    .city_id, areaTree.county_id);
        }
        if (XString.IsEmpty(area))
        {
            setText(workingPlace, baseDevice.area_name);
        }
        else
        {
            setText(workingPlace, area);
        }
        category_id = baseDevice.category_id;
        setText(category, baseDevice.category_name + " " + baseDevice.brand_name + " " + baseDevice.model_name);
        brand_id = baseDevice.brand_id;
        model_id = baseDevice.model_id;
        buy_date = baseDevice.buy_date;
        setText(buyTime, baseDevice.buy_date);
        price = baseDevice.price;
        priceBar.setText(price + "");
        unit = baseDevice.unit;
        // Any unit other than "per_month" is treated as "per_machine_day".
        if (unit.equals("per_month"))
        {
            unit = "per_month";
            unit_name.setText(L.S(R.string.rend_price_way2));
        }
        else
        {
            unit = "per_machine_day";
            unit_name.setText(L.S(R.string.rend_price_way1));
        }
        is_busy = baseDevice.is_busy;
        // Sets the busy or free buttons through the same methods as the taps. A due date is only
        // shown when the machine is busy.
        if (is_busy == 0)
        {
            freeStatus();
        }
        else
        {
            busyStatus();
            due_date = baseDevice.due_date;
            setText(quit_time_time, baseDevice.due_date);
        }
        remark = baseDevice.remark;
        remarkBar.setText(remark);
        contact = baseDevice.contact;
        contactUser.setText(contact);
        phone = baseDevice.phone;
        phoneBar.setText(phone);
        // Images are keyed by index plus 1, matching the 1-based slots confirmClick checks. The
        // first image also fills the preview.
        HashMap<Integer, ImageData> ims = new HashMap<>();
        if (baseDevice.images != null && baseDevice.images.length > 0)
        {
            for (int i = 0; i < baseDevice.images.length; i++)
            {
                ImageData imageData = new ImageData();
                imageData.url = baseDevice.images[i].url;
                imageData.path = baseDevice.images[i].path;
                ims.put(i + 1, imageData);
                if (i == 0)
                {
                    Glide.clear(image_show);
                    Glide.with(this).load(baseDevice.images[i].url).centerCrop().into(image_show);
                }
            }
        }
        // Built even when the device has no images, so the photo screen still receives a result to
        // edit.
        imageResult = new ImageResult(ims);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void requestBaseDevice(VolleyResponse<BaseDevice> response)
    {
        // Both VolleyResponse subscribers receive every response, because EventBus matches on the
        // raw class. Each one therefore filters by requester and request id.
        if (response.RequesterId == this.UID && response.RequestId == REQUEST_BASE_DEVICE)
        {
            if (type != 1)
            {
                App.CancelLoadingDialog();
            }
            // On error the device decoded from the intent is kept and still shown.
            if (response.Error == null)
            {
                baseDevice = response.Result;
            }
            afterDataReady();
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VolleyResponse<Object> response)
    {
        if (response.RequesterId == this.UID)
        {
            // For a chat room launch a successful create keeps the loading dialog open through the
            // follow-up chat room request.
            if (type != 1 || response.RequestId != REQUEST_STRING || response.Error != null)
            {
                App.CancelLoadingDialog();
            }
            if (response.RequestId == REQUEST_STRING)
            {
                // The in-flight flag is cleared on success and failure alike, so the user can
                // submit again.
                isSending.set(false);
                if (response.Error != null)
                {
                    switch (response.Error.ErrorCode)
                    {
                        case 1:
                        {
                            XUI.Toast("发送失败");
                            break;
                        }
                        case ApiRequest.PERMISSION_DENIED:
                        {
                            XUI.Toast("没有权限");
                            break;
                        }
                        case ApiRequest.INVALID_FORM_DATA:
                        {
                            XUI.Toast("您填写的数据有误，请重新检查");
                            break;
                        }
                        default:
                        {
                            XUI.Toast("网络连接失败，请稍后重试");
                            break;
                        }
                    }
                }
                else
                {
                    if (type == 1)
                    {
                        // The reply of the create endpoint, parsed as ModelRent, is wrapped as a
                        // device message for the room.
                        ModelRent rent = (ModelRent) response.Result;
                        MsgDevice msgDevice = new MsgDevice(rent);
                        postToChatRoom(msgDevice);
                    }
                    else
                    {
                        App.CancelLoadingDialog();
                        XUI.Toast("发送成功");
                        Intent intent = new Intent(this, ActivityMyDeviceInquiry_.class);
                        intent.putExtra("my_activity_type", ActivityMyDeviceInquiry.DEVICE);
                        intent.putExtra("release_success", true);
                        startActivity(intent);
                        finish();
                    }
                }
            }
            else if (response.RequestId == REQUEST_SEND_CHAT_ROOM)
            {
                // End of the two-step chat room flow: the dialog and the send flag are cleared
                // here.
                App.CancelLoadingDialog();
                isSending.set(false);
                if (response.Error != null)
                {
                    XUI.Toast("发送失败，请稍后重试");
                    // Clearing the throttle state allows an immediate retry with the same content.
                    lastSendMsg = "";
                    lastSendTime = 0;
                }
                else
                {
                    XUI.Toast("发送成功");
                    // Passes the sent message back out through the Extra attached to the request,
                    // then signals a return to the chat room and closes the form.
                    XBus.Post(response.Extra);
                    XBus.Post(new ReturnChatRoom(true));
                    finish();
                }
            }
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Page and session tracking for analytics uses the class name as the page name.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    private void postToChatRoom(MsgDevice msgRent)
    {

        // Times are in whole seconds, so a second send within five seconds of the last is refused.
        // lastSendTime starts at 0, so the first send always passes this check.
        if (System.currentTimeMillis() / 1000 - lastSendTime <= 5)
        {
            XUI.Toast("请您稍等一会");
        }
        else
        {
            String content = msgRent.ToJsonString();
            // The same serialised listing is refused a second time until a failure resets
            // lastSendMsg.
            if (!XString.IsEmpty(lastSendMsg) && lastSendMsg.equals(content))
            {
                XUI.Toast("请不要连续发相同的内容");
            }
            else
            {
                lastSendMsg = content;
                lastSendTime = System.currentTimeMillis() / 1000;
                BaseMsg baseMsg = new BaseMsg();
                baseMsg.GroupId = roomId;
                baseMsg.TypeId = BaseMsg.TYPE_DEVICE;
                baseMsg.FromDeviceId = App.UUID;
                baseMsg.FromUserCharacter = App.SESSION.member_character;
                baseMsg.FromUserCompanyName = App.SESSION.company_name;
                baseMsg.FromUserId = App.SESSION.id;
                baseMsg.FromUserIconUrl = App.SESSION.avatar_url;
                baseMsg.SendTime = XString.GetTime();
                // The sender name falls back to the account username when no real name is set.
                if (XString.IsEmpty(App.SESSION.real_name))
                {
                    baseMsg.FromUserName = App.SESSION.username;
                }
                else
                {
                    baseMsg.FromUserName = App.SESSION.real_name;
                }
                baseMsg.Content = content;
                String url = "https://api.machinery-rental.example/message/receive";
                // Extra attaches the message to the request so that the response handler can post
                // it onward on success.
                ApiRequest.POST(this, url, String.class).With(baseMsg).Extra(baseMsg).RequestId(REQUEST_SEND_CHAT_ROOM)
                        .TagAndCancel(url).Run();
            }
        }
    }

    private String formatTipPrice(int p)
    {
        // Gives a range of 70% to 130% of the guidance price, each rounded to the nearest
        // thousand. For example, 2500 gives 1.75 and 3.25 thousand, which round to "2000 - 3000".
        double preP = p * 0.7 / 1000.0;
        long pTmp = Math.round(preP) * 1000;
        double endP = p * 1.3 / 1000.0;
        long eTmp = Math.round(endP) * 1000;
        return pTmp + " - " + eTmp;
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CategoryModel categoryModel)
    {
        if (categoryModel == null)
        {
            XUI.Toast("请重新选择机械类型");
        }
        else
        {
            this.categoryModel = categoryModel;
            setCategoryId(categoryModel.CategoryId);
            model_id = categoryModel.ModelId;
            brand_id = categoryModel.BrandId;
            setText(category, categoryModel.CategoryName.trim() + " " + categoryModel.BrandName.trim() + " " +
                    categoryModel.ModelName.trim());
        }
    }

    @Click(R.id.image_bar)
    void imageBarClick()
    {
        // In edit mode, or once the tip has been seen, the photo screen opens directly. Otherwise
        // the tip panel is shown first, and its button leads on through iKnewClick.
        if (baseDevice != null || tipShow)
        {
            Intent intent = new Intent(this, ActivityRentImage_.class);
            if (imageResult != null)
            {
                intent.putExtra("image_soure", new ImageResult(imageResult).ToJsonString());
            }
            startActivity(intent);
        }
        else
        {
            XView.Show(showInfo);
        }
    }

    @Override
    protected void onDestroy()
    {
        // Unregisters from the bus before teardown so that no late response or selection reaches a
        // destroyed activity.
        XBus.Unregister(this);
        super.onDestroy();
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageGet(ImageResult imageResult)
    {
        this.imageResult = imageResult;
        Glide.clear(image_show);
        ImageData imageData = imageResult.result.get(1);
        if (imageData == null)
        {
            image_show.setImageResource(R.drawable.ic_release_main_figure);
        }
        else if (imageData.uri != null)
        {
            Glide.with(this).load(imageData.uri).centerCrop().into(image_show);
        }
        else
        {
            Glide.with(this).load(imageData.url).centerCrop().into(image_show);
        }
    }
}
