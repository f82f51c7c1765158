/*
 * Base fragment for device and inquiry lists that adds a filter bar with three drop-down slots:
 * location, category, and a third slot showing status or, for devices, spec. layoutReady is not
 * annotated, so it runs only when called; it uses LoaderType to decide whether the filter bar
 * shows and which recycler setup applies. showClick(n) drives the bar: 0 closes every popup, and 1
 * to 3 open one popup, close the other two and record the open slot in the arrowNUp flags. The
 * header click handlers use those flags to toggle. Choosing an item updates areaId, categoryId,
 * status or normId, then resets the list and reloads it.
 */
package com.allabex.gcbcz.fragment.base;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allabex.gcbcz.Constants;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.ActivityMain;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XRecyclerViewFragment;
import com.allabex.gcbcz.model.data.SelectorData;
import com.allabex.gcbcz.ui.SelectorPop;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.ui.XView;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class BaseDeviceInquiryListFragment extends XRecyclerViewFragment {
    /**
     * Label prefixes for the location and category filters.
     */
    public static final String LOCATION = "所在地：";
    public static final String CATEGORY = "机型：";

    /**
     * Values for LoaderType. They choose the recycler setup in layoutReady, and only LOAD_BY_HOME
     * shows the filter bar.
     */
    public static final int LOAD_BY_HOME = 0;
    public static final int LOAD_BY_FAV = 1;
    /** One member's posts, by member_id (the older user card, ActivityUserProfile). */
    public static final int LOAD_BY_MEMBER = 2;
    public static final int LOAD_BY_MAIN_RECOMMEND_RENT = 3;
    public static final int LOAD_BY_NEAR_DEVICE = 4;
    public static final int LOAD_BY_NEAR_INQUIRY = 5;

    public int LoaderType;
    public int areaId;
    public int categoryId;
    public int normId;
    /**
     * -1 means no status filter, matching the id -1 "all" item offered in the status popup.
     */
    public int status = -1;
    /**
     * Chooses the third slot: spec (normId) when true, status when false.
     */
    public boolean isDevice = false;
    protected int memberId;

    @ViewById(R.id.device_choose_location)
    public RelativeLayout chooseLocation;

    @ViewById(R.id.text1)
    public TextView text1;

    @ViewById(R.id.arrow_1)
    public ImageView arrow1;

    @ViewById(R.id.line1)
    public View line1;

    @ViewById(R.id.device_category)
    public RelativeLayout chooseCategory;

    @ViewById(R.id.arrow_2)
    public ImageView arrow2;

    @ViewById(R.id.text2)
    public TextView text2;

    @ViewById(R.id.line2)
    public View line2;

    @ViewById(R.id.device_trademark)
    public RelativeLayout chooseTrademark;

    @ViewById(R.id.arrow_3)
    public ImageView arrow3;

    @ViewById(R.id.line3)
    public View line3;

    @ViewById(R.id.text3)
    public TextView text3;

    @ViewById(R.id.center_empty)
    public View emptyView;

    @ViewById(R.id.center_retry)
    public LinearLayout retry;

    @ViewById(R.id.spinner_bar)
    public LinearLayout spinnerBar;

    @ViewById(R.id.recyclerview)
    public RecyclerView recyclerView;

    @ViewById(R.id.swipe_refresh)
    public SwipeRefreshLayout swipeRefreshLayout;

    @ViewById(R.id.shadow)
    public View shadow;

    /**
     * Record which popup is open. At most one is true after any showClick call.
     */
    public boolean arrow1Up = false, arrow2Up = false, arrow3Up = false;

    /**
     * Each popup is created on first use and then reused. onDestroyView clears them, so they are
     * rebuilt with the new views.
     */
    private SelectorPop locationSelector, categorySelector, brandSelector;

    /**
     * The screen view is taken only when the host is ActivityMain; for other hosts it stays null.
     */
    private View screen;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Parent is read after super.onAttach has run.
        if (Parent instanceof ActivityMain) {
            screen = ((ActivityMain) Parent).screen;
        }
    }

    /**
     * Drops every view and popup reference so nothing from the destroyed view hierarchy is held.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        locationSelector = null;
        categorySelector = null;
        brandSelector = null;
        chooseLocation = null;
        text1 = null;
        arrow1 = null;
        line1 = null;
        chooseCategory = null;
        arrow2 = null;
        text2 = null;
        line2 = null;
        chooseTrademark = null;
        arrow3 = null;
        line3 = null;
        text3 = null;
        emptyView = null;
        retry = null;
        spinnerBar = null;
        recyclerView = null;
        swipeRefreshLayout = null;
        screen = null;
        dividerLine = null;
    }

    @ViewById(R.id.divider)
    public View dividerLine;

    public void layoutReady() {
        // Any touch on the shadow closes every popup, and returning true consumes the touch.
        shadow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showClick(0);
                return true;
            }
        });
        // Only the home list shows the filter bar; it starts closed, and the third slot's caption
        // depends on isDevice.
        if (LoaderType == LOAD_BY_HOME) {
            XView.Show(spinnerBar);
            showClick(0);
            if (!isDevice) {
                text3.setText("状态");
            } else {
                text3.setText("规格");
            }
        } else {
            XView.Hide(spinnerBar);
        }
        // Home, favourite and member lists use initRecyclerView; recommend and nearby lists use
        // initFullRecyclerView. Any other LoaderType gets neither.
        switch (LoaderType) {
            case LOAD_BY_HOME:
            case LOAD_BY_FAV:
            case LOAD_BY_MEMBER: {
                initRecyclerView(recyclerView, false, true, swipeRefreshLayout);
                break;
            }
            case LOAD_BY_MAIN_RECOMMEND_RENT:
            case LOAD_BY_NEAR_DEVICE:
            case LOAD_BY_NEAR_INQUIRY: {
                initFullRecyclerView(recyclerView, false, swipeRefreshLayout);
                break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time the fragment becomes visible it starts with every popup closed.
        showClick(0);
    }

    /**
     * Resets the arrows and underline lines like showClick(0), but leaves popups and the screen
     * view as they are.
     */
    public void removeAllClick() {
        arrow1Up = false;
        arrow2Up = false;
        arrow3Up = false;
        XView.Hide(line1);
        XView.Hide(line2);
        XView.Hide(line3);
        arrow1.setImageResource(R.drawable.ic_screening_arrow_down);
        arrow2.setImageResource(R.drawable.ic_screening_arrow_down);
        arrow3.setImageResource(R.drawable.ic_screening_arrow_down);

    }


    public void showClick(int clickId) {
        switch (clickId) {
            case 0: {
                arrow1Up = false;
                arrow2Up = false;
                arrow3Up = false;
                XView.Hide(line1);
                XView.Hide(line2);
                XView.Hide(line3);
                arrow1.setImageResource(R.drawable.ic_screening_arrow_down);
                arrow2.setImageResource(R.drawable.ic_screening_arrow_down);
                arrow3.setImageResource(R.drawable.ic_screening_arrow_down);
                if (categorySelector != null) {
                    categorySelector.DisMiss();
                }
                if (locationSelector != null) {
                    locationSelector.DisMiss();
                }
                if (brandSelector != null) {
                    brandSelector.DisMiss();
                }

                XView.Hide(screen);
                break;
            }
            case 1: {
                arrow1Up = true;
                arrow2Up = false;
                arrow3Up = false;
                XView.Show(line1);
                XView.Hide(line2);
                XView.Hide(line3);
                arrow1.setImageResource(R.drawable.ic_screening_arrow_up);
                arrow2.setImageResource(R.drawable.ic_screening_arrow_down);
                arrow3.setImageResource(R.drawable.ic_screening_arrow_down);
                if (categorySelector != null) {
                    categorySelector.DisMiss();
                }
                if (brandSelector != null) {
                    brandSelector.DisMiss();
                }
                // The listener writes the label, then clicks the location header. Because arrow1Up
                // is true at that point, that click closes everything through showClick(0). The
                // list reloads only when the area actually changes.
                if (locationSelector == null) {
                    SelectorPop.ItemSelectListener listener = new SelectorPop.ItemSelectListener() {
                        @Override
                        public void onItemSelected(int param, String label) {
                            text1.setText(label.trim());
                            chooseLocation.performClick();
                            if (param != areaId) {
                                areaId = param;
                                reset();
                                RefreshData(false);
                            }
                        }
                    };
                    locationSelector = new SelectorPop(Parent, listener, 2, shadow);
                }
                locationSelector.ShowAsDrop(chooseLocation, App.Instance.getRM().getAreaSelect());
                XView.Show(screen);
                break;
            }
            case 2: {
                arrow1Up = false;
                arrow2Up = true;
                arrow3Up = false;
                XView.Hide(line1);
                XView.Show(line2);
                XView.Hide(line3);
                arrow1.setImageResource(R.drawable.ic_screening_arrow_down);
                arrow2.setImageResource(R.drawable.ic_screening_arrow_up);
                arrow3.setImageResource(R.drawable.ic_screening_arrow_down);
                if (locationSelector != null) {
                    locationSelector.DisMiss();
                }
                if (brandSelector != null) {
                    brandSelector.DisMiss();
                }
                if (categorySelector == null) {
                    SelectorPop.ItemSelectListener listener =
                            new SelectorPop.ItemSelectListener() {
                                @Override
                                public void onItemSelected(int param, String label) {
                                    text2.setText(label.trim());
                                    // A category change clears the third filter, status to -1 or
                                    // normId to 0, because the spec choices depend on the
                                    // category.
                                    chooseCategory.performClick();
                                    if (param != categoryId) {
                                        categoryId = param;
                                        if (!isDevice) {
                                            status = -1;
                                            text3.setText("状态");
                                        } else {
                                            normId = 0;
                                            text3.setText("规格");
                                        }
                                        reset();
                                        RefreshData(false);
                                    }
                                }
                            };
                    categorySelector = new SelectorPop(Parent, listener, 2, shadow);
                }
                categorySelector.ShowAsDrop(chooseCategory, App.Instance.getRM().getCategorySelect());
                XView.Show(screen);
                break;
            }
            case 3: {
                // For devices, the spec list is the children of the norm-tree entry whose id
                // equals categoryId. For example, categoryId 5 picks the children of the entry
                // with id 5. No category, no tree, no matching entry or no children each shows a
                // toast and breaks before any arrow or popup state changes.
                SelectorData[] data;
                if (isDevice) {
                    if (categoryId < 1) {
                        XUI.Toast("必须先选择机械类型");
                        break;
                    } else {
                        data = App.Instance.getRM().getNormSelect();
                        if (data == null) {
                            XUI.Toast("该机械类型暂无规格选择1");
                            break;
                        }
                        SelectorData[] categories = data;
                        data = null;
                        for (SelectorData selectorData : categories) {
                            if (selectorData.id == categoryId) {
                                data = selectorData.children;
                                break;
                            }
                        }
                        if (data == null || data.length <= 0) {
                            XUI.Toast("该机械类型暂无规格选择");
                            break;
                        }
                    }
                } else {
                    data = Constants.STATUS;
                }
                arrow1Up = false;
                arrow2Up = false;
                arrow3Up = true;
                XView.Hide(line1);
                XView.Hide(line2);
                XView.Show(line3);
                arrow1.setImageResource(R.drawable.ic_screening_arrow_down);
                arrow2.setImageResource(R.drawable.ic_screening_arrow_down);
                arrow3.setImageResource(R.drawable.ic_screening_arrow_up);
                if (categorySelector != null) {
                    categorySelector.DisMiss();
                }
                if (locationSelector != null) {
                    locationSelector.DisMiss();
                }
                if (brandSelector == null) {
                    SelectorPop.ItemSelectListener listener = new SelectorPop.ItemSelectListener() {
                        @Override
                        public void onItemSelected(int param, String label) {
                            text3.setText(label.trim());
                            chooseTrademark.performClick();
                            // Unlike the other two slots, this one reloads on every selection,
                            // even when the value is unchanged.
                            if (isDevice) {
                                if (param != normId) {
                                    normId = param;
                                }
                            } else {
                                if (param != status) {
                                    status = param;
                                }
                            }
                            reset();
                            RefreshData(false);
                        }
                    };
                    // isDevice is read when an item is chosen, so one popup serves both modes.
                    brandSelector = new SelectorPop(Parent, listener, 1, shadow);
                }
                // The status list gets an extra "all" item with id -1; the spec list does not.
                if (isDevice) {
                    brandSelector.ShowAsDrop(chooseTrademark, data);
                } else {
                    brandSelector.ShowAsDrop(chooseTrademark, data, new SelectorData(-1, "全部", null));
                }
                XView.Show(screen);
                break;
            }
        }

    }

    @Click({R.id.device_choose_location})
    public void locationClick() {
        // When the location popup is open, showClick(0) dismisses it and DisMiss is called on it a
        // second time.
        if (arrow1Up) {
            showClick(0);
            if (locationSelector != null) {
                locationSelector.DisMiss();
            }
        } else {
            showClick(1);
        }
    }

    @Click({R.id.device_category})
    public void categoryClick() {
        if (arrow2Up) {
            showClick(0);
        } else {
            showClick(2);
        }
    }

    @Click({R.id.device_trademark})
    public void trademarkClick() {
        if (arrow3Up) {
            showClick(0);
        } else {
            showClick(3);
        }
    }

    /**
     * Holds the views of a row that has the empty view and the nearly_info text.
     */
    public static class ViewHolderEmpty extends RecyclerView.ViewHolder {
        public View emptyView;
        public TextView nealyInfo;

        public ViewHolderEmpty(View itemView) {
            super(itemView);
            nealyInfo = (TextView) itemView.findViewById(R.id.nearly_info);
            emptyView = itemView.findViewById(R.id.center_empty);
        }
    }
}
