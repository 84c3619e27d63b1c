package com.galrovel.android.sdk.zplayad.ads.banner;

import com.galrovel.android.sdk.zplayad.downloadbrowser.AdDialogs;
import com.galrovel.android.sdk.zplayad.entity.AdEntity;
import com.galrovel.android.sdk.zplayad.util.download.DownloadHelper;

/**
 * The answer to "download on mobile data?": yes downloads, no reports the refusal.
 */
class DownloadConfirmListener implements AdDialogs.ConfirmCallback {
    final BannerAD.BannerWebViewClient client;
    final AdEntity tag;

    DownloadConfirmListener(BannerAD.BannerWebViewClient client, AdEntity tag) {
        this.client = client;
        this.tag = tag;
    }

    @Override
    public void confirm(boolean yes) {
        if (yes) {
            // The activity is read from the client's ad when the user answers, not when this
            // listener was created.
            DownloadHelper.start(client.ad.activity, tag);
        } else {
            AdDialogs.reportDownloadDeclined(client.ad.activity, tag);
        }
    }
}
