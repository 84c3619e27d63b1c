/*
 * Receives the user's answer from the download confirmation dialog for an ad. Agreeing starts the
 * download of the entity given at construction, and declining reports the refusal for that same
 * entity. Both paths use the activity held by the owning client's ad.
 */
package com.galrovel.android.sdk.zplayad.ads.intersititial;

import com.galrovel.android.sdk.zplayad.util.AdLog;
import com.galrovel.android.sdk.zplayad.util.download.DownloadHelper;
import com.galrovel.android.sdk.zplayad.downloadbrowser.AdDialogs;
import com.galrovel.android.sdk.zplayad.entity.AdEntity;

class DownloadChoiceCallback implements AdDialogs.ConfirmCallback {
    final BaseIntersititialAD.AdWebViewClient owner;
    final AdEntity tag;
    DownloadChoiceCallback(BaseIntersititialAD.AdWebViewClient owner, final AdEntity adEntity) {
        this.owner = owner;
        this.tag = adEntity;
    }

    @Override
    public void confirm(boolean agree) {
        if (agree) {
            AdLog.debug("IntersititialAD", "点击下载");
            DownloadHelper.start(owner.ad.activity,tag);
        } else {
            AdDialogs.reportDownloadDeclined(owner.ad.activity,tag);
        }
    }
}
