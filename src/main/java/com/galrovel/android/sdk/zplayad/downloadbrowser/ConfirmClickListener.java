/*
 * Handles the confirm button. It dismisses the dialog, then reports true to the callback when one
 * was given.
 */
package com.galrovel.android.sdk.zplayad.downloadbrowser;

import android.app.Dialog;
import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
	final Dialog dialog;

	final AdDialogs.ConfirmCallback callback;

	ConfirmClickListener(Dialog dialog, AdDialogs.ConfirmCallback callback) {
		this.dialog = dialog;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		if (callback != null) {
			callback.confirm(true);
		}
	}
}
