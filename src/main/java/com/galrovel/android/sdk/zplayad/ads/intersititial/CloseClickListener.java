package com.galrovel.android.sdk.zplayad.ads.intersititial;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

	final BaseIntersititialAD owner;

	CloseClickListener(BaseIntersititialAD owner) {
		this.owner = owner;
	}


	@Override
	public void onClick(View v) {
		// Only cancels the dialog, which must already exist; no dismiss callback is sent from
		// here.
		owner.dialog.cancel();
	}
}
