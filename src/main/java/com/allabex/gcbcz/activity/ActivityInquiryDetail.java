/*
 * Shows one rental inquiry whose JSON arrives in the intent, then asks the server for the full
 * record by id and fills the screen from it. Network responses come back through
 * onEventMainThread, which keeps only those carrying this activity's UID and routes them by
 * RequestId. Contacting the poster by call or by the pm button takes two steps: a points check,
 * then an optional deduction, before the chat screen opens or a phone request is sent. The
 * hideCallPhone flag, set while the data is shown, turns both contact buttons off. The screen also
 * handles favourites, sharing, reporting and a one-time guide mask.
 */
package com.allabex.gcbcz.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.Constants;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.base.XFragmentActivity;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.data.MyShare;
import com.allabex.gcbcz.dialog.CutIntegrationDialog;
import com.allabex.gcbcz.dialog.NotFoundDialog;
import com.allabex.gcbcz.dialog.RetryDialog;
import com.allabex.gcbcz.fragment.InquiryListFragment;
import com.allabex.gcbcz.fragment.InquiryListFragment_;
import com.allabex.gcbcz.networkpacket.BaseInquiry;
import com.allabex.gcbcz.networkpacket.BaseStatus;
import com.allabex.gcbcz.networkpacket.Phone;
import com.allabex.gcbcz.ui.HighLight;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.L;
import com.allabex.gcbcz.util.SPManager;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XString;
import com.allabex.gcbcz.wxapi.Share;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_inquiry_detail)
public class ActivityInquiryDetail extends XFragmentActivity {
    /**
     * Used as the page name passed to the analytics page start and end calls in onResume and
     * onPause.
     */
    private static final String TAG = ActivityInquiryDetail.class.getSimpleName();

    /**
     * Assigned only in showTipMask and holds the highlight guide drawn over the screen.
     */
    private com.allabex.gcbcz.ui.HighLight mHightLight; // 将需要引导的View设置进框架

    /**
     * A new list fragment is created each time getOther runs, so this always points to the latest
     * one.
     */
    private InquiryListFragment fragmentContent;

    @Click(R.id.back)
    void backClick() {
        finish();
    }

    @ViewById(R.id.back)
    public LinearLayout Back;
    @ViewById(R.id.bar_title)
    public TextView Title;

    /**
     * 设置标题
     *
     * @param Title
     */
    public void SetBarTitle(CharSequence Title) {
        // The bound title view is still null before the layout is injected, and a call made then
        // simply does nothing.
        if (this.Title != null) {
            this.Title.setText(Title);
        }
    }

    @ViewById(R.id.title)
    public TextView inquiryTitle;//标题
    @ViewById(R.id.price)
    public TextView price;//价格

    @ViewById(R.id.trademark)
    public TextView trademark;//品牌
    @ViewById(R.id.machine_style)
    public TextView machineStyle;//类型
    @ViewById(R.id.working_day)
    public TextView workingDay;//时长
    @ViewById(R.id.machine_count)
    public TextView machineCount;//台数
    @ViewById(R.id.working_time)
    public TextView workingTime;//工作时间
    @ViewById(R.id.pay_way)
    public TextView payWay;//付款方式
    @ViewById(R.id.description)
    public TextView description;//描述

    @ViewById(R.id.user_name)
    public TextView userName;
    @ViewById(R.id.wait_check)
    public TextView waitCheck;//待审核
    @ViewById(R.id.user_identity)
    public TextView useIdentity;//身份

    @ViewById(R.id.inquiry_serial_num)
    public TextView inquirySerialNum;//编号
    @ViewById(R.id.update_time)
    public TextView updateTime;//发布时间
    @ViewById(R.id.browse_count)
    public TextView browseCount;//浏览次数

    @ViewById(R.id.working_place)
    public TextView workingPlace;//工作地点
    @ViewById(R.id.status)
    public ImageView status;//状态

    @ViewById(R.id.call_phone)
    public Button callPhone;
    @ViewById(R.id.pm)
    public Button pm;

    @ViewById(R.id.price_unit)
    public TextView priceUnit;


    @ViewById(R.id.score_bar)
    public RelativeLayout scoreBar;
    @ViewById(R.id.score_count)
    public TextView scoreCount;
    @ViewById(R.id.score_symbol)
    public TextView scoreSymbol;
    @ViewById(R.id.score_info)
    public TextView scoreInfo;

    @ViewById(R.id.tenant_good)
    public LinearLayout tenantGood;

    @ViewById(R.id.fav)
    public ImageView fav;

    @ViewById(R.id.attr_show)
    public LinearLayout attr_show;

    /**
     * Starts as the record decoded from the intent, is replaced by the server result after a good
     * detail response, and has is_favorite changed by favourite responses; every request URL here
     * is built from its id.
     */
    private BaseInquiry baseInquiry;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) { //最好检查数据是否存在，必须存在
        // The intent must carry a non-empty "inquiry_info" JSON string that decodes to a
        // BaseInquiry; otherwise a RuntimeException ends the activity, because afterLayoutReady
        // reads baseInquiry.id at once.
        super.onCreate(savedInstanceState);
        String inquiry_info = getIntent().getStringExtra("inquiry_info");
        if (XString.IsEmpty(inquiry_info)) {
            throw new RuntimeException("inquiry info is null");
        }
        baseInquiry = (BaseInquiry) BaseInquiry.DecodeJson(inquiry_info, BaseInquiry.class);
        if (baseInquiry == null) {
            throw new RuntimeException("inquiry info is null");
        }
    }

    public void getOther() {
        // Uses the category and area of the current record as list arguments; replace swaps out
        // any fragment already in other_info_list, so a second detail response does not stack two
        // lists.
        fragmentContent = new InquiryListFragment_();
        Bundle b = new Bundle();
        b.putInt("load_type", 5);//同一分类
        b.putInt("category_id", baseInquiry.category_id);
        b.putInt("area_id", baseInquiry.area_id);//同一地区
        fragmentContent.setArguments(b);
        FM.beginTransaction().replace(R.id.other_info_list, fragmentContent).commit();
    }


    @AfterViews
    void afterLayoutReady() {
        SetBarTitle(L.S(R.string.inquiry_detail));
        // Asks for the full record by id; the answer reaches onEventMainThread with
        // REQUEST_DETAIL, and that method also closes the loading dialog shown next.
        String URL = "https://api.service.example/tenant/" + baseInquiry.id;
        ApiRequest.GET(this, URL, BaseInquiry.class).RequestId(REQUEST_DETAIL).TagAndCancel(URL).Run();
        App.ShowLoadingDialog(this);
    }

    /**
     * Runs after each good detail response and copies baseInquiry into the views. It must set
     * hideCallPhone in the status block before the button greying further down reads it.
     */
    void afterDataReady() {
        getOther();
        if (baseInquiry.is_favorite)//已经收藏
            fav.setImageResource(R.drawable.fav_delete_click);
        else
            fav.setImageResource(R.drawable.fav_add_click);
        inquiryTitle.setText(baseInquiry.title);
        updateTime.setText(XString.GetDate(baseInquiry.refresh_time));
        browseCount.setText(baseInquiry.browse_count + " 人次");
        // A price of 0 shows the negotiable text and leaves priceUnit as it is; a price of 300
        // shows "300", makes priceUnit visible and fills it with unit_name.
        if (baseInquiry.price == 0) {
            price.setText("面议");
        } else {
            price.setText(baseInquiry.price + "");
            XView.Show(priceUnit);
            priceUnit.setText(baseInquiry.unit_name);
        }

        inquirySerialNum.setText(baseInquiry.code);
        workingPlace.setText(baseInquiry.area_name);
        machineStyle.setText(baseInquiry.category_name);
        machineCount.setText(baseInquiry.demand_num + " 台");
        // A brand_id of 0 or less shows the "any brand" text instead of brand_name.
        if (baseInquiry.brand_id > 0)
            trademark.setText(baseInquiry.brand_name);
        else
            trademark.setText("不限");
        workingDay.setText(baseInquiry.duration_day + "天");
        // The method is normalised in place before matching, so " Cash " becomes "cash" and takes
        // the first branch; a value outside the three known ones leaves payWay unchanged.
        baseInquiry.payment_method = baseInquiry.payment_method.toLowerCase().trim();
        if (baseInquiry.payment_method.equals("cash"))
            payWay.setText(L.S(R.string.pay_way_1));
        else if (baseInquiry.payment_method.equals("after_end"))
            payWay.setText(L.S(R.string.pay_way_2));
        else if (baseInquiry.payment_method.equals("negotiated"))
            payWay.setText(L.S(R.string.pay_way_3));
        description.setText(baseInquiry.remark);
        userName.setText(baseInquiry.contact);

        if (XString.IsEmpty(baseInquiry.member_character))
            useIdentity.setText("( 个人 )");//默认认为个人用户
        else
            useIdentity.setText("( " + baseInquiry.member_character + " )");
        // Order sets priority: a completed record shows the deal mark even if it is also unchecked
        // or expired. Each of the three closed states hides the score bar and sets hideCallPhone;
        // only an open record hides the status image and shows its score.
        if (baseInquiry.is_completed == 1) {
            hideCallPhone = true;
            status.setImageResource(R.drawable.mark_deal);
            XView.Hide(scoreBar);
        } else if (baseInquiry.check_status.toLowerCase().trim().equals("unchecked")) {
            hideCallPhone = true;
            status.setImageResource(R.drawable.mark_review);
            XView.Hide(scoreBar);
        } else if (baseInquiry.is_expired) {
            hideCallPhone = true;
            status.setImageResource(R.drawable.mark_completed);
            XView.Hide(scoreBar);
        } else {
            XView.Hide(status);
            XView.Show(scoreBar);
            // A score of 0 shows the waiting text in place of the number and its symbol.
            if (baseInquiry.average_score == 0) {
                XView.Show(waitCheck);
                XView.Hide(scoreCount);
                XView.Hide(scoreSymbol);
            } else {
                XView.Hide(waitCheck);
                XView.Show(scoreCount);
                XView.Show(scoreSymbol);
                scoreInfo.setText(Html.fromHtml("<u>靠谱指数是什么？</u>"));
                scoreCount.setText(baseInquiry.average_score + "");

                // Colour bands: below 50 is red, from 50 up to below 70 is yellow, 70 and up is
                // green; a score of 65 shows yellow.
                if (baseInquiry.average_score < 50) {
                    scoreCount.setTextColor(Constants.RED);
                    scoreSymbol.setTextColor(Constants.RED);
                } else if (baseInquiry.average_score >= 50 && baseInquiry.average_score < 70) {
                    scoreCount.setTextColor(Constants.YELLOW);
                    scoreSymbol.setTextColor(Constants.YELLOW);
                } else if (baseInquiry.average_score >= 70) {
                    scoreCount.setTextColor(Constants.GREEN);
                    scoreSymbol.setTextColor(Constants.GREEN);
                }
            }
        }
        // The buttons only change colour here and can still be tapped; callPhoneClick and pmClick
        // read hideCallPhone and ignore the tap.
        if (hideCallPhone) {
            callPhone.setBackgroundResource(R.color.light_gray);
            pm.setBackgroundResource(R.color.light_gray);
            pm.setTextColor(Color.parseColor("#ffffff"));
        }
        //是否优质，默认悬浮隐藏
        if (baseInquiry.is_high_quality) {
            XView.Show(tenantGood);
        } else {
            XView.Hide(tenantGood);
        }

        // A null map hides the attribute section; otherwise each entry adds one inflated row, with
        // the key as the label and the value beside it.
        final HashMap<String, String> map = baseInquiry.getAttrName();
        if (map == null) {
            XView.Hide(attr_show);
        } else {
            XView.Show(attr_show);
            Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
            while (it.hasNext()) {
                final Map.Entry<String, String> entry = it.next();
                Log.e("xht", "  t: " + entry.getKey() + "  data:" + entry.getValue());
                String t = entry.getKey();
                // Pads short labels so they line up: a two-character key becomes first char, eight
                // spaces, second char (length 10, so the three-character check below no longer
                // matches); a three-character key gets two spaces between each char; other lengths
                // stay as they are.
                if (t.length() == 2) {
                    t = t.charAt(0) + "        " + t.charAt(1);
                }
                if (t.length() == 3) {
                    t = t.charAt(0) + "  " + t.charAt(1) + "  " + t.charAt(2);
                }
                // Inflated with no parent and then appended; the row layout must hold TextViews at
                // child 0 (label) and child 1 (value), or the casts below fail.
                LinearLayout tenant_attr_item = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tenant_attr_item, null, false);
                attr_show.addView(tenant_attr_item);
                TextView dT = (TextView) tenant_attr_item.getChildAt(0);
                dT.setText(t);
                TextView dV = (TextView) tenant_attr_item.getChildAt(1);
                dV.setText(entry.getValue());
            }
        }

        // The tip mask appears only while hasOpenedInquery() is false, and the stored status
        // is then updated. The Runnable runs synchronously on the current thread.
        if (!SPManager.hasOpenedInquery()) {
            new Runnable() {
                @Override
                public void run() {
                    showTipMask();
                }
            }.run();
            SPManager.updateOpenInqueryStatus();
        }
    }

    @Click(R.id.score_bar)
    void KPScoreClick() {
        Intent intent = new Intent(this, ActivityWebView_.class);
        intent.putExtra("web_view_type", 3);
        startActivity(intent);
    }

    /**
     * False until afterDataReady finds the inquiry completed, unchecked or expired; nothing in
     * this class sets it back to false, so once true it blocks both contact buttons for the life
     * of the activity.
     */
    boolean hideCallPhone = false;

    @Click(R.id.call_phone)
    void callPhoneClick() {
        // A session with id below 1 counts as logged out and sends the user to login; otherwise
        // the points check starts, tagged as a phone request.
        if (!hideCallPhone) {
            if (App.SESSION == null || App.SESSION.id < 1) {
                Intent intent = new Intent(this, ActivityLogin_.class);
                startActivity(intent);
                return;
            }
            checkIntegration(REQUEST_CHECK_PHONE);
        }
    }

    /**
     * Request ids let onEventMainThread tell responses apart; REQUEST_PHONE is never sent on its
     * own, only from the check and deduction branches once they succeed.
     */
    public static final int REQUEST_FAV_ADD = 1; //加入收藏
    public static final int REQUEST_FAV_DEL = 2; //取消收藏
    public static final int REQUEST_DETAIL = 3;
    public static final int REQUEST_PHONE = 4;
    public static final int REQUEST_CHECK_PM = 5;
    public static final int REQUEST_CHECK_PHONE = 6;
    public static final int REQUEST_CUT_PM = 7;
    public static final int REQUEST_CUT_PHONE = 8;

    public void onEventMainThread(VolleyResponse<Object> response) {
        // Responses from other requesters on the bus are dropped. For this activity the loading
        // dialog is closed on every response, including favourite responses that never showed one.
        // The branches are separate ifs, and an error usually returns early.
        if (response.RequesterId != this.UID) {
            return;
        }
        //关闭加载框
        App.CancelLoadingDialog();
        if (response.RequestId == REQUEST_DETAIL) {
            // When paused, a failed detail load shows nothing and the activity stays open. If the
            // intent has "inquiry_form_chat", a not-found dialog closes the activity when it is
            // dismissed. Otherwise a retry dialog closes it on cancel or dismiss, and confirm
            // sends the same detail request again. Any exception while building or showing these
            // dialogs is caught and dropped.
            if (response.Error != null) {
                if (!OnPaused) {
                    try {
                        if (getIntent().getStringExtra("inquiry_form_chat") != null) {
                            NotFoundDialog dialog = new NotFoundDialog(this);
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                            dialog.show();
                            return;
                        } else {
                            RetryDialog dialog = new RetryDialog(this);
                            dialog.SetCancelListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    finish();
                                }
                            });
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                            dialog.SetConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //请求该页面
                                    String URL = "https://api.service.example/tenant/" + baseInquiry.id;
                                    ApiRequest.GET(ActivityInquiryDetail.this, URL, BaseInquiry.class).RequestId(REQUEST_DETAIL).TagAndCancel(URL).Run();
                                    App.ShowLoadingDialog(ActivityInquiryDetail.this);
                                }
                            });
                            dialog.show();
                        }
                    } catch (Exception e) {

                    }
                }
                return;
            }
            // The server record replaces the one from the intent before the views are filled.
            baseInquiry = (BaseInquiry) response.Result;
            afterDataReady();
        }
        if (response.RequestId == REQUEST_PHONE) {
            if (response.Error != null) {
                // Error code 11 shows the daily-limit message (ten calls a day); every other error
                // shows the generic network failure text.
                switch (response.Error.ErrorCode) {
                    case 11:
                        XUI.Toast("一天只能拨打10个电话");
                        break;
                    default:
                        XUI.Toast("网络连接失败，请稍后重试");
                    break;
                }
                return;
            }
            Phone phone = (Phone) response.Result;
            // An empty phone number shows a notice instead of calling.
            if (XString.IsEmpty(phone.phone)) {
                XUI.Toast("该条信息没有填写电话");
            } else {
                CallPhone(phone.phone);
            }
        }
        if (response.RequestId == REQUEST_FAV_DEL) { //取消收藏
            if (response.Error != null) {
                XUI.Toast("取消收藏失败请重试");
            } else {
                XUI.Toast("取消收藏");
                // Updating the flag and the icon together makes the next favClick send the
                // opposite request.
                baseInquiry.is_favorite = false;
                fav.setImageResource(R.drawable.fav_add_click);
            }
        }
        if (response.RequestId == REQUEST_FAV_ADD) { //添加收藏
            if (response.Error != null) {
                XUI.Toast("添加收藏失败请重试");
            } else {
                XUI.Toast("收藏成功");
                // After a good add, the flag turns true, so the next tap on fav sends the delete
                // request.
                baseInquiry.is_favorite = true;
                fav.setImageResource(R.drawable.fav_delete_click);
            }
        }
        if (response.RequestId == REQUEST_CHECK_PM || response.RequestId == REQUEST_CHECK_PHONE) { //Private Message
            if (response.Error != null) {
                XUI.Toast("请求失败，请重试");
                return;
            }
            // Status 0 means a points deduction is needed and shows a confirm dialog; 1 lets the
            // user go ahead at once; 2 means too few points and opens web view type 9. Other
            // values do nothing.
            BaseStatus status = (BaseStatus) response.Result;
            switch (status.status) {
                case 0:
                    // Keeps which flow started the check, so the dialog's OK button sends the
                    // deduction with the matching id, REQUEST_CUT_PM or REQUEST_CUT_PHONE.
                    final int requestId = response.RequestId;
                    CutIntegrationDialog dialog = new CutIntegrationDialog(this);
                    dialog.SetOnOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (requestId == REQUEST_CHECK_PM) {
                                cutIntegration(REQUEST_CUT_PM);
                            }
                            if (requestId == REQUEST_CHECK_PHONE) {
                                cutIntegration(REQUEST_CUT_PHONE);
                            }
                        }
                    });
                    dialog.show();
                    break;
                case 1:
                    // The chat screen gets the record as JSON plus the poster's member id and
                    // contact name.
                    if (response.RequestId == REQUEST_CHECK_PM) {
                        Intent intent = new Intent(this, ActivityPointChat_.class);
                        intent.putExtra("tenant", baseInquiry.ToJsonString());
                        intent.putExtra("p_uid", baseInquiry.member_id);
                        intent.putExtra("p_username", baseInquiry.contact);
                        intent.putExtra("p_avatar_url", " ");
                        startActivity(intent);
                    }
                    if (response.RequestId == REQUEST_CHECK_PHONE) {
                        //获取手机号码
                        String URL = "https://api.service.example/ajax-show-phone/tenant/" + baseInquiry.id;
                        // Starts the phone lookup; its result is handled by the REQUEST_PHONE
                        // branch above.
                        ApiRequest.POST(this, URL, Phone.class).TagAndCancel(URL).RequestId(REQUEST_PHONE).Run();
                        App.ShowLoadingDialog(this);
                    }
                    break;
                case 2:
                    XUI.Toast("账户兵币不足");
                    Intent intent = new Intent(Parent, ActivityWebView_.class);
                    intent.putExtra("web_view_type", 9);
                    startActivity(intent);
                    break;
            }
        }
        if (response.RequestId == REQUEST_CUT_PM || response.RequestId == REQUEST_CUT_PHONE) { //Private Message
            if (response.Error != null) {
                XUI.Toast("请求失败，请重试");
                return;
            }
            // After a deduction, status 1 does the same as a check status of 1, opening the chat
            // or requesting the phone number; status 0 shows the failure message and any other
            // value does nothing.
            BaseStatus status = (BaseStatus) response.Result;
            switch (status.status) {
                case 0:
                    XUI.Toast("请求失败，请重试");
                    break;
                case 1:
                    if (response.RequestId == REQUEST_CUT_PM) {
                        Intent intent = new Intent(this, ActivityPointChat_.class);
                        intent.putExtra("tenant", baseInquiry.ToJsonString());
                        intent.putExtra("p_uid", baseInquiry.member_id);
                        intent.putExtra("p_username", baseInquiry.contact);
                        intent.putExtra("p_avatar_url", " ");
                        startActivity(intent);
                    }
                    if (response.RequestId == REQUEST_CUT_PHONE) {
                        //获取手机号码
                        String URL = "https://api.service.example/ajax-show-phone/tenant/" + baseInquiry.id;
                        ApiRequest.POST(this, URL, Phone.class).TagAndCancel(URL).RequestId(REQUEST_PHONE).Run();
                        App.ShowLoadingDialog(this);
                    }
                    break;
            }
        }
    }

    @Click(R.id.fav)
    void favClick() {
        //是否已经登录
        if (App.SESSION == null || App.SESSION.id < 1) {
            Intent intent = new Intent(this, ActivityLogin_.class);
            startActivity(intent);
            return;
        }
        //进行网络数据收藏
        if (baseInquiry.is_favorite) {
            String URL = "https://api.service.example/ajax-favorite/del/tenant/" + baseInquiry.id;
            ApiRequest.POST(this, URL, String.class).RequestId(REQUEST_FAV_DEL).TagAndCancel(URL).Run();
        } else {
            String URL = "https://api.service.example/ajax-favorite/add/tenant/" + baseInquiry.id;
            ApiRequest.POST(this, URL, String.class).RequestId(REQUEST_FAV_ADD).TagAndCancel(URL).Run();
        }
    }

    @Click(R.id.share)
    void shareClick() {
        Share share = new Share();
        MyShare bean = new MyShare();
        bean.setShareContent(baseInquiry.remark);
        bean.setTitle(baseInquiry.title);
        bean.setTargetUrl(baseInquiry.mobile_share_url);
        share.init_center(ActivityInquiryDetail.this, bean);
    }

    @Override
    protected void onPause() {
        // Pairs with onResume so the analytics page time covers only the time the screen is in the
        // foreground.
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
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop sets the window in which this activity is
        // registered for onEventMainThread.
        XBus.Register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        XBus.Unregister(this);
    }

    @Click(R.id.inform)
    void informClick() {
        if (App.SESSION == null || App.SESSION.id < 1) {
            Intent intent = new Intent(this, ActivityLogin_.class);
            startActivity(intent);
            return;
        }

        String url = "https://m.service.example/complaints/tenant/" + baseInquiry.id;
        Intent intent = new Intent(this, ActivityWebView_.class);
        intent.putExtra("web_view_type", 6);
        intent.putExtra("web_view_url", url);
        startActivity(intent);
    }

    @Click(R.id.pm)
    void pmClick() {
        if (!hideCallPhone) {
            if (App.SESSION == null || App.SESSION.id < 1) {
                Intent intent = new Intent(this, ActivityLogin_.class);
                startActivity(intent);
                return;
            }
            //自己不能对自己发送消息
            if (baseInquiry.member_id == App.SESSION.id) {
                return;
            }
            checkIntegration(REQUEST_CHECK_PM);
        }
    }

    /**
     * Shows the loading dialog and posts the points check; requestId passes through to the
     * response so one endpoint serves both the chat and the phone flow.
     */
    void checkIntegration(int requestId) {
        App.ShowLoadingDialog(this);
        String URL = "https://api.service.example/member-points-deduct/contact_judge/tenant/" + baseInquiry.id;
        ApiRequest.POST(this, URL, BaseStatus.class).RequestId(requestId).TagAndCancel(this).Run();
    }

    /**
     * Posts the points deduction without showing a loading dialog; the response branch still
     * closes any dialog that is open.
     */
    void cutIntegration(int requestId) {
        String URL = "https://api.service.example/member-points-deduct/contact/tenant/" + baseInquiry.id;
        ApiRequest.POST(this, URL, BaseStatus.class).RequestId(requestId).TagAndCancel(this).Run();
    }


    /**
     * Covers the screen with a mask anchored on the container view and points out the pm button
     * with the high_bg_require layout. The callback's leftMargin, rectF.right minus its width,
     * equals rectF.left: a rect from 100 to 300 gives 100. bottomMargin is the height plus the
     * given bottomMargin plus 80: height 120 with margin 40 gives 240.
     */
    private void showTipMask() {
        mHightLight = new HighLight(this, true)
                .anchor(findViewById(R.id.container)) // 全屏遮罩，一定设置anchor
                .setLocation((int[][]) null)
                .addHighLight(R.id.pm, R.layout.high_bg_require, new HighLight.OnPosCallback() {
                    @Override
                    public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                        marginInfo.leftMargin = rectF.right - rectF.width();
                        marginInfo.bottomMargin = rectF.height() + bottomMargin + 80;
                    }
                });
        mHightLight.show();

    }

}
