/*
 * Collects a location and an equipment category and posts them as a new tenant-request
 * subscription. The location comes from the inline SelectLocationView through LocationCheckLisener
 * callbacks. The category arrives as a CategoryModel event on XBus after ActivitySelector_ is
 * opened. Each choice updates its label and re-evaluates the submit button. Submitting posts
 * area_id and category_id, and OnEventAddCallback reports the outcome and closes the screen on
 * success. The bus subscription spans onCreate to onDestroy, so events posted while the selector
 * screen is in front still reach this activity.
 */
package com.allabex.gcbcz.unit.subscribe;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivitySelector_;
import com.allabex.gcbcz.base.XActivity;
import com.allabex.gcbcz.model.data.CategoryModel;
import com.allabex.gcbcz.model.data.SelectorData;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.views.SelectLocationView;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_add_subscribe)
public class ActivityAddSubscribe extends XActivity {

    @ViewById(R.id.toolbar_tilte)
    TextView mToolbarTitle;

    @ViewById(R.id.toolbar)
    Toolbar mToolbar;

    @ViewById(R.id.select_position)
    View mSelectPosition;
    @ViewById(R.id.select_type)
    View mSelectType;

    @ViewById(R.id.submit_view)
    TextView mSubmitView;

    @ViewById(R.id.location_view)
    SelectLocationView mLocationView;

    @ViewById(R.id.category_text)
    TextView mCategoryText;

    @ViewById(R.id.location_text)
    TextView mLocationText;

    /**
     * Request id for the submit call; the reply handler checks only the requester UID, not this
     * id.
     */
    private final int REQUEST_ADD_ID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XBus.Register(this);
    }

    @AfterViews
    public void layoutReady() {
        // Looks the toolbar up again, so the setup below is skipped when the layout has none.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            // The framework title is left empty because the custom mToolbarTitle view shows the
            // heading.
            mToolbar.setTitle("");
            setSupportActionBar(mToolbar);
            mToolbarTitle.setText("添加求租订阅");
            mToolbar.setNavigationIcon(R.drawable.ic_back);
            mToolbar.setTitleTextColor(Color.WHITE);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        mLocationView.setLocationCheckLisener(new LocationCheckLisener() {
            @Override
            public void setProvince(ProvinceSortModle p, int clickPos) {
                provinceSortModle = p;
                // Position 0 in the province list means the whole province: the picker closes and
                // the province alone becomes the location. Any other position only records the
                // province and leaves the picker open for the city step.
                if (clickPos == 0) {
                    mLocationView.dismiss();
                    isCityCheck = false;
                    mLocationText.setText(provinceSortModle.getProvinceName());
                    mLocationText.setTextColor(Color.parseColor("#282828"));
                    changeSubmitBtnStatus();
                }
            }

            @Override
            public void setCity(SelectorData city, int clickPos) {
                mLocationView.dismiss();
                // City position 0 means the province without a city, so isCityCheck stays false
                // and submit sends the province id; any other position sends the city id.
                if (clickPos == 0) {
                    isCityCheck = false;
                    mLocationText.setText(provinceSortModle.getProvinceName());
                }
                else {
                    isCityCheck = true;
                    mLocationText.setText(provinceSortModle.getProvinceName() + " " + city.title);
                }
                mLocationText.setTextColor(Color.parseColor("#282828"));
                // Stored even for position 0, but it is read only when isCityCheck is true.
                cityData = city;
                changeSubmitBtnStatus();
            }
        });
    }

    @Click(R.id.select_position)
    void selectPositionClick() {
        mLocationView.show();
    }

    @Click(R.id.select_type)
    void selectTypeClick() {
        Intent intent = new Intent(this, ActivitySelector_.class);
        // The selector's choice comes back as a CategoryModel event handled by OnEventGetType.
        intent.putExtra("SELECT_TYPE", 10);
        startActivity(intent);
    }

    private SelectorData cityData;
    private boolean isCityCheck;
    /**
     * Both start as empty models, so the name and id checks work before anything is chosen.
     */
    private ProvinceSortModle provinceSortModle = new ProvinceSortModle();
    private CategoryModel categoryModel = new CategoryModel();

    /**
     * 接受选择的类型
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEventGetType(CategoryModel type) {
        categoryModel = type;
        mCategoryText.setText(type.CategoryName);
        mCategoryText.setTextColor(Color.parseColor("#282828"));
        changeSubmitBtnStatus();
    }

    private void changeSubmitBtnStatus() {
        // The button is enabled only when a province name and a category name are both present;
        // otherwise it is dimmed and cannot be clicked.
        if (!TextUtils.isEmpty(provinceSortModle.getProvinceName()) && !TextUtils.isEmpty(categoryModel.CategoryName)) {
            mSubmitView.setTextColor(Color.WHITE);
            mSubmitView.setClickable(true);
        } else {
            mSubmitView.setClickable(false);
            mSubmitView.setTextColor(Color.parseColor("#60FFFFFF"));
        }

    }

    @Click(R.id.submit_view)
    void submitViewClick() {
        String requestUrl = "https://api.service.example/subscribe/create/tenant/";
        Map<String, Object> map = new HashMap<>();
        // A chosen city takes precedence; otherwise the province id is sent.
        if (isCityCheck)
            map.put("area_id", cityData.id + "");
        else
            map.put("area_id", provinceSortModle.getId() + "");

        if (TextUtils.isEmpty(provinceSortModle.getProvinceName())) {
            Toast.makeText(this, "请选择地区", Toast.LENGTH_SHORT).show();
            return;
        }
        // A CategoryId of 0 is treated as no category selected.
        if (categoryModel.CategoryId == 0) {
            Toast.makeText(this, "全选择机械", Toast.LENGTH_SHORT).show();
            return;
        }
        map.put("category_id", categoryModel.CategoryId + "");
        ApiRequest.POST(this, requestUrl, String.class).TagAndCancel(requestUrl).RequestId(REQUEST_ADD_ID).With(map).Run();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnEventAddCallback(VolleyResponse<String> json) {
        if (json.RequesterId != UID)
            return;
        if (json.Error != null) {
            // ERROR_RESUBSCRIB gets its own message, and after any error the screen stays open so
            // the user can choose again.
            if (json.Error.ErrorCode == ApiRequest.ERROR_RESUBSCRIB) {
                XUI.Toast("您已订阅此类求租，请重新选择");
            } else
                XUI.Toast("添加订阅失败");
        } else {
            XUI.Toast("添加订阅成功");
            finish();
        }

    }

    @Override
    protected void onDestroy() {
        XBus.Unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes an open location picker and finishes the activity only when the picker
        // is already closed. The method returns true for every key code, so all key presses are
        // reported as handled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mLocationView.isShowing()) {
                    mLocationView.dismiss();
                    break;
                } else
                    finish();
        }
        return true;
    }


    /**
     * Set on SelectLocationView in layoutReady; clickPos is read as a list position, where 0 means
     * no narrower choice than the level above.
     */
    public interface LocationCheckLisener {
        void setProvince(ProvinceSortModle p, int clickPos);

        void setCity(SelectorData city, int clickPos);
    }
}
