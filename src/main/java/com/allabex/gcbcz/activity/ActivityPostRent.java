/*
 * Drives a form for creating or editing a machinery rental listing, then submits it to the server
 * and, when opened from a chat room, forwards the new listing into that room as a message.
 * onCreate reads the intent extras: a device JSON that switches the screen into edit mode, a
 * continue-posting flag, the launch type and a room id. afterLayoutReady wires the fields,
 * prefills them, and in edit mode fetches the listing so afterDataReady can fill the form. Photos
 * are captured or picked, downscaled, shown in the adapter and uploaded one at a time, and the
 * returned server paths collect in imageUrls. confirmClick validates and posts the form, and every
 * network response returns through the bus handler, which routes it by request id; category
 * choices arrive through a second bus handler.
 */
package com.allabex.gcbcz.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.android.volley.http.ApiRequestFile;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.base.XActivity;
import com.allabex.gcbcz.adapter.base.BaseRecyclerViewAdapter;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.data.CategoryModel;
import com.allabex.gcbcz.data.ImageData;
import com.allabex.gcbcz.data.SelectorData;
import com.allabex.gcbcz.dialog.BackDialog;
import com.allabex.gcbcz.dialog.SuggestedPriceDialog;
import com.allabex.gcbcz.eventpacket.ReturnChatRoom;
import com.allabex.gcbcz.io.XFile;
import com.allabex.gcbcz.networkpacket.AreaTree;
import com.allabex.gcbcz.networkpacket.BaseDevice;
import com.allabex.gcbcz.networkpacket.BaseImageData;
import com.allabex.gcbcz.networkpacket.ImageUrl;
import com.allabex.gcbcz.networkpacket.ModelRent;
import com.allabex.gcbcz.networkpacket.base.BasePacket;
import com.allabex.gcbcz.networkpacket.message.BaseMsg;
import com.allabex.gcbcz.networkpacket.message.MsgDevice;
import com.allabex.gcbcz.timepicker.DatePicker;
import com.allabex.gcbcz.timepicker.DatePickerDialog;
import com.allabex.gcbcz.ui.WheelSelector;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.L;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XImage;
import com.allabex.gcbcz.util.XString;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * The annotation processor generates a subclass that inflates the layout and injects the ViewById
 * fields and Click handlers. Those fields are therefore null in onCreate and only usable from
 * afterLayoutReady onward.
 */
@EActivity(R.layout.activity_post_rent)
public class ActivityPostRent extends XActivity {
    /**
     * These two codes are passed to startActivityForResult and come back in onActivityResult. The
     * private REQUEST_ constants below are a separate numbering that tags network requests, so the
     * bus handler can tell the responses apart.
     */
    public static final int CAMERA_PHOTO = 102;
    public static final int SELECT_PHOTO = 101;
    private static final String TAG = ActivityPostRent.class.getSimpleName();
    private static final int REQUEST_SEND_CHAT_ROOM = 3;
    private static final int REQUEST_STRING = 2;
    private static final int REQUEST_POST_IMAGE = 4;
    private static final int REQUEST_BASE_DEVICE = 1;
    @ViewById(R.id.images)
    public RecyclerView images;
    @ViewById(R.id.root_view)
    View root;
    @ViewById(R.id.bar_title)
    public TextView Title;
    @ViewById(R.id.back)
    public LinearLayout Back;
    @ViewById(R.id.choose_working_place)
    RelativeLayout areaBar;
    @ViewById(R.id.working_place)
    TextView workingPlace;
    @ViewById(R.id.machine_style)
    RelativeLayout categoryBar;
    @ViewById(R.id.machine_category)
    TextView category;
    @ViewById(R.id.buy_time)
    RelativeLayout buyTimeBar;
    @ViewById(R.id.buy_time_show)
    TextView buyTime;
    @ViewById(R.id.price)
    EditText priceBar;
    @ViewById(R.id.description)
    EditText remarkBar;
    @ViewById(R.id.connect_user_name)
    EditText contactUser;
    @ViewById(R.id.connect_user_phone)
    EditText phoneBar;
    @ViewById(R.id.free)
    Button btnFree;
    @ViewById(R.id.busy)
    Button btnBusy;
    @ViewById(R.id.quit_time)
    RelativeLayout quit_time;
    @ViewById(R.id.quit_time_time)
    TextView quit_time_time;
    @ViewById(R.id.show_info)
    LinearLayout showInfo;
    // Values of the last successful post, reused when continuing to post
    private static int CATEGORY_ID = 0, AREA_ID = 0;
    private static String AREA_NAME, CONTACT, PHONE;
    /**
     * A value of 1 means the screen was opened from a chat room: a successful create is then
     * forwarded to roomId instead of opening the user's listings.
     */
    private int type;
    /**
     * -1 means no room was given. onCreate finishes the activity when type is 1 and this stays
     * negative.
     */
    private int roomId = -1;
    /**
     * Set just before the create or edit POST and cleared when its response or the chat-room
     * response arrives, so a second confirm tap while a request is in flight only shows a toast.
     */
    private AtomicBoolean isSending = new AtomicBoolean(false);
    /**
     * Holds the server paths of uploaded images in upload order, alongside the adapter's datas
     * list; it is sent as a JSON array under "images" and trimmed by the row delete button.
     */
    ArrayList<String> imageUrls = new ArrayList<>();
    PopupWindow pw;
    MyRecyclerViewAdapter imageAdapter;
    /**
     * Non-null only when the intent carried device_info; this selects the edit URL in confirmClick
     * and the fetch in afterLayoutReady.
     */
    BaseDevice baseDevice;
    int category_id;
    int area_id;
    int model_id;
    /**
     * -1 marks a brand never chosen, which confirmClick rejects; categoryClick resets it to 0, and
     * a CategoryModel event or the loaded listing sets the real id.
     */
    int brand_id = -1;
    /**
     * Stored as year-month without zero padding, as built in buyTimeClick or copied from the
     * loaded listing.
     */
    String buy_date;
    int price;
    String remark;
    String contact;
    String phone;
    private Calendar c;
    WheelSelector areaSelector;
    @ViewById(R.id.unit_name)
    TextView unit_name;
    /**
     * Toggles between "per_month" and "per_machine_day" in rendWayClick and is sent unchanged as
     * the price unit.
     */
    String unit = "per_month";
    /**
     * 0 means free and 1 means busy; only busy requires and submits due_date.
     */
    int is_busy = 0;
    @ViewById(R.id.quit_time_bar)
    LinearLayout quit_time_bar;
    String due_date;
    boolean continuePost = false;
    /**
     * Time of the last chat send in whole seconds, used by postToChatRoom to throttle repeated
     * sends.
     */
    long lastSendTime = 0;
    /**
     * Content of the last chat send; an identical follow-up is refused, and a failed send clears
     * this so a retry is allowed.
     */
    String lastSendMsg = "";
    /**
     * Asks for confirmation before closing, because leaving discards everything typed into the
     * form.
     */
    @Click(R.id.back)
    void backClick(){
        BackDialog dialog = new BackDialog(this);
        dialog.SetContent(L.S(R.string.back_post_rent_info));
        dialog.SetOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityPostRent.this.finish();
            }
        });
        dialog.show();
    }

    @Click(R.id.i_knew)
    void iKnewClick(){
        XView.Hide(showInfo);
    }

    /**
     * Guards against the title view not being injected yet.
     */
    public void SetBarTitle(CharSequence title) {
        if (Title != null) {
            Title.setText(title);
        }
    }

    /**
     * Registers on the bus before any request is made, so every response and category event
     * reaches the onEventMainThread handlers; onDestroy unregisters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XBus.Register(this);
        c = Calendar.getInstance();
        Intent intent = this.getIntent();
        String json = intent.getStringExtra("device_info");
        // Only the id of this decoded device is used before the server copy replaces it; if that
        // fetch fails, afterDataReady fills the form from this decoded copy instead.
        if (!XString.IsEmpty(json)) {
            baseDevice = BaseDevice.DecodeJson(json, BaseDevice.class);
        }
        continuePost = intent.getBooleanExtra("continue_post", false);
        type = intent.getIntExtra("add_from_type", 0);
        roomId = intent.getIntExtra("room_id", -1);
        // A chat-room launch without a room id cannot forward the listing, so the screen closes.
        if (type == 1 && roomId < 0)
            finish();
    }

    @AfterViews
    void afterLayoutReady() {
        // The info panel is shown only for a new listing; the i_knew button hides it.
        if (baseDevice == null) {
            XView.Show(showInfo);
        } else {
            XView.Hide(showInfo);
        }
        SetBarTitle(L.S(R.string.post_rent));
        // Each field's watcher resets its background to white on the first keystroke, which clears
        // the red error border that confirmClick applies.
        priceBar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                priceBar.setBackgroundResource(R.color.white);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Gaining focus on the price box shows the suggested price range for the chosen category.
        priceBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showTipOfPrice();
                }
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
        // A fresh post prefills the contact name and phone from the session; a continued post
        // skips this because the values saved from the last post are restored below.
        if (!continuePost) {
            if (!XString.IsEmpty(App.SESSION.real_name)) {
                contactUser.setText(App.SESSION.real_name);
            }
        }
        contactUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                contactUser.setBackgroundResource(R.color.white);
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
        initImages();
        imageAdapter = new MyRecyclerViewAdapter(this);
        images.setAdapter(imageAdapter);
        // Edit mode loads the current listing by id. The loading dialog is closed by the bus
        // handler when the response arrives, which then calls afterDataReady.
        if (baseDevice != null) {
            App.ShowLoadingDialog(this);
            String url = "https://api.machinery.example/rent/" + baseDevice.id;
            ApiRequest.GET(this, url, BaseDevice.class).RequestId(REQUEST_BASE_DEVICE).TagAndCancel(url).Run();
        }
        // Defaults the area to the app's stored location when both an id and a name are present.
        if (App.Instance.LOCATION_ALL_ID > 0 && !XString.IsEmpty(App.Instance.LOCATION_ALL_NAME)) {
            area_id = App.Instance.LOCATION_ALL_ID;
            setText(workingPlace, App.Instance.LOCATION_ALL_NAME);
        }
        // Runs after the location default, so when continuing a post the saved area, contact and
        // phone win over the location and session values.
        if (continuePost) {
            area_id = AREA_ID;
            setText(workingPlace, AREA_NAME);
            contactUser.setText(CONTACT);
            contact = CONTACT;
            phoneBar.setText(PHONE);
            phone = PHONE;
        }
    }

    /**
     * Checks every field without stopping at the first failure, so all invalid fields get a red
     * border at once. Messages for the range checks are joined with a full-width comma into one
     * toast; missing values only get the border.
     */
    @Click(R.id.confirm)
    void confirmClick() {
        boolean good = true;
        String toastMsg = "";
        // An area id of 0 means nothing was chosen, including the top-level row of the area wheel
        // that yields id 0.
        if (area_id == 0) {
            good = false;
            areaBar.setBackgroundResource(R.drawable.red_border_white_back);
        }
        if (category_id == 0) {
            good = false;
            categoryBar.setBackgroundResource(R.drawable.red_border_white_back);
        }
        if (brand_id == -1) {
            good = false;
            categoryBar.setBackgroundResource(R.drawable.red_border_white_back);
        }
        if (XString.IsEmpty(buy_date)) {
            good = false;
            buyTimeBar.setBackgroundResource(R.drawable.red_border_white_back);
        }
        // Text that fails to parse, such as "12a" or an eleven-digit number that overflows int,
        // becomes Integer.MAX_VALUE and so fails the upper bound with the range message. A zero
        // price gets only the red border.
        String p = priceBar.getText().toString();
        if (XString.IsEmpty(p)) {
            good = false;
            priceBar.setBackgroundResource(R.drawable.red_border_white_back);
        } else {
            try {
                price = Integer.parseInt(p);
            } catch (NumberFormatException e) {
                price = Integer.MAX_VALUE;
            }
            if (price == 0) {
                good = false;
                priceBar.setBackgroundResource(R.drawable.red_border_white_back);
            } else if (price > 999999) {
                good = false;
                priceBar.setBackgroundResource(R.drawable.red_border_white_back);
                toastMsg += "价格区间是1-999999";
            }
        }
        // The length rule uses the trimmed text: "  abcd  " trims to 4 characters and is rejected,
        // while the untrimmed remark is what gets submitted.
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
        // The contact is trimmed before the 2 to 5 character check, and the trimmed value is the
        // one submitted.
        contact = contactUser.getText().toString();
        if (XString.IsEmpty(contact)) {
            good = false;
            contactUser.setBackgroundResource(R.drawable.red_border_white_back);
        } else {
            contact = contact.trim();
            int size = contact.length();
            if (size < 2 || size > 5) {
                if (!XString.IsEmpty(toastMsg)) {
                    toastMsg += "，";
                }
                toastMsg += "联系人长度范围2-5";
                good = false;
                contactUser.setBackgroundResource(R.drawable.red_border_white_back);
            }
        }
        // A due date is required only in the busy state.
        if (is_busy == 1) {
            if (XString.IsEmpty(due_date)) {
                good = false;
                quit_time.setBackgroundResource(R.drawable.red_border_white_back);
            }
        }
        // An empty phone fails both checks, and isMobileNO also rejects badly formatted numbers
        // with a toast.
        phone = phoneBar.getText().toString();
        if (XString.IsEmpty(phone)) {
            good = false;
            phoneBar.setBackgroundResource(R.drawable.red_border_white_back);
        }
        if (!XString.isMobileNO(phone)) {
            good = false;
            phoneBar.setBackgroundResource(R.drawable.red_border_white_back);
            if (!XString.IsEmpty(toastMsg)) {
                toastMsg += "，";
            }
            toastMsg += "请填写正确格式的电话号码";
        }
        if (!XString.IsEmpty(toastMsg)) {
            XUI.Toast(toastMsg);
        }
        // The area, category, contact and phone are saved to the static fields before the request
        // is sent, so a later continue_post start restores them whatever the response is.
        if (good) {
            AREA_ID = area_id;
            AREA_NAME = workingPlace.getText().toString();
            CATEGORY_ID = category_id;
            CONTACT = contact;
            PHONE = phone;
            // Every value is sent as a string; a brand or model id below 1 is sent as an empty
            // string, and "images" is included only after at least one upload succeeded.
            Map<String, String> datas = new HashMap<>();
            datas.put("area_id", "" + area_id);
            datas.put("category_id", "" + category_id);
            datas.put("remark", remark);
            datas.put("contact", contact);
            datas.put("phone", phone);
            datas.put("price", "" + price);
            datas.put("unit", unit);
            if (is_busy == 1) {
                datas.put("is_busy", "1");
                datas.put("due_date", due_date);
            } else {
                datas.put("is_busy", "0");
            }
            datas.put("buy_date", buy_date);
            if (brand_id < 1) {
                datas.put("brand_id", "");
            } else {
                datas.put("brand_id", "" + brand_id);
            }
            if (model_id < 1) {
                datas.put("model_id", "");
            } else {
                datas.put("model_id", "" + model_id);
            }
            if (imageUrls.size() > 0) {
                datas.put("images", BasePacket.EncodeJsonString(imageUrls));
            }
            if (isSending.get()) {
                XUI.Toast("正在发送......");
            } else {
                isSending.set(true);
                String url;
                // A create expects a ModelRent result because a chat-room launch forwards it; an
                // edit only needs a String result. Both use REQUEST_STRING, so one handler branch
                // covers them.
                if (baseDevice == null) {
                    url = "https://api.machinery.example/rent/create";
                    App.ShowLoadingDialog(this);
                    ApiRequest.POST(this, url, ModelRent.class).TagAndCancel(url).With(datas).RequestId(REQUEST_STRING).Run();
                } else {
                    url = "https://api.machinery.example/rent/" + baseDevice.id + "/edit";
                    App.ShowLoadingDialog(this);
                    ApiRequest.POST(this, url, String.class).TagAndCancel(url).With(datas).RequestId(REQUEST_STRING).Run();
                }
            }
        }
    }

    /**
     * Stores only year and month; monthOfYear from the picker is zero-based, so picking the third
     * month gives a month part of 3. The picker opens on the date captured in onCreate and cannot
     * go past today.
     */
    @Click(R.id.buy_time)
    void buyTimeClick() {
        buyTimeBar.setBackgroundResource(R.color.white);
        DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                buy_date = year + "-" + (monthOfYear + 1);
                setText(buyTime, buy_date);
            }
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, mDateSetListener, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), false);
        datePickerDialog.setMaxDate(System.currentTimeMillis());
        datePickerDialog.show();
    }

    /**
     * The wheel is built once and reused, so it reopens on the previous choice. The deepest
     * non-zero level wins: ids 5, 0, 0 give area 5 with the first title, ids 5, 12, 0 give area 12
     * shown as "first/second". A first-level id of 0 sets area_id to 0, which confirmClick
     * rejects.
     */
    @Click(R.id.choose_working_place)
    void chooseWorkingClick() {
        areaBar.setBackgroundResource(R.color.white);
        try {
            if (areaSelector == null) {
                areaSelector = new WheelSelector(this, App.resourceManager.getAreaSelect(), 3, new WheelSelector.onSelectListener() {
                    @Override
                    public void onSelect(int id1, String title1, int id2, String title2, int id3, String title3) {
                        if (id1 == 0) {
                            area_id = 0;
                            setText(workingPlace, title1);
                        } else {
                            if (id2 == 0) {
                                area_id = id1;
                                setText(workingPlace, title1);
                            } else {
                                if (id3 == 0) {
                                    area_id = id2;
                                    setText(workingPlace, title1 + "/" + title2);
                                } else {
                                    area_id = id3;
                                    setText(workingPlace, title1 + "/" + title2 + "/" + title3);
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

    /**
     * Resets brand and model before opening the selector; nothing here reads a result, and the
     * category fields are filled by the CategoryModel bus handler.
     */
    @Click(R.id.machine_style)
    void categoryClick() {
        categoryBar.setBackgroundResource(R.color.white);
        initModel();
        Intent intent = new Intent(this, ActivitySelector_.class);
        intent.putExtra("SELECT_TYPE", 5);
        startActivity(intent);
    }

    void initModel() {
        brand_id = 0;
        model_id = 0;
    }

    /**
     * Without a category the price box is disabled until setCategoryId enables it again. A
     * guidance price of 0 means no tip, and the dialog also needs a CategoryModel, so a listing
     * loaded for editing gets no tip until a category is picked again.
     */
    void showTipOfPrice() {
        if (category_id <= 0) {
            XUI.Toast("必须先选择机械类型");
            priceBar.setEnabled(false);
        } else {
            int price = App.resourceManager.GuidancePrice(category_id, brand_id, model_id);
            if (price == 0) {
                return;
            }
            String s = null, bm = null, p = null;
            if (categoryModel != null) {
                s = categoryModel.CategoryName;
                bm = categoryModel.CategoryName + categoryModel.BrandName + categoryModel.ModelName;
                p = formatTipPrice(price);
                SuggestedPriceDialog dialog = new SuggestedPriceDialog(this);
                dialog.SetContent(bm, p);
                dialog.show();
            }
        }
    }

    /**
     * Clearing focus lets the next tap on the price box refocus it and so show the price tip
     * again.
     */
    void setCategoryId(int id) {
        category_id = id;
        priceBar.setEnabled(true);
        priceBar.clearFocus();
    }

    /**
     * The dark color marks a chosen value, in contrast to the light placeholder color used by
     * setLiteText; the category label also gets a fixed text size.
     */
    private void setText(TextView textView, String src) {
        textView.setTextColor(Color.parseColor("#282828"));
        textView.setText(src);
        if (textView == category) {
            category.setTextSize(14);
        }
    }

    private void setLiteText(TextView textView, String src) {
        textView.setTextColor(Color.parseColor("#c6c6c6"));
        textView.setText(src);
    }

    /**
     * Flips the unit between its two values and swaps the label to match.
     */
    @Click(R.id.rl_rent_price_but)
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
     * A tap on the already active state is ignored; switching to free hides the due date row, and
     * a stored due_date is then not submitted.
     */
    @Click(R.id.free)
    void freeClick() {
        if (is_busy == 0) {
            return;
        } else {
            freeStatus();
        }
    }

    void freeStatus() {
        is_busy = 0;
        btnFree.setBackgroundResource(R.drawable.btn_style_click_blue);
        btnFree.setTextColor(Color.parseColor("#ffffff"));
        btnBusy.setBackgroundResource(R.drawable.btn_style_gray_border);
        btnBusy.setTextColor(Color.parseColor("#c6c6c6"));
        XView.Hide(quit_time_bar);
    }

    @Click(R.id.busy)
    void busyClick() {
        if (is_busy == 1) {
            return;
        } else {
            busyStatus();
        }
    }

    /**
     * Busy shows the due date row, which confirmClick then requires.
     */
    void busyStatus() {
        is_busy = 1;
        btnBusy.setBackgroundResource(R.drawable.btn_style_click_blue);
        btnBusy.setTextColor(Color.parseColor("#ffffff"));
        btnFree.setBackgroundResource(R.drawable.btn_style_gray_border);
        btnFree.setTextColor(Color.parseColor("#c6c6c6"));
        XView.Show(quit_time_bar);
    }

    /**
     * Stores year, month and day with a one-based month and no zero padding. The minimum is one
     * second before now so that today can still be picked.
     */
    @Click(R.id.quit_time)
    void quitClick() {
        quit_time.setBackgroundResource(R.color.white);
        DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                due_date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                setText(quit_time_time, due_date);
            }
        };
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, mDateSetListener, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), true);
        datePickerDialog.setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }

    /**
     * Lays the uploaded image thumbnails out in one horizontal row.
     */
    void initImages() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        images.setLayoutManager(layoutManager);
    }

    /**
     * The popup is built once and reused. Showing it dims the window to 0.3 alpha, and the dismiss
     * listener restores full alpha whichever button closes it.
     */
    @Click(R.id.image_upload)
    void imageClick() {
        if (pw == null) {
            View view = getLayoutInflater().inflate(R.layout.pop_modify_user_icon, null, false);
            Button takePic = (Button) view.findViewById(R.id.take_pic);
            Button choose = (Button) view.findViewById(R.id.choose_from_alum);
            takePic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    takePhoto();
                    pw.dismiss();
                }
            });
            choose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choosePhoto();
                    pw.dismiss();
                }
            });
            Button cancel = (Button) view.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pw != null) {
                        pw.dismiss();
                    }
                }
            });
            pw = new PopupWindow(view, -1, -2, true);
            pw.setOutsideTouchable(false);
            pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    backgroundAlpha(1f);
                }
            });
        }
        pw.showAtLocation(findViewById(R.id.root_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        backgroundAlpha(0.3f);
    }

    /**
     * createImageFile sets mCurrentPhotoPath before the camera is told to write there;
     * onActivityResult relies on that path. If the file cannot be prepared the camera is not
     * launched.
     */
    private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            File f = createImageFile();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
            startActivityForResult(takePictureIntent, CAMERA_PHOTO);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void choosePhoto() {
        Intent pickPhoto = new Intent(Intent.ACTION_GET_CONTENT);
        pickPhoto.setType("image/*");
        startActivityForResult(pickPhoto, SELECT_PHOTO);
    }

    /**
     * For both sources the image ends up downscaled in a file at mCurrentPhotoPath, is appended to
     * the adapter and is then uploaded; a failed upload removes that row again.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            // A captured photo is added to the gallery on success, and its unused temp file is
            // deleted on cancel.
            switch (requestCode) {
                case SELECT_PHOTO:
                    if (resultCode == RESULT_OK) {
                        Uri uri = intent.getData();
                        // For a picked image, mCurrentPhotoPath is replaced by the picked file's
                        // real path, and the rest of this method reads from that file.
                        mCurrentPhotoPath = XFile.GetRealPathFromURI(uri);
                    }
                    break;
                case CAMERA_PHOTO:
                    if (resultCode == RESULT_OK) {
                        XImage.galleryAddPic(this, mCurrentPhotoPath);
                    } else {
                        XImage.deleteTempFile(mCurrentPhotoPath);
                    }
                    break;
            }
            // A cancelled pick must not re-add the previously chosen image
            if (resultCode != RESULT_OK) {
                return;
            }
            Uri selectedUri;
            String sourcePath = mCurrentPhotoPath;
            // A picked image gets a fresh destination path so the picked original at sourcePath is
            // read, never overwritten.
            if (requestCode == SELECT_PHOTO) {
                createImageFile();
            }
            // Downscales the image and writes it to mCurrentPhotoPath; a picked image gets a new
            // file there. If the write fails, the URI returned with the result is used instead.
            Bitmap bitmap = XImage.getSmallBitmap(sourcePath);
            boolean write = XImage.writeImage2File(bitmap, mCurrentPhotoPath);
            if (write) {
                selectedUri = Uri.fromFile(new File(mCurrentPhotoPath));
            } else {
                selectedUri = intent.getData();
                mCurrentPhotoPath = sourcePath;
            }
            // An empty or missing result adds nothing and uploads nothing.
            if (XFile.GetSizeFromUri(this, selectedUri) == 0) {
                return;
            }
            if (!XFile.Exists(this, selectedUri)) {
                return;
            }
            ImageData imageData = new ImageData();
            imageData.uri = selectedUri;
            if (imageAdapter != null) {
                imageAdapter.datas.add(imageData);
                imageAdapter.notifyDataSetChanged();
            }
            // Uploads the downscaled copy, or the original when writing the copy failed; the row
            // is shown before the upload finishes.
            addImage(mCurrentPhotoPath);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
    }

    /**
     * Fills every field from baseDevice and is called after the fetch even when it failed, using
     * whatever baseDevice then holds.
     */
    void afterDataReady() {
        area_id = baseDevice.area_id;
        setText(workingPlace, baseDevice.area_name);
        String area = null;
        // Prefers an area label built from the local area data using the listing's province, city
        // and county ids, and falls back to the server's area name when that yields nothing.
        AreaTree areaTree = baseDevice.getAreaTree();
        if (areaTree != null) {
            area = SelectorData.GetText(App.resourceManager.getAreaSelect(), areaTree.province_id, areaTree.city_id, areaTree.county_id);
        }
        if (XString.IsEmpty(area)) {
            setText(workingPlace, baseDevice.area_name);
        } else {
            setText(workingPlace, area);
        }
        category_id = baseDevice.category_id;
        setText(category, baseDevice.category_name + " " + baseDevice.brand_name + " " + baseDevice.model_name);
        brand_id = baseDevice.brand_id;
        model_id = baseDevice.model_id;
        buy_date = baseDevice.buy_date;
        setText(buyTime, baseDevice.buy_date);
        price = baseDevice.price;
        priceBar.setText("" + price);
        unit = baseDevice.unit;
        // Any unit other than "per_month" is treated as the per-day unit.
        if (unit.equals("per_month")) {
            unit = "per_month";
            unit_name.setText(L.S(R.string.rend_price_way2));
        } else {
            unit = "per_machine_day";
            unit_name.setText(L.S(R.string.rend_price_way1));
        }
        // Any non-zero busy value selects the busy state and restores its due date.
        is_busy = baseDevice.is_busy;
        if (is_busy == 0) {
            freeStatus();
        } else {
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
        boolean hasImages = false;
        // Each server image adds its display URL to the adapter and its path to imageUrls at the
        // same position, so later deletes and uploads keep both lists aligned.
        if (baseDevice.images != null && baseDevice.images.length > 0) {
            hasImages = true;
            for (BaseImageData image : baseDevice.images) {
                ImageData imageData = new ImageData();
                imageData.url = image.url;
                imageUrls.add(image.path);
                if (imageAdapter != null) {
                    imageAdapter.datas.add(imageData);
                }
            }
        }
        if (imageAdapter != null && hasImages) {
            imageAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles only responses whose RequesterId matches this activity's UID. The loading dialog
     * stays open after a successful chat-room create because the forward request follows; it is
     * closed when the chat response arrives.
     */
    public void onEventMainThread(VolleyResponse<Object> response) {
        if (response.RequesterId == UID) {
            if (type != 1 || response.RequestId != REQUEST_STRING || response.Error != null) {
                App.CancelLoadingDialog();
            }
            if (response.RequestId == REQUEST_STRING) {
                isSending.set(false);
                if (response.Error != null) {
                    // Error codes 1, 2 and 5 get their own messages, and every other code is
                    // reported as a network failure.
                    switch (response.Error.ErrorCode) {
                        case 1:
                            XUI.Toast("发送失败");
                            break;
                        case 2:
                            XUI.Toast("没有权限");
                            break;
                        case 5:
                            XUI.Toast("您填写的数据有误，请重新检查");
                            break;
                        default:
                            XUI.Toast("网络连接失败，请稍后重试");
                            break;
                    }
                } else {
                    if (type == 1) {
                        ModelRent rent = (ModelRent) response.Result;
                        MsgDevice msgDevice = new MsgDevice(rent);
                        postToChatRoom(msgDevice);
                    } else {
                        App.CancelLoadingDialog();
                        XUI.Toast("发送成功");
                        Intent intent = new Intent(this, ActivityMyDeviceInquiry_.class);
                        intent.putExtra("my_activity_type", 1);
                        intent.putExtra("release_success", true);
                        startActivity(intent);
                        finish();
                    }
                }
            } else if (response.RequestId == REQUEST_BASE_DEVICE) {
                // On error baseDevice keeps the copy decoded from the intent.
                if (response.Error == null) {
                    baseDevice = (BaseDevice) response.Result;
                }
                afterDataReady();
            } else if (response.RequestId == REQUEST_POST_IMAGE) {
                // On failure the last adapter row is removed only when the adapter holds more rows
                // than uploaded paths, which means it is the row still waiting for this upload.
                if (response.Error != null) {
                    XUI.Toast("图片传送失败");
                    if (imageAdapter != null && imageAdapter.datas.size() > imageUrls.size()) {
                        imageAdapter.datas.remove(imageAdapter.datas.size() - 1);
                        imageAdapter.notifyDataSetChanged();
                    }
                } else {
                    ImageUrl url = (ImageUrl) response.Result;
                    imageUrls.add(url.path);
                }
            } else if (response.RequestId == REQUEST_SEND_CHAT_ROOM) {
                App.CancelLoadingDialog();
                isSending.set(false);
                // A failed send clears the throttle and duplicate state so the user can retry at
                // once; a success passes the sent message and a ReturnChatRoom event to the bus
                // and closes the screen.
                if (response.Error != null) {
                    XUI.Toast("发送失败，请稍后重试");
                    lastSendMsg = "";
                    lastSendTime = 0;
                } else {
                    XUI.Toast("发送成功");
                    XBus.Post(response.Extra);
                    XBus.Post(new ReturnChatRoom(true));
                    finish();
                }
            }
        }
    }

    /**
     * Pairs with onResume to report page start and end to the analytics agent.
     */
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

    /**
     * The dialog shown here is closed by the bus handler when the upload response arrives.
     */
    void addImage(String path) {
        if (!XString.IsEmpty(path)) {
            File file = new File(path);
            String url = "https://api.machinery.example/rent/image/upload";
            ApiRequestFile apiRequestFile = new ApiRequestFile(file);
            ApiRequest.POST(this, url, ImageUrl.class).RequestId(REQUEST_POST_IMAGE).With(apiRequestFile).TagAndCancel(url).Run();
            // Closed when the upload response arrives.
            App.ShowLoadingDialog(this);
        }
    }

    /**
     * Sends at most one message per 5 seconds: with a last send at second 1000, a call at 1005 is
     * refused and one at 1006 goes through. Identical content is refused as well. The sender name
     * falls back to the username when the session has no real name, and the message is also
     * attached as Extra so the success branch can post it.
     */
    private void postToChatRoom(MsgDevice msgRent) {
        if (System.currentTimeMillis() / 1000 - lastSendTime <= 5) {
            XUI.Toast("请您稍等一会");
            return;
        }
        String content = msgRent.ToJsonString();
        if (!XString.IsEmpty(lastSendMsg) && lastSendMsg.equals(content)) {
            XUI.Toast("请不要连续发相同的内容");
            return;
        }
        lastSendMsg = content;
        lastSendTime = System.currentTimeMillis() / 1000;
        BaseMsg baseMsg = new BaseMsg();
        baseMsg.GroupId = roomId;
        baseMsg.TypeId = 1;
        baseMsg.FromDeviceId = App.UUID;
        baseMsg.FromUserCharacter = App.SESSION.member_character;
        baseMsg.FromUserCompanyName = App.SESSION.company_name;
        baseMsg.FromUserId = App.SESSION.id;
        baseMsg.FromUserIconUrl = App.SESSION.avatar_url;
        baseMsg.SendTime = XString.GetTime();
        if (XString.IsEmpty(App.SESSION.real_name)) {
            baseMsg.FromUserName = App.SESSION.username;
        } else {
            baseMsg.FromUserName = App.SESSION.real_name;
        }
        baseMsg.Content = content;
        String url = "https://api.machinery.example/message/receive";
        ApiRequest.POST(this, url, String.class).With(baseMsg).Extra(baseMsg).RequestId(REQUEST_SEND_CHAT_ROOM).TagAndCancel(url).Run();
    }

    /**
     * Shows 70% to 130% of the guidance price, each end rounded to the nearest thousand. For
     * 12345: 8641.5 rounds to 9000 and 16048.5 rounds to 16000, giving "9000 - 16000".
     */
    private String formatTipPrice(int p) {
        double preP = p * 0.7 / 1000d;
        long pTmp = Math.round(preP) * 1000;
        double endP = p * 1.3 / 1000d;
        long eTmp = Math.round(endP) * 1000;
        return pTmp + " - " + eTmp;
    }

    /**
     * Shared by createImageFile, the camera launch and onActivityResult; it holds the file
     * currently being written or read.
     */
    private String mCurrentPhotoPath;

    /**
     * The name uses a timestamp to the second. Only the path is chosen here; no file is created on
     * disk.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "devce_image_" + timeStamp + ".jpg";
        File image = new File(XImage.getAlbumDir(), imageFileName);
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * The latest selection from the category selector; the price tip reads its names.
     */
    CategoryModel categoryModel;

    /**
     * A null event asks the user to pick again. Otherwise the category is applied through
     * setCategoryId so the price box is re-enabled, and the brand and model ids satisfy the
     * confirm check.
     */
    public void onEventMainThread(CategoryModel categoryModel) {
        if (categoryModel == null) {
            XUI.Toast("请重新选择机械类型");
            return;
        }
        this.categoryModel = categoryModel;
        setCategoryId(categoryModel.CategoryId);
        model_id = categoryModel.ModelId;
        brand_id = categoryModel.BrandId;
        setText(category, categoryModel.CategoryName + " " + categoryModel.BrandName + " " + categoryModel.ModelName);
    }

    /**
     * Holds the activity only weakly so the adapter does not keep a closed screen alive; the
     * delete button uses it to reach imageUrls.
     */
    public static class MyRecyclerViewAdapter extends BaseRecyclerViewAdapter {
        WeakReference<ActivityPostRent> wf;

        MyRecyclerViewAdapter(ActivityPostRent activityPostRent) {
            wf = new WeakReference<>(activityPostRent);
        }

        public ArrayList<ImageData> datas = new ArrayList<>();

        @Override
        public int getItemCount() {
            return datas == null ? 0 : datas.size();
        }

        /**
         * Replaces the list itself rather than copying it into the existing one.
         */
        public void SetData(ArrayList<ImageData> items) {
            datas = items;
        }

        /**
         * The delete button removes the row at the holder's bound index from datas and, when
         * imageUrls is non-empty, the entry at the same index from imageUrls. A missing activity
         * raises an exception that is caught and printed.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_image_posty_rent, viewGroup, false);
            final ViewHolder viewHolder = new ViewHolder(view);
            viewHolder.cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    datas.remove(viewHolder.index);
                    notifyDataSetChanged();
                    try {
                        ArrayList<String> rs = wf.get().imageUrls;
                        if (rs != null) {
                            if (rs.size() < 1) {
                                return;
                            }
                            rs.remove(viewHolder.index);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            return viewHolder;
        }

        /**
         * Chooses the first available image source in order: drawable, resource id, local URI,
         * then remote URL. Glide.clear cancels any load still pending from the row's previous use.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (datas != null) {
                ViewHolder vh = (ViewHolder) viewHolder;
                ImageData data = datas.get(position);
                vh.data = data;
                vh.index = position;
                Glide.clear(vh.imageView);
                if (vh.data.src != null) {
                    vh.imageView.setImageDrawable(data.src);
                } else if (data.srcId != 0) {
                    vh.imageView.setImageResource(data.srcId);
                } else if (data.uri != null) {
                    Glide.with(App.Instance).load(data.uri).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().into(vh.imageView);
                } else {
                    if (!XString.IsEmpty(data.url)) {
                        Glide.with(App.Instance).load(data.url).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().into(vh.imageView);
                    }
                }
            }
        }
    }

    /**
     * index is rewritten on every bind so that the delete button removes the row currently shown.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView, cancel;
        public ImageData data;
        public int index;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            cancel = (ImageView) itemView.findViewById(R.id.cancel);
        }
    }

    /**
     * Unregisters before the superclass teardown so no bus event reaches a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        XBus.Unregister(this);
        super.onDestroy();
    }
}
