/*
 * When the interstitial dialog is dismissed, clears the shown content, resets showPending and sets
 * the load state to NOACTION. It notifies the listener if one is set, then requests the next ad at
 * once so that it can be ready for the following showAd.
 */
package com.galrovel.android.sdk.zplayad.ads.intersititial;

import android.content.DialogInterface;

import com.galrovel.android.sdk.zplayad.util.AdLog;

class DismissCallback implements DialogInterface.OnDismissListener {
    final AdResponseCallback owner;

    DismissCallback(AdResponseCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        AdLog.debug("IntersititialAD","插屏关闭，开始为下一次插屏展示做准备...");
        if (owner.ad.rootLayout != null) owner.ad.rootLayout.removeAllViews();
        owner.ad.showPending = false;
        owner.ad.state = BaseIntersititialAD.LoadState.NOACTION;
        if(owner.ad.callbackListener != null){
            owner.ad.callbackListener.onIntersititialDismiss();
        }
        owner.ad.requestAd();
    }
}
