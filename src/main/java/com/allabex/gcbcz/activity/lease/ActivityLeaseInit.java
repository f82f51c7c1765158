/*
 * Builds a list-style lease request. The user collects lease devices, fills in company, contact
 * name, phone and project name, and submits everything to the lease-create endpoint. Devices
 * arrive as LeaseDevice events on XBus, such as the ones ActivityLeaseDevice posts. They are
 * appended to LeaseDevices, shown through MyRecyclerViewAdapter, and removed by each row's delete
 * button. The activity stays registered on the bus from onCreate to onDestroy, and its
 * VolleyResponse handler opens the resulting lease list in a web view and closes this screen.
 */
package com.allabex.gcbcz.activity.lease;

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
import com.allabex.gcbcz.activity.ActivitySelector_;
import com.allabex.gcbcz.activity.webview.ActivityWebView;
import com.allabex.gcbcz.activity.webview.ActivityWebView_;
import com.allabex.gcbcz.adapter.base.BaseRecyclerViewAdapter;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XActivity;
import com.allabex.gcbcz.model.data.LeaseDevice;
import com.allabex.gcbcz.model.data.LeaseResponse;
import com.allabex.gcbcz.model.data.Machine;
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
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EActivity(R.layout.activity_less_init)
public class ActivityLeaseInit extends XActivity {
    @ViewById(R.id.back)
    public LinearLayout Back;

    @ViewById(R.id.bar_title)
    public TextView Title;

    public void SetBarTitle(CharSequence title) {
        if (Title != null)
            Title.setText(title);
    }

    @Click(R.id.back)
    void backClick() {
        finish();
    }

    @ViewById(R.id.builder_company)
    public  EditText builder_company;

    @ViewById(R.id.user_name)
    public EditText user_name;

    @ViewById(R.id.user_phone)
    public EditText user_phone;

    @ViewById(R.id.project_name)
    public EditText project_name;

    @ViewById(R.id.service_num)
    TextView serverNum;

    @ViewById(R.id.device_list)
    RecyclerView deviceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole lifetime of the activity; onDestroy unregisters it.
        XBus.Register(this);
    }

    /**
     * Current device list. DeleteItem replaces this reference with a new list rather than mutating
     * it, and each change hands the adapter the current reference.
     */
    public ArrayList<LeaseDevice> LeaseDevices = new ArrayList<>();

    MyRecyclerViewAdapter adapter;
    @AfterViews
    void afterLayoutReady(){
        SetBarTitle("清单式租赁");

        // The service number text is wrapped in <u> tags and parsed with Html.fromHtml so that it
        // displays underlined.
        serverNum.setText(Html.fromHtml("<u>"+L.S(R.string.service_num)+"</u>"));

        initRecyclerView();

        adapter=new MyRecyclerViewAdapter(this);
        deviceList.setAdapter(adapter);

        // Pre-fills the form from the logged-in session when there is one. real_name is preferred
        // for the contact name, with username as the fallback when real_name is empty.
        if(App.SESSION!=null){
            builder_company.setText(App.SESSION.company_name);
            if(XString.IsEmpty(App.SESSION.real_name)){
                user_name.setText(App.SESSION.username);
            }else{
                user_name.setText(App.SESSION.real_name);
            }
            user_phone.setText(App.SESSION.phone);
        }

    }

    @Click(R.id.add_device)
    void addDeviceClick(){
        Intent intent=new Intent(this, ActivitySelector_.class);
        // The selector is started without expecting a result; new devices reach this screen only
        // through the LeaseDevice bus handler.
        intent.putExtra("SELECT_TYPE",4);
        startActivity(intent);
    }

    @Click(R.id.service_call)
    void serviceCall(){
        CallPhone(L.S(R.string.company_phone));
    }

    public void initRecyclerView() {
        LinearLayoutManager lm = new FullyLinearLayoutManager(Parent);
        deviceList.setLayoutManager(lm);
        deviceList.setHasFixedSize(true);
        deviceList.addItemDecoration(App.LIST_DIVIDER);
    }

    /**
     * Runs on the main thread for each LeaseDevice posted on the bus. A non-null device is
     * appended, and the whole list is rebound and redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LeaseDevice data) {
        if(data!=null){
            LeaseDevices.add(data);
            adapter.SetData(LeaseDevices);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removal compares by reference, so only the exact object held by the clicked row is dropped
     * and a different LeaseDevice with the same contents stays. A null argument changes nothing.
     */
    public void DeleteItem(LeaseDevice data){
        if(data!=null){
            ArrayList<LeaseDevice> newData=new ArrayList<>();
            for(LeaseDevice v:LeaseDevices){
                if(v!=data)newData.add(v);
            }
            LeaseDevices = newData;
            adapter.SetData(LeaseDevices);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Requires at least one device, then checks every form field and concatenates all failure
     * messages into one toast, so every problem is shown at once. Company and project name must be
     * non-empty, the contact name must be 2 to 16 characters, and the phone must pass
     * XString.isMobileNO.
     */
    @Click(2131493129)
    void submit(){

        if(LeaseDevices==null||LeaseDevices.size()<1){
            XUI.Toast("请添加您的机械");
        }else{
            String toastMsg = "";

            String company = builder_company.getText().toString();
            if (XString.IsEmpty(company)) {
                toastMsg = toastMsg + (" 建筑单位填写错误 ");
            }
            String userName = user_name.getText().toString();
            if (XString.IsEmpty(userName) || userName.length() < 2 || userName.length() > 16) {
                toastMsg = toastMsg + (" 姓名填写错误(最小2个字符，最大16个字符) ");
            }
            String phone = user_phone.getText().toString();
            if (XString.IsEmpty(phone) || !XString.isMobileNO(phone)) {
                toastMsg = toastMsg + (" 电话填写错误 ");
            }

            String projectName=project_name.getText().toString();
            if (XString.IsEmpty(projectName)) {
                toastMsg = toastMsg + (" 项目名称填写错误 ");
            }

            if (XString.IsEmpty(toastMsg)) {
                Map<String, String> passData = new HashMap<>();

                // Each LeaseDevice is converted into a Machine, and the whole list is sent as a
                // single JSON array string in the machine_list field.
                ArrayList<Machine> ms=new ArrayList<>();
                for(LeaseDevice v:LeaseDevices){
                    Machine m=new Machine(v);
                    ms.add(m);
                }
                passData.put("machine_list", JSON.toJSONString(ms));
                passData.put("quotation_company",company);
                passData.put("contacts", userName);
                passData.put("project_name",projectName);
                passData.put("phone", phone);

                String url = "https://api.lease-app.example/lease/create";

                Log.e("xht"," post lease url: data"+url+passData.toString());

                // No callback is attached here; the result is handled in the
                // VolleyResponse<LeaseResponse> subscriber below.
                ApiRequest
                        .POST(this, url, LeaseResponse.class)
                        .With(passData)
                        .TagAndCancel(url)
                        .Run();
            }else{
                XUI.Toast(toastMsg);
            }
        }
    }
    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops further bus events from reaching this
        // activity while it is being destroyed.
        XBus.Unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VolleyResponse<LeaseResponse> response ){
        // Only responses whose RequesterId equals this activity's UID are handled, so lease
        // responses for other requesters are ignored. On success, Result.data is appended to the
        // lease list URL and opened in ActivityWebView_ with TYPE_LEASE, and this form closes. On
        // error, the user is asked to resubmit or call support.
        if(response.RequesterId==UID){
            if (response.Error != null) {
                XUI.Toast("获取清单失败，请重新提交或直接联系客服");
            }else{
                String url="https://m.lease-app.example/lease/list/"+response.Result.data;
                Intent intent=new Intent(Parent,ActivityWebView_.class);
                intent.putExtra("web_view_type",ActivityWebView.TYPE_LEASE);
                intent.putExtra("web_view_url",url);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Row holder used for both the header and the device rows. Its delete button calls DeleteItem
     * on the owning activity through a weak reference, so the holder does not keep the activity
     * reachable. It passes whatever leaseDevice onBindViewHolder last assigned to this holder.
     */
    static public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView,WeakReference<ActivityLeaseInit> activity ) {
            super(itemView);
            wf=activity;

            Title=(LinearLayout)itemView.findViewById(R.id.title);
            Content=(LinearLayout)itemView.findViewById(R.id.content);

            deviceName=(TextView)itemView.findViewById(R.id.device_name);
            standardName=(TextView)itemView.findViewById(R.id.standard_name) ;
            price=(TextView)itemView.findViewById(R.id.price);

            deviceName=(TextView)itemView.findViewById(R.id.device_name);
            workingMonth=(TextView)itemView.findViewById(R.id.working_month);
            deviceCount=(TextView)itemView.findViewById(R.id.device_count);

            delete=(ImageView)itemView.findViewById(R.id.delete);

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(wf!=null){
                        ActivityLeaseInit ca=wf.get();
                        if(ca!=null){
                            ca.DeleteItem(leaseDevice);
                        }
                    }
                }
            });
        }

        private WeakReference<ActivityLeaseInit>wf;
        public LeaseDevice leaseDevice;

        public TextView deviceName;// 设备种类
        public TextView standardName;//设备规格
        public TextView price;//价格
        public TextView deviceCount;//设备数量
        public TextView workingMonth;// 工作期限

        public LinearLayout Title;
        public LinearLayout Content;

        public ImageView delete;

    }
    static public class MyRecyclerViewAdapter extends BaseRecyclerViewAdapter {

        public ArrayList<LeaseDevice> data;

        private WeakReference<ActivityLeaseInit> wf;

        public MyRecyclerViewAdapter(ActivityLeaseInit fragment) {
            wf=new WeakReference<>(fragment);
        }
        public void SetData(ArrayList<LeaseDevice> data) {
            this.data = data;
        }

        @Override
        public int getItemCount() {
            // Item count is the list size plus one for the header row at position 0, or 0 when the
            // list is null or empty, so an empty list shows no header either. With 2 devices there
            // are 3 rows, and row 2 shows data.get(1).
            return data == null || data.size() < 1 ? 0 : (data.size()+1);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_lease_device, viewGroup, false);
            return new ViewHolder(view,wf);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            if (data == null) {
                return;
            }
            ViewHolder holder = (ViewHolder) viewHolder;
            // Every row inflates the same layout. Position 0 shows only the Title section and
            // hides Content; other positions do the reverse and bind data.get(position - 1).
            if (position == 0) {
                XView.Show(holder.Title);
                XView.Hide(holder.Content);
            } else {
                XView.Show(holder.Content);
                XView.Hide(holder.Title);
                LeaseDevice leaseDevice= this.data.get(position - 1);
                holder.leaseDevice=leaseDevice;
                holder.deviceName.setText(leaseDevice.DeviceCategory);
                holder.standardName.setText(leaseDevice.DeviceStandard);

                // The total price is shown divided by 10000 with the 万 (ten-thousand) suffix, and
                // working days get a 天 suffix.
                String sumP=(leaseDevice.SumPrice/10000)+"万";
                holder.price.setText(sumP);
                holder.workingMonth.setText(leaseDevice.WorkingDay + "天");
                holder.deviceCount.setText(leaseDevice.DeviceCount+"");
            }
        }
    }

    /**
     * Page start and end are reported to MobclickAgent under the fixed name ActivityLeaseInit.
     */
    @Override
    protected void onPause() {
        super.onPause();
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
