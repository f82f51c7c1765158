/*
 * Collects the client's contact and project details plus a list of lease devices, submits them as
 * a lease request and opens the resulting list in a web view. Devices arrive over the event bus.
 * addDeviceClick opens a selector, and each LeaseDevice posted back, for example by
 * ActivityLeaseDevice.submitToList, is appended in onEventMainThread and shown by
 * MyRecyclerViewAdapter. The delete buttons in the adapter's rows call DeleteItem through a weak
 * reference. submit validates the form, converts the devices to Machine objects sent as JSON and
 * sends a POST, whose VolleyResponse also comes back over the bus. The bus registration lasts from
 * onCreate to onDestroy.
 */
package com.allabex.gcbcz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyResponse;
import com.android.volley.http.ApiRequest;
import com.umeng.analytics.MobclickAgent;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.activity.base.XActivity;
import com.allabex.gcbcz.adapter.base.BaseRecyclerViewAdapter;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.data.LeaseDevice;
import com.allabex.gcbcz.data.LeaseResponse;
import com.allabex.gcbcz.data.Machine;
import com.allabex.gcbcz.ui.FullyLinearLayoutManager;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.util.L;
import com.allabex.gcbcz.util.XBus;
import com.allabex.gcbcz.util.XString;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_less_init)
public class ActivityLeaseInit extends XActivity {
    @ViewById(R.id.user_name)
    public EditText user_name;
    @ViewById(R.id.user_phone)
    public EditText user_phone;
    @ViewById(R.id.builder_company)
    public EditText builder_company;
    @ViewById(R.id.project_name)
    public EditText project_name;
    @ViewById(R.id.device_list)
    RecyclerView deviceList;

    @ViewById(R.id.service_num)
    TextView serverNum;

    MyRecyclerViewAdapter adapter;
    /**
     * The activity owns this list and the adapter holds the same reference. DeleteItem replaces it
     * with a new list, so every change is followed by SetData.
     */
    public ArrayList<LeaseDevice> LeaseDevices = new ArrayList<LeaseDevice>();



    @ViewById(R.id.bar_title)
    public TextView Title;
    @ViewById(R.id.back)
    public LinearLayout Back;
    public void SetBarTitle(CharSequence title) {
        if (Title != null) {
            Title.setText(title);
        }
    }
    @Click(R.id.back)
    void backClick() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XBus.Register(this);
    }

    @AfterViews
    void afterLayoutReady() {
        SetBarTitle("清单式租赁");
        // Wraps the service number string in an underline tag, which Html.fromHtml turns into an
        // underlined span.
        serverNum.setText(Html.fromHtml("<u>" + L.S(R.string.service_num) + "</u>"));
        initRecyclerView();
        // The adapter starts with null data, so getItemCount returns 0 and even the header row
        // stays hidden until the first device arrives.
        adapter = new MyRecyclerViewAdapter(this);
        deviceList.setAdapter(adapter);
        // Prefills the form only when a session exists. The real name is used when set, and the
        // username otherwise.
        if (App.SESSION != null) {
            builder_company.setText(App.SESSION.company_name);
            if (XString.IsEmpty(App.SESSION.real_name)) {
                user_name.setText(App.SESSION.username);
            } else {
                user_name.setText(App.SESSION.real_name);
            }
            user_phone.setText(App.SESSION.phone);
        }
    }

    @Click(R.id.add_device)
    void addDeviceClick() {
        Intent intent = new Intent(this, ActivitySelector_.class);
        intent.putExtra("SELECT_TYPE", 4);
        startActivity(intent);
    }

    @Click(R.id.service_call)
    void serviceCall() {
        CallPhone(L.S(R.string.company_phone));
    }

    public void initRecyclerView(){
        final LinearLayoutManager lm = new FullyLinearLayoutManager(Parent);
        deviceList.setLayoutManager(lm);
        deviceList.setHasFixedSize(true);
        deviceList.addItemDecoration(App.LIST_DIVIDER);
    }

    /**
     * The bus calls this on the main thread for every posted LeaseDevice while the activity is
     * registered. Null is ignored, and posting the same object twice adds two rows.
     */
    public void onEventMainThread(LeaseDevice data) {
        if (data != null) {
            LeaseDevices.add(data);
            adapter.SetData(LeaseDevices);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes by identity (!=), not equals, so every entry that is this exact object goes, while
     * an equal copy stays. A new list is built instead of removing in place, and the adapter is
     * pointed at it.
     */
    public void DeleteItem(LeaseDevice data) {
        if (data != null) {
            ArrayList<LeaseDevice> newData = new ArrayList<LeaseDevice>();
            for (LeaseDevice v : LeaseDevices) {
                if (v != data) {
                    newData.add(v);
                }
            }
            LeaseDevices = newData;
            adapter.SetData(LeaseDevices);
            adapter.notifyDataSetChanged();
        }
    }


    @Click(2131493140)
    void submit() {
        // An empty device list stops the submission before any field is checked.
        if (LeaseDevices == null || LeaseDevices.size() < 1) {
            XUI.Toast("请添加您的设备");
            return;
        }
        // Every field error is added to one message so the user sees them all at once. The name
        // must be 2 to 16 characters, so "A" fails, and the phone must pass XString.isMobileNO.
        String toastMsg = "";
        String company = builder_company.getText().toString();
        if (XString.IsEmpty(company)) {
            toastMsg += " 建筑单位填写错误 ";
        }
        String userName = user_name.getText().toString();
        if (XString.IsEmpty(userName) || userName.length() < 2 || userName.length() > 16) {
            toastMsg += " 姓名填写错误(最小2个字符，最大16个字符) ";
        }
        String phone = user_phone.getText().toString();
        if (XString.IsEmpty(phone) || !XString.isMobileNO(phone)) {
            toastMsg += " 电话填写错误 ";
        }
        String projectName = project_name.getText().toString();
        if (XString.IsEmpty(projectName)) {
            toastMsg += " 项目名称填写错误 ";
        }
        if (XString.IsEmpty(toastMsg)) {
            Map<String, String> passData = new HashMap<>();

            ArrayList<Machine> ms = new ArrayList<Machine>();
            // Each LeaseDevice becomes a Machine, and the whole list is serialized by fastjson
            // into the single machine_list form field.
            for (LeaseDevice v:LeaseDevices) {
                Machine m = new Machine(v);
                ms.add(m);
            }

            passData.put("machine_list", JSON.toJSONString(ms));
            passData.put("quotation_company", company);
            passData.put("contacts", userName);
            passData.put("project_name", projectName);
            passData.put("phone", phone);
            String url = "https://api.lease-app.example/lease/create";
            Log.e("lease", " post lease url: data" + url + passData.toString());
            ApiRequest
                    .POST(this, url, LeaseResponse.class)
                    .With(passData)
                    .TagAndCancel(url)
                    .Run();
        } else {
            XUI.Toast(toastMsg);
        }
    }

    public void onEventMainThread(VolleyResponse<LeaseResponse> response) {
        // The bus delivers these responses to every registered subscriber, so only those whose
        // RequesterId matches this activity's UID are handled. On error the screen stays open for
        // a retry. On success the returned data forms the list URL, the web view opens and this
        // screen closes.
        if (response.RequesterId == UID) {
            if (response.Error != null) {
                XUI.Toast("获取清单失败，请重新提交或直接联系客服");
            } else {
                String url = "http://m.lease-app.example/lease/list/" + response.Result.data;
                Intent intent = new Intent(Parent, ActivityWebView_.class);
                intent.putExtra("web_view_type", 7);
                intent.putExtra("web_view_url", url);
                startActivity(intent);
                finish();
            }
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
        // Unregisters before super.onDestroy so no bus event reaches the activity after it is
        // destroyed.
        XBus.Unregister(this);
        super.onDestroy();
    }

    public static class MyRecyclerViewAdapter extends BaseRecyclerViewAdapter {
        public ArrayList<LeaseDevice> data;
        /**
         * A weak reference, so the adapter and its rows do not keep a destroyed activity alive.
         */
        private WeakReference<ActivityLeaseInit> wf;
        public MyRecyclerViewAdapter(ActivityLeaseInit fragment) {
            wf = new WeakReference<ActivityLeaseInit>(fragment);
        }
        public void SetData(ArrayList<LeaseDevice> data) {
            this.data = data;
        }

        @Override
        public int getItemCount() {
            // Position 0 is a header row, so the count is size plus one: two devices give three
            // rows, the header and then devices 0 and 1. A null or empty list gives 0, which hides
            // the header too.
            return data == null || data.size() < 1 ? 0 : data.size() + 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Every row inflates the same layout, which contains both a header section and a
            // content section. onBindViewHolder decides which one is visible.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_lease_device, viewGroup, false);
            return new ViewHolder(view, wf);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if(data == null){return;}
            ViewHolder holder = (ViewHolder)viewHolder;
            if (position == 0) {
                XView.Show(holder.Title);
                XView.Hide(holder.Content);
            } else {
                XView.Show(holder.Content);
                XView.Hide(holder.Title);
                // The position is shifted by one to skip the header. The holder keeps the item so
                // its delete button knows which device to remove.
                final LeaseDevice leaseDevice = data.get(position - 1);
                holder.leaseDevice = leaseDevice;
                holder.deviceName.setText(leaseDevice.DeviceCategory);
                holder.standardName.setText(leaseDevice.DeviceStandard);
                // SumPrice is divided by 10000 and shown with the 万 (ten thousand) unit.
                String sumP = (leaseDevice.SumPrice / 10000) + "万";
                holder.price.setText(sumP);
                holder.workingMonth.setText(leaseDevice.WorkingDay + "天");
                holder.deviceCount.setText("" + leaseDevice.DeviceCount);
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout Title, Content;
        public TextView deviceName, standardName, price, workingMonth, deviceCount;
        public ImageView delete;
        public LeaseDevice leaseDevice;
        private WeakReference<ActivityLeaseInit> wf;

        public ViewHolder(View itemView, WeakReference<ActivityLeaseInit> activity) {
            super(itemView);
            wf = activity;
            Title = (LinearLayout) itemView.findViewById(R.id.title);
            Content = (LinearLayout) itemView.findViewById(R.id.content);
            deviceName = (TextView) itemView.findViewById(R.id.device_name);
            standardName = (TextView) itemView.findViewById(R.id.standard_name);
            price = (TextView) itemView.findViewById(R.id.price);
            deviceName = (TextView) itemView.findViewById(R.id.device_name);
            workingMonth = (TextView) itemView.findViewById(R.id.working_month);
            deviceCount =  (TextView) itemView.findViewById(R.id.device_count);
            delete = (ImageView) itemView.findViewById(R.id.delete);
            // The click is ignored when the activity has been collected. Otherwise the holder's
            // current leaseDevice, which is null until the row is first bound, is passed to
            // DeleteItem.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (wf != null) {
                        ActivityLeaseInit activityLeaseInit = wf.get();
                        if(activityLeaseInit != null){
                            activityLeaseInit.DeleteItem(leaseDevice);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics page tracking is closed here and paired with the start in onResume.
        MobclickAgent.onPageEnd("ActivityLeaseInit");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ActivityLeaseInit");
        MobclickAgent.onResume(this);
    }
}
