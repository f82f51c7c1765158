/*
 * Shows a category or brand name and a price range, with a single button that closes the dialog.
 * SetContent fills both texts. The price is placed between START and END and rendered as HTML, so
 * it appears inside a coloured span.
 */
package com.allabex.gcbcz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.ui.XUI;

public class SuggestedPriceDialog extends Dialog {

    /**
     * START opens a font tag and END closes it, so the two form complete markup only when joined
     * around the price.
     */
    private static final String START = "月租价格区间<font color =\"#9ff4028\">";
    private static final String END = "</font>元/月";
    private TextView categoryInfo;
    private TextView priceInfo;

    public SuggestedPriceDialog(final Context context) {
        super(context, R.style.Release_Dialog);
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_suggested_price, null);
        categoryInfo = (TextView) layout.findViewById(R.id.category_brand_name);
        priceInfo = (TextView) layout.findViewById(R.id.price_info);
        TextView ok = (TextView) layout.findViewById(R.id.i_knew);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(App.DISPLAY_WIDTH - XUI.DipToPx(48),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addContentView(layout, layoutParams1);
    }

    public void SetContent(String category, String price) {
        categoryInfo.setText(category);
        // For a price string "800-1200", the HTML is START + "800-1200" + END, and only the range
        // itself is coloured.
        String html = START + price + END;
        priceInfo.setText(Html.fromHtml(html));
    }
}
