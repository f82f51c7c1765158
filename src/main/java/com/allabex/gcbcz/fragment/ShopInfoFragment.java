/*
 * Shows a card with a shop's contact details and, when the shop has one, its supplier company, and
 * routes taps on the card. setArguments reads a load type, a hint-only flag and a JSON shop record
 * decoded into shopInfo; this has to happen before afterLayoutReady binds the views. The load type
 * decides which arrows and sections are hidden, and MERCHANT turns off the card's tap. When the
 * shop has no provider, a tap by a logged-in user fetches the member's profile. That reply is
 * received as a bus event only between onStart and onStop, and it opens the merchant screen.
 */
package com.allabex.gcbcz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivityLogin_;
import com.allabex.gcbcz.activity.provider.ActivityMerchant_;
import com.allabex.gcbcz.activity.webview.ActivityWebView_;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XFragment;
import com.allabex.gcbcz.manager.IconManager;
import com.allabex.gcbcz.model.base.BasePacket;
import com.allabex.gcbcz.model.data.ShopInfo;
import com.allabex.gcbcz.model.networkpacket.UserProfile;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XString;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_shop_bar)
public class ShopInfoFragment extends XFragment{
    /**
     * The values of the load_type argument; RENT and TENANT get the same treatment in this class.
     */
    public static final int RENT=1;
    public static final int TENANT=2;

    public static final int MERCHANT=3;

    @ViewById(R.id.shop_bar)
    public LinearLayout root;

    @ViewById(R.id.vip)
    public ImageView vip;

    @ViewById(R.id.area)
    public TextView area;

    @ViewById(R.id.title)
    public TextView title;

    @ViewById(R.id.address)
    public TextView address;

    @ViewById(R.id.scale)
    public TextView scale;


    @ViewById(R.id.contact)
    public TextView contact;

    @ViewById(R.id.contact_phone)
    public TextView phone;

    /**
     * Bundle.getInt returns 0 when the key is missing, which matches none of the three types, so
     * no section is hidden by the type switch and the card stays tappable.
     */
    public int type;

    @ViewById(R.id.arrow)
    public ImageView arrow;

    @ViewById(R.id.shop_image)
    public ImageView logo;

    @ViewById(R.id.is_supplier)
    public ImageView supplier;

    @ViewById(R.id.tags)
    public TagFlowLayout tagFlowLayout;

    @ViewById(R.id.company_info)
    public LinearLayout companyInfo;

    @ViewById(R.id.info_hint)
    public View info_hint;

    @ViewById(R.id.info_info)
    public View info_info;

    @ViewById(R.id.more_info)
    public LinearLayout more_info;

    //主页上需要箭头，界面上不需要
    @ViewById(R.id.main_arrow)
    public LinearLayout mainArrow;


    /**
     * When true, only the hint panel is shown, and tapping it shows a toast instead of navigating.
     */
    public boolean hintInfo;

    ShopInfo shopInfo;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        type=args.getInt("load_type");
        hintInfo=args.getBoolean("shop_info_hint");

        String src=args.getString("shop_info");
        // afterLayoutReady hides the whole card when this is null, but only outside hint mode.
        shopInfo=BasePacket.DecodeJson(src,ShopInfo.class);
    }

    @Override
    public void onStart() {
        super.onStart();
        XBus.Register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        XBus.Unregister(this);
    }

    @AfterViews
    void afterLayoutReady(){
        // Hint mode skips all data binding, so shopInfo is not read on this path.
        if (hintInfo){
            XView.Show(info_hint);
            XView.Hide(info_info);
        }else {
            if (shopInfo==null){
                XView.Hide(root);
                return;
            }
            XView.Hide(info_hint);
            XView.Show(info_info);

            // A type other than these three leaves every section as the layout defines it.
            switch (type){
                case RENT:
                case TENANT:
                    XView.Hide(arrow);
                    XView.Hide(more_info);
                    break;
                case MERCHANT:
                    // For MERCHANT, companyInfo stays hidden even when a provider exists, because
                    // of the type check below, although its tags, logo and labels are still filled
                    // in.
                    XView.Hide(mainArrow);
                    XView.Hide(companyInfo);
                    break;
            }
            if (shopInfo.provider==null){
                //公司不存在
                XView.Hide(companyInfo);
            }else{
                //添加视图
                if (type!=MERCHANT){
                    XView.Show(companyInfo);
                }
                // One label view is inflated per category tag; attachToRoot is false because the
                // flow layout adds the returned view itself.
                tagFlowLayout.setAdapter(new TagAdapter<String>(shopInfo.provider.category_tags) {
                    @Override
                    public View getView(FlowLayout parent, int position, String t) {
                        TextView tv= (TextView) LayoutInflater.from(Parent).inflate(R.layout.label_category, tagFlowLayout, false);
                        tv.setText(t);
                        return tv;
                    }
                });

                // With an empty logo path, the image view keeps whatever the layout shows.
                if (!XString.IsEmpty(shopInfo.provider.logo)){
                    Glide.clear(logo);
                    Glide.with(App.Instance)
                            .load(shopInfo.provider.logo)
                            .error(R.drawable.ic_picture)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_picture)
                            .into(logo);
                }


                IconManager.loadSupplier(supplier);
                // Levels 0 to 2 each pick a badge; any other level leaves the vip view unchanged.
                switch (shopInfo.provider.provider_level){
                    case 0:
                        IconManager.loadProviderV0(vip);
                        break;
                    case 1:
                        IconManager.loadProviderV1(vip);
                        break;
                    case 2:
                        IconManager.loadProviderV2(vip);
                        break;
                }
                area.setText(shopInfo.provider.area_name);
                title.setText(shopInfo.provider.short_name);
                address.setText(shopInfo.provider.address);
                scale.setText(shopInfo.provider.rent_scale);
            }

            // Contact name and phone are set whether or not a provider exists.
            contact.setText(shopInfo.contact);
            phone.setText(shopInfo.getPhone());
        }
    }

    @Click(R.id.info_hint)
    public void hintClick(){
        // Outside hint mode, tapping the hint area takes the same path as tapping the card.
        if (hintInfo)XUI.Toast("仅供应商可以查看");
        else rootClick();
    }

    @Click(R.id.hint)
    public void howToClick(){
        Intent intent=new Intent(Parent, ActivityWebView_.class);
        intent.putExtra("web_view_title","供应商招募");
        intent.putExtra("web_view_url", "https://m.shopbar.example/supplier");
        startActivity(intent);
    }

    @Click(R.id.root)
    public void rootClick(){
        if (type!=MERCHANT){
            // The login check comes first; a user who is not logged in is sent to the login screen
            // and nothing else happens on this tap.
            if (!App.Instance.isLogin()){
                Intent intent=new Intent(Parent, ActivityLogin_.class);
                startActivity(intent);
            } else if (shopInfo.provider!=null) {
                Intent intent=new Intent(getActivity(), ActivityMerchant_.class);
                // The provider record is passed to the merchant screen as a JSON string.
                intent.putExtra("provider_profile",shopInfo.provider.ToJsonString());
                startActivity(intent);
            } else{
                // Without a provider record, the member's profile is fetched, and the reply opens
                // the merchant screen.
                getUserProfile();
            }
        }
    }

    public void getUserProfile(){
        // The loading dialog stays up until the reply handler below closes it, which it does on
        // both success and error.
        App.ShowLoadingDialog(Parent);
        String url= "https://api.shopbar.example/home/get-profile/"+shopInfo.memberId;
        ApiRequest.GET(this,url, UserProfile.class).TagAndCancel(url).Run();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VolleyResponse<UserProfile> response){
        // Type arguments are erased, so this subscriber sees every VolleyResponse; only replies to
        // this fragment's own request are handled.
        if (response.RequesterId==UID) {
            App.CancelLoadingDialog();
            if (response.Error!=null){
                XUI.Toast("访问失败请重新操作");
            }else{
                Intent intent=new Intent(getActivity(), ActivityMerchant_.class);
                intent.putExtra("user_profile",response.Result.ToJsonString());
                Parent.startActivityWithLogin(intent);
            }
        }
    }

}
