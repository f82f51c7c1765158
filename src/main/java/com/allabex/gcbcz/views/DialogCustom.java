/*
 * Builds a dialog's layout in code from settings copied out of a Builder at construction. onCreate
 * stacks the title, subtitle and custom view vertically above a row of two buttons and keeps the
 * buttons. onClick matches the clicked view to a button by identity to choose which listener to
 * call.
 */
package com.allabex.gcbcz.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog with a title, a subtitle, a caller's own content view and two buttons, built in code.
 * Instances come only from Builder. Like DialogCustomText, a button with a listener leaves the
 * dismiss to that listener; a button without one dismisses the dialog.
 */
public class DialogCustom extends Dialog implements View.OnClickListener
{
	private String mTitle;
	private String mSubTitle;
	private View mCustomView;
	private String mPositiveBtnText;
	private String mNegativeBtnText;
	private DialogInterface.PositiveClickListener mPositiveListener;
	private DialogInterface.NegativeClickListener mNegativeListener;

	/**
	 * Null until onCreate runs; onClick compares against them, so clicks can only arrive after the
	 * layout exists.
	 */
	private Button mPositiveButton;
	private Button mNegativeButton;

	/**
	 * Values are copied, so changing the Builder after create does not change this dialog.
	 */
	private DialogCustom(Context context, Builder b)
	{
		super(context);
		mTitle = b.sTitle;
		mSubTitle = b.sSubTitle;
		mCustomView = b.sCustomView;
		mPositiveBtnText = b.sPositiveBtnText;
		mNegativeBtnText = b.sNegativeBtnText;
		mPositiveListener = b.sPositiveListener;
		mNegativeListener = b.sNegativeListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView below; the platform rejects feature requests once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context ctx = getContext();
		// 16 dp in pixels for the current screen: 32 px at density 2, 48 px at density 3.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, ctx.getResources().getDisplayMetrics());

		LinearLayout root = new LinearLayout(ctx);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		// Null and empty text both skip the view, so the layout holds only the parts that were
		// set.
		if (!TextUtils.isEmpty(mTitle))
		{
			TextView title = new TextView(ctx);
			title.setText(mTitle);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			title.setGravity(Gravity.CENTER);
			root.addView(title);
		}
		if (!TextUtils.isEmpty(mSubTitle))
		{
			TextView subTitle = new TextView(ctx);
			subTitle.setText(mSubTitle);
			subTitle.setGravity(Gravity.CENTER);
			root.addView(subTitle);
		}
		// The Builder's own view object is added, with the root's default layout params.
		if (mCustomView != null)
		{
			root.addView(mCustomView);
		}

		LinearLayout buttons = new LinearLayout(ctx);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		mNegativeButton = new Button(ctx);
		mNegativeButton.setText(mNegativeBtnText == null ? "" : mNegativeBtnText);
		mNegativeButton.setOnClickListener(this);
		// Width 0 and weight 1 on each make the two buttons split the row evenly, negative on the
		// left and positive on the right. A null text still leaves a blank button.
		buttons.addView(mNegativeButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		mPositiveButton = new Button(ctx);
		mPositiveButton.setText(mPositiveBtnText == null ? "" : mPositiveBtnText);
		mPositiveButton.setOnClickListener(this);
		buttons.addView(mPositiveButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);

		setContentView(root);
	}

	@Override
	public void onClick(View view)
	{
		// Identity checks against the fields set in onCreate decide which listener runs; the
		// listener gets this dialog so it can dismiss it.
		if (view == mPositiveButton && mPositiveListener != null)
		{
			mPositiveListener.onPositiveClick(this);
		}
		else if (view == mNegativeButton && mNegativeListener != null)
		{
			mNegativeListener.onNegativeClick(this);
		}
		else
		{
			dismiss();
		}
	}

	/**
	 * Collects settings for create().
	 */
	public static class Builder
	{
		private final Context sContext;
		private String sTitle;
		private String sSubTitle;
		private View sCustomView;
		private String sPositiveBtnText;
		private String sNegativeBtnText;
		private DialogInterface.PositiveClickListener sPositiveListener;
		private DialogInterface.NegativeClickListener sNegativeListener;

		public Builder(Context ctx)
		{
			this.sContext = ctx;
		}

		public void setTitle(String title)
		{
			this.sTitle = title;
		}

		public void setSubTitle(String subTitle)
		{
			this.sSubTitle = subTitle;
		}

		public void setCustomView(View view)
		{
			this.sCustomView = view;
		}

		public void setOnPositiveClickListener(String text, DialogInterface.PositiveClickListener listener)
		{
			this.sPositiveBtnText = text;
			this.sPositiveListener = listener;
		}

		public void setOnNegativeClickListener(String text, DialogInterface.NegativeClickListener listener)
		{
			this.sNegativeBtnText = text;
			this.sNegativeListener = listener;
		}

		public DialogCustom create()
		{
			return new DialogCustom(sContext, this);
		}
	}
}
