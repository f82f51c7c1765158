/*
 * A row view that inflates view_me_item into itself and reads its title, icon and divider flag
 * from the MeItem XML attributes. It can show or hide a red dot through XView.
 */
package com.allabex.gcbcz.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.ui.XView;

public class MeItemView extends RelativeLayout
{
	private Context ctx;
	private ImageView itemIcon;
	private TextView itemTitle;
	private View itemLine;
	private View msgBall;

	public void showRedBall()
	{
		XView.Show(msgBall);
	}

	public void dismissRedBall()
	{
		XView.Hide(msgBall);
	}

	/**
	 * Does not call initViews. The child view fields stay null, so red-dot calls pass null to
	 * XView.
	 */
	public MeItemView(Context context)
	{
		super(context);
		ctx = context;
	}

	public MeItemView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		ctx = context;
		initViews(attrs);
	}

	public MeItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		ctx = context;
		initViews(attrs);
	}

	private void initViews(AttributeSet attrs)
	{
		View.inflate(ctx, R.layout.view_me_item, this);
		itemIcon = (ImageView) findViewById(R.id.my_item_icon);
		itemTitle = (TextView) findViewById(R.id.my_item_title);
		itemLine = findViewById(R.id.my_item_line);
		msgBall = findViewById(R.id.new_msg_ball);
		TypedArray typedArray = ctx.obtainStyledAttributes(attrs, R.styleable.MeItem);
		String itemText = typedArray.getString(R.styleable.MeItem_itemTitle);
		itemTitle.setText(itemText);
		// Falls back to ic_my_my_points when no itemIcon attribute is given.
		int itemIconId = typedArray.getResourceId(R.styleable.MeItem_itemIcon, R.drawable.ic_my_my_points);
		itemIcon.setImageResource(itemIconId);
		// The divider is hidden unless showLine is explicitly true.
		boolean showLine = typedArray.getBoolean(R.styleable.MeItem_showLine, false);
		if (showLine) itemLine.setVisibility(View.VISIBLE);
		else itemLine.setVisibility(View.GONE);
	}

}
