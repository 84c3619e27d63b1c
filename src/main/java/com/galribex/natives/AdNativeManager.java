/*
 * Drives native ad loading for one Activity and ad key. requestAd starts a single-thread scheduler
 * that fetches configuration and then calls rollover. rollover picks a Ration and posts RotateTask
 * to the main thread, where handle passes that Ration to AdViewAdapter. An adapter that fails
 * calls rotateThreadedPri, which takes the rollover Ration and posts handle again; a null Ration
 * ends the chain with a failure report. The scheduled tasks hold the manager through
 * SoftReferences, so a task does nothing once the manager has been collected.
 */
package com.galribex.natives;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kuaiyou.util.NetworkUtil;
import com.galribex.AdConfigManager;
import com.galribex.AdViewTargeting;
import com.galribex.common.AdLog;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.config.AdStyle;
import com.galribex.config.Ration;
import com.galribex.interfaces.AdNativeInterface;

import java.lang.ref.SoftReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AdNativeManager
{
    /**
     * Compared against the current time in RequestTask to choose the delay of the first
     * configuration refresh.
     */
    public static long mLastConfigTime = 0L;
    /**
     * Number of ads each adapter asks its network for; requestAd keeps it within 1..10.
     */
    private int adCount = 1;
    private AdNativeReportManager reportManager = null;
    public AdStyle extra;
    public AdConfigManager adNativeConfigManager;
    public String keyAdView;
    public Context context;
    public SoftReference<Activity> activityReference;
    /**
     * The Ration that the next handle call will serve; rollover, rotateAd and rotatePriAd set it
     * just before posting handle.
     */
    public Ration nextRation;
    /**
     * Bound to the main looper, so each handle call runs on the UI thread.
     */
    public final Handler handler;
    /**
     * Runs request, retry and refresh tasks; requestAd replaces it with a new one on each call.
     */
    public ScheduledExecutorService scheduler;

    public AdNativeManager(Activity activity, String keyAdView)
    {
        this.context = activity;
        this.activityReference = new SoftReference<Activity>(activity);
        this.keyAdView = keyAdView;
        this.reportManager = new AdNativeReportManager(this);
        this.handler = new Handler(Looper.getMainLooper());
    }

    public int getAdCount(){
        return adCount;
    }
    public AdNativeReportManager getAdNativeReportManager(){
        return reportManager;
    }
    /**
     * A null nextRation means no source is left, so the listener is told all ads failed; without
     * network it retries through RotatePriTask after 5 seconds; any throwable from the adapter
     * moves on to rollover.
     */
    public void handle()
    {
        try
        {
            if (nextRation == null) {
                AdLog.logDebug("nextRation is null!");
                if (reportManager != null) {
                    reportManager.notifyFailedAd("All_AD_FAILED");
                }
            }
            else if (!NetworkUtil.isNetworkAvailable(context)) {
                AdLog.logInfo("network is unavailable");
                scheduler.schedule(new RotatePriTask(this), 5L, TimeUnit.SECONDS);
            } else {
                AdLog.logDebug(String.format("Showing ad:\nname: %s", nextRation.name));
                AdViewAdapter.handleNative(this, nextRation);
            }
        } catch (Throwable e) {
            AdLog.logError("Caught an exception in adapter:", e);
            rollover();
        }
    }

    public void notifyRequest(Ration ration){
        reportManager.notifyRequest(ration);
    }

    public void requestAd(){
        requestAd(1);
    }

    /**
     * Clamps count to 1..10, so 0 becomes 1 and 25 becomes 10.
     */
    public void requestAd(int count){
        if(count <= 0 ){
            count = 1;
        }
        if(count > 10){
            count = 10;
        }
        adCount = count;
        // Shutting down the old scheduler cancels its pending refresh and retry tasks, so a
        // repeated request does not leave two refresh loops running.
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        scheduler =  Executors.newScheduledThreadPool(1);
        scheduler.schedule(new AdNativeManager.RequestTask(this,keyAdView), 0L, TimeUnit.SECONDS);
    }

    /**
     * Takes a Ration from getRation and posts handle to the main thread instead of calling it
     * directly, which keeps adapter work on the UI thread.
     */
    public void rollover()
    {
        AdLog.logInfo("Rotating Ad");
        nextRation = adNativeConfigManager.getRation();
        handler.post(new RotateTask(this));
    }

    public void rotateAd()
    {
            nextRation = adNativeConfigManager.getRollover();
            handler.post(new RotateTask(this));
    }

    public void rotatePriAd()
    {
        AdLog.logInfo("Rotating Pri Ad");
        nextRation = adNativeConfigManager.getRollover();
        handler.post(new RotateTask(this));
    }

    /**
     * Creates a scheduler if requestAd has not run yet, then runs RotatePriTask at once off the
     * calling thread.
     */
    public void rotateThreadedPri() {
        if(scheduler == null){
            scheduler = Executors.newScheduledThreadPool(1);
        }
        scheduler.schedule(new AdNativeManager.RotatePriTask(this), 0L, TimeUnit.SECONDS);
    }
    
    public  void setAdNativeInterface(AdNativeInterface adNativeInterface){
        reportManager.setNativeInterface(adNativeInterface);
    }

    /**
     * Main-thread step that runs handle if the manager is still reachable.
     */
    static final class RotateTask implements Runnable
    {
        private SoftReference<AdNativeManager> adViewLayoutReference;

        public RotateTask(AdNativeManager adViewLayout){
            adViewLayoutReference = new SoftReference<AdNativeManager>(adViewLayout);
        }
        public final void run()
        {
            AdNativeManager adViewLayout = adViewLayoutReference.get();
            if (adViewLayout != null)
                adViewLayout.handle();
        }
    }

    /**
     * Inner class: adNativeConfigManager, extra and scheduler here are fields of the enclosing
     * manager, which requestAd also passes as adViewLayout.
     */
    final class RequestTask implements Runnable{
        private String keyAdView;
        private  SoftReference<AdNativeManager> adViewLayoutReference;
        private  AdNativeManager owner = AdNativeManager.this;
        public RequestTask(AdNativeManager adViewLayout,String key){
            adViewLayoutReference = new SoftReference<AdNativeManager>(adViewLayout);
            keyAdView = key;
        }
        @Override
        public void run() {
            AdNativeManager adViewLayout = adViewLayoutReference.get();
            if(adViewLayout != null){
                if(adViewLayout.context == null) return;
                // The config manager is created once and built on the application context, so it
                // does not hold the Activity.
                if (adNativeConfigManager == null) {
                    adNativeConfigManager = new AdConfigManager(new SoftReference<Context>(adViewLayout.context.getApplicationContext()) ,keyAdView);
                }
                adNativeConfigManager.getInternetConfig(2);
                if(owner.reportManager==null){
                    owner.reportManager = new AdNativeReportManager(adViewLayout);
                }
                extra = adNativeConfigManager.getExtra();
                // With no extra settings the request stops here after reporting GET_CONFIG_FAILED,
                // so no ad is rotated and no refresh is scheduled.
                if (extra == null)
                {
                    if (owner.reportManager.getNativeInterface() != null)
                    {
                        owner.reportManager.getNativeInterface().onFailedReceivedAd("GET_CONFIG_FAILED");
                    }
                    return;
                }

                // 1200000 ms is 20 minutes; with mLastConfigTime at its initial 0 the elapsed time
                // is far above that, so the refresh waits the full expire timeout, and otherwise
                // it runs after 10 seconds.
                if ((AdViewTargeting.getUpdateMode() == AdViewTargeting.UpdateMode.EVERYTIME) || (System.currentTimeMillis() - AdNativeManager.mLastConfigTime >= 1200000L ))
                {
                    scheduler.schedule(new AdNativeManager.ConfigRefreshTask(adViewLayout), AdConfigManager.getConfigExpireTimeout(), TimeUnit.SECONDS);
                }
                else
                {
                    scheduler.schedule(new AdNativeManager.ConfigRefreshTask(adViewLayout), 10, TimeUnit.SECONDS);
                }
                owner.reportManager.appReport(keyAdView, AdLog.reportParam);
                // Starts serving only after configuration, refresh scheduling and the app report
                // are done.
                adViewLayout.rollover();
            }
        }
    }

    /**
     * Off-thread step that moves to the rollover Ration when the manager is still reachable.
     */
    static final class RotatePriTask implements Runnable
    {
        private SoftReference<AdNativeManager> adViewLayoutReference;

        public RotatePriTask(AdNativeManager adViewLayout){
            adViewLayoutReference = new SoftReference<AdNativeManager>(adViewLayout);
        }

        public final void run()
        {
            AdNativeManager adViewLayout = adViewLayoutReference.get();
            if (adViewLayout != null)
                adViewLayout.rotatePriAd();
        }
    }

    /**
     * Re-parses the stored configuration content and reschedules itself every expire timeout for
     * as long as the manager is reachable; requestAd ends the loop by shutting down the scheduler.
     */
    static final class ConfigRefreshTask
            implements Runnable
    {
        private SoftReference<AdNativeManager> adViewLayoutReference;

        public ConfigRefreshTask(AdNativeManager adViewLayout){
            adViewLayoutReference = new SoftReference<AdNativeManager>(adViewLayout);
        }
        public final void run()
        {
            AdNativeManager adViewLayout = adViewLayoutReference.get();
            if (adViewLayout != null)
            {
                if (adViewLayout.adNativeConfigManager != null)
                {
                    AdLog.logInfo("GetConfigFromServer");
                    adViewLayout.adNativeConfigManager.parseConfigurationOnOrOff(adViewLayout.adNativeConfigManager.getConfigContent(), 1);
                }

                adViewLayout.scheduler.schedule(new ConfigRefreshTask(adViewLayout), AdConfigManager.getConfigExpireTimeout(), TimeUnit.SECONDS);
            }
        }

    }
}
