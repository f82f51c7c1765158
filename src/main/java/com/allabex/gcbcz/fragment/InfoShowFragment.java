/*
 * Shows a titled list of key/value rows parsed from a JSON array passed in the arguments bundle.
 * setArguments has to run before the views are injected: it stores the load type and the parsed
 * list, and afterLayoutReady then uses them to pick the title and to inflate one row per entry,
 * with a divider between rows.
 */
package com.allabex.gcbcz.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.allabex.gcbcz.R;
import com.allabex.gcbcz.base.XFragment;
import com.allabex.gcbcz.model.base.KeyValue;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_info)
public class InfoShowFragment extends XFragment {
    /**
     * Load types read from the "load_type" argument. Each one selects a different title in
     * afterLayoutReady; any other value leaves the title as the layout sets it.
     */
    public static final int RENT = 1;
    public static final int TENANT = 2;

    /**
     * Bundle key under which the JSON array of KeyValue objects is passed.
     */
    public static String VALUES = "values";
    @ViewById(R.id.title) public TextView title;

    @ViewById(R.id.info) public LinearLayout rootView;

    ArrayList<KeyValue> data;
    public int type;

    @Override public void setArguments(Bundle args) {
        super.setArguments(args);
        type = args.getInt("load_type");
        String text = args.getString(VALUES);
        // If parsing fails, the error is only printed and data stays null, so afterLayoutReady
        // adds no rows.
        try {
            data = (ArrayList<KeyValue>) JSON.parseArray(text, KeyValue.class);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @AfterViews void afterLayoutReady() {
        switch (type) {
            case RENT:
                title.setText("机械信息");
                break;
            case TENANT:
                title.setText("项目信息");
                break;
        }
        // A null or empty list leaves the screen with just its title.
        if (data == null || data.size() < 1) return;
        int size = data.size();
        for (int i = 0; i < size; i++) {
            View view = LayoutInflater.from(Parent).inflate(R.layout.item_column, rootView, false);
            TextView k = (TextView) view.findViewById(R.id.key);
            TextView v = (TextView) view.findViewById(R.id.value);
            KeyValue keyValue = data.get(i);
            k.setText(keyValue.key);
            v.setText(keyValue.value);
            rootView.addView(view);

            // Dividers go only between rows, never after the last one: three entries give three
            // rows and two dividers.
            if (i < size - 1) {
                view = LayoutInflater.from(Parent).inflate(R.layout.line_margin, rootView, false);
                rootView.addView(view);
            }
        }
    }
}
