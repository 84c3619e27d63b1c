/*
 * Attached to the close icon in InterstitialAdView.show. A tap runs the same close() as the back
 * key.
 */
package com.fenvezo.sdk.core;

import android.view.View;

final class InterstitialCloseListener implements View.OnClickListener {
    final InterstitialAdView owner;

    InterstitialCloseListener(InterstitialAdView interstitialAdView) {
        this.owner = interstitialAdView;
    }

    @Override
    public void onClick(View v) {
        owner.close();
    }

}
