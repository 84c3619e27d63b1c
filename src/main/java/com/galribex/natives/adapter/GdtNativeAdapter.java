/*
 * Serves native ads from the GDT SDK for one Ration. load registers the adapter under type 24 only
 * when a GDT SDK class can be loaded. handle asks the SDK for the manager's ad count using the
 * Ration's two keys. The SDK then answers through the listener methods: loaded ads are wrapped as
 * NativeAdInfo and reported, selected status codes are forwarded, and a no-ad result makes the
 * manager rotate to its next Ration.
 */
package com.galribex.natives.adapter;

import android.app.Activity;

import com.galribex.AdConfigManager;
import com.galribex.common.AdLog;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.config.Ration;
import com.galribex.natives.AdNativeManager;
import com.galribex.natives.NativeAdInfo;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeAD.NativeAdListener;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.ArrayList;
import java.util.List;

public class GdtNativeAdapter extends AdViewAdapter implements NativeAdListener {

    private Activity activity;

    /**
     * Class.forName throws when the SDK is absent, so registration is skipped and only the stack
     * trace is printed.
     */
    public static void load(AdConfigManager adConfigManager) {
        Class mClass = null;
        try {
            mClass = Class.forName("com.qq.e.ads.banner.BannerView");
            if (mClass != null) adConfigManager.registerAdapter(
                    24, GdtNativeAdapter.class);
        }
        catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handle() {
        super.handle();
        NativeAD nativeAD = new NativeAD(activity, ration.key, ration.key2, this);
        // Asks for as many ads as the manager's clamped count, 1..10.
        nativeAD.loadAD(adNativeMgr.get().getAdCount());
    }

    @Override
    public void initAdapter(AdNativeManager adNativeManager, Ration ration) {
        super.initAdapter(adNativeManager, ration);
        activity = adNativeManager.activityReference.get();
    }

    /**
     * The report call is skipped when the manager or its report manager is gone; a failed
     * conversion passes null on as the list.
     */
    @Override
    public void onADLoaded(List list) {
        try{
            if(adNativeMgr.get() != null && adNativeMgr.get().getAdNativeReportManager()!=null){
                adNativeMgr.get().getAdNativeReportManager().notifyReceiveAd(ration.type, (List<NativeAdInfo>) toAdInfos(list));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
        int statusCode = nativeADDataRef.getAPPStatus();

        // only app statuses 4, 8 and 16 are forwarded
        switch (statusCode) {
            case 4:
            case 8:
            case 16:
                break;

            default:
                statusCode = -1;
        }

        // Other codes were set to -1 above and are dropped here, so the listener sees only the
        // three forwarded values.
        if (-1 != statusCode
                && adNativeMgr.get() != null
                && adNativeMgr.get().getAdNativeReportManager() != null) {
            adNativeMgr.get().getAdNativeReportManager().notifyStatusChanged(statusCode);
        }
    }

    /**
     * Rotation goes through rotateThreadedPri, so the next Ration is handled on the scheduler
     * thread and then the main thread, not inside this SDK callback.
     */
    @Override
    public void onNoAD(int errorCode) {
        try {
            AdLog.logInfo("gdt failure, ErrorCode=" + errorCode);
            if (adNativeMgr != null){
                adNativeMgr.get().rotateThreadedPri();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception while converting turns the whole result into null rather than a partial list.
     */
    private List toAdInfos(List list){
        List adInfos =  new ArrayList();
        try {
            for(int i=0;i<list.size();i++){
                NativeADDataRef adRef = (NativeADDataRef)list.get(i);
                NativeAdInfo adInfo = new NativeAdInfo();
                adInfo.setRation(ration);
                adInfo.setTitle(adRef.getTitle());
                adInfo.setIconUrl(adRef.getIconUrl());
                adInfo.setDescription(adRef.getDesc());
                adInfo.setImageUrl(adRef.getImgUrl());
                // Keeps the SDK object on each info, so later code can reach it through the info.
                adInfo.setOrigin(adRef);
                adInfos.add(adInfo);
            }
        } catch (Exception e) {
            adInfos = null;
            e.printStackTrace();
        }
        return adInfos;
    }

}
