/*
 * A themed alert dialog with an optional title, a message and two buttons, built only through
 * Builder. onCreate inflates the layout, dims the background and sizes the window to the display
 * width minus a dimension offset. onWindowFocusChanged reapplies that width. Button clicks are
 * posted to a shared main Handler: each calls its listener if one was given, otherwise it
 * dismisses the dialog. The back key's release is consumed, while touching outside still cancels.
 */
package com.allabex.gcbcz.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.allabex.gcbcz.R;

public class DialogCustomText extends Dialog implements android.content.DialogInterface.OnKeyListener, View.OnClickListener
{
	/**
	 * Static and created with no Looper argument, so it binds to the thread that loads the class.
	 * All instances share it.
	 */
	private static Handler mHandler = new Handler();
	private Context mContext;
	private String mTitle;
	private String mInfoContent;
	private String mPositiveBtnText;
	private String mNegativeBtnText;
	private DialogInterface.PositiveClickListener mPositiveListener;
	private DialogInterface.NegativeClickListener mNegativeListener;

	private TextView mAlertTitle;
	private TextView mInfoText;
	private Button mAlertPositiveButton;
	private Button mAlertNegativeButton;

	/**
	 * Private, so instances come only from Builder.create().
	 */
	private DialogCustomText(Context context, int theme, String mTitle, String infoContent, String positiveBtnText, DialogInterface.PositiveClickListener positiveListener, String negativeBtnText, DialogInterface.NegativeClickListener negativeListener)
	{
		super(context, theme);
		this.mContext = context;
		this.mTitle = mTitle;
		this.mInfoContent = infoContent;
		this.mPositiveBtnText = positiveBtnText;
		this.mNegativeBtnText = negativeBtnText;
		this.mPositiveListener = positiveListener;
		this.mNegativeListener = negativeListener;
	}

	private DialogCustomText(Context context, String mTitle, String infoContent, String positiveBtnText, DialogInterface.PositiveClickListener positiveListener, String negativeBtnText, DialogInterface.NegativeClickListener negativeListener)
	{
		// Supplies the default dialog theme.
		this(context, R.style.Gcb_AlertDialogTheme, mTitle, infoContent, positiveBtnText, positiveListener, negativeBtnText, negativeListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_custom_text);

		setCanceledOnTouchOutside(true);
		setOnKeyListener(this);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		// Lighter background dimming (0.3) than full black.
		params.dimAmount = 0.3f;
		getWindow().setAttributes(params);

		int widthOffset = mContext.getResources().getDimensionPixelOffset(R.dimen.alert_dialog_width_offset);
		// mContext must be an Activity, or the cast throws ClassCastException. Example: a 1080 px
		// display with a 120 px offset gives a 960 px window.
		int viewWidth = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() - widthOffset;
		getWindow().getAttributes().width = viewWidth;

		mAlertTitle = (TextView) findViewById(R.id.alert_title);
		mInfoText = (TextView) findViewById(R.id.info_text);
		mAlertPositiveButton = (Button) findViewById(R.id.alert_btn_1x);
		mAlertNegativeButton = (Button) findViewById(R.id.alert_btn_2x);

		// A null or empty title hides the title view entirely.
		if (TextUtils.isEmpty(mTitle))
		{
			mAlertTitle.setVisibility(View.GONE);
		}
		else
		{
			mAlertTitle.setVisibility(View.VISIBLE);
			mAlertTitle.setText(mTitle);
		}
		mInfoText.setText(mInfoContent);

		// A null label shows as empty text; the button itself stays visible.
		mAlertPositiveButton.setText(mPositiveBtnText == null ? "" : mPositiveBtnText);
		mAlertPositiveButton.setOnClickListener(this);

		mAlertNegativeButton.setText(mNegativeBtnText == null ? "" : mNegativeBtnText);
		mAlertNegativeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		int res = view.getId();
		if (res == R.id.alert_btn_1x)
		{
			if (mPositiveListener != null)
			{
				// When a listener is set, the dialog does not dismiss itself. The listener
				// receives the dialog and decides.
				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						mPositiveListener.onPositiveClick(DialogCustomText.this);
					}
				}, 10);
			}
			else
			{
				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						dismiss();
					}
				}, 10);
			}
		}
		else if (res == R.id.alert_btn_2x)
		{
			if (mNegativeListener != null)
			{
				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						mNegativeListener.onNegativeClick(DialogCustomText.this);
					}
				}, 10);
			}
			else
			{
				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						dismiss();
					}
				}, 10);
			}
		}
	}

	@Override
	public boolean onKey(android.content.DialogInterface dialog, int keyCode, KeyEvent event)
	{
		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			// Only the release of back is consumed. The press returns false and passes through.
			if (KeyEvent.ACTION_UP == event.getAction())
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if (hasFocus)
		{
			int widthOffset = mContext.getResources().getDimensionPixelOffset(R.dimen.alert_dialog_width_offset);
			int viewWidth = ((Activity) mContext).getWindowManager().getDefaultDisplay().getWidth() - widthOffset;
			// Width is set again with WRAP_CONTENT height each time the window gains focus.
			getWindow().setLayout(viewWidth, WindowManager.LayoutParams.WRAP_CONTENT);
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Collects the dialog's texts and listeners; create() builds a new dialog from them on every
	 * call.
	 */
	public static class Builder
	{
		private final Context sContext;

		private String sTitle;
		/**
		 * Defaults to "" so the message view gets non-null text when setMessage is never called.
		 */
		private String sInfoContent = "";
		private String sPositiveBtnText;
		private String sNegativeBtnText;
		private DialogInterface.PositiveClickListener sPositiveListener;
		private DialogInterface.NegativeClickListener sNegativeListener;

		public Builder(Context ctx)
		{
			this.sContext = ctx;
		}

		/**
		 * Takes a String or an Integer string-resource id. Null leaves the previous title, and any
		 * other type clears it.
		 */
		public void setTitle(Object title)
		{
			if (title == null) return;
			if (title instanceof String)
			{
				this.sTitle = title.toString();
			}
			else if (title instanceof Integer)
			{
				this.sTitle = sContext.getResources().getString((int) title);
			}
			else
			{
				this.sTitle = null;
			}
		}

		public void setMessage(String infoText)
		{
			this.sInfoContent = infoText;
		}

		public void setOnPositiveClickListener(Object title, DialogInterface.PositiveClickListener positiveListener)
		{
			// The listener is stored even when title is null, in which case the button label is
			// left unchanged.
			this.sPositiveListener = positiveListener;
			if (title == null) return;
			if (title instanceof String)
			{
				this.sPositiveBtnText = title.toString();
			}
			else if (title instanceof Integer)
			{
				this.sPositiveBtnText = sContext.getResources().getString((int) title);
			}
			else
			{
				this.sPositiveBtnText = null;
			}
		}

		public void setOnNegativeClickListener(Object title, DialogInterface.NegativeClickListener negativeListener)
		{
			this.sNegativeListener = negativeListener;
			if (title == null) return;
			if (title instanceof String)
			{
				this.sNegativeBtnText = title.toString();
			}
			else if (title instanceof Integer)
			{
				this.sNegativeBtnText = sContext.getResources().getString((int) title);
			}
			else
			{
				this.sNegativeBtnText = null;
			}
		}

		public DialogCustomText create()
		{
			DialogCustomText dialog = new DialogCustomText(sContext, sTitle, sInfoContent, sPositiveBtnText, sPositiveListener, sNegativeBtnText, sNegativeListener);
			return dialog;
		}

	}

}
