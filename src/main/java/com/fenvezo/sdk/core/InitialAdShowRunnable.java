/*
 * Shows the loaded initial ad on the handler. It puts the image into contentContainer, makes the
 * container visible, reports onAdShow and the impressions, and schedules dismissal after six
 * seconds. With no bitmap, it reports onAdFailed with reason 1 and posts the dismissal at once.
 */
package com.fenvezo.sdk.core;

import android.view.View;
import android.widget.RelativeLayout;

import org.json.JSONObject;

import com.fenvezo.sdk.util.Logger;

final class InitialAdShowRunnable implements Runnable {
    final InitialAdView owner;

    InitialAdShowRunnable(InitialAdView initialAdView) {
        this.owner = initialAdView;
    }

    public void run() {
        if (owner.bitmap == null || owner.adView == null) {
            // 广告图未就绪：通知失败并关闭
            try {
                owner.adView.listener.onAdFailed(new JSONObject().put("reason", 1).toString());
                owner.handler.post(owner.dismissRunnable);
                Logger.warn("initialAd failed");
            } catch (Exception e) {
                Logger.log(e);
            }
            return;
        }
        owner.imageView.setImageBitmap(owner.bitmap);
        owner.contentContainer.addView(owner.imageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
        owner.contentContainer.setVisibility(View.VISIBLE);
        owner.adView.listener.onAdShow();
        // Impressions are reported only on this path, after the image is visible.
        owner.nativeAd.reportImpressions(owner.getContext());
        owner.handler.postDelayed(owner.dismissRunnable, 6000L);
        Logger.log("initialAd showed");
    }
}
