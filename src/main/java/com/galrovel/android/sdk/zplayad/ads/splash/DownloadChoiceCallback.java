package com.galrovel.android.sdk.zplayad.ads.splash;

import com.galrovel.android.sdk.zplayad.downloadbrowser.AdDialogs;
import com.galrovel.android.sdk.zplayad.entity.AdEntity;
import com.galrovel.android.sdk.zplayad.util.download.DownloadHelper;

/**
 * The answer to "download on mobile data?": yes downloads, no reports the refusal.
 */
class DownloadChoiceCallback implements AdDialogs.ConfirmCallback {
    final SplashAD.SplashWebViewClient client;
    final AdEntity adEntity;

    DownloadChoiceCallback(SplashAD.SplashWebViewClient client, AdEntity adEntity) {
        this.client = client;
        this.adEntity = adEntity;
    }

    @Override
    public void confirm(boolean yes) {
        if (yes) {
            DownloadHelper.start(client.ad.activity, adEntity);
        } else {
            AdDialogs.reportDownloadDeclined(client.ad.activity, adEntity);
        }
    }
}
