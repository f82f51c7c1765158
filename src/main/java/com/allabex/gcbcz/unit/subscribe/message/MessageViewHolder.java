/*
 * Binds one subscription message to a list row. setItemData stores the message's tenant in a field
 * and writes the title, relative refresh time, duration, score, price, supplier mark and area into
 * views found once in the constructor. changeDeviceIconStatus then picks the status icon from that
 * same field. topMsgTime and clickView are public so the adapter can set the time header and the
 * click handling itself.
 */
package com.allabex.gcbcz.unit.subscribe.message;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.manager.IconManager;
import com.allabex.gcbcz.model.networkpacket.BaseInquiry;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.unit.subscribe.model.SubscribeMessage;
import com.allabex.gcbcz.util.XTime;

public class MessageViewHolder extends RecyclerView.ViewHolder {

    /**
     * Holds the tenant of the most recently bound message; changeDeviceIconStatus reads it, so
     * setItemData must set it first.
     */
    private BaseInquiry tenant = new BaseInquiry();
    private ImageView deviceIcon, supplierIcon;
    private TextView deviceTitle, deviceLocation, devicePrice, devicePriceInfo;
    private TextView deviceTime, deviceDuration, deviceAverage;
    public TextView topMsgTime;
    public View clickView;

    public MessageViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View itemView) {
        topMsgTime = (TextView) itemView.findViewById(R.id.top_msg_time);
        deviceTitle = (TextView) itemView.findViewById(R.id.device_title);
        deviceTime = (TextView) itemView.findViewById(R.id.device_time);
        deviceDuration = (TextView) itemView.findViewById(R.id.device_duration);
        deviceAverage = (TextView) itemView.findViewById(R.id.device_average);
        devicePrice = (TextView) itemView.findViewById(R.id.device_price);
        devicePriceInfo = (TextView) itemView.findViewById(R.id.device_price_info);
        deviceLocation = (TextView) itemView.findViewById(R.id.device_info);
        deviceIcon = (ImageView) itemView.findViewById(R.id.finish_icon);
        supplierIcon = (ImageView) itemView.findViewById(R.id.supplier_img);
        clickView = itemView.findViewById(R.id.click_view);
    }

    public void setItemData(SubscribeMessage.listData data) {
        tenant = data.getTenant();

        deviceTitle.setText(tenant.title);
        deviceTime.setText(XTime.timeForShowBefore(tenant.refresh_time, false));
        /* 工期 */
        deviceDuration.setText("工期 " + tenant.duration_day + "天");
        /* 靠谱指数 */
        if (tenant.average_score > 0) {
            // A score above zero shows as a percentage, so 85 gives 85%; zero or below shows the
            // waiting-for-verification text.
            deviceAverage.setText("靠谱指数 " + tenant.average_score + "%");
        } else {
            deviceAverage.setText("等待核实");
        }
        /* 价格 */
        if (tenant.price == 0) {
            // A price of zero means negotiable, so the unit text is hidden; both branches set both
            // views because rows are recycled.
            devicePrice.setText("面议");
            XView.Hide(devicePriceInfo);
        } else {
            devicePrice.setText("￥" + tenant.price);
            XView.Show(devicePriceInfo);
            // Any unit other than per_machine_day is shown as per month.
            if (tenant.unit.equals("per_machine_day")) {
                devicePriceInfo.setText("/台班");
            } else {
                devicePriceInfo.setText("/月");
            }
        }
        /* 是否自供 */
        if (tenant.IsSupplierUse()) {
            // Both branches set visibility because a recycled row may still show the mark from an
            // earlier item.
            XView.Show(supplierIcon);
        } else {
            XView.Hide(supplierIcon);
        }
        /* 位置 */
        deviceLocation.setText(tenant.area_name);
        /* 状态图标 */
        changeDeviceIconStatus();
    }

    /**
     * The checks run in order, so completed wins over unshelved and unshelved wins over abnormal;
     * when none is set, the icon is hidden so a recycled row drops its old icon.
     */
    private void changeDeviceIconStatus() {
        if (tenant.is_completed) {
            XView.Show(deviceIcon);
            IconManager.loadDeal(deviceIcon);
        } else if (tenant.is_unshelved) {
            XView.Show(deviceIcon);
            IconManager.loadCompleted(deviceIcon);
        } else if (tenant.is_tran_abnormal) {
            XView.Show(deviceIcon);
            IconManager.loadAbnormal(deviceIcon);
        } else {
            XView.Hide(deviceIcon);
        }
    }
}
