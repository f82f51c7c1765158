/*
 * Home screen fragment showing a banner carousel, a row of entry tiles that open other activities,
 * a showcase of up to three cases, and two embedded child lists. The case list and the sign-in
 * request are sent with ApiRequest.POST, and their results come back as VolleyResponse events on
 * the bus. requestForList and requestForSign pick out their own results by RequesterId and
 * RequestId. Bus registration and banner auto-play are tied to onStart and onStop, so results
 * arriving while the fragment is stopped are not handled here. Pull-to-refresh broadcasts
 * NotifyMainUpdate, then reloads the cases and rebuilds the banner.
 */
package com.allabex.gcbcz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivityLogin_;
import com.allabex.gcbcz.activity.chatroom.ActivityChatRoom_;
import com.allabex.gcbcz.activity.lease.ActivityLeaseInit_;
import com.allabex.gcbcz.activity.provider.ActivityShops_;
import com.allabex.gcbcz.activity.rent.ActivityPostRent_;
import com.allabex.gcbcz.activity.rent.ActivityRentList_;
import com.allabex.gcbcz.activity.tenant.ActivityPostInquiry_;
import com.allabex.gcbcz.activity.tenant.ActivityTenantList_;
import com.allabex.gcbcz.activity.webview.ActivityProjectInfo_;
import com.allabex.gcbcz.activity.webview.ActivityWebView;
import com.allabex.gcbcz.activity.webview.ActivityWebView_;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XFragment;
import com.allabex.gcbcz.fragment.base.BaseDeviceInquiryListFragment;
import com.allabex.gcbcz.manager.ResourceManager;
import com.allabex.gcbcz.model.eventpacket.NotifyMainUpdate;
import com.allabex.gcbcz.model.networkpacket.BaseArticle;
import com.allabex.gcbcz.model.networkpacket.BaseBanner;
import com.allabex.gcbcz.model.networkpacket.BaseStatus;
import com.allabex.gcbcz.model.networkpacket.ListBaseArticle;
import com.allabex.gcbcz.model.networkpacket.ListBaseBanner;
import com.allabex.gcbcz.ui.SlideBanner;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XString;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_main)
public class MainFragment extends XFragment
{
	public static final String TAG = MainFragment.class.getSimpleName();
	/**
	 * The case endpoint is used both as the URL and as the tag passed to TagAndCancel in
	 * getCaseData.
	 */
	public static final String CASE_URL = "https://api.app.example/index/recommend/case";
	/**
	 * These ids tell the two kinds of responses apart in requestForList and requestForSign.
	 */
	public static final int REQUEST_FOR_LIST = 0x1;
	public static final int REQUEST_FOR_SIGN = 0x2;

	@ViewById(R.id.root_view)
	public SwipeRefreshLayout  rootView;
	@ViewById(R.id.main_case_text1)
	public TextView            mainCaseText1;
	@ViewById(R.id.main_case_text2)
	public TextView            mainCaseText2;
	@ViewById(R.id.main_case_text3)
	public TextView            mainCaseText3;
	@ViewById(R.id.main_case_item1)
	public RelativeLayout      mainCaseTtem1;
	@ViewById(R.id.main_case_item2)
	public LinearLayout        mainCaseTtem2;
	@ViewById(R.id.main_case_item3)
	public RelativeLayout      mainCaseTtem3;
	@ViewById(R.id.main_case_img1)
	public ImageView           mainCaseTmg1;
	@ViewById(R.id.main_case_img2)
	public ImageView           mainCaseTmg2;
	@ViewById(R.id.main_case_img3)
	public ImageView           mainCaseTmg3;
	@ViewById(R.id.slide_bannder)
	public SlideBanner         slideBanner;
	@ViewById(R.id.main_chat_room)
	public LinearLayout        mainChatRoom;
	@ViewById(R.id.main_checkin)
	public LinearLayout        mainCheckIn;
	@ViewById(R.id.main_engineinfo)
	public LinearLayout        mainEngineinfo;
	@ViewById(R.id.main_entrust)
	public LinearLayout        mainEntrust;
	@ViewById(R.id.main_equipment_lib)
	public RelativeLayout      mainEquipmentLib;
	@ViewById(R.id.main_inquiry_msg)
	public RelativeLayout      mainInquiryMsg;
	@ViewById(R.id.main_list_lease)
	public LinearLayout        mainListLease;
	@ViewById(R.id.main_market)
	public LinearLayout        mainMarket;
	@ViewById(R.id.main_post_inquiry)
	public LinearLayout        mainPostInquiry;
	@ViewById(R.id.main_post_rent)
	public LinearLayout        mainPostRent;
	@ViewById(R.id.main_supplier)
	public RelativeLayout      mainSupplier;
	@ViewById(R.id.recommend_rent)
	public LinearLayout        recommendRent;

	// 发布出租
	@Click(R.id.main_post_rent)
	void OnClickPostRent()
	{
		// This goes through the private startActivity(Class) below, which sends users who are not
		// logged in to the login screen instead.
		startActivity(ActivityPostRent_.class);
	}

	// 发布求租
	@Click(R.id.main_post_inquiry)
	void OnClickPostInquiry()
	{
		startActivity(ActivityPostInquiry_.class);
	}

	//委托中心
	@Click(R.id.main_entrust)
	void OnClickEntrust()
	{
		// Unlike the post tiles, this tile is not gated on login. The web view page is chosen by
		// the web_view_type extra.
		Intent intent = new Intent(Parent,ActivityWebView_.class);
		intent.putExtra("web_view_type",ActivityWebView.TYPE_ENTRUST);
		startActivity(intent);
	}

	//签到
	@Click(R.id.main_checkin)
	void OnClickCheckIn()
	{
		// A user counts as logged in when SESSION is non-null and its id is at least 1. The sign
		// request's result is handled in requestForSign.
		if (App.SESSION != null && App.SESSION.id >= 1)
		{
			String url = "https://api.app.example/member-points-add/sign";
			ApiRequest.POST(this, url, BaseStatus.class).RequestId(REQUEST_FOR_SIGN).
					TagAndCancel(url).Run();
		} else
		{
			Intent intent = new Intent(Parent, ActivityLogin_.class);
			startActivity(intent);
		}
	}

	// 点击问询消息
	@Click(R.id.main_inquiry_msg)
	void OnClickInquiryMsg()
	{
		// This tile and the ones below open their activities directly, without the login check.
		Intent intent = new Intent(getActivity(), ActivityTenantList_.class);
		startActivity(intent);
	}
	/**
	 * 点击供应商点击事件
	 *
	 *
	 */
	@Click(R.id.main_supplier)
	void onClickMainSupplier() {
		Intent intent = new Intent(getActivity(), ActivityShops_.class);
		startActivity(intent);
	}

	/**
	 * 点击租赁点击事件
	 *
	 *
	 */
	@Click(R.id.main_equipment_lib)
	void OnClickEquipmentLib() {
		Intent intent = new Intent(getActivity(), ActivityRentList_.class);
		startActivity(intent);
	}

	/**
	 * 工程市场
	 *
	 */

	@Click(R.id.main_market)
	void OnClickMarket(){
		Intent intent = new Intent(Parent,ActivityWebView_.class);
		intent.putExtra("web_view_type",ActivityWebView.TYPE_QUOTATION);
		startActivity(intent);
	}
	/**
	 * 工程信息
	 */
	@Click(R.id.main_engineinfo)
	void OnClickEngineinfo(){
		Intent intent=new Intent(getActivity(),ActivityProjectInfo_.class);
		startActivity(intent);
	}

	/**
	 * 聊天室
	 *
	 */
	@Click(R.id.main_chat_room)
	void OnClickChatRoom(){
		Intent intent = new Intent(getActivity(), ActivityChatRoom_.class);
		startActivity(intent);
	}

	/**
	 * 设备租赁列表
	 */
	@Click(R.id.main_list_lease)
	void OnClickListLease(){
		Intent intent = new Intent(getActivity(), ActivityLeaseInit_.class);
		startActivity(intent);
	}



	/**
	 * Runs once the annotated views are bound, so slideBanner and rootView are non-null here.
	 */
	@AfterViews void layoutReady()
	{
		ViewGroup.LayoutParams layoutParams  = slideBanner.getLayoutParams();
		// The banner height is two fifths of the screen width, using integer division first. For
		// example, a width of 1080 gives 216 * 2 = 432, and 1081 also gives 432.
		int height = (App.DISPLAY_WIDTH/5)*2;
		layoutParams.height = height;//设置当前控件布局的高度
		slideBanner.setLayoutParams(layoutParams);
		App.CancelLoadingDialog();
		getCaseData();
		// The device list is told through load_type to load main-page recommendations. It and the
		// news list are placed into containers inside this fragment's layout.
		DeviceLibFragment DeviceFragment = new DeviceLibFragment_ ();
		Bundle  bundle = new Bundle();
		bundle.putInt("load_type",BaseDeviceInquiryListFragment.LOAD_BY_MAIN_RECOMMEND_RENT);
		DeviceFragment.setArguments(bundle);
		NewsFragment NewsFragment = new NewsFragment_();
		try
		{
			// The activity's fragment manager is used. commitAllowingStateLoss lets the commit go
			// through even after state is saved, and any exception is only printed so the banner
			// and refresh setup still run.
			FragmentManager fm = getActivity().getSupportFragmentManager();
			fm.beginTransaction().replace(R.id.news_list, NewsFragment).replace(R.id.recommend_rent, DeviceFragment).commitAllowingStateLoss();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		initBanner();

		rootView.setColorSchemeResources(R.color.company_blue);
		rootView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{

			// The refresh broadcast reaches other subscribers and also this fragment's
			// onEventMainThread. The spinner is hidden at once rather than when the requests
			// finish.
			@Override public void onRefresh()
			{
				XBus.Post(new NotifyMainUpdate());
				getCaseData();
				initBanner();
				rootView.setRefreshing(false);
			}
		});
	}

	/**
	 * With no main-banner data from ResourceManager, the banner shows a single local image that
	 * opens the supplier page. Otherwise it shows one slide per banner URL.
	 */
	void initBanner()
	{
		// 获取Banner列表
		final ResourceManager rm = App.Instance.getRM();
		if (rm.GetBanner() == null || rm.GetBanner().GetMainBanner() == null)
		{
			slideBanner.setData(new int[]{R.drawable.banner_index});
			slideBanner.setViewListener(0, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(Parent, ActivityWebView_.class);
					intent.putExtra("web_view_title", "供应商招募");
					intent.putExtra("web_view_url", "https://m.app.example/supplier");
					startActivity(intent);
				}
			});
			return;
		}

		final ArrayList<BaseBanner> banners = rm.GetBanner().GetMainBanner();
		slideBanner.setData(ListBaseBanner.getBannerUrls(banners));
		// The loop bound comes from the banner's slide count, and each listener captures its own
		// index to look up the matching BaseBanner when clicked.
		for (int i = 0; i < slideBanner.getCount(); i ++)
		{
			final int index = i;
			slideBanner.setViewListener(i, new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					BaseBanner banner = banners.get(index);
					Intent intent = new Intent(Parent, ActivityWebView_.class);
					intent.putExtra("web_view_title", banner.title);
					intent.putExtra("web_view_url", banner.page_url);
					startActivity(intent);
				}
			});
		}
	}

	void getCaseData()
	{
		// The response is delivered asynchronously on the bus to requestForList.
		ApiRequest.POST(this, CASE_URL, ListBaseArticle.class).RequestId(REQUEST_FOR_LIST)
		          .TagAndCancel(CASE_URL).Run();
	}

	@Override public void onStart()
	{
		super.onStart();
		// Registering here and unregistering in onStop limits bus delivery to the started state.
		XBus.Register(this);
		// 当Fragment显示时开始轮播图片
		if (slideBanner != null)
		{
			slideBanner.startPlay();
		}
	}

	@Override public void onResume()
	{
		super.onResume();
	}

	@Override public void onPause()
	{
		super.onPause();
	}

	/**
	 * Shared login gate for the post tiles: it opens the target activity only for a logged-in
	 * session and the login screen otherwise.
	 */
	private void startActivity(Class activityClass)
	{
		if (App.SESSION != null && App.SESSION.id >= 1)
		{
			Intent intent = new Intent(getActivity(), activityClass);
			startActivity(intent);
		} else
		{
			startActivity(new Intent(getActivity(), ActivityLogin_.class));
		}
	}

	@Override public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override public void onStop()
	{
		super.onStop();
		XBus.Unregister(this);
		// 当Fragment不显示时暂停轮播图片
		if (slideBanner != null)
		{
			slideBanner.stopPlay();
		}
	}

	//总线订阅
	@Subscribe(threadMode = ThreadMode.MAIN) public void onEventMainThread(
			NotifyMainUpdate notifyNewsUpdate)
	{
		// Cases are reloaded when the update marks either everything or articles.
		if (notifyNewsUpdate.all || notifyNewsUpdate.article)
		{
			getCaseData();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void requestForList(VolleyResponse<ListBaseArticle> v)
	{
		// Generic types are erased, so the bus calls both VolleyResponse handlers for every
		// response. The UID and RequestId checks keep each handler to its own requests.
		if (v.RequesterId != UID) return;
		if (v.RequestId != REQUEST_FOR_LIST) return;
		if (v.Error != null)
		{
			Log.e("index-case", "get case failed");
		} else{
			ListBaseArticle result = v.Result;
			// A null list_data is logged as a count of 0 and is then passed on to setCase, which
			// ignores it.
			Log.e("index-case", "get case success:" + (result.list_data == null ? 0 : result.list_data.length) + JSON
					.toJSONString(v.Result));
			setCase(result.list_data);
		}
	}
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void requestForSign(VolleyResponse<BaseStatus> v){
		if (v.RequesterId != UID) return;
		if (v.RequestId != REQUEST_FOR_SIGN) return;
		if (v.Error != null){
			XUI.Toast("签到失败，请重试");
		}else{
			BaseStatus status = v.Result;
			// Status 1 shows success and status 0 shows failure and stops. Any other status shows
			// no message but still opens the points page below.
			if (status.status == 1){
				XUI.Toast("签到成功");
			}else if (status.status == 0){
				XUI.Toast("签到失败，请重试");
				return;
			}
			Intent intent = new Intent(Parent,ActivityWebView_.class);
			intent.putExtra("web_view_type",ActivityWebView.TYPE_INTEGRATION);
			startActivity(intent);
		}

	}
	/**
	 * 案例展示
	 *
	 */
	@UiThread void setCase(final BaseArticle[] datas) {
		if (datas==null||datas.length<1){
			return;
		}
		switch (datas.length) {
			case 1:
				// Clearing first cancels any earlier load into this ImageView so a late image
				// cannot overwrite the new one.
				Glide.clear(mainCaseTmg1);
				Glide.with(App.Instance).load(datas[0].main_img_path)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.drawable.ic_home_case_loading_big).into(mainCaseTmg1);
				mainCaseText1.setText(datas[0].title);
				mainCaseTtem1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goCaseDetail(datas[0].detail_url);
					}
				});
				break;
			case 2:
				Glide.clear(mainCaseTmg1);
				Glide.with(App.Instance).load(datas[0].main_img_path)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.drawable.ic_home_case_loading_small).into(mainCaseTmg1);
				mainCaseText1.setText(datas[0].title);
				mainCaseTtem1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goCaseDetail(datas[0].detail_url);
					}
				});

				Glide.clear(mainCaseTmg2);
				Glide.with(App.Instance).load(datas[1].main_img_path)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.drawable.ic_home_case_loading_small).into(mainCaseTmg2);
				mainCaseText2.setText(datas[1].title);
				mainCaseTtem2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goCaseDetail(datas[1].detail_url);
					}
				});
				break;
			case 3:
				Glide.clear(mainCaseTmg1);
				Glide.with(App.Instance).load(datas[0].main_img_path)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.drawable.ic_home_case_loading_big).into(mainCaseTmg1);
				mainCaseText1.setText(datas[0].title);
				mainCaseTtem1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goCaseDetail(datas[0].detail_url);
					}
				});

				Glide.clear(mainCaseTmg2);
				Glide.with(App.Instance).load(datas[1].main_img_path)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.drawable.ic_home_case_loading_small).into(mainCaseTmg2);
				mainCaseText2.setText(datas[1].title);
				mainCaseTtem2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goCaseDetail(datas[1].detail_url);
					}
				});

				Glide.clear(mainCaseTmg3);
				Glide.with(App.Instance).load(datas[2].main_img_path)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.placeholder(R.drawable.ic_home_case_loading_small).into(mainCaseTmg3);
				mainCaseText3.setText(datas[2].title);
				mainCaseTtem3.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goCaseDetail(datas[2].detail_url);
					}
				});
				break; }}

	/**
	 * 跳转到案例详情
	 */
	void goCaseDetail(String caseUrl){
		// A case with an empty or null URL does nothing when clicked.
		if (!XString.IsEmpty(caseUrl)){
			Intent intent = new Intent(Parent, ActivityWebView_.class);
			intent.putExtra("web_view_type", ActivityWebView.TYPE_CASE);
			intent.putExtra("web_view_url", caseUrl);
			startActivity(intent);
		}
	}
}
