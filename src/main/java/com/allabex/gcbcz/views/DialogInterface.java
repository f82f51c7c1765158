/*
 * Groups the two callbacks DialogCustomText fires from its buttons. Each receives the dialog so
 * the handler can dismiss it.
 */
package com.allabex.gcbcz.views;

import android.app.Dialog;

public class DialogInterface
{
	public interface PositiveClickListener
	{
		public void onPositiveClick(Dialog dialog);
	}

	public interface NegativeClickListener
	{
		public void onNegativeClick(Dialog dialog);
	}

}
