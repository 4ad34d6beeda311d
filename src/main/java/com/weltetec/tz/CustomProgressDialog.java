/*
 * Builds, shows and returns a title-less, non-cancellable dialog laid out from dialog_progress.
 */
package com.weltetec.tz;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog show(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		// Android requires window features before setContentView; requested after it, this call
		// throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_progress);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}
}
