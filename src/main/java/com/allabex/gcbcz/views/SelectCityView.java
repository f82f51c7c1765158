/*
 * Slide-in panel that lists the cities of one province and reports the picked city to a
 * LocationCheckLisener. show() hands the array to the adapter and slides the content in from the
 * right. Picking a row calls the listener, and the back arrow runs dismiss(), which slides the
 * content out and hides the view once the animation ends.
 */
package com.allabex.gcbcz.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.model.data.SelectorData;
import com.allabex.gcbcz.unit.subscribe.ActivityAddSubscribe;
import com.allabex.gcbcz.unit.subscribe.CitySelectAdapter;
import com.allabex.gcbcz.unit.subscribe.lisener.OnSelectItemClickLisener;

public class SelectCityView extends LinearLayout implements View.OnClickListener {

    private Context ctx;
    private RecyclerView cityListView;
    private ActivityAddSubscribe.LocationCheckLisener lisener;
    private CitySelectAdapter cityAdapter;
    private ImageView cityBack;
    private View contentView;
    /**
     * Null until show() is called; row positions in the adapter are one ahead of indices in this
     * array.
     */
    private SelectorData[] cityList ;

    /**
     * Does not call initViews, so the child views and the adapter stay unset.
     */
    public SelectCityView(Context context) {
        super(context);
        ctx = context;
    }

    public SelectCityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        initViews();
    }

    public void setLocationCheckLisener(ActivityAddSubscribe.LocationCheckLisener lisener){
        this.lisener = lisener;
    }

    private void initViews() {
        inflate(ctx, R.layout.select_city_view, this);
        cityListView = (RecyclerView) findViewById(R.id.city_select_list);
        // The adapter starts with the still-null list; show() supplies the real array later.
        cityAdapter = new CitySelectAdapter(ctx,cityList);
        cityListView.setAdapter(cityAdapter);
        cityListView.setLayoutManager(new LinearLayoutManager(ctx));
        cityBack = (ImageView) findViewById(R.id.city_back);
        cityBack.setOnClickListener(this);
        contentView = findViewById(R.id.content_view);
        cityAdapter.setOnItemClickListener(new OnSelectItemClickLisener() {
            @Override
            public void onItemClick(View v, int position) {
                // Row 0 is the whole-country entry and passes a null city. Any other row maps to
                // the array one index back, so position 3 gives cityList[2]. The listener must be
                // set before rows can be clicked.
                if (position == 0){
                    //全国
                    lisener.setCity(null,0);
                }else {
                    //子类
                    lisener.setCity(cityList[position - 1], position);
                }
            }
        });
    }

    public void show(SelectorData[] listData){
        cityList = listData;
        cityAdapter.setCityList(cityList);
        // Starts one full view width to the right and moves to its resting place in 300 ms.
        TranslateAnimation outAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        outAnim.setDuration(300);
        contentView.startAnimation(outAnim);
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        this.setVisibility(VISIBLE);
    }

    public void dismiss(){
        TranslateAnimation outAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        outAnim.setDuration(300);
        outAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding waits for the slide to finish, so the panel stays visible and isShowing()
                // stays true during those 300 ms.
                setVisibility(GONE);
            }
        });
        contentView.startAnimation(outAnim);
    }

    public boolean isShowing(){
        return getVisibility() == VISIBLE;
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener.
        switch (v.getId()){
            case R.id.city_back:
                dismiss();
                break;
            default:
                break;
        }
    }
}
