/*
 * Compound view that inflates an icon, a title and a subtitle row and fills them from the MsgView
 * XML attributes. It falls back to the subscribe_empty_page drawable when no icon is given.
 */
package com.allabex.gcbcz.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allabex.gcbcz.R;

public class MsgView extends RelativeLayout{

    private Context ctx;

    private TextView msgTitle,msgSubTitle;
    private ImageView msgIcon;


    public MsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
        initView(attrs);
    }

    /**
     * Skips initView, so the layout is never inflated and the three child fields stay null.
     */
    public MsgView(Context context) {
        super(context);
        ctx = context;
    }

    public MsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ctx = context;
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {
        LayoutInflater.from(ctx).inflate(R.layout.msg_view, this);
        TypedArray array = ctx.obtainStyledAttributes(attrs, R.styleable.MsgView);
        msgIcon = (ImageView) findViewById(R.id.msg_icon);
        // Indices 0, 1 and 2 are positions in the R.styleable.MsgView array, so reordering its
        // attributes changes which value reaches which view. A title or subtitle left out of the
        // XML gives null text.
        int resId = array.getResourceId(0, R.drawable.subscribe_empty_page);
        msgIcon.setImageResource(resId);
        msgTitle = (TextView) findViewById(R.id.msg_title);
        String title = array.getString(1);
        msgTitle.setText(title);
        msgSubTitle = (TextView) findViewById(R.id.msg_sub_title);
        String subTitile = array.getString(2);
        msgSubTitle.setText(subTitile);
    }
}
