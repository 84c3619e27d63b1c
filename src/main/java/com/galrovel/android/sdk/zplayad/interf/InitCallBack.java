package com.galrovel.android.sdk.zplayad.interf;

/**
 * Answer of GalrovelAD.init, delivered on the UI thread.
 */
public interface InitCallBack {
	void onCallBack(boolean success);
}
