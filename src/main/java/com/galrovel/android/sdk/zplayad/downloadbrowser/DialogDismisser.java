/*
 * Turns the BrowserView close event into a dismissal of the dialog that holds the browser.
 */
package com.galrovel.android.sdk.zplayad.downloadbrowser;

import android.app.Dialog;

final class DialogDismisser implements com.galrovel.android.sdk.zplayad.view.BrowserView.CloseListener {

	final Dialog dialog;

	DialogDismisser(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void dismiss() {
		dialog.dismiss();
	}
}
