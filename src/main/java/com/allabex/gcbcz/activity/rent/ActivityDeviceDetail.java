/*
 * Shows one rental device's details and lets the user call, message, favourite, share or report
 * it. onCreate takes a device id or a device JSON from the intent, and afterLayoutReady requests
 * the full record by id. requestBaseDevice picks that response off the event bus, replaces
 * baseDevice and calls afterDataReady, which fills the views, builds three child fragments and the
 * image pager. Login-gated clicks send further requests whose responses return to the other
 * subscriber methods, matched by the REQUEST_* ids. Subscribers are registered only between
 * onStart and onStop.
 */
package com.allabex.gcbcz.activity.rent;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivityImage_;
import com.allabex.gcbcz.activity.ActivityLogin_;
import com.allabex.gcbcz.activity.webview.ActivityWebView;
import com.allabex.gcbcz.activity.webview.ActivityWebView_;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XFragmentActivity;
import com.allabex.gcbcz.dialog.RetryDialog;
import com.allabex.gcbcz.fragment.DeviceLibFragment;
import com.allabex.gcbcz.fragment.DeviceLibFragment_;
import com.allabex.gcbcz.fragment.InfoShowFragment;
import com.allabex.gcbcz.fragment.InfoShowFragment_;
import com.allabex.gcbcz.fragment.ShopInfoFragment;
import com.allabex.gcbcz.fragment.ShopInfoFragment_;
import com.allabex.gcbcz.fragment.base.BaseDeviceInquiryListFragment;
import com.allabex.gcbcz.manager.IconManager;
import com.allabex.gcbcz.model.base.BasePacket;
import com.allabex.gcbcz.model.data.ImageData;
import com.allabex.gcbcz.model.data.ListImageData;
import com.allabex.gcbcz.model.data.MyShare;
import com.allabex.gcbcz.model.data.ShopInfo;
import com.allabex.gcbcz.model.eventpacket.RecommendRentEmpty;
import com.allabex.gcbcz.model.networkpacket.BaseDevice;
import com.allabex.gcbcz.model.networkpacket.Phone;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.unit.message.pm.ActivityPointChat_;
import com.allabex.gcbcz.util.L;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XString;
import com.allabex.gcbcz.util.XTime;
import com.allabex.gcbcz.wxapi.Share;

import java.lang.ref.WeakReference;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.senab.photoview.HackyViewPager;

@EActivity(R.layout.activity_device_detail)
public class ActivityDeviceDetail extends XFragmentActivity {

    /**
     * Request ids tag each outgoing request so the subscriber methods can tell their responses
     * apart on the shared bus.
     */
    public static final int REQUEST_FAV_ADD = 1;
    public static final int REQUEST_FAV_DEL = 2;
    public static final int REQUEST_BASE_DEVICE = 3;
    public static final int REQUEST_PHONE = 4;
    /**
     * Static, so it is computed once per process by the first onCreate: display width minus 55 dp
     * in pixels. If 55 dp converts to 165 px, a 1080 px wide display gives 915.
     */
    public static int TITLE_MAX_LENGTH = 0;
    private static final String TAG = ActivityDeviceDetail.class.getSimpleName();
    @ViewById(R.id.current_index)
    public TextView currentIndex;
    @ViewById(R.id.total_count)
    public TextView totalCount;
    @ViewById(R.id.fav_icon)
    public ImageView favIcon;
    @ViewById(R.id.fav_text)
    public TextView favText;
    @ViewById(R.id.call_phone)
    public LinearLayout callPhone;
    @ViewById(R.id.root_view)
    LinearLayout root;
    @ViewById(R.id.back)
    public LinearLayout Back;
    @ViewById(R.id.bar_title)
    public TextView Title;

    @ViewById(R.id.call_phone_btn)
    public TextView callPhoneBtn;
    @ViewById(R.id.pm)
    public Button pm;

    @ViewById(R.id.nearby_bar)
    public LinearLayout nearby_bar;

    @ViewById(R.id.view_pager)
    public HackyViewPager imagesPager;
    @ViewById(R.id.is_supplier)
    public ImageView isSupplier;
    @ViewById(R.id.title)
    public TextView deviceTile;
    @ViewById(R.id.update_time)
    public TextView updateTime;
    @ViewById(R.id.browse_count)
    public TextView browseCount;
    @ViewById(R.id.number)
    public TextView deviceNum;
    @ViewById(R.id.price)
    public TextView devicePrice;
    @ViewById(R.id.price_info)
    public TextView devicePriceInfo;
    @ViewById(R.id.description)
    public TextView description;
    /**
     * Starts as an empty object so onCreate can set just the id. It is later replaced by the
     * decoded intent JSON or by the server response.
     */
    private BaseDevice baseDevice = new BaseDevice();

    @Click(R.id.back)
    void backClick() {
        finish();
    }

    public void SetBarTitle(CharSequence title) {
        if (Title != null)
            Title.setText(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // An id of 0 means the extra is absent, so the device must come from the device_info JSON
        // instead. If neither is present, the activity throws and never reaches the network
        // request.
        int deviceId = intent.getIntExtra("device_id", 0);

        if (deviceId == 0) {
            String json = intent.getStringExtra("device_info");
            if (XString.IsEmpty(json)) {
                throw new RuntimeException("base device is null");
            } else {
                baseDevice = BaseDevice.DecodeJson(json, BaseDevice.class);
                if (baseDevice == null)
                    throw new RuntimeException("base device is null");
            }
        } else {
            baseDevice.id = deviceId;
        }

        if (TITLE_MAX_LENGTH == 0)
            TITLE_MAX_LENGTH = App.DISPLAY_WIDTH - XUI.convertDpToPixel(55, this);
    }

    /**
     * Must run only after the server response, because every argument comes from baseDevice fields
     * that the intent alone may not hold. These are category and area for the nearby list,
     * show_info for the detail block, and contact data for the shop bar.
     */
    void initFragments() {
        //List
        DeviceLibFragment fragment = new DeviceLibFragment_();
        Bundle args = new Bundle();
        args.putInt("load_type", BaseDeviceInquiryListFragment.LOAD_BY_NEAR_DEVICE);
        args.putInt("category_id", baseDevice.category_id);
        args.putInt("area_id", baseDevice.area_id);
        fragment.setArguments(args);

        //Detail
        InfoShowFragment detail = new InfoShowFragment_();
        Bundle bDetail = new Bundle();
        bDetail.putInt("load_type", InfoShowFragment.RENT);
        bDetail.putString(InfoShowFragment.VALUES, BasePacket.EncodeJsonString(baseDevice.show_info));
        detail.setArguments(bDetail);

        //shop info
        ShopInfoFragment shop = new ShopInfoFragment_();
        Bundle bShop = new Bundle();
        bShop.putInt("load_type", ShopInfoFragment.RENT);
        // The true flag and the member_id go into ShopInfo with the contact, phone and provider,
        // and the shop fragment receives the result as a JSON string.
        bShop.putString("shop_info", new ShopInfo(baseDevice.contact, baseDevice.phone, baseDevice.provider, true, baseDevice.member_id).ToJsonString());
        shop.setArguments(bShop);

        // All three containers are replaced in one transaction, so they are filled together. A
        // repeated base-device response replaces them again.
        FM.beginTransaction().replace(R.id.device_detail, detail).replace(R.id.shop_info_bar, shop).replace(R.id.nearly_info_list, fragment).commit();

    }

    @AfterViews
    void afterLayoutReady() {

        SetBarTitle(L.S(R.string.device_detail));
        // The loading dialog shown here is cancelled in requestBaseDevice on success or failure.
        App.ShowLoadingDialog(this);
        // The id here is either the intent's device_id or the id inside the decoded device_info
        // JSON.
        String url = "https://api.rental.example/rent/" + baseDevice.id;
        ApiRequest.GET(this, url, BaseDevice.class).RequestId(REQUEST_BASE_DEVICE).TagAndCancel(url).Run();
    }

    @UiThread
    void favAction(boolean hasFav) {
        if (hasFav) {
            favIcon.setImageResource(R.drawable.deatil_alredy_collection);
            favText.setText("已收藏");
        } else {
            favIcon.setImageResource(R.drawable.btn_fav);
            favText.setText("收藏");
        }
    }

    @UiThread
    void afterDataReady() {

        // Short-circuit evaluation means SESSION.id is compared only after isLogin returns true.
        // An owner viewing their own listing gets the message and call controls disabled.
        boolean isSelf = App.Instance.isLogin() && App.SESSION.id == baseDevice.member_id;
        if (isSelf) {
            pm.setEnabled(false);
            callPhone.setEnabled(false);
            callPhoneBtn.setEnabled(false);
        } else {
            pm.setEnabled(true);
            callPhone.setEnabled(true);
            callPhoneBtn.setEnabled(true);
        }

        initFragments();
        favAction(baseDevice.is_favorite);
        deviceTile.setText(baseDevice.getTitle());
        // The title is measured in pixels with the TextView's own paint. If it is wider than the
        // cap, the width is fixed to the cap. For example, a 1000 px title with a 915 px cap gets
        // width 915, while a shorter title keeps its layout width.
        Paint paint = deviceTile.getPaint();
        float length = paint.measureText(baseDevice.getTitle());
        if (length > TITLE_MAX_LENGTH) {
            ViewGroup.LayoutParams layoutParams = deviceTile.getLayoutParams();
            layoutParams.width = TITLE_MAX_LENGTH;
            deviceTile.setLayoutParams(layoutParams);
        }
        if (baseDevice.is_belong_to_provider)
            IconManager.loadSupplier(isSupplier);
        else {
            XView.Hide(isSupplier);
        }
        updateTime.setText(XTime.timeForShowBefore(baseDevice.refresh_time, false));
        browseCount.setText(baseDevice.browse_count + "人查看");
        deviceNum.setText(baseDevice.code);
        // A price of 0 stands for no listed price. The unit label is hidden then and shown again
        // for any nonzero price.
        if (baseDevice.price == 0) {
            devicePrice.setText("面议");
            XView.Hide(devicePriceInfo);
        } else {
            devicePrice.setText("￥" + baseDevice.price);
            XView.Show(devicePriceInfo);
            // Only per_machine_day gets the per-shift suffix; any other unit value gets the
            // monthly suffix.
            if (baseDevice.unit.equals("per_machine_day")) {
                devicePriceInfo.setText("/台班");
            } else {
                devicePriceInfo.setText("/月");
            }
        }
        description.setText(baseDevice.remark);
        DevicePagerAdapter adapter = new DevicePagerAdapter(this);

        // With no images, one blank ImageData is still supplied, so the pager has a page and the
        // counter reads /1.
        if (baseDevice.images == null || baseDevice.images.length == 0) {
            ImageData data = new ImageData();
            ImageData[] datas = {data};
            totalCount.setText("/1");
            adapter.SetData(datas);
        } else {
            // Only the url of each server image is copied into the ImageData passed to the
            // adapter.
            ImageData[] datas = new ImageData[baseDevice.images.length];
            for (int i = 0; i < datas.length; i++) {
                ImageData imageData = new ImageData();
                imageData.url = baseDevice.images[i].url;
                datas[i] = imageData;
            }
            totalCount.setText("/" + datas.length);
            adapter.SetData(datas);
        }


        imagesPager.setAdapter(adapter);
        imagesPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions are 0-based and the counter is 1-based, so position 0 shows 1.
                currentIndex.setText("" + (position + 1));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with onStop, so the subscriber methods receive events only while
        // the activity is started.
        XBus.Register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        XBus.Unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestBaseDevice(VolleyResponse<BaseDevice> response) {
        // EventBus matches subscribers by raw class, so every VolleyResponse reaches all three
        // response handlers. The requester check drops responses meant for other screens, and the
        // request id picks out this handler's own request.
        if (response.RequesterId == UID && response.RequestId == REQUEST_BASE_DEVICE) {
            App.CancelLoadingDialog();
            if (response.Error != null) {
                // The retry dialog is shown only while the activity is not paused. On success no
                // dialog is involved.
                if (!OnPaused)
                    try {
                        RetryDialog dialog = new RetryDialog(this);
                        // Cancelling or dismissing the dialog closes the screen, since there is no
                        // device to show.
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
                        // Confirm resends the same GET with the same request id, so the retry's
                        // response comes back through this method.
                        dialog.SetConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String url = "https://api.rental.example/rent/" + baseDevice.id;
                                ApiRequest.GET(ActivityDeviceDetail.this, url, BaseDevice.class).RequestId(REQUEST_BASE_DEVICE).TagAndCancel(url).Run();
                                App.ShowLoadingDialog(ActivityDeviceDetail.this);
                            }
                        });
                        dialog.show();

                    } catch (Exception ex) {
                    }
            } else {
                // The server record replaces the whole object, so any fields taken from the intent
                // JSON are overwritten before the views are filled.
                baseDevice = response.Result;
                afterDataReady();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestPhone(VolleyResponse<Phone> response) {
        if (response.RequesterId == UID && response.RequestId == REQUEST_PHONE) {
            App.CancelLoadingDialog();
            if (response.Error != null) {
                // REACH_THE_MAX gets its own message about the daily limit on phone-number views.
                // Every other error code gets the generic network message.
                switch (response.Error.ErrorCode) {
                    case ApiRequest.REACH_THE_MAX:
                        XUI.Toast("您今日查看电话号码已超过限制条数");
                        break;
                    default:
                        XUI.Toast("网络连接错误，请稍后重试");
                        break;
                }
            } else {
                Phone phone = response.Result;
                // A successful response with an empty phone shows a message instead of dialling.
                if (XString.IsEmpty(phone.phone)) {
                    XUI.Toast("该条信息没有填写电话");
                } else {
                    CallPhone(phone.phone);
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void requestFavDel(VolleyResponse<Object> response) {
        if (response.RequesterId == UID) {
            App.CancelLoadingDialog();
            if (response.RequestId == REQUEST_FAV_DEL) {
                if (response.Error != null) {
                    XUI.Toast("取消收藏失败请重试");
                } else {
                    XUI.Toast("取消收藏");
                    // The local flag flips only on success, and favClick reads it to choose
                    // between the add and delete endpoints, so the next click sends the opposite
                    // request.
                    baseDevice.is_favorite = false;
                    favAction(baseDevice.is_favorite);
                }
            }
            if (response.RequestId == REQUEST_FAV_ADD) {
                if (response.Error != null) {
                    XUI.Toast("添加收藏失败请重试");
                } else {
                    XUI.Toast("收藏成功");
                    baseDevice.is_favorite = true;
                    favAction(baseDevice.is_favorite);
                }
            }
        }
    }

    @Click(R.id.call_phone_btn)
    void callPhoneClick() {
        // A null session or an id below 1 counts as logged out and opens the login screen instead
        // of requesting the phone number.
        if (App.SESSION == null || App.SESSION.id < 1) {
            Intent intent = new Intent(this, ActivityLogin_.class);
            startActivity(intent);
        } else {
            String url = "https://api.rental.example/ajax-show-phone/rent/" + baseDevice.id;
            // The number comes back in requestPhone under REQUEST_PHONE, which also cancels the
            // loading dialog shown next.
            ApiRequest.POST(this, url, Phone.class).TagAndCancel(url).RequestId(REQUEST_PHONE).Run();
            App.ShowLoadingDialog(this);
        }
    }

    @Click(R.id.pm)
    void pmClick() {
        // Intent stays null only on the early return, so startActivity always gets either the
        // login screen or the chat screen.
        Intent intent = null;
        if (App.SESSION == null || App.SESSION.id < 1) {
            intent = new Intent(this, ActivityLogin_.class);
        } else {
            // Messaging is offered only when the listing belongs to another member. The chat
            // screen receives the whole device as JSON plus the owner's member id.
            if (baseDevice.member_id != App.SESSION.id) {
                intent = new Intent(this, ActivityPointChat_.class);
                intent.putExtra("rent", baseDevice.ToJsonString());
                intent.putExtra("p_uid", baseDevice.member_id);
            } else {
                return;
            }
        }
        startActivity(intent);
    }

    @Click(R.id.fav_action)
    void favClick() {
        if (App.SESSION == null || App.SESSION.id < 1) {
            Intent intent = new Intent(this, ActivityLogin_.class);
            startActivity(intent);
        } else {

            // The endpoint is chosen from the current favourite flag, and the response arrives in
            // requestFavDel under REQUEST_FAV_ADD or REQUEST_FAV_DEL.
            if (baseDevice.is_favorite) {
                String url = "https://api.rental.example/ajax-favorite/del/rent/" + baseDevice.id;
                ApiRequest.POST(this, url, String.class).RequestId(REQUEST_FAV_DEL).TagAndCancel(url).Run();
            } else {
                String url = "https://api.rental.example/ajax-favorite/add/rent/" + baseDevice.id;
                ApiRequest.POST(this, url, String.class).RequestId(REQUEST_FAV_ADD).TagAndCancel(url).Run();
            }
        }
    }

    @Click(R.id.share)
    void shareClick() {
        Share share = new Share();
        MyShare bean = new MyShare();
        bean.setShareContent(baseDevice.remark);
        bean.setTitle(baseDevice.title);
        bean.setTargetUrl(baseDevice.mobile_share_url);
        // Only the first image is shared, and only when the device has at least one image.
        if (baseDevice.images != null && baseDevice.images.length > 0) {
            bean.setShareImage(baseDevice.images[0].url);
        }
        share.init_center(this, bean);
    }

    @Click(R.id.inform)
    void informClick() {
        if (App.SESSION == null || App.SESSION.id < 1) {
            Intent intent = new Intent(this, ActivityLogin_.class);
            startActivity(intent);
        } else {
            // Reporting opens the complaint page in a web view as the inform type and requires a
            // login like the other member actions.
            String url = "https://m.rental.example/complaints/rent/" + baseDevice.id;
            Intent intent = new Intent(this, ActivityWebView_.class);
            intent.putExtra("web_view_type", ActivityWebView.TYPE_INFORM);
            intent.putExtra("web_view_url", url);
            startActivity(intent);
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecommendEmpty(RecommendRentEmpty recommendRentEmpty) {
        XView.Hide(nearby_bar);
    }

    /**
     * Serves the device images to the pager. The activity is held through a WeakReference, so the
     * adapter alone does not keep the activity alive.
     */
    static class DevicePagerAdapter extends PagerAdapter {
        public ImageData[] datas;
        public ListImageData listImageData = new ListImageData();
        WeakReference<ActivityDeviceDetail> wf;

        public DevicePagerAdapter(ActivityDeviceDetail activityDeviceDetail) {
            super();
            wf = new WeakReference<ActivityDeviceDetail>(activityDeviceDetail);
        }

        /**
         * The same array goes to the pager pages and to listImageData, which is sent whole to the
         * full-screen viewer.
         */
        public void SetData(ImageData[] d) {
            datas = d;
            listImageData.datas = d;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // datas is null until SetData runs. afterDataReady calls SetData before setAdapter, so
            // the pager never calls getCount on an empty adapter.
            return datas.length;
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
            ImageView photoView = new ImageView(container.getContext());
            final ImageData data = datas[position];
            Glide.clear(photoView);
            if (data.src != null)
                photoView.setImageDrawable(data.src);
            else if (data.srcId != 0)
                photoView.setImageResource(data.srcId);
            else if (data.uri != null) {
                Glide.with(App.Instance)
                        .load(data.uri)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .into(photoView);
            } else if (!XString.IsEmpty(data.url)) {
                Glide.with(App.Instance)
                        .load(data.url)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .centerCrop()
                        .into(photoView);
            } else
                photoView.setImageResource(R.drawable.no_iamge);
            // The new view is added full size to the container and returned, and that same object
            // serves as the page key.
            container.addView(photoView, ViewPager.LayoutParams.MATCH_PARENT, ViewPager.LayoutParams.MATCH_PARENT);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap opens the full-screen viewer only for pages with a url. It passes
                    // every image as JSON plus the tapped position, so the viewer can open on the
                    // same image.
                    if (!XString.IsEmpty(data.url)) {
                        Intent intent = new Intent(wf.get(), ActivityImage_.class);
                        intent.putExtra("Images", listImageData.ToJsonString());
                        intent.putExtra("IMAGE_POSITION", position);
                        wf.get().startActivity(intent);
                    }
                }
            });
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key removed here is the view that instantiateItem added.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key.
            return view == object;
        }
    }

}
