/*
 * Drives one interstitial ad slot from request to display. The constructor requests an ad directly
 * when a uuid is stored, and otherwise after SDK init with the stored appKey. onRequestParamsReady
 * sends the prepared request with an AdResponseCallback, which sets up the dialog and web view.
 * showAd either loads the HTML and lets the page-finish handler open the dialog (preload 0), or
 * opens the already loaded dialog (preload 1). When the ad is not ready yet, showAd records
 * showPending instead. ProgressWebViewClient checks page progress once a second until it reaches
 * 100.
 */
package com.galrovel.android.sdk.zplayad.ads.intersititial;

import android.app.Activity;
import android.webkit.WebView;

import com.galrovel.android.sdk.zplayad.GalrovelAD;
import com.galrovel.android.sdk.zplayad.util.AdLog;
import com.galrovel.android.sdk.zplayad.util.net.HttpRequest;
import com.galrovel.android.sdk.zplayad.util.prefs.Prefs;
import com.galrovel.android.sdk.zplayad.entity.AdEntity;

public class IntersititialAD2 extends BaseIntersititialAD implements IntersititialADListener {

    /**
     * 构造方法，执行间插第一次加载
     * @param activity Activity  作用域Activity
     * @param adLocationId String  广告位id
     * @param listener IntersititialADListener 间插广告回调
     */
    public IntersititialAD2(Activity activity, String adLocationId, IntersititialADListener listener) {
        super(activity, adLocationId, listener);
        // Both flags start false, so a showAd call before the first response is remembered through
        // showPending instead of retrying the request.
        checkParams(activity,listener);
        requestFailed = false;
        showPending = false;
        // 判断是否初始化
        String uuid = Prefs.getString(activity,"uuid");
        if (uuid != null && !"".equals(uuid)) {
            requestAd();
        }else {
            GalrovelAD.init(activity,Prefs.getString(activity,"appKey"),new IntersititialInitCallback(this));
        }
    }

    /**
     * Loads nothing while the web view carries no AdEntity tag, as before any response has
     * arrived.
     */
    final void loadAdContent() {
        AdEntity tag = (AdEntity)webView.getTag();
        if(tag != null){
            webView.loadDataWithBaseURL(null,tag.getHtml(),"text/html","UTF-8",null);
        }
    }



    @Override
    protected void onRequestParamsReady(HttpRequest adRequest) {
        adRequest.request(new AdResponseCallback(this));
    }


    /**
     * 用于进入到广告界面
     */
    @Override
    public void showAd() {
        // A failed request is retried on the next showAd call; showPending is set so the ad shows
        // as soon as it becomes ready.
        if (requestFailed && !destroyed) {
            requestFailed = false;
            showPending = true;
            requestAd();
            return;
        }
        if (destroyed) {
            return;
        }
        // With preload 0 the page is loaded only now, and ProgressWebViewClient opens the dialog
        // when the page completes. With preload 1 the page is already loaded, so the dialog opens
        // here.
        if (state == LoadState.PREPARED) {
            if (preload == 0) {
                loadAdContent();
            } else {
                dialog.show();
                callbackListener.onIntersititialShow("");
            }
        } else {
            showPending = true;
        }
    }

    class ProgressWebViewClient extends AdWebViewClient{
        @Override
        public void onPageFinished(final WebView webView, final String url) {
            if(timedOut) return;

            int progress = webView.getProgress();
            AdLog.debug("IntersititialAD", "插屏进度=" + progress + "%");
            // pageLoaded lets this branch run only once. Below 100, ProgressCheckTask calls this
            // method again after 1000 ms. Example: a finish at 60 re-posts the check, and a later
            // call at 100 runs the branch.
            if(progress >= 100 && !pageLoaded){
                pageLoaded = true;
                if(preload == 1){
                    callbackListener.onIntersititialPrepare("");
                    state = LoadState.PREPARED;
                    // The state is now PREPARED and preload is 1, so showAd opens the dialog right
                    // away.
                    if(showPending && activity != null){
                        showAd();
                    }
                }else{
                    dialog.show();
                    callbackListener.onIntersititialShow("");
                }
            }else{
                handler.postDelayed(new ProgressCheckTask(this,webView, url), 1000);
            }
        }
    }
}
