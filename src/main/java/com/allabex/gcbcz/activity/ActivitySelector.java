/*
 * Runs a one- or two-column picker whose mode is the integer `type`, read first from the launching
 * intent. RefreshData sets the columns, title and list for that mode. Row clicks in ViewHolder
 * call back into the activity's step methods, which either change `type` and call RefreshData
 * again or post the filled CategoryModel on XBus and finish. In two-column modes the left adapter
 * holds the right one as its child, so a parent row loads its children on the right. The holders
 * reach type, data, attrs, categoryModel and leaseDevice through a weak reference to the activity.
 */
package com.allabex.gcbcz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.lease.ActivityLeaseDevice_;
import com.allabex.gcbcz.adapter.base.BaseRecyclerViewAdapter;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XActivity;
import com.allabex.gcbcz.model.data.CategoryModel;
import com.allabex.gcbcz.model.data.LeaseDevice;
import com.allabex.gcbcz.model.data.SelectorData;
import com.allabex.gcbcz.model.networkpacket.BaseAttr;
import com.allabex.gcbcz.model.networkpacket.CategoryAttr;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.XBus;

import java.lang.ref.WeakReference;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_selector)
public class ActivitySelector extends XActivity {

    /**
     * Selector modes sent as the SELECT_TYPE extra and compared again in RefreshData, logicBack
     * and the row click handlers. A value with no case in RefreshData, including the default 0,
     * closes the activity.
     */
    public static final int TYPE_LEASE_RESOURCE = 4;
    public static final int TYPE_DEVICE_CATEGORY = 5;
    public static final int TYPE_DEVICE_MODEL = 6;
    public static final int TYPE_ATTR_CATEGORY = 7;
    public static final int TYPE_TENANT_BRAND = 8;
    public static final int TYPE_TENANT_CATEGORY = 9;
    public static final int TYPE_SUBSCRIBE_CATEGORY = 10;

    @ViewById(R.id.selector1)
    public RecyclerView select1;
    @ViewById(R.id.selector2)
    public RecyclerView select2;

    @ViewById(R.id.back)
    public LinearLayout Back;
    @ViewById(R.id.bar_title)
    public TextView Title;

    @Click(R.id.back)
    void backClick() {
        logicBack();
    }

    public void SetBarTitle(CharSequence title) {
        if (Title != null) {
            Title.setText(title);
        }
    }

    /**
     * adapter1 always drives select1. adapter2 exists only in two-column modes, drives select2 and
     * is adapter1's child column.
     */
    MyRecyclerViewAdapter adapter1, adapter2;

    /**
     * Starts from the intent and is reassigned as the user advances, so one activity steps through
     * the category, brand and attribute screens.
     */
    int type;
    public LeaseDevice leaseDevice;
    public CategoryModel categoryModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XBus.Register(this);
        // A missing extra gives 0, which RefreshData treats as unknown and finishes on.
        type = getIntent().getIntExtra("SELECT_TYPE", 0);
    }

    @AfterViews
    void afterLayoutReady() {
        // Layout managers and dividers are set once, before RefreshData attaches adapters and
        // fills them.
        initRecyclerView();

        RefreshData();
    }

    /**
     * Left-column items for the current step; categoryNext swaps in brand children before
     * switching mode. Once attrs is non-empty, ShowAsDrop shows attrs[attrIndex] instead of data.
     */
    SelectorData[] data;
    CategoryAttr[] attrs;
    int attrIndex;

    /**
     * Each call builds fresh adapters through initOne or initTwo, so the old highlight and child
     * contents are dropped. TYPE_DEVICE_MODEL and TYPE_TENANT_BRAND load nothing and show whatever
     * categoryNext left in data.
     */
    void RefreshData() {
        switch (type) {
            //租赁机械类型
            case TYPE_LEASE_RESOURCE:
                SetBarTitle("选择机械类型");
                leaseDevice = new LeaseDevice();
                // leaseDevice must exist before ShowAsDrop, because binding row 0 of the parent
                // column auto-runs hasChildClick, which writes CategoryId into it.
                initTwo();
                data = App.Instance.getRM().getLeaseSelect();
                ShowAsDrop(null);
                break;
            case TYPE_DEVICE_CATEGORY:
            case TYPE_TENANT_CATEGORY:
            case TYPE_SUBSCRIBE_CATEGORY:
                SetBarTitle("选择机械类型");
                initTwo();
                data = App.Instance.getRM().getCategorySelect();
                ShowAsDrop(null);
                break;
            case TYPE_DEVICE_MODEL:
                initTwo();
                SetBarTitle("选择品牌型号");
                ShowAsDrop(null);
                break;
            case TYPE_ATTR_CATEGORY:
                initOne();
                // Relies on brandSelect having filled attrs and reset attrIndex.
                SetBarTitle(attrs[attrIndex].attr_name);
                ShowAsDrop(null);
                break;
            case TYPE_TENANT_BRAND:
                initOne();
                SetBarTitle("选择品牌");
                // Adds a leading id-0 row so the tenant can choose no brand; getItemCount adds one
                // and binding shifts later rows down by one.
                ShowAsDrop(new SelectorData(0, "不限", null));
                break;
            default:
                finish();break;
        }
    }

    /**
     * Single column with no child adapter, so every row click goes straight to an activity
     * callback.
     */
    void initOne() {
        adapter1 = new MyRecyclerViewAdapter(null, this);
        select1.setAdapter(adapter1);
        XView.Show(select1);
        XView.Hide(select2);
    }

    /**
     * adapter2 is built first so adapter1 can take it as its child column.
     */
    void initTwo() {
        adapter2 = new MyRecyclerViewAdapter(null, this);
        adapter1 = new MyRecyclerViewAdapter(adapter2, this);
        select1.setAdapter(adapter1);
        select2.setAdapter(adapter2);
    }

    /**
     * Fills only the left adapter. The right column fills later, when a left row is clicked or
     * auto-selected during binding.
     */
    public void ShowAsDrop(SelectorData firstItem) {
        if (attrs != null && attrs.length > 0) {
            adapter1.SetData(attrs[attrIndex].attr_values);
        } else {
            adapter1.SetData(data, firstItem);
        }
        adapter1.notifyDataSetChanged();
    }

    /**
     * Both lists are vertical with a full-width divider; setHasFixedSize holds because content
     * changes never resize the lists.
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(this);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        select1.setLayoutManager(layoutManager1);
        select2.setLayoutManager(layoutManager2);
        select1.setHasFixedSize(true);
        select2.setHasFixedSize(true);
        select1.addItemDecoration(App.LIST_DIVIDER_FULL);
        select2.addItemDecoration(App.LIST_DIVIDER_FULL);
    }

    /**
     * Stores the picked value under the current attribute's key, then asks the next attribute or,
     * after the last, posts and finishes. With 3 attributes, picks at index 0 and 1 advance to 1
     * and 2; at index 2, 2+1>=3 posts the model. With no categoryModel it restarts at the category
     * step.
     */
    void attrSelect(BaseAttr attr) {
        if (categoryModel == null) {
            XUI.Toast("请重新选择机械类型");
            type = TYPE_DEVICE_CATEGORY;
            RefreshData();
            return;
        }
        categoryModel.attrs.put(attrs[attrIndex].attr_key, attr);
        if (attrIndex + 1 >= attrs.length) {
            //全部选择完毕
            XBus.Post(categoryModel);
            finish();
            return;
        } else {
            attrIndex++;
            RefreshData();
        }
    }

    /**
     * 出租机械选择规格完毕
     */
    void leaseNext(int id, String title, int price) {
        // Runs for a leaf row in lease mode. Category fields were already set by hasChildClick on
        // the parent row, so this adds standard and price and passes the whole object as JSON to
        // the lease form. The selector stays open until onEvent receives a LeaseDevice.
        leaseDevice.StandardId = id;
        leaseDevice.DeviceStandard = title;
        leaseDevice.UnitPrice = price;
        Intent intent = new Intent(this, ActivityLeaseDevice_.class);
        intent.putExtra("lease_device", leaseDevice.ToJsonString());
        startActivity(intent);
    }

    /**
     * 订阅，租户完成选择类型
     *
     * @param name
     */
    void categoryNext(String name, int cId, boolean isTenant) {
        // Shared by the device and tenant flows; isTenant picks the two-column model step or the
        // one-column brand step. Name and id are stored before the id check, so an id of 0 or less
        // still overwrites the model.
        if (categoryModel == null) {
            categoryModel = new CategoryModel();
        }
        categoryModel.CategoryId = cId;
        categoryModel.CategoryName = name;

        //上一步没有选择类型
        if (cId <= 0) {
            XUI.Toast("必须先选择机械类型");
        } else {
            //进行选型号
            SelectorData[] datas = null;
            try {
                // Finds the chosen category's brand children by id. Any exception during the
                // lookup leaves datas null and ends in the no-brands toast.
                for (SelectorData v : App.Instance.getRM().getBrandSelect()) {
                    if (v.id == cId) {
                        datas = v.children;
                        break;
                    }
                }
            } catch (Exception e) {e.printStackTrace();}
            if (datas != null && datas.length > 0) {
                if (!isTenant) {
                    type = TYPE_DEVICE_MODEL;
                } else {
                    type = TYPE_TENANT_BRAND;
                }
                // Must be set before RefreshData, since the next mode shows data without reloading
                // it.
                data = datas;
                RefreshData();
            } else {
                XUI.Toast("该机械类型暂无品牌选择");
            }
        }
    }

    /**
     * The subscription flow ends at the category: a positive id posts the model and closes.
     */
    void subCategoryNext(String name, int cId) {
        if (categoryModel == null) {
            categoryModel = new CategoryModel();
        }
        categoryModel.CategoryId = cId;
        categoryModel.CategoryName = name;

        //上一步没有选择类型
        if (cId <= 0) {
            XUI.Toast("必须先选择机械类型");
        } else {
            XBus.Post(categoryModel);
            finish();
        }
    }

    /**
     * 设备选择完毕
     *
     * @param name
     * @param id
     */
    void modelNext(String name, int id) {
        // Final step of the device flow. BrandId and BrandName came from hasChildClick on the
        // brand row, so only the model is added before posting.
        if (categoryModel == null) {
            XUI.Toast("请重新选择机械类型");
            type = TYPE_DEVICE_CATEGORY;
            RefreshData();
            return;
        }
        categoryModel.ModelName = name;
        categoryModel.ModelId = id;
        XBus.Post(categoryModel);
        finish();
    }

    /**
     * 租户品牌选择完毕
     *
     * @param id
     * @param name
     */
    void brandSelect(int id, String name) {
        // Tenant flow: stores the brand, which has id 0 for the leading row, and clears any
        // earlier model. The category's attribute list then decides between asking attributes and
        // posting at once.
        if (categoryModel == null) {
            XUI.Toast("请重新选择机械类型");
            type = TYPE_TENANT_CATEGORY;
            RefreshData();
            return;
        }
        categoryModel.BrandId = id;
        categoryModel.BrandName = name;
        categoryModel.ModelName = "";
        categoryModel.ModelId = 0;
        //引入配置
        type = TYPE_ATTR_CATEGORY;
        attrs = App.Instance.getRM().getAttrSelect(categoryModel.CategoryId);

        if (attrs == null || attrs.length < 1) {
            XBus.Post(categoryModel);
            finish();
            return;
        }
        // Reset so a new attribute pass always starts with the first attribute.
        attrIndex = 0;
        RefreshData();
    }

    /**
     * Runs on the main thread for any LeaseDevice posted on the bus, and closes the selector only
     * in lease mode, the mode leaseNext left open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LeaseDevice data) {
        if (type == TYPE_LEASE_RESOURCE) {
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the bus drops this instance.
        XBus.Unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        logicBack();
    }

    /**
     * Back from the model step returns to category selection and clears brand and model, so the
     * next pass starts empty. Every other mode closes the activity.
     */
    void logicBack() {
        switch (type) {
            case TYPE_DEVICE_CATEGORY:
                finish();
                break;
            case TYPE_DEVICE_MODEL:
                type = TYPE_DEVICE_CATEGORY;
                categoryModel.BrandId = 0;
                categoryModel.BrandName = "";
                categoryModel.ModelId = 0;
                categoryModel.ModelName = "";
                RefreshData();
                break;
            case TYPE_LEASE_RESOURCE:finish();break;
            default:
                finish();
                break;
        }
    }



    @Override
    protected void onPause() {
        super.onPause();
        // The mode is appended to the page name, e.g. "ActivitySelector5" for device category, so
        // each mode is reported as its own page.
        MobclickAgent.onPageEnd("ActivitySelector" + type);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ActivitySelector" + type);
        MobclickAgent.onResume(this);
    }

    /**
     * 适配器
     */
    public static class MyRecyclerViewAdapter extends BaseRecyclerViewAdapter {

        /**
         * data2, when set, takes priority over data and firstItem in counting and binding.
         */
        public SelectorData[] data;
        SelectorData firstItem;
        BaseAttr[] data2;
        MyRecyclerViewAdapter childAdapter;
        /**
         * Row that auto-clicks on its first bind in a parent adapter, so the child column opens
         * with row 0's children. It then becomes -1, so this fires once per adapter.
         */
        int defaultPos = 0;
        private WeakReference<ActivitySelector> wS;
        /**
         * -1 means no row is highlighted.
         */
        private int selectedPos = -1;

        /**
         * otherAdapter is null for a leaf column. The weak reference is shared with every holder,
         * so rows do not keep the activity alive.
         */
        MyRecyclerViewAdapter(MyRecyclerViewAdapter otherAdapter, ActivitySelector selectorPop) {
            childAdapter = otherAdapter;
            wS = new WeakReference<ActivitySelector>(selectorPop);
        }

        public void SetData(SelectorData[] data, SelectorData firstItem) {
            this.data = data;
            this.firstItem = firstItem;
        }

        public void SetData(BaseAttr[] data) {
            this.data2 = data;
        }

        @Override
        public int getItemCount() {
            // With a leading row the count is one more than data, e.g. 5 brands plus the leading
            // row give 6 rows.
            return (data2 != null) ? data2.length : (data == null) ? 0 :(firstItem == null) ? data.length : data.length + 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_select_window, viewGroup, false);

            return new ViewHolder(view, childAdapter, wS);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // With firstItem set, position 0 shows firstItem and position i shows data[i - 1].
            if (data != null || data2 != null) { //数据为空就不绑定
                ViewHolder v = (ViewHolder) viewHolder;
                if (data2 != null) {
                    v.data2 = data2[i];
                    v.Title.setText(v.data2.value_text.trim());
                } else {
                    if (firstItem == null) {
                        v.data = data[i];
                    } else {
                        if (i == 0) {
                            v.data = firstItem;
                        } else {
                            v.data = data[i - 1];
                        }
                    }

                    v.Title.setText(v.data.title.trim());
                }

                // Highlights only the row recorded by setSelected.
                if (selectedPos == i) {
                    v.Title.setBackgroundColor(0xF7F7F7F7);
                } else {
                    v.Title.setBackgroundColor(0x0FFFFFFF);
                }
                // Rebound on every bind, since a recycled holder carries a different item and
                // position.
                v.setClickListener(this, i); //绑定本身点击，如果存在二级则绑定二级，最后二级会触发点击
                // Only a parent column auto-clicks. Exceptions from hasChildClick are printed and
                // binding goes on.
                if (i == defaultPos && childAdapter != null) {
                    try {
                        v.viewClick();
                    } catch (Exception e) {e.printStackTrace();}
                    defaultPos = -1;
                }
            }
        }

        /**
         * Rebinds every row so the old highlight is cleared.
         */
        public void setSelected(int pos) {
            selectedPos = pos;
            notifyDataSetChanged();
        }
    }

    /**
     * View
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView Title;

        /**
         * Adapter of the other column; null in a leaf column, which makes every row a leaf.
         */
        MyRecyclerViewAdapter childAdapter;
        WeakReference<ActivitySelector> wS;
        public SelectorData data;
        public BaseAttr data2;
        public int Type;

        /**
         * Initializes a new instance of the {@code ViewHolder} class.
         *
         * @param itemView The container view for our list item.
         */
        public ViewHolder(View itemView, MyRecyclerViewAdapter adapter,
                          WeakReference<ActivitySelector> selectorPopWeakReference) {
            super(itemView);
            childAdapter = adapter;
            wS = selectorPopWeakReference;

            Title = (TextView) itemView.findViewById(R.id.title);
        }

        /**
         * Used for the binding-time auto-select. It skips setSelected, so selectedPos stays
         * unchanged and hasChildClick colours the row directly.
         */
        public void viewClick() {
            hasChildClick();
        }

        /**
         * Picks one of three behaviours: an attribute row calls attrSelect; a row without
         * children, or in a column without a child, clears the child column and dispatches on the
         * activity's type; any other row highlights itself and loads its children.
         */
        public void setClickListener(final MyRecyclerViewAdapter selfAdapter, final int pos) {
            if (data2 != null) {
                itemView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (wS != null) {
                            ActivitySelector selectorPop = wS.get();
                            if (selectorPop != null) {
                                selectorPop.attrSelect(data2);
                            }
                        }
                    }
                });
            } else {
                boolean hasChild = true;
                if (data == null || data.children == null || data.children.length <= 0) {
                    hasChild = false;
                }
                if (!hasChild || childAdapter == null) {
                    itemView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            Log.e("xht", "not has child selected");
                            selfAdapter.setSelected(pos);
                            if (childAdapter != null) {
                                // Empties the right column so children of an earlier parent are
                                // not left showing beside a leaf pick.
                                childAdapter.SetData(null, null);
                                childAdapter.notifyDataSetChanged();
                            }

                            if (wS != null) {
                                ActivitySelector selectorPop = wS.get();
                                if (selectorPop != null) {
                                    // A mode without a case here, such as TYPE_ATTR_CATEGORY,
                                    // whose rows carry data2 instead, does nothing on a leaf
                                    // click.
                                    switch (selectorPop.type) {
                                        case TYPE_LEASE_RESOURCE:
                                            selectorPop.leaseNext(data.id, data.title, data.guidance_price);
                                            break;
                                        case TYPE_DEVICE_CATEGORY:
                                            selectorPop.categoryNext(data.title, data.id, false);
                                            break;
                                        case TYPE_DEVICE_MODEL:
                                            selectorPop.modelNext(data.title, data.id);
                                            break;
                                        case TYPE_TENANT_CATEGORY:
                                            selectorPop.categoryNext(data.title, data.id, true);
                                            break;
                                        case TYPE_SUBSCRIBE_CATEGORY:
                                            selectorPop.subCategoryNext(data.title, data.id);
                                            break;
                                        case TYPE_TENANT_BRAND:
                                            selectorPop.brandSelect(data.id, data.title);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    });
                } else {
                    itemView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            selfAdapter.setSelected(pos);
                            hasChildClick();
                        }
                    });
                }
            }
        }

        /**
         * 如果存在二级，则二级绑定对应等级数据
         */
        void hasChildClick() {
            // Loads this row's children into the child column. If the child column already has a
            // leading row, a new one is built from this row's id and title. The parent is then
            // recorded in the activity: as category for leasing and as brand for the device model
            // step.
            Log.e("xht", "has child selected");
            if (childAdapter.firstItem == null) {
                childAdapter.SetData(data.children, null);
            } else {
                childAdapter.SetData(data.children, new SelectorData(data.id, data.title, null));
            }
            childAdapter.notifyDataSetChanged();
            Title.setBackgroundColor(0xF7F7F7F7);
            if (wS != null) {
                ActivitySelector selectorPop = wS.get();
                if (selectorPop != null) {
                    switch (selectorPop.type) {
                        case TYPE_LEASE_RESOURCE:
                            selectorPop.leaseDevice.CategoryId = data.id;
                            selectorPop.leaseDevice.DeviceCategory = data.title;
                            break;
                        case TYPE_DEVICE_MODEL:
                            if (selectorPop.categoryModel != null) {
                                selectorPop.categoryModel.BrandId = data.id;
                                selectorPop.categoryModel.BrandName = data.title;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
