/*
 * Full-screen province picker built from the area list returned by App.Instance.getRM(). initViews
 * turns that list into rows with a leading whole-country row and sorts them with PinyinComparator.
 * It also wires a letter side bar for jumping, a scroll listener that keeps a pinned letter header
 * in step with the list, and row clicks that report the province and open the nested
 * SelectCityView. show() and dismiss() slide the content sideways and also close the city panel.
 */
package com.allabex.gcbcz.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.model.data.SelectorData;
import com.allabex.gcbcz.unit.subscribe.ActivityAddSubscribe;
import com.allabex.gcbcz.unit.subscribe.ProvinceSortAdapter;
import com.allabex.gcbcz.unit.subscribe.ProvinceSortModle;
import com.allabex.gcbcz.unit.subscribe.lisener.OnSelectItemClickLisener;
import com.allabex.gcbcz.unit.subscribe.utils.CharacterParser;
import com.allabex.gcbcz.unit.subscribe.utils.PinyinComparator;
import com.allabex.gcbcz.util.log.MLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectLocationView extends RelativeLayout {


    private Context ctx;
    private RecyclerView mSelectList;
    private SideBar mSideBar;
    private TextView mTopText;
    private View mContentView;

    private ProvinceSortAdapter mSortAdapter;
    /**汉字转换成拼音的类*/
    private CharacterParser characterParser;
    /** * 根据拼音来排列RecyclerView里面的数据类 */
    private PinyinComparator pinyinComparator;
    /**
     * This same list instance is handed to the adapter, so a clicked row position indexes it
     * directly.
     */
    private List<ProvinceSortModle> mSortModle = new ArrayList<>();
    /**
     * Starts at -1, which no shown row position equals, so the first scroll callback sets the
     * header text.
     */
    private int lastFirstVisibleItem = -1;
    private LinearLayoutManager layoutManager;
    private SelectCityView mSelectCityView;

    private ActivityAddSubscribe.LocationCheckLisener lisener;
    /** * 设置选择城市监听器 */
    public void setLocationCheckLisener(ActivityAddSubscribe.LocationCheckLisener l){
        lisener = l;
        // mSelectCityView is assigned only in initViews, so this needs a view built by the
        // attribute constructor.
        mSelectCityView.setLocationCheckLisener(lisener);
    }

    /**
     * Does not call initViews, so no layout, list or child panel is set up.
     */
    public SelectLocationView(Context context) {
        super(context);
        ctx = context;
    }

    public SelectLocationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        initViews();
    }

    private void initViews() {
        inflate(ctx, R.layout.view_select_location, this);
        // A tap on the root closes only the top layer: the city panel if it is showing, otherwise
        // this picker.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelectCityView.isShowing()){
                    mSelectCityView.dismiss();
                } else {
                    dismiss();
                }
            }
        });
        mContentView = findViewById(R.id.content_view);
        mSelectCityView = (SelectCityView) findViewById(R.id.select_city_view);
        //实例化汉字转拼音类
        characterParser = CharacterParser.getInstance();
        // filledData builds the rows, including the whole-country row, before the sort below
        // orders them.
        mSortModle = filledData(App.Instance.getRM().getAreaSelect());
        //根据a-z进行排序数组源数据
        pinyinComparator = new PinyinComparator();
        Collections.sort(mSortModle, pinyinComparator);
        layoutManager = new LinearLayoutManager(ctx);
        mSortAdapter = new ProvinceSortAdapter(mSortModle, ctx);
        mSideBar = (SideBar) findViewById(R.id.province_side_bar);
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is looked up. A result of -1
                // means no row starts that section, and the list stays where it is.
                int position = mSortAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    mSelectList.smoothScrollToPosition(position);
                }
            }
        });
        mTopText = (TextView) findViewById(R.id.top_text);
        mSelectList = (RecyclerView) findViewById(R.id.province_select_list);
        mSelectList.setLayoutManager(layoutManager);
        mSelectList.setAdapter(mSortAdapter);
        mSortAdapter.setOnItemClickListener(new OnSelectItemClickLisener() {
            @Override
            public void onItemClick(View v, int position) {
                // The row is reported before any panel opens. Position 0 is treated as the
                // whole-country row and opens no city list; other rows show their children array
                // in SelectCityView.
                lisener.setProvince(mSortModle.get(position) ,position);
                if (position != 0) {
                    mSelectCityView.show(mSortModle.get(position).children);
                }
            }
        });
        mSelectList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Section values are character codes of the sort letters, so the next section is
                // the next code. For a top row under B (66), the lookup is for C (67).
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int section = mSortAdapter.getSectionForPosition(firstVisibleItem);
                int nextSecPosition = mSortAdapter.getPositionForSection(section + 1);
                // When the top row changes, the header drops back to a margin of 0 and shows the
                // letter of the new top row's section.
                if (firstVisibleItem != lastFirstVisibleItem) {
                    MarginLayoutParams params = (MarginLayoutParams) mTopText
                            .getLayoutParams();
                    params.topMargin = 0;
                    mTopText.setLayoutParams(params);
                    mTopText.setText(String.valueOf((char) section));
                }
                // The push effect runs only when the next section starts right after the top row,
                // that is, when the top row is the last one under its letter.
                if (nextSecPosition == firstVisibleItem + 1) {
                    View childView = recyclerView.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = mTopText.getHeight();
                        int bottom = childView.getBottom();
                        MarginLayoutParams params = (MarginLayoutParams) mTopText
                                .getLayoutParams();
                        // The header moves up by as much as the top row's bottom has entered it. A
                        // height of 40 and a bottom of 25 give a top margin of -15, so the next
                        // letter's row appears to push the header out.
                        if (bottom < titleHeight) {
                            float pushedDistance = bottom - titleHeight;
                            params.topMargin = (int) pushedDistance;
                            mTopText.setLayoutParams(params);
                        } else {
                            if (params.topMargin != 0) {
                                params.topMargin = 0;
                                mTopText.setLayoutParams(params);
                            }
                        }
                    }
                }
                lastFirstVisibleItem = firstVisibleItem;
            }
        });
    }

    /**
     * datas must be non-null and each title non-null. The result holds datas.length + 1 rows, the
     * first being the whole-country row.
     */
    private List<ProvinceSortModle> filledData (SelectorData[] datas){
        MLog.e(new Object[]{datas});
        List<ProvinceSortModle> mSortList = new ArrayList<>();
        // The whole-country row gets sort letter *, id 0 and price 0.
        ProvinceSortModle sortModle0 = new ProvinceSortModle();
        sortModle0.setSortLetters("*");
        sortModle0.setProvinceName("全国");
        sortModle0.setGuidance_price(0);
        sortModle0.setId(0);
        mSortList.add(sortModle0);
        for (int i = 0 ; i < datas.length ; i++){
            ProvinceSortModle sortModel = new ProvinceSortModle();
            sortModel.setProvinceName(datas[i].title);
            sortModel.setChildren(datas[i].children);
            sortModel.setGuidance_price(datas[i].guidance_price);
            sortModel.setId(datas[i].id);
            //汉字转换成拼音
            String pinyin = datas[i].title.contains("重庆") ? "chongqingshi" : characterParser.getSelling(datas[i].title);
            // Only the first pinyin character counts, which needs a non-empty string. Anything
            // outside A-Z, such as a digit, files under *.
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
            } else {
                sortModel.setSortLetters("*");
            }
            mSortList.add(sortModel);
        }
        return mSortList;
    }

    /**
     * Closes the city panel first, so the picker opens on the province list. It then slides the
     * content in from the right over 300 ms.
     */
    public void show(){
        if (mSelectCityView.isShowing())
            mSelectCityView.dismiss();
        TranslateAnimation outAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        outAnim.setDuration(300);
        mContentView.startAnimation(outAnim);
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

    /**
     * Starts the city panel's own slide-out if it is showing. This view is hidden only after its
     * 300 ms slide ends, so isShowing() stays true until then.
     */
    public void dismiss(){
        if (mSelectCityView.isShowing())
            mSelectCityView.dismiss();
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
                setVisibility(GONE);
                mSelectCityView.dismiss();
            }
        });
        mContentView.startAnimation(outAnim);
    }

    public boolean isShowing(){
        return getVisibility() == VISIBLE;
    }

}
