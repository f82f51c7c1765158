/*
 * Shows the detail screen for one rental device listing. onCreate decodes a device passed as JSON
 * in the "device_info" extra; once views are injected, afterLayoutReady requests the full record
 * by id, and onEventMainThread routes each response by request id, filling the views through
 * afterDataReady once the device arrives. The call, message, favourite and report handlers check
 * the session and either act or open the login screen, and the call and favourite requests answer
 * through the same callback. DevicePagerAdapter pages the device images and opens a full-screen
 * viewer when a page with a URL is tapped.
 */
package com.allabex.gcbcz.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.base.XFragmentActivity;
import com.allabex.gcbcz.adapter.base.BaseRecyclerViewAdapter;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.data.ImageData;
import com.allabex.gcbcz.data.ListImageData;
import com.allabex.gcbcz.data.MyShare;
import com.allabex.gcbcz.dialog.RetryDialog;
import com.allabex.gcbcz.fragment.DeviceHorizontalListFragment;
import com.allabex.gcbcz.fragment.DeviceHorizontalListFragment_;
import com.allabex.gcbcz.fragment.DeviceLibFragment;
import com.allabex.gcbcz.fragment.DeviceLibFragment_;
import com.allabex.gcbcz.networkpacket.BaseDevice;
import com.allabex.gcbcz.networkpacket.Phone;
import com.allabex.gcbcz.ui.HighLight;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.L;
import com.allabex.gcbcz.util.SPManager;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XString;
import com.allabex.gcbcz.wxapi.Share;

import java.lang.ref.WeakReference;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import uk.co.senab.photoview.HackyViewPager;

@EActivity(R.layout.activity_device_detail)
public class ActivityDeviceDetail extends XFragmentActivity {

	private static final String TAG = ActivityDeviceDetail.class.getSimpleName();
    @ViewById(R.id.view_pager)
    public HackyViewPager mViewPager;
    /**
     * Starts as the copy decoded from the intent and is replaced by the server record when the
     * REQUEST_BASE_DEVICE response arrives; every handler reads it.
     */
    private BaseDevice baseDevice;
    @ViewById(R.id.title)
    public TextView deviceTile;
    @ViewById(R.id.device_price)
    public TextView devicePrice;
    @ViewById(R.id.device_price_info)
    public TextView devicePriceInfo;
    @ViewById(R.id.device_serial_num)
    public TextView deviceSerialNum;
    @ViewById(R.id.working_place)
    public TextView workingPlace;
    @ViewById(R.id.machine_style)
    public TextView machineStyle;
    @ViewById(R.id.trademark)
    public TextView trademark;
    @ViewById(R.id.trademark_category)
    public TextView trademarkCategory;
    @ViewById(R.id.buy_time)
    public TextView buyTime;
    @ViewById(R.id.description)
    public TextView description;
    @ViewById(R.id.fav)
    public ImageView fav;
    @ViewById(R.id.update_time)
    public TextView updateTime;
    @ViewById(R.id.user_name)
    public TextView userName;
    @ViewById(R.id.call_phone)
    public Button callPhone;
    @ViewById(R.id.browse_count)
    public TextView browseCount;
    @ViewById(R.id.current_index)
    public TextView currentIndex;
    @ViewById(R.id.total_count)
    public TextView totalCount;
    @ViewById(R.id.bar_title)
    public TextView Title;
    @ViewById(R.id.back)
    public LinearLayout Back;
    @ViewById(R.id.user_other_device_info)
    public TextView userOtherDeviceInfo;
    @ViewById(R.id.pm)
    public Button pm;
    @ViewById(R.id.user_identity)
    public TextView userIdentity;
    @ViewById(R.id.device_status)
    public ImageView deviceStatus;
    @ViewById(R.id.review)
    public ImageView review;

    @ViewById(R.id.root_view)
    LinearLayout root;
    /**
     * Built lazily on the first showShareToQQ call and reused after that.
     */
    PopupWindow pw;
    
    
    /**
     * Tags passed to ApiRequest.RequestId so onEventMainThread can tell which request a response
     * belongs to.
     */
    public static final int REQUEST_FAV_ADD = 1;
    public static final int REQUEST_FAV_DEL = 2;
    public static final int REQUEST_BASE_DEVICE = 3;
    public static final int REQUEST_PHONE = 4;
    
    
    /**
     * Appended to the share URL and stored in share_operate by ShareTOQQ.
     */
    public static final int SHARE_QQ_CANCEL=0;
    public static final int SHARE_QQ_CONFIRM=1;
    private HighLight mHightLight;

    @Click(R.id.back)
    void backClick() {
        finish();
    }

    public void SetBarTitle(CharSequence title) {
        // Guards against the title view not being injected yet.
        if (Title != null)
            Title.setText(title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String json = this.getIntent().getStringExtra("device_info");
        // Throwing here means every later method can rely on baseDevice being non-null.
        if (XString.IsEmpty(json))
            throw new RuntimeException("base device is null");
        baseDevice = BaseDevice.DecodeJson(json, BaseDevice.class);
        if (baseDevice == null) {
            throw new RuntimeException("base device is null");

        }
    }

    void GetOther() {
        // Listings that match this device's category and area go in the nearby container, and
        // other listings by the same member, with this device's id passed along, go in the
        // other-info container.
        DeviceLibFragment nearListFragment = new DeviceLibFragment_();
        Bundle b = new Bundle();
        b.putInt("load_type", 4);
        b.putInt("category_id", baseDevice.category_id);
        b.putInt("area_id", baseDevice.area_id);
        nearListFragment.setArguments(b);
        
        DeviceHorizontalListFragment fragmentContent = new DeviceHorizontalListFragment_();
        Bundle bundle = new Bundle();
        bundle.putInt("member_id", baseDevice.member_id);
        bundle.putInt("device_id", baseDevice.id);
        fragmentContent.setArguments(bundle);
        
        // Both containers are replaced in a single commit.
        FM.beginTransaction().replace(R.id.other_info_list, fragmentContent).replace(R.id.nearly_info_list, nearListFragment).commit();
    }

    @AfterViews
    void afterLayoutReady() {
        SetBarTitle(L.S(R.string.device_detail));
        App.ShowLoadingDialog(this);
        // The loading dialog shown just before is cancelled in onEventMainThread when the response
        // comes back.
        String url = "https://api.rentapp.example/rent/" + baseDevice.id;
        ApiRequest.GET(this, url, BaseDevice.class).RequestId(REQUEST_BASE_DEVICE).TagAndCancel(url).Run();
        // show the guide mask once, on the first opening of this screen
        if(!SPManager.hasOpenedDetail()){
        	// run() is called directly, so the mask is shown on this thread before the opened flag
        	// is saved.
        	new Runnable() {
				@Override
				public void run() {
					showTipMask();
				}
			}.run();
        	SPManager.updateOpenDetailStatus();
        }
        
    }

    /**
     * Called from onEventMainThread after the server record has replaced baseDevice; binds every
     * view from that record and loads the related-listing fragments.
     */
    void afterDataReady() {
    	GetOther();
    	
    	// The share popup is offered when the viewer is logged in, owns this listing, has not yet
    	// made a share choice and the listing's check_status is not "unchecked".
    	if(App.SESSION!=null && App.SESSION.id>0 && XString.IsEmpty(baseDevice.share_operate) && !baseDevice.check_status.equals("unchecked") && baseDevice.member_id==App.SESSION.id){
    		// Waits 1000 ms before showing the popup.
    		new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					showShareToQQ();
				}
			}, 1000);
    	}
        // The icon follows is_favorite; the favourite responses in onEventMainThread swap it again
        // after a successful add or delete.
        if (baseDevice.is_favorite) {
            fav.setImageResource(R.drawable.fav_delete_click);

        } else {
            fav.setImageResource(R.drawable.fav_add_click);

        }
        deviceTile.setText(baseDevice.title);
        updateTime.setText(XString.GetYearDate(baseDevice.refresh_time));
        browseCount.setText(baseDevice.browse_count + "人次");

        // A price of 0 shows a fixed text instead of a number and hides the unit label.
        if (baseDevice.price == 0) {
            devicePrice.setText("面议");
            XView.Hide(devicePriceInfo);
        } else {
            devicePrice.setText(baseDevice.price + "");
            XView.Show(devicePriceInfo);
            devicePriceInfo.setText(baseDevice.unit_name);
        }
        // The review marker is shown only while check_status is "unchecked".
        if(baseDevice.check_status.equals("unchecked")){
        	XView.Show(review);
        }else{
        	XView.Hide(review);
        }
        deviceSerialNum.setText(baseDevice.code);
        workingPlace.setText(baseDevice.area_name);
        machineStyle.setText(baseDevice.category_name);
        // Brand and model names are shown only for ids above 0; otherwise a placeholder text is
        // shown.
        if (baseDevice.brand_id > 0) {
            trademark.setText(baseDevice.brand_name);

        } else {
            trademark.setText("暂无");

        }
        if (baseDevice.model_id > 0) {
            trademarkCategory.setText(baseDevice.model_name);

        } else {
            trademarkCategory.setText("暂无");

        }
        buyTime.setText(parseBuyTime(baseDevice.buy_date));
        description.setText(baseDevice.remark);
        userName.setText(baseDevice.contact);
        
        // An empty member_character falls back to a default label, still wrapped in parentheses.
        if(XString.IsEmpty(baseDevice.member_character)){
        	userIdentity.setText("( 个人 )");
        }else{
        	userIdentity.setText("( " + baseDevice.member_character + " )");
        }
        // is_busy equal to 1 shows the busy icon and greys the call and message buttons; any other
        // value shows the rent icon and leaves the buttons as they are.
        if(baseDevice.is_busy == 1)
        {
        	deviceStatus.setImageResource(R.drawable.ic_list_busy);
        	callPhone.setBackgroundResource(R.color.light_gray);
        	pm.setBackgroundResource(R.color.light_gray);
        	pm.setTextColor(Color.parseColor("#ffffff"));
        }else{
        	deviceStatus.setImageResource(R.drawable.ic_list_rent);
        	
        }

        DevicePagerAdapter adapter = new DevicePagerAdapter(this);
        // With no images a single blank ImageData is used, so the pager still has one page and the
        // counter reads "/1".
        if (baseDevice.images == null || baseDevice.images.length == 0) {
            ImageData[] datas = new ImageData[1];
            datas[0] = new ImageData();
            totalCount.setText("/1");
            adapter.SetData(datas);
        } else {
            // Only the url of each server image is copied into the pager data.
            ImageData[] datas = new ImageData[baseDevice.images.length];
            for (int i = 0; i < datas.length; i++) {
                ImageData imageData = new ImageData();
                imageData.url = baseDevice.images[i].url;
                datas[i] = imageData;
            }
            totalCount.setText("/" + datas.length);
            adapter.SetData(datas);
        }
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages are zero-based, so page 0 shows "1", which sits beside totalCount such as
                // "/5".
                currentIndex.setText((position + 1) + "");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Cuts the date at the first "-" found from index 5 onward, so "2015-06-01" gives "2015-06"; a
     * string with no dash there is returned whole, and an empty one gives "".
     */
    String parseBuyTime(String string) {
        if (XString.IsEmpty(string))
            return "";
        int lastIndex = string.indexOf("-", 5);
        Log.e("buy_time", "lastIndex " + lastIndex);
        if (lastIndex > -1)
            return string.substring(0, lastIndex);
        return string;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers with XBus so that onEventMainThread can receive responses; this is undone in
        // onStop.
        XBus.Register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        XBus.Unregister(this);
    }

    /**
     * Builds the popup once with focus enabled and outside touches disabled; both buttons dismiss
     * it and report the choice through ShareTOQQ.
     */
    private void showShareToQQ() {
		try {
			if (pw == null) {
				View view = this.getLayoutInflater().inflate(R.layout.pop_share_qq_group, null, false);
				ImageView cancel = (ImageView) view.findViewById(R.id.cancel);
				Button ok = (Button) view.findViewById(R.id.share_click);

				// The final true makes the popup focusable.
				pw = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
				pw.setOutsideTouchable(false);
				// Restores full opacity, undoing the 0.3 dimming applied when the popup is shown.
				pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						backgroundAlpha(1f);
					}
				});

				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (pw != null)
							pw.dismiss();
						ShareTOQQ(SHARE_QQ_CANCEL);
					}
				});
				
				ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (pw != null)
							pw.dismiss();
						ShareTOQQ(SHARE_QQ_CONFIRM);
					}
				});
			}
			pw.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);	
			backgroundAlpha(0.3f);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Responses whose RequesterId differs from UID are ignored; for matching ones the loading
     * dialog is cancelled before the request id is checked.
     */
    public void onEventMainThread(VolleyResponse<Object> response) {
        if (response.RequesterId == UID) {
            App.CancelLoadingDialog();
            if(response.RequestId == REQUEST_BASE_DEVICE){
                if (response.Error != null) {
                    // The retry dialog is shown only while the activity is not paused; when it is
                    // paused the error is dropped and the screen stays as it is.
                    if (!OnPaused) {
                        try {
                            RetryDialog dialog = new RetryDialog(this);
                            dialog.SetCancelListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    finish();
                                }
                            });
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
								public void onDismiss(DialogInterface dialog) {
									finish();
								}
                            });
                            // Confirm resends the same device request and shows the loading dialog
                            // again, so the result comes back through this method.
                            dialog.SetConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String url = "https://api.rentapp.example/rent/" + baseDevice.id;
                                    ApiRequest.GET(ActivityDeviceDetail.this, url, BaseDevice.class).RequestId(REQUEST_BASE_DEVICE).TagAndCancel(url).Run();
                                    App.ShowLoadingDialog(ActivityDeviceDetail.this);
                                }
                            });
                            dialog.show();
                        } catch (Exception e) {

                        }
                    }
                    // Returning here keeps afterDataReady from running without a server record.
                    return;
                }
                baseDevice = (BaseDevice) response.Result;
                afterDataReady();
            }
            if(response.RequestId == REQUEST_PHONE){
                if (response.Error != null) {
                    // Error code 11 gets its own message; any other error shows a generic network
                    // failure toast.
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
                // An empty phone number shows a toast and no call is placed.
                if(XString.IsEmpty(phone.phone))
                {
                    XUI.Toast("该条信息没有填写电话");
                    return;
                }
                CallPhone(phone.phone);

            }
            // Favourite state and icon change only on success, so after a failure the next tap
            // sends the same request again.
            if(response.RequestId == REQUEST_FAV_DEL){
                if (response.Error != null) {
                    XUI.Toast("取消收藏失败请重试");
                    return;
                }
                XUI.Toast("取消收藏");
                baseDevice.is_favorite = false;
                fav.setImageResource(R.drawable.fav_add_click);
            }
            if(response.RequestId == REQUEST_FAV_ADD){
                if (response.Error != null) {
                    XUI.Toast("添加收藏失败请重试");
                    return;
                }
                XUI.Toast("收藏成功");
                baseDevice.is_favorite = true;
                fav.setImageResource(R.drawable.fav_delete_click);

            }

        }
    }

    @Click(R.id.call_phone)
    void callPhoneClick() {
        // A session id of 1 or more counts as logged in; otherwise the login screen opens.
        if(App.SESSION!=null && App.SESSION.id >= 1){
            String url = "https://api.rentapp.example/ajax-show-phone/rent/" + baseDevice.id;
            ApiRequest.POST(ActivityDeviceDetail.this, url, Phone.class).TagAndCancel(url).RequestId(REQUEST_PHONE).Run();
            App.ShowLoadingDialog(ActivityDeviceDetail.this);
        }else{
            Intent intent = new Intent(ActivityDeviceDetail.this, ActivityLogin_.class);
            startActivity(intent);
        }
    }

    @Click(R.id.pm)
    void pmClick() {
        Intent intent;
        if (App.SESSION != null && App.SESSION.id >= 1) {
            // On the viewer's own listing the tap does nothing and no activity is started.
            if(baseDevice.member_id == App.SESSION.id)
                return;
            intent = new Intent(this, ActivityPointChat_.class);
            // The chat screen gets the listing as JSON plus the owner's id and contact name; the
            // avatar URL is a single space.
            intent.putExtra("rent", baseDevice.ToJsonString());
            intent.putExtra("p_uid", baseDevice.member_id);
            intent.putExtra("p_username", baseDevice.contact);
            intent.putExtra("p_avatar_url", " ");
        } else {

            intent = new Intent(ActivityDeviceDetail.this, ActivityLogin_.class);
        }
        startActivity(intent);
    }

    @Click(R.id.fav)
    void favClick() {
        if (App.SESSION != null && App.SESSION.id >= 1) {
            // The current is_favorite value decides whether to send the delete request or the add
            // request.
            if (baseDevice.is_favorite) {
                String url = "https://api.rentapp.example/ajax-favorite/del/rent/" + baseDevice.id;
                ApiRequest.POST(this, url, String.class).RequestId(REQUEST_FAV_DEL).TagAndCancel(url).Run();
            } else {
                String url = "https://api.rentapp.example/ajax-favorite/add/rent/" + baseDevice.id;
                ApiRequest.POST(this, url, String.class).RequestId(REQUEST_FAV_ADD).TagAndCancel(url).Run();
            }
        } else {
            Intent intent = new Intent(ActivityDeviceDetail.this, ActivityLogin_.class);
            startActivity(intent);
        }
    }

    @Click(R.id.share)
    void shareClick() {
        // Builds the share content from the listing's remark, title, mobile share URL and main
        // image URL; unlike the other actions, no login is required.
        Share share = new Share();
        MyShare bean = new MyShare();
        bean.setShareContent(baseDevice.remark);
        bean.setTitle(baseDevice.title);
        bean.setTargetUrl(baseDevice.mobile_share_url);
        Log.e("share", String.valueOf(baseDevice.main_image_url));
        bean.setShareImage(baseDevice.main_image_url);
        share.init_center(this, bean);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics page tracking keyed by TAG, ended here and started again in onResume.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    void ShareTOQQ(int share)
    {
    	// Setting share_operate first means a later afterDataReady will not offer the popup again;
    	// for example, share 1 stores "1" and the URL ends in "/1".
    	baseDevice.share_operate = share + "";
    	String url = "https://api.rentapp.example/ajax-share-qq-group/rent/" + baseDevice.id + "/" + share;
        // Sent without a request id, so no branch in onEventMainThread acts on its response.
        ApiRequest.POST(ActivityDeviceDetail.this, url, String.class).TagAndCancel(url).Run();
    }
    
    @Click(R.id.report)
    void informClick(){
    	// Reporting requires login; the complaint page for this device opens in the in-app web
    	// view.
    	if(App.SESSION!=null && App.SESSION.id >= 1){
    	    String url = "https://m.rentapp.example/complaints/rent/" + baseDevice.id;
            Intent intent = new Intent(this, ActivityWebView_.class);
            intent.putExtra("web_view_type", 6);
            intent.putExtra("web_view_url", url);
            this.startActivity(intent);
		}else{
			Intent intent = new Intent(this,ActivityLogin_.class);
			this.startActivity(intent);
		}
    }
    
    private void showTipMask() {
		// Highlights the image pager over the root view using the high_bg_device overlay layout.
		mHightLight = new HighLight(ActivityDeviceDetail.this, false)
	                .anchor(findViewById(R.id.root_view))
	                .addHighLight(R.id.view_pager, R.layout.high_bg_device, new HighLight.OnPosCallback() {
	                    @Override
	                    public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
	                        marginInfo.rightMargin = rightMargin;
	                        // Puts the tip's top edge at the pager's bottom, for example top 100
	                        // plus height 400 gives 500.
	                        marginInfo.topMargin = rectF.top + rectF.height();
	                    }
	                });
	        mHightLight.show();
	}

    /**
     * Holder for an image row whose width is forced to the display width; tapping a row with a URL
     * opens the image viewer with the full image list.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public ImageData data;
        /**
         * Held weakly, so the holder does not keep the activity alive.
         */
        WeakReference<ActivityDeviceDetail> wf;
        /**
         * Receives the whole image array at bind time through setImageDatas.
         */
        public ListImageData listImageData=new ListImageData();
        public ViewHolder(View itemView, WeakReference<ActivityDeviceDetail> w) {
            super(itemView);
            wf = w;
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            lp.width = App.DISPLAY_WIDTH;
            itemView.setLayoutParams(lp);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!XString.IsEmpty(data.url)){
                    	Intent intent = new Intent(wf.get(), ActivityImage_.class);
                        intent.putExtra("Images", listImageData.ToJsonString());
                        wf.get().startActivity(intent);
                    }
                }
            });
        }
        public void setImageDatas(ImageData[] datas) {
        	listImageData.datas = datas;
}
    }

    /**
     * RecyclerView adapter that shows one image per row, choosing the source in the order
     * drawable, resource id, uri, url, and falling back to the no-image drawable.
     */
    public static class MyRecyclerViewAdapter extends BaseRecyclerViewAdapter {

        public ImageData[] datas;
        WeakReference<ActivityDeviceDetail> wf;

        public MyRecyclerViewAdapter(ActivityDeviceDetail activityDeviceDetail) {
            wf = new WeakReference<ActivityDeviceDetail>(activityDeviceDetail);
        }

        @Override
        public int getItemCount() {
            // A null array gives zero rows.
            return datas == null ? 0 : datas.length;
        }

        public void SetData(ImageData[] d) {
            datas = d;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_image_temp, viewGroup, false);
            return new ViewHolder(view, wf);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if (datas != null) {
                ViewHolder vh = (ViewHolder) viewHolder;
                ImageData data = datas[i];
                // Each holder gets the full array so the viewer can page through every image.
                vh.setImageDatas(datas);
                vh.data=data;
                // Clearing first stops a pending Glide load for a recycled view from landing on
                // this row.
                Glide.clear(vh.imageView);
                if (vh.data.src != null) {
                    vh.imageView.setImageDrawable(data.src);
                } else if (data.srcId != 0) {
                    vh.imageView.setImageResource(data.srcId);
                } else if (data.uri != null) {
                    Glide.with(App.Instance).load(data.uri).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(vh.imageView);
                } else if (!XString.IsEmpty(data.url)) {
                    Glide.with(App.Instance).load(data.url).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(vh.imageView);
                } else {
                    vh.imageView.setImageResource(R.drawable.no_iamge);
                }
            }
        }
    }

    /**
     * Pager adapter that creates a plain ImageView per page with the same source order as the row
     * adapter; tapping a page with a URL opens the viewer at that position.
     */
    static class DevicePagerAdapter extends PagerAdapter {

        public ImageData[] datas;
        WeakReference<ActivityDeviceDetail> wf;
        public ListImageData listImageData = new ListImageData();

        public DevicePagerAdapter(ActivityDeviceDetail activityDeviceDetail) {
            wf = new WeakReference<ActivityDeviceDetail>(activityDeviceDetail);
        }

        public void SetData(ImageData[] d) {
            // datas and listImageData are kept pointing at the same array, and observers are
            // notified of the change.
            datas = d;
            listImageData.datas = d;
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            // SetData must have been called before the pager asks for a count; afterDataReady does
            // this before setAdapter.
            return datas.length;
        }
        @Override
        public View instantiateItem(ViewGroup container,final int position) {
            final ImageView photoView=new ImageView(container.getContext());
            final ImageData data = datas[position];
            Glide.clear(photoView);
            if (data.src != null) {
                photoView.setImageDrawable(data.src);
            } else if (data.srcId != 0) {
                photoView.setImageResource(data.srcId);
            } else if (data.uri != null) {
                Glide.with(App.Instance).load(data.uri).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(photoView);
            } else if (!XString.IsEmpty(data.url)) {
                Glide.with(App.Instance).load(data.url).diskCacheStrategy(DiskCacheStrategy.ALL).centerCrop().into(photoView);
            } else {
                photoView.setImageResource(R.drawable.no_iamge);
            }
            // The view added here is also the key object returned, so isViewFromObject compares by
            // identity and destroyItem removes that same view.
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(!XString.IsEmpty(data.url)){
                        Intent intent = new Intent(wf.get(), ActivityImage_.class);
                        intent.putExtra("Images", listImageData.ToJsonString());
                        // The tapped position is passed so the viewer can open on the same image.
                        intent.putExtra("IMAGE_POSITION",position);
                        wf.get().startActivity(intent);
                    }
                }
            });
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view==object;
        }
    }
}
