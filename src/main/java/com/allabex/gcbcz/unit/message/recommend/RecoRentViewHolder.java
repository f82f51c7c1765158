/*
 * A row for one recommended rental device, with a supplier badge, a title with a capped width,
 * price with its unit, area, buy year, the norm text and an image. The constructor looks up every
 * child view once and fills in a width cap shared by all holders. setData then fills the views
 * from the message's rent device. Because holders are recycled, every bind resets each view it
 * touches. Tapping the row passes the bound message to the fragment's gotoDetail.
 */
package com.allabex.gcbcz.unit.message.recommend;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.model.networkpacket.BaseDevice;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.ui.XView;
import com.allabex.gcbcz.unit.message.model.RecoRentMessage;
import com.allabex.gcbcz.util.XString;
import com.allabex.gcbcz.util.XTime;

import java.lang.ref.WeakReference;

public class RecoRentViewHolder extends RecyclerView.ViewHolder {
    public RecoRentMessage data;
    WeakReference<RecoRentFragment> wf;

    public TextView time;
    public ImageView deviceImage;
    public ImageView isSupplier;
    public TextView deviceTitle;
    public TextView deviceBrand;
    public TextView deviceModel;
    public TextView devicePrice;
    public TextView deviceBuyTime;
    public TextView deviceArea;
    public TextView devicePriceInfo;
    public View line1;
    /**
     * Static, so it is computed by the first holder created and reused by every holder afterwards;
     * 0 means not yet computed.
     */
    public static int titleMaxWidth = 0;

    public RecoRentViewHolder(View v, WeakReference<RecoRentFragment> f) {
        super(v);
        this.wf = f;
        this.time = (TextView) this.itemView.findViewById(R.id.time);
        this.isSupplier = (ImageView) v.findViewById(R.id.is_supplier);
        this.deviceImage = (ImageView) v.findViewById(R.id.device_image);
        this.deviceTitle = (TextView) v.findViewById(R.id.device_title);
        if (titleMaxWidth == 0) {
            // Display width minus the image's layout width minus 83 dp. For example, 1080 px − 240
            // px − 249 px (83 dp at 3× density) = 591 px. The image needs a fixed pixel width
            // here, since MATCH_PARENT and WRAP_CONTENT are negative constants.
            titleMaxWidth = App.DISPLAY_WIDTH - deviceImage.getLayoutParams().width - XUI.convertDpToPixel(83.0F, App.Instance);
        }
        this.deviceBuyTime = (TextView) v.findViewById(R.id.device_buy_time);
        this.deviceBrand = (TextView) v.findViewById(R.id.device_brand);
        this.deviceModel = (TextView) v.findViewById(R.id.device_model);
        this.devicePrice = (TextView) v.findViewById(R.id.device_price);
        this.devicePriceInfo = (TextView) v.findViewById(R.id.device_price_info);
        this.deviceArea = (TextView) v.findViewById(R.id.device_area);
        this.line1 = v.findViewById(R.id.line1);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // A cleared fragment reference makes get() null; the exception is caught and
                    // printed, and the tap does nothing.
                    wf.get().gotoDetail(RecoRentViewHolder.this.data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setData(RecoRentMessage recoRentMessage) {
        data = recoRentMessage;
        // setData reads rent without a null check, so every bound message must carry a device.
        BaseDevice device = data.rent;
        if (device.is_belong_to_provider) {
            XView.Show(isSupplier);
        } else XView.Hide(isSupplier);
        String title = device.getTitle();
        this.deviceTitle.setText(title);
        // The title's width is measured in pixels with the view's own paint, then compared with
        // the shared cap.
        Paint paint = this.deviceTitle.getPaint();
        float textLength = paint.measureText(title);
        ViewGroup.LayoutParams layoutParams = this.deviceTitle.getLayoutParams();
        // With a 591 px cap, a 700 px title is fixed at 591 px and a 300 px title wraps its
        // content. The width is set on every bind so a recycled holder does not keep the previous
        // row's width.
        if ((int) textLength > titleMaxWidth) {
            layoutParams.width = titleMaxWidth;
        } else {
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        this.deviceTitle.setLayoutParams(layoutParams);

        this.deviceArea.setText(device.area_name);
        // A zero price shows a fixed text in place of the amount and hides the unit suffix.
        if (device.price == 0) {
            this.devicePrice.setText("面议");
            XView.Hide(this.devicePriceInfo);
        } else {
            this.devicePrice.setText("￥" + device.price);
            XView.Show(this.devicePriceInfo);
            // Only "per_machine_day" gets the first suffix; every other unit gets the second. unit
            // must be non-null when the price is non-zero.
            if (device.unit.equals("per_machine_day")) {
                this.devicePriceInfo.setText("/台班");
            } else {
                this.devicePriceInfo.setText("/月");
            }
        }

        this.deviceBuyTime.setText(XTime.getYear(device.buy_date));
        // The divider line1 is shown or hidden together with the norm text.
        if (XString.IsEmpty(device.norm)) {
            XView.Hide(deviceBrand);
            XView.Hide(line1);
        } else {
            XView.Show(this.deviceBrand);
            this.deviceBrand.setText(device.norm);
            XView.Show(line1);
        }

        // Clearing first stops any pending load for the recycled view from landing in this row;
        // the placeholder shows while the new image loads.
        Glide.clear((View) this.deviceImage);
        Glide.with(App.Instance)
                .load(device.main_image_url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.no_iamge)
                .into(this.deviceImage);
    }
}
