/*
 * Shows a non-focusable popup, at full display width and half the display height, that lists
 * SelectorData in one or two RecyclerViews, and shows the caller's shadow view while it is open.
 * With TYPE_TWO, first-list rows whose items have children fill the second list with those
 * children. Leaf rows report their id and trimmed title to the ItemSelectListener. Adapters and
 * view holders reach the popup through a weak reference so they can update lastedSelectedItem, the
 * highlighted parent row. Each ShowAsDrop resets that highlight and reloads the first list, and
 * dismissal empties the second list.
 */
package com.allabex.gcbcz.ui;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.adapter.base.BaseRecyclerViewAdapter;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.base.XActivity;
import com.allabex.gcbcz.model.data.SelectorData;

import java.lang.ref.WeakReference;

public class SelectorPop {

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;


    private RecyclerView select1, select2;

    private PopupWindow pw;
    private View shadow;

    /**
     * The parent row currently highlighted in the first list. Only clicks on rows with children
     * set it, and ShowAsDrop resets it to null.
     */
    private ViewHolder lastedSelectedItem;


    private WeakReference<XActivity> wx;


    MyRecyclerViewAdapter adapter1, adapter2;


    public SelectorPop(XActivity context, ItemSelectListener itemSelectListener, int type, View shadow) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.pop_select_window, null);
        wx = new WeakReference<XActivity>(context);
        select1 = (RecyclerView) rootView.findViewById(R.id.selector1);
        select2 = (RecyclerView) rootView.findViewById(R.id.selector2);
        this.shadow = shadow;
        initRecyclerView();

        pw = new PopupWindow(rootView, App.DISPLAY_WIDTH,
                (int) (App.DISPLAY_HEIGHT * 0.5), false);
        // TYPE_TWO builds adapter2 first because the holders of adapter1 load children into it.
        // TYPE_THREE and any other value create no adapter, while ShowAsDrop relies on adapter1.
        switch (type) {
            case TYPE_TWO:
                adapter2 = new MyRecyclerViewAdapter(null, this, itemSelectListener);
                adapter1 = new MyRecyclerViewAdapter(adapter2, this, itemSelectListener);
                select1.setAdapter(adapter1);
                select2.setAdapter(adapter2);


                break;
            case TYPE_THREE:

                break;
            case TYPE_ONE:
                //只显示select1
                adapter1 = new MyRecyclerViewAdapter(null, this, itemSelectListener);
                select1.setAdapter(adapter1);
                XView.Show(select1);
                XView.Hide(select2);
                break;
            default:
                break;
        }

        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                XView.Hide(SelectorPop.this.shadow);
                // adapter2 is null for TYPE_ONE. Otherwise the second list is emptied, so the next
                // opening starts without stale children.
                if (adapter2 != null) {
                    adapter2.SetData(null, null);
                    adapter2.NotifyDataChanged();
                }
            }
        });
    }

    public void ShowAsDrop(View v, SelectorData[] data) {
        // Restores the previously highlighted row to white and forgets it before the first list is
        // reloaded.
        if (lastedSelectedItem != null) {
            if (lastedSelectedItem.Title != null) {
                lastedSelectedItem.Title.setBackgroundColor(Color.WHITE);
            }

        }
        lastedSelectedItem = null;
        // Prepends a fixed entry with id 0 and no children, so choosing it reports id 0. The
        // overload below takes the caller's first entry instead, or none when that entry is null.
        adapter1.SetData(data, new SelectorData(0, "全部", null));
        adapter1.notifyDataSetChanged();
        pw.showAsDropDown(v);
        XView.Show(shadow);
    }

    public void ShowAsDrop(View v, SelectorData[] data, SelectorData first) {
        if (lastedSelectedItem != null) {
            if (lastedSelectedItem.Title != null) {
                lastedSelectedItem.Title.setBackgroundColor(Color.WHITE);
            }

        }
        lastedSelectedItem = null;
        adapter1.SetData(data, first);
        adapter1.notifyDataSetChanged();
        pw.showAsDropDown(v);
        XView.Show(shadow);
    }

    public void DisMiss() {
        XView.Hide(shadow);
        pw.dismiss();
    }


    private void initRecyclerView() {
        LinearLayoutManager layoutManager1 = new LinearLayoutManager(wx.get());
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(wx.get());
        select1.setLayoutManager(layoutManager1);
        select2.setLayoutManager(layoutManager2);
        select1.setHasFixedSize(true);
        select2.setHasFixedSize(true);

        select1.addItemDecoration(App.LIST_DIVIDER_FULL);
        select2.addItemDecoration(App.LIST_DIVIDER_FULL);

    }


    /**
     * Serves both lists. adapter is the next-level adapter that row clicks fill; it is null for
     * the last level and is handed to every ViewHolder created here.
     */
    public static class MyRecyclerViewAdapter extends BaseRecyclerViewAdapter {

        private WeakReference<SelectorPop> wS;
        SelectorData data[];
        SelectorData firstItem;
        MyRecyclerViewAdapter adapter;
        private ItemSelectListener itemSelectListener;

        MyRecyclerViewAdapter(MyRecyclerViewAdapter adapter, SelectorPop selectorPop, ItemSelectListener listener) {
            this.adapter = adapter;
            this.itemSelectListener = listener;
            wS = new WeakReference<>(selectorPop);
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.row_select_window, parent, false);

            Log.e("xht", "selector new view");

            return new ViewHolder(view, adapter, wS, itemSelectListener);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (data == null) return;
            ViewHolder vholder = (ViewHolder) holder;
            // With a first item, the array shifts by one. For 3 entries, getItemCount is 4 and
            // position 2 shows data[1].
            if (position == 0 && firstItem != null) {
                vholder.data = firstItem;
            } else {
                if (firstItem != null)
                    vholder.data = data[position - 1];
                else
                    vholder.data = data[position];
            }
            // The title is trimmed here, so every entry needs a non-null title.
            vholder.Title.setText(vholder.data.title.trim());
            vholder.setClickListener();
        }


        @Override
        public int getItemCount() {
            // Null data yields an empty list, which is how SetData(null, null) clears the second
            // list.
            return data == null ? 0 : (firstItem == null ? data.length : data.length + 1);
        }

        public void SetData(SelectorData data[], SelectorData first) {
            this.data = data;
            this.firstItem = first;
        }
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView Title;

        public SelectorData data;
        public int Type;


        MyRecyclerViewAdapter adapter;
        WeakReference<SelectorPop> wS;
        private ItemSelectListener itemSelectListener;

        public ViewHolder(View view, MyRecyclerViewAdapter adapter, WeakReference<SelectorPop> wS, ItemSelectListener itemSelectListener) {
            super(view);
            this.adapter = adapter;
            this.itemSelectListener = itemSelectListener;
            this.wS = wS;
            Title = (TextView) view.findViewById(R.id.title);
        }


        public void setClickListener() {
            // A row is a leaf when there is no next level or it has no children. Leaves report a
            // choice; other rows expand.
            if (adapter == null || data == null || data.children == null || data.children.length <= 0) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener receives the trimmed title. Then the next-level list is
                        // cleared, and any other highlighted parent is set back to white.
                        if (itemSelectListener != null)
                            itemSelectListener.onItemSelected(data.id, data.title.trim());
                        if (adapter != null) {
                            adapter.SetData(null, null);
                            adapter.NotifyDataChanged();
                        }
                        if (wS != null) {
                            SelectorPop selectorPop = wS.get();
                            if (selectorPop != null && selectorPop.lastedSelectedItem != null && selectorPop.lastedSelectedItem != ViewHolder.this) {
                                selectorPop.lastedSelectedItem.Title.setBackgroundColor(Color.WHITE);
                            }
                        }
                    }
                });
            } else {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The parent is repeated as the first child entry with no children, so
                        // choosing that entry reports the parent's own id.
                        adapter.SetData(data.children, new SelectorData(data.id, data.title.trim(), null));
                        adapter.NotifyDataChanged();
                        Title.setBackgroundColor(0xF7F7F7F7);

                        if (wS != null) {
                            SelectorPop selector = wS.get();
                            if (selector != null) {
                                if (selector.lastedSelectedItem != null && selector.lastedSelectedItem != ViewHolder.this) {
                                    selector.lastedSelectedItem.Title.setBackgroundColor(Color.WHITE);
                                }
                                // Records this row so that the next expansion or ShowAsDrop can
                                // restore its white background.
                                selector.lastedSelectedItem = ViewHolder.this;
                            }
                        }
                    }
                });
            }
        }

    }

    /**
     * Receives the id and trimmed title of the chosen leaf row.
     */
    public interface ItemSelectListener {

        public void onItemSelected(int id, String name);

    }


}
