/*
 * Shows a one-button notice whose button closes the dialog, optionally after running a caller
 * action. The constructor gives the button a plain cancel handler, and SetOnOkListener replaces it
 * with one that runs the caller's listener first. The setOnDismissListener override wraps any
 * dismiss listener before handing it to Dialog.
 */
package com.allabex.gcbcz.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allabex.gcbcz.R;
import com.allabex.gcbcz.app.App;
import com.allabex.gcbcz.ui.XUI;

public class NotFoundDialog extends Dialog {
	
	TextView know;

	public NotFoundDialog(final Context context) {
		super(context, R.style.Release_Dialog);
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_not_found, null);
		know = (TextView) layout.findViewById(R.id.i_knew);
		know.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(App.DISPLAY_WIDTH - XUI.DipToPx(48),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		addContentView(layout, layoutParams1);
	}
	
	/**
	 * Replaces, rather than adds to, the constructor's handler, and the dialog still closes after
	 * the listener returns.
	 */
	public void SetOnOkListener(final View.OnClickListener listener) {
		know.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
				cancel();
			}
		});
	}

	@Override
	public void setOnDismissListener(final DialogInterface.OnDismissListener listener) {
		// The wrapper forwards every dismiss to the given listener unchanged.
		super.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				listener.onDismiss(dialog);
			}
		});
	}
}
