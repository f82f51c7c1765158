/*
 * Shows one rental request in detail, filled from an id or a JSON copy passed in the intent and
 * then refreshed from the server. onCreate builds a provisional BaseInquiry, afterLayoutReady
 * requests the full record, and requestDetail replaces the inquiry and calls afterDataReady to
 * fill the views and child fragments. Contact actions (phone, private message) go through a points
 * check, an optional deduction confirmed in a dialog, and then the action itself. Every network
 * reply comes back as a VolleyResponse bus event, and each handler picks out its own replies by
 * the UID and RequestId fields.
 */
package com.allabex.gcbcz.activity.tenant;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivityLogin_;
import com.allabex.gcbcz.activity.webview.ActivityWebView;
import com.allabex.gcbcz.activity.webview.ActivityWebView_;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XFragmentActivity;
import com.allabex.gcbcz.dialog.CallPhoneDialog;
import com.allabex.gcbcz.dialog.CutIntegrationDialog;
import com.allabex.gcbcz.dialog.NotFoundDialog;
import com.allabex.gcbcz.dialog.RetryDialog;
import com.allabex.gcbcz.fragment.InfoShowFragment;
import com.allabex.gcbcz.fragment.InfoShowFragment_;
import com.allabex.gcbcz.fragment.InquiryListFragment;
import com.allabex.gcbcz.fragment.InquiryListFragment_;
import com.allabex.gcbcz.fragment.ShopInfoFragment;
import com.allabex.gcbcz.fragment.ShopInfoFragment_;
import com.allabex.gcbcz.fragment.base.BaseDeviceInquiryListFragment;
import com.allabex.gcbcz.manager.IconManager;
import com.allabex.gcbcz.model.base.BasePacket;
import com.allabex.gcbcz.model.data.MyShare;
import com.allabex.gcbcz.model.data.ShopInfo;
import com.allabex.gcbcz.model.eventpacket.RecommendTenantEmpty;
import com.allabex.gcbcz.model.networkpacket.BaseInquiry;
import com.allabex.gcbcz.model.networkpacket.BaseStatus;
import com.allabex.gcbcz.model.networkpacket.Phone;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.unit.message.pm.ActivityPointChat_;
import com.allabex.gcbcz.util.L;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XString;
import com.allabex.gcbcz.util.XTime;
import com.allabex.gcbcz.wxapi.Share;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_inquiry_detail) public class ActivityInquiryDetail extends XFragmentActivity{


    private static final String TAG = ActivityInquiryDetail.class.getSimpleName();
    /**
     * Request codes travel with each ApiRequest and come back in VolleyResponse.RequestId, so the
     * bus handlers can tell replies apart. All eight values are distinct. The CHECK codes pair
     * with the CUT codes: check PM 5 leads to cut PM 7, and check phone 6 leads to cut phone 8.
     */
    public static final int REQUEST_FAV_ADD = 1;
    public static final int REQUEST_FAV_DEL = 2;
    public static final int REQUEST_DETAIL = 3;
    public static final int REQUEST_CHECK_PM = 5;
    public static final int REQUEST_CHECK_PHONE = 6;
    public static final int REQUEST_PHONE = 4;
    public static final int REQUEST_CUT_PM = 7;
    public static final int REQUEST_CUT_PHONE = 8;
    @ViewById(R.id.title) public TextView inquiryTitle;
    @ViewById(R.id.bar_title) public TextView Title;
    @ViewById(R.id.price) public TextView price;
    @ViewById (R.id.nearby_bar) public LinearLayout nearby_bar;
    @ViewById(R.id.number) public TextView num;
    @ViewById(R.id.category) public TextView category;
    @ViewById(R.id.count) public TextView categoryCount;
    @ViewById(R.id.brand) public TextView brand;
    @ViewById(R.id.model) public TextView model;
    @ViewById(R.id.pay_way) public TextView payWay;
    @ViewById(R.id.score) public TextView score;
    @ViewById(R.id.status) public ImageView status;
    @ViewById(R.id.description)public TextView description;
    @ViewById(R.id.update_time) public TextView updateTime;
    @ViewById(R.id.browse_count)public TextView browseCount;
    @ViewById(R.id.is_supplier) public ImageView isSupplier;
    @ViewById(R.id.fav_icon) public ImageView favIcon;
    @ViewById(R.id.fav_text) public TextView favText;
    @ViewById(R.id.bottom_tip) public TextView bottomTip;
    @ViewById(R.id.call_phone) public LinearLayout callPhone;
    @ViewById(R.id.call_phone_btn) public TextView callPhoneBtn;
    @ViewById(R.id.pm) public Button pm;
    @ViewById(R.id.desc_title)public TextView descTitle;
    @ViewById(R.id.neary_info) public TextView recommendTitle;
    @ViewById(R.id.price_info) public TextView priceUnit;
    @ViewById(R.id.attr) public TextView attr;
    @ViewById(R.id.back) public LinearLayout Back;

    @Click(R.id.back) void backClick(){
        finish();
    }
    /**
     * Lazily computed limit for the title width, set on the first afterDataReady call. It is the
     * display width minus 84dp converted to pixels. For example, a width of 1080 with 84dp equal
     * to 252 px gives 828.
     */
    int titleMaxLength = 0;
    public void SetBarTitle(CharSequence newTitle) {
        if (Title != null) {
            Title.setText(newTitle);
        }
    }

    /**
     * Starts as an empty object so the id-only path in onCreate can just set the id. Once the
     * detail request succeeds, the server result replaces the whole object.
     */
    private BaseInquiry baseInquiry = new BaseInquiry();


    /**
     * An id of 0 means no id extra was given. The activity then needs the inquiry as a JSON string
     * instead, and throws if that is empty or cannot be decoded. In both paths afterLayoutReady
     * later fetches by baseInquiry.id, so only the id of the decoded copy matters for loading.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        int id = intent.getIntExtra("device_id", 0);
        if(id==0){
            String infoString= intent.getStringExtra("inquiry_info");
            if(XString.IsEmpty(infoString)) throw new  RuntimeException("inquiry info is null");
            baseInquiry = BaseInquiry.DecodeJson(infoString, BaseInquiry.class );
            if(baseInquiry==null)  throw new  RuntimeException("inquiry info is null");
        } else {
            baseInquiry.id=id;
        }
    }

    /**
     * Runs on the UI thread because it is called from the favorite-reply handler as well as from
     * afterDataReady. It only swaps the icon and label and does not change
     * baseInquiry.is_favorite.
     */
    @UiThread void favAction(boolean isFav){
        if(isFav) {
            favIcon.setImageResource(R.drawable.deatil_alredy_collection);
            favText.setText("已收藏");
        } else {
            favIcon.setImageResource(R.drawable.btn_fav);
            favText.setText("收藏");
        }
    }
    /**
     * Builds the three child fragments from the current baseInquiry, so it must run after the
     * detail reply has arrived. The nearby list filters by the inquiry's category and area. The
     * info fragment gets show_info as JSON. The shop fragment gets the contact data, plus a hint
     * flag when the inquiry is for supplier use.
     */
    public void initFragments(){
        InquiryListFragment nearbyList = new InquiryListFragment_();
        Bundle nearbyListBundle = new Bundle();
        nearbyListBundle.putInt("load_type" , BaseDeviceInquiryListFragment.LOAD_BY_NEAR_INQUIRY);
        nearbyListBundle.putInt("category_id",baseInquiry.category_id);
        nearbyListBundle.putInt("area_id",baseInquiry.area_id);
        nearbyList.setArguments(nearbyListBundle);

        InfoShowFragment infoShowFragment = new InfoShowFragment_();
        Bundle infoShowBundle = new Bundle();
        infoShowBundle.putInt("load_type" , InfoShowFragment.TENANT);
        infoShowBundle.putString(InfoShowFragment.VALUES, BasePacket.EncodeJsonString(baseInquiry.show_info));
        infoShowFragment.setArguments(infoShowBundle);

        ShopInfoFragment shopInfoFragment = new ShopInfoFragment_();
        Bundle shopInfoBundle = new Bundle();
        shopInfoBundle.putInt("load_type" , ShopInfoFragment.TENANT);

        if(baseInquiry.IsSupplierUse()){
            shopInfoBundle.putBoolean("shop_info_hint", true);
        }
        // The fourth ShopInfo argument is the inverse of is_member_points_deducted. It is true
        // while points have not yet been deducted for this inquiry.
        shopInfoBundle.putString("shop_info", new ShopInfo(baseInquiry.contact , baseInquiry.phone ,baseInquiry.provider, !baseInquiry.is_member_points_deducted,
                baseInquiry.member_id).ToJsonString());
        shopInfoFragment.setArguments(shopInfoBundle);

        // All three replacements go into one transaction, so the containers are filled together in
        // a single commit.
        FM.beginTransaction().replace(R.id.project_info, infoShowFragment ).replace(R.id.shop_info_bar , shopInfoFragment).
                replace(R.id.nearly_info_list , nearbyList).commit();
    }
    /**
     * Views are ready here, so the bar title and section titles are set. The detail GET is then
     * fired, and its loading dialog is closed in requestDetail.
     */
    @AfterViews void afterLayoutReady(){
        SetBarTitle(L.S(R.string.inquiry_detail));
        descTitle.setText("求租简介");
        recommendTitle.setText("求租推荐");
        String url = "https://api.machinery-rental.example/tenant/"+baseInquiry.id;
        ApiRequest.GET(this, url , BaseInquiry.class)
                .RequestId( REQUEST_DETAIL)
                .TagAndCancel(url)
                .Run();
        App.ShowLoadingDialog(this);
    }


       @UiThread void afterDataReady(){
           try {
               // Failures while building fragments are caught and printed, so the rest of the
               // views below still get filled.
               initFragments();
           }catch (Exception e){
               e.printStackTrace();
           }

        if(titleMaxLength<1){
            titleMaxLength = App.DISPLAY_WIDTH -XUI.convertDpToPixel(84f,this);
        }
        // Only supplier-use inquiries show the provider icon. If the measured title text is wider
        // than titleMaxLength, the title view is clamped to that width. A narrower title keeps its
        // layout width unchanged.
        if(baseInquiry.IsSupplierUse()){
            XView.Show(isSupplier);
            IconManager.loadOnlyProvider(isSupplier);
            Paint paint = inquiryTitle.getPaint();
            float c =  paint.measureText(baseInquiry.GetDetailTitle());
            if(c > titleMaxLength){
                ViewGroup.LayoutParams params = inquiryTitle.getLayoutParams();
                params.width=titleMaxLength;
                inquiryTitle.setLayoutParams(params);
            }
        } else{
            XView.Hide(isSupplier);
        }
        favAction(baseInquiry.is_favorite);

        // Viewer owns the inquiry only when logged in and the session id equals member_id. This
        // later disables the contact buttons.
        boolean isMine = false;
        if(App.Instance.isLogin() && App.SESSION.id==baseInquiry.member_id){
            isMine=true;
        }
        inquiryTitle.setText(baseInquiry.GetDetailTitle());
        updateTime.setText(XTime.timeForShowBefore(baseInquiry.refresh_time,false));
        browseCount.setText(baseInquiry.browse_count + " 人查看");

        // A price of 0 shows the negotiable text and hides the unit. Otherwise the unit is per
        // machine shift only for "per_machine_day", and any other unit shows per month. For
        // example, price 3000 with unit "per_machine_day" reads ￥3000/台班.
        if(baseInquiry.price==0){
            price.setText("面议");
            XView.Hide(priceUnit);
        } else {
            price.setText("￥"+baseInquiry.price);
            XView.Show(priceUnit);
            if( baseInquiry.unit.equals("per_machine_day") ){
                priceUnit.setText("/台班");
            } else{
                priceUnit.setText("/月");
            }
        }
        num.setText(baseInquiry.code);
        category.setText(baseInquiry.category_name);
        categoryCount.setText(baseInquiry.demand_num+ " 台");
        // Ids of 0 or below mean no brand or model was chosen, and the "unrestricted" text is
        // shown instead.
        if(baseInquiry.brand_id >0){
            brand.setText(baseInquiry.brand_name);
        } else{
            brand.setText("不限");
        }
        if(baseInquiry.model_id>0){
            model.setText(baseInquiry.model_name);
        } else {
            model.setText("不限");
        }
        // The payment method is normalized in place, so " Cash " matches "cash". A value outside
        // the three known keys leaves payWay with whatever text it already had.
        baseInquiry.payment_method = baseInquiry.payment_method.toLowerCase().trim();
        if(baseInquiry.payment_method.equals("cash")){
            payWay.setText(L.S(R.string.pay_way_1));
        } else if(baseInquiry.payment_method.equals("after_end")){
            payWay.setText(L.S(R.string.pay_way_2));
        } else if(baseInquiry.payment_method.equals("negotiated")){
            payWay.setText(L.S(R.string.pay_way_3));
        }
        // A positive score is shown as a percentage, so 95 becomes "95%". Zero or below shows the
        // pending-verification text.
        if(baseInquiry.average_score>0){
            score.setText(baseInquiry.average_score+"%");
        } else {
            score.setText("等待核实");
        }
        // Messaging and calling are blocked for abnormal, expired, completed or own inquiries.
        if(baseInquiry.is_tran_abnormal||baseInquiry.is_expired || baseInquiry.is_completed || isMine){
            pm.setEnabled(false);
            callPhone.setEnabled(false);
            callPhoneBtn.setEnabled(false);
        } else {
            pm.setEnabled(true);
            callPhone.setEnabled(true);
            callPhoneBtn.setEnabled(true);
        }
        // Checked in priority order: completed wins over unshelved, and both win over the check
        // status. For a checked inquiry (neither "unchecked" nor "commit_check") only the abnormal
        // case shows an icon and tip. Otherwise the status icon is hidden and bottomTip is left as
        // it was. Unchecked inquiries show the unchecked icon and hide the tip.
        if(baseInquiry.is_completed){
            XView.Show(status);
            XView.Show(bottomTip);
            bottomTip.setText("该求租已成交");
            IconManager.loadDeal(status);
        } else if(baseInquiry.is_unshelved){
            XView.Show(status);
            XView.Show(bottomTip);
            bottomTip.setText("该求租已完成");
            IconManager.loadCompleted(status);
        } else if(!(baseInquiry.check_status.equals("unchecked")|| baseInquiry.check_status.equals("commit_check"))){
            if(baseInquiry.is_tran_abnormal){
                XView.Show(status);
                XView.Show(bottomTip);
                bottomTip.setText("该求租可能存在异常情况，已自动关闭");
                IconManager.loadAbnormal(status);
            } else {
                XView.Hide(status);
            }
        } else {
            XView.Show(status);
            XView.Hide(bottomTip);
            IconManager.loadUnChecked(status);
        }

        description.setText(baseInquiry.remark);

        String attrs = baseInquiry.getAttrs();
        if(XString.IsEmpty(attrs)){
            XView.Hide(attr);
        }else {
            XView.Show(attr);
            attr.setText(attrs);
        }
    }
    /**
     * Requires a session with a positive id, and otherwise opens login. If points were already
     * deducted for this inquiry, the number is fetched directly. If not, the points check runs
     * first with the phone code.
     */
    @Click(R.id.call_phone) void callPhoneClick(){
        if(App.SESSION==null || App.SESSION.id < 1){
            Intent intent = new Intent(this, ActivityLogin_.class);
            startActivity(intent);
            return ;
        }

        if(baseInquiry.is_member_points_deducted){
            getPhoneNum();
        } else{
            checkIntegration(REQUEST_CHECK_PHONE);
        }
    }

    /**
     * EventBus delivers by the raw VolleyResponse class, so this handler also sees every other
     * reply. The UID and REQUEST_DETAIL check keeps only this activity's detail reply.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestDetail(VolleyResponse<BaseInquiry> resp) {
        if(resp.RequesterId != UID || resp.RequestId != REQUEST_DETAIL) return ;
        App.CancelLoadingDialog();
        if(resp.Error!=null){
            // Dialogs are only shown while the activity is not paused. Opened from chat (the
            // "inquiry_form_chat" extra is present), a failure shows not-found. Otherwise it
            // offers a retry. Exceptions while showing either dialog are swallowed.
            if(!OnPaused){
                try{
                    if (getIntent().getStringExtra("inquiry_form_chat")!=null) {
                        showNotFound();
                    } else{
                        showRetry();
                    }
                } catch (Exception e){

                }
            }
            return ;
        }
        // On success the server object replaces the provisional inquiry entirely, then views and
        // fragments are rebuilt from it.
        baseInquiry = resp.Result;
        afterDataReady();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestPhone(VolleyResponse<Phone> resp) {
        if(resp.RequesterId != UID || resp.RequestId != REQUEST_PHONE) return ;
        App.CancelLoadingDialog();
        if(resp.Error!=null){
            // A REACH_THE_MAX error gets its own daily-limit message. Every other error shows the
            // generic network message.
            switch (resp.Error.ErrorCode){
                case ApiRequest.REACH_THE_MAX:
                    XUI.Toast("您今日查看电话号码已超过限制条数");
                    break;
                default:
                    XUI.Toast("网络连接错误，请稍后重试");
                    break;
            }
            return ;
        }
        Phone phone = resp.Result;
        // A successful reply can still carry no number, which gets its own message instead of the
        // call dialog.
        if(XString.IsEmpty(phone.phone)){
            XUI.Toast("该条信息没有填写电话");
            return ;
        }
        CallPhoneDialog.Show(phone.phone,this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestCheck(VolleyResponse<BaseStatus> resp){
        if(resp.RequesterId != UID ) return ;
        App.CancelLoadingDialog();

        if(resp.RequestId==REQUEST_CHECK_PM || resp.RequestId==REQUEST_CHECK_PHONE  ){
            if(resp.Error!=null){
                XUI.Toast("请求失败，请重试");
                return ;
            }

            // 0: confirm the points deduction first, 1: contact allowed, 2: not enough points
            BaseStatus info = resp.Result;
            // Status 0 asks the user to confirm the deduction. Status 1 goes straight to the
            // action matching the request code. Status 2 means too few points. Any other status
            // does nothing.
            switch (info.status){
                case 0:
                    showTipDialog(resp.RequestId);
                    break;
                case  1:
                    if(resp.RequestId==REQUEST_CHECK_PM) {
                        toPm();
                    }
                    if(resp.RequestId==REQUEST_CHECK_PHONE) {
                        getPhoneNum();
                    }
                    break;
                case  2:
                    scoreLack();
                    break;
                default:
                    break;
            }

        }
        if(resp.RequestId==REQUEST_CUT_PM || resp.RequestId==REQUEST_CUT_PHONE  ){
            if(resp.Error!=null){
                XUI.Toast("请求失败，请重试");
                return ;
            }

            BaseStatus info = resp.Result;
            // After a deduction, status 1 proceeds to messaging or the phone number, and status 0
            // is reported as a failure. Other statuses do nothing.
            switch (info.status){
                case 0:
                    XUI.Toast("请求失败，请重试");
                    break;
                case  1:
                    if(resp.RequestId==REQUEST_CUT_PM) {
                        toPm();
                    }
                    if(resp.RequestId==REQUEST_CUT_PHONE) {
                        getPhoneNum();
                    }
                    break;
                default:
                    break;
            }

        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VolleyResponse<Object> resp){
        if(resp.RequesterId!=UID) return ;
        App.CancelLoadingDialog();
        // The local favorite flag is updated only after the server confirms. This keeps the next
        // favClick choosing the right add or delete request.
        if(resp.RequestId==REQUEST_FAV_DEL){
            if(resp.Error!=null){
                XUI.Toast("取消收藏失败请重试");
                return ;
            }
            XUI.Toast("取消收藏");
            baseInquiry.is_favorite= false;
            favAction(baseInquiry.is_favorite);
        }
        if(resp.RequestId==REQUEST_FAV_ADD){
            if(resp.Error!=null){
                XUI.Toast("添加收藏失败请重试");
                return ;
            }
            XUI.Toast("收藏成功");
            baseInquiry.is_favorite = true;
            favAction(baseInquiry.is_favorite);
        }
    }
    /**
     * Login is required. The current is_favorite flag decides whether the delete or the add
     * request is sent, and onEventMainThread flips the flag when the reply succeeds.
     */
    @Click(R.id.fav_bar) void favClick(){
        if(App.SESSION==null || App.SESSION.id < 1){
            Intent intent = new Intent(this,ActivityLogin_.class);
            startActivity(intent);
            return ;
        }
        if(baseInquiry.is_favorite){
            String url = "https://api.machinery-rental.example/ajax-favorite/del/tenant/" + baseInquiry.id;
            ApiRequest.POST(this , url,  String.class)
                    .RequestId(REQUEST_FAV_DEL)
                    .TagAndCancel(url)
                    .Run();

        } else{
            String url = "https://api.machinery-rental.example/ajax-favorite/add/tenant/" + baseInquiry.id;
            ApiRequest.POST(this , url,  String.class)
                    .RequestId(REQUEST_FAV_ADD)
                    .TagAndCancel(url)
                    .Run();
        }
    }
    /**
     * The share content comes from the inquiry's remark, title and mobile share url as loaded.
     * Before the detail reply arrives these come from the provisional object.
     */
    @Click(R.id.share_bar)void shareClick(){
        Share share = new Share();
        MyShare share1 = new MyShare();
        share1.setShareContent(baseInquiry.remark);
        share1.setTitle(baseInquiry.title);
        share1.setTargetUrl(baseInquiry.mobile_share_url);
        share.init_center(this, share1);
    }

    @Override
    public void onStart() {
        // Bus handlers are registered only between onStart and onStop, so replies are handled only
        // while the activity is started.
        super.onStart();
        XBus.Register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        XBus.Unregister(this);
    }

    /**
     * Login is required before the complaint page opens in the web view with the inform type for
     * this inquiry id.
     */
    @Click(R.id.inform_bar) void informClick(){
        if(App.SESSION==null || App.SESSION.id < 1){
            Intent intent = new Intent(this,ActivityLogin_.class);
            startActivity(intent);
            return ;
        }
        String url = "https://m.machinery-rental.example/complaints/tenant/" +baseInquiry.id;
        Intent intent=new Intent(this , ActivityWebView_.class );
        intent.putExtra("web_view_type", ActivityWebView.TYPE_INFORM);
        intent.putExtra("web_view_url", url);
        startActivity(intent);
    }
    /**
     * Login is required, and the owner of the inquiry cannot message themselves. As with calling,
     * an earlier deduction skips the points check.
     */
    @Click(R.id.pm)void pmClick(){
        if(App.SESSION==null || App.SESSION.id < 1){
            Intent intent = new Intent(this,ActivityLogin_.class);
            startActivity(intent);
            return ;
        }
        if(baseInquiry.member_id == App.SESSION.id){
            return ;
        }
        if(baseInquiry.is_member_points_deducted){
            toPm();
        } else {
            checkIntegration(REQUEST_CHECK_PM);
        }
    }

    /**
     * Sends the points check for this inquiry. The caller's code is carried as the request id so
     * requestCheck knows whether messaging or calling follows. The loading dialog shown here is
     * closed in requestCheck.
     */
    void checkIntegration(int code){
        App.ShowLoadingDialog(this);
        String url = "https://api.machinery-rental.example/member-points-deduct/contact_judge/tenant/"+ baseInquiry.id;
        ApiRequest.POST(this, url, BaseStatus.class).RequestId(code).TagAndCancel(this).Run();
    }

    /**
     * Performs the actual deduction. It is reached only from the confirm dialog in showTipDialog,
     * and it shows no loading dialog of its own.
     */
    void cutIntegration(int code){
        String url = "https://api.machinery-rental.example/member-points-deduct/contact/tenant/"+ baseInquiry.id;
        ApiRequest.POST(this, url, BaseStatus.class).RequestId(code).TagAndCancel(this).Run();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page end and pause for the analytics agent, paired with the page start and resume in
        // onResume under the same TAG.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    /**
     * Opens the point chat with the inquiry serialized as JSON and the owner's member id as the
     * chat partner.
     */
    public void toPm(){
        Intent intent = new Intent(this, ActivityPointChat_.class);
        intent.putExtra("tenant", baseInquiry.ToJsonString());
        intent.putExtra("p_uid" , baseInquiry.member_id);
        startActivity(intent);
    }

    @Override
    public void getPhoneNum() {
        String url = "https://api.machinery-rental.example/ajax-show-phone/tenant/" + baseInquiry.id;
        ApiRequest.POST(this , url, Phone.class)
                .TagAndCancel(url)
                .RequestId(REQUEST_PHONE )
                .Run();
        App.ShowLoadingDialog(this);
    }

    /**
     * Maps the check code to its matching deduction code when OK is pressed. A code other than the
     * two CHECK values does nothing on OK.
     */
    public void showTipDialog(final int code){
        CutIntegrationDialog t = new CutIntegrationDialog(this);
        t.SetOnOkListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                if(code==REQUEST_CHECK_PM) {
                    cutIntegration(REQUEST_CUT_PM);
                }

                if(code==REQUEST_CHECK_PHONE) {
                    cutIntegration(REQUEST_CUT_PHONE);
                }
            }
        });

        t.show();
    }

    /**
     * Reached when the check returns status 2. It shows a low-balance message, then opens the web
     * view with the integration type.
     */
    public void scoreLack(){
        XUI.Toast("账户兵币不足");
        Intent intent = new Intent(Parent , ActivityWebView_.class);
        intent.putExtra("web_view_type", ActivityWebView.TYPE_INTEGRATION);
        startActivity(intent);
    }
    /**
     * Any way of dismissing the not-found dialog also closes this activity.
     */
    public void showNotFound(){
        NotFoundDialog d = new NotFoundDialog(this);
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        d.show();
    }
    /**
     * Cancel or dismissal closes the activity. Confirm resends the same detail GET as
     * afterLayoutReady, so a success again passes through requestDetail and afterDataReady.
     */
    public void showRetry(){
        RetryDialog r = new RetryDialog(this);
        r.SetCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        r.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        r.SetConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = "https://api.machinery-rental.example/tenant/"+baseInquiry.id;
                ApiRequest.GET(ActivityInquiryDetail.this, url , BaseInquiry.class)
                        .RequestId( REQUEST_DETAIL)
                        .TagAndCancel(url)
                        .Run();
                App.ShowLoadingDialog(ActivityInquiryDetail.this);
            }
        });
        r.show();
    }

    /**
     * Sent when the nearby recommendation list has nothing to show. The whole recommendation bar
     * is hidden instead of leaving an empty section.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onRecommendEmpty(RecommendTenantEmpty empty){
       XView.Hide(nearby_bar);
    }
}
