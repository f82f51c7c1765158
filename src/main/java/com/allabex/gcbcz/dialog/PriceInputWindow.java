/*
 * Shows a bottom popup with four price input rows and turns the filled rows into a CategoryPrice
 * event posted through XBus. show() dims the host activity and displays the popup; after a delay
 * it focuses the first row and raises the soft keyboard, and dismissing the popup restores the
 * dimming. The adapter keeps every ViewHolder it creates in vhs. Both the confirm handler and
 * showInputMethod read the EditTexts through that list, so rows must exist before either runs.
 */
package com.allabex.gcbcz.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.adapter.base.BaseRecyclerViewAdapter;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.model.data.CategoryPrice;
import com.allabex.gcbcz.ui.FullyLinearLayoutManager;
import com.allabex.gcbcz.ui.XUI;
import com.allabex.gcbcz.util.XBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PriceInputWindow extends PopupWindow {

    /**
     * The activity passed to this window's constructor.
     */
    private Activity activity;
    private View conentView;
    private RecyclerView recyclerView;
    private PopRecyclerViewAdapter adapter;
    private TextView cancel;
    private TextView confirm;
    private HashMap map;

    /**
     * Builds the view tree and wires the listeners right away; the popup spans the full width and
     * is as tall as its content.
     */
    public PriceInputWindow(Activity activity) {
        this.activity = activity;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 找到布局与控件
        conentView = inflater.inflate(R.layout.pop_input_price, null);
        setContentView(conentView);
        findViews();
        registerListener();
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    private void registerListener() {
        cancel.setOnClickListener(listener);
        confirm.setOnClickListener(listener);
    }

    /**
     * Shared handler for both buttons, chosen by view id.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel:
                    dismiss();
                    break;
                case R.id.confirm:
                    // Each row's text is stored under its index in vhs, and each empty row shows a
                    // toast and is skipped. For example, with rows 0 and 2 filled and rows 1 and 3
                    // empty, two toasts appear and the map holds keys 0 and 2.
                    CategoryPrice price = new CategoryPrice();
                    HashMap<Integer, String> map = new HashMap<>();
                    price.map = map;
                    for (int i = 0; i < adapter.vhs.size(); i++) {
                        if (TextUtils.isEmpty(adapter.vhs.get(i).et.getText().toString())) {
                            XUI.Toast("价格不能为空");

                        } else {
                            map.put(i, adapter.vhs.get(i).et.getText().toString());
                        }
                    }
                    // The event is posted only when at least one row had text; the popup closes
                    // whether or not anything was posted.
                    if (!map.isEmpty()) {
                        XBus.Post(price);
                    }

                    dismiss();
                    break;
            }
        }
    };

    private void findViews() {
        confirm = (TextView) conentView.findViewById(R.id.confirm);
        cancel = (TextView) conentView.findViewById(R.id.cancel);
        recyclerView = (RecyclerView) conentView.findViewById(R.id.recyclerview);
        RecyclerView.LayoutManager layoutManager = new FullyLinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        // Declares that item changes do not alter the RecyclerView's size; the adapter always
        // reports four rows.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(App.LIST_DIVIDER);
        adapter = new PopRecyclerViewAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void show(final View parent) {
        // Setting a background drawable lets outside touches reach the popup and dismiss it;
        // ColorDrawable(0) keeps that background fully transparent.
        ColorDrawable cd = new ColorDrawable(0);
        setBackgroundDrawable(cd);
        // Dims the whole activity window to 0.4 alpha while the popup is open; the dismiss
        // listener below sets alpha back to 1.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.4f;
        activity.getWindow().setAttributes(lp);
        setOutsideTouchable(true);
        setFocusable(true);
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        update();

        // This is set on each show, so repeated calls replace the listener rather than stacking
        // them.
        this.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().setAttributes(lp);
            }
        });
        showInputMethod();
    }

    public void showInputMethod() {
        // The 500 ms delay gives the RecyclerView time to create its first row. The TimerTask runs
        // off the UI thread, so the focus and keyboard calls are posted back to the EditText's
        // thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                final EditText et = adapter.vhs.get(0).et;
                et.post(new Runnable() {
                    @Override
                    public void run() {
                        et.requestFocus();
                        InputMethodManager inputManager =
                                (InputMethodManager) et.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(et, 0);
                    }
                });
            }
        }, 500);
    }

    /**
     * Adapter with a fixed count of four rows; data only decides whether rows get their labels
     * set.
     */
    public static class PopRecyclerViewAdapter extends BaseRecyclerViewAdapter {

        public Object[] data;

        /**
         * Every holder created by onCreateViewHolder, in creation order. Holders are appended here
         * and never removed.
         */
        List<ViewHolder> vhs = new ArrayList<>();

        PopRecyclerViewAdapter() {

        }

        public void SetData(Object[] data) {
            this.data = data;
        }

        @Override
        public int getItemCount() {
            return 4;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_input_price, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            vhs.add(viewHolder);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Rows are labelled only after SetData supplies a non-null array. Both labels then
            // show the row position as text, such as "2" for the third row, and the array's
            // contents are not read.
            if (null != data) {
                ViewHolder holder = (ViewHolder) viewHolder;
                holder.key.setText(position + "");
                holder.unit.setText(position + "");
            }
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            TextView key;
            TextView unit;
            EditText et;

            /**
             * Looks up the row's two labels and its price EditText once, so the confirm handler
             * can read the text later through vhs.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                key = (TextView) itemView.findViewById(R.id.key);
                unit = (TextView) itemView.findViewById(R.id.unit);
                et = (EditText) itemView.findViewById(R.id.rend_price_way);
            }
        }
    }
}
