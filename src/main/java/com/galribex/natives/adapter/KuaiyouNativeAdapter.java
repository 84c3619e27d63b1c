/*
 * Serves native ads from the Kuaiyou SDK for one Ration. load registers it under type 998 only
 * when the named class can be loaded. handle creates a KuaiyouNativeAd with the Ration's two keys
 * and asks for the manager's ad count. onAdReceived converts each returned map to a NativeAdInfo
 * and reports the list. A conversion failure or an SDK error makes the manager rotate to its next
 * Ration.
 */
package com.galribex.natives.adapter;

import android.app.Activity;
import android.util.Log;

import com.kuaiyou.ads.KuaiyouNativeAd;
import com.kuaiyou.listeners.KuaiyouNativeListener;
import com.galribex.AdConfigManager;
import com.galribex.common.AdLog;
import com.galribex.adapters.AdViewAdapter;
import com.galribex.config.Ration;
import com.galribex.natives.AdNativeManager;
import com.galribex.natives.NativeAdInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KuaiyouNativeAdapter extends AdViewAdapter implements KuaiyouNativeListener {
    private Activity activity;
    private KuaiyouNativeAd kuaiyouAd;

    /**
     * Registration happens only when Class.forName succeeds; on ClassNotFoundException the stack
     * trace is printed and nothing is registered.
     */
    public static void load(AdConfigManager adConfigManager) {
        Class mClass = null;
        try {
            mClass = Class.forName("");
            if (mClass != null) {
                adConfigManager.registerAdapter(998, KuaiyouNativeAdapter.class);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handle() {
        super.handle();
        // The ad object is kept in a field because toAdInfos stores it as the origin of every
        // info.
        kuaiyouAd = new KuaiyouNativeAd(activity,ration.key, ration.key2, this);
        kuaiyouAd.requestAd(adNativeMgr.get().getAdCount());
    }

    @Override
    public void initAdapter(AdNativeManager adNativeManager, Ration ration) {
        super.initAdapter(adNativeManager, ration);
        activity = adNativeManager.activityReference.get();
    }

    /**
     * Each item is expected to be a HashMap of strings, with images and icon holding JSON text;
     * any cast or JSON error makes the whole result null.
     */
    private List toAdInfos(List list){
        List adInfos =  new ArrayList();
        try {
            for(int i=0;i<list.size();i++){
                HashMap aHash = (HashMap)list.get(i);
                NativeAdInfo adInfo = new NativeAdInfo();
                adInfo.setRation(ration);
                adInfo.setOrigin(kuaiyouAd);
                adInfo.setId((String)aHash.get(""));
                Log.i("","desc "+ aHash.containsKey("desc"));
                if(aHash.containsKey("desc")){
                    adInfo.setDescription((String)aHash.get("desc"));
                }
                Log.i("","title "+ aHash.containsKey("title"));
                if(aHash.containsKey("title")){
                    adInfo.setTitle((String)aHash.get("title"));
                }
                // Only the first entry of the images JSON array is used, and an empty array leaves
                // the image fields unset.
                if(aHash.containsKey("images")){
                    String images = (String)aHash.get("images");
                    JSONArray ja = new JSONArray(images);
                    if(ja!=null && ja.length()>0){
                        JSONObject jo = (JSONObject)ja.get(0);
                        if(jo.has("url")){
                            adInfo.setImageUrl(jo.getString("url"));
                        }
                        if(jo.has("height")){
                            adInfo.setImageHeight(jo.optInt(""));
                        }
                        if(jo.has("width")){
                            adInfo.setImageWidth(jo.optInt(""));
                        }
                    }
                }
                Log.i("","icon "+ aHash.containsKey("icon"));
                // The icon value is parsed as a single JSON object, unlike images, which is an
                // array.
                if(aHash.containsKey("icon")){
                    String icon = (String)aHash.get("icon");
                    JSONObject jo = new JSONObject(icon);
                    if(jo.has("url")){
                        adInfo.setIconUrl(jo.getString("url"));
                    }
                    if(jo.has("height")){
                        adInfo.setIconHeight(jo.optInt(""));
                    }
                    if(jo.has("width")){
                        adInfo.setIconWidth(jo.optInt(""));
                    }
                }
                // An item with none of the known keys is still added, carrying only its Ration,
                // origin and id.
                adInfos.add(adInfo);
            }
        } catch (Exception e) {
            adInfos = null;
            e.printStackTrace();
        }
        return adInfos;
    }

    @Override
    public final void onAdReceived(List ads) {//第三方广告获取成功
        try{
            List adInfos = toAdInfos(ads);
            // A null list means conversion failed, and it is handled like an SDK error so the
            // manager moves on.
            if (adInfos == null) {
                onAdError("ads unreadable");
                return;
            }
            if(adNativeMgr.get().getAdNativeReportManager()!=null){
                adNativeMgr.get().getAdNativeReportManager().notifyReceiveAd(ration.type, (List<NativeAdInfo>) adInfos);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Every status code is forwarded unchanged, with no filtering as in the GDT adapter.
     */
    @Override
    public final void onAdStatusChanged(int statusCode) {
        if(adNativeMgr.get().getAdNativeReportManager() != null){
            adNativeMgr.get().getAdNativeReportManager().notifyStatusChanged(statusCode);
        }
    }

    /**
     * Moves to the next Ration through rotateThreadedPri; any exception thrown here is caught and
     * printed.
     */
    @Override
    public final void onAdError(String reason) {
        try {
            AdLog.logInfo("AdviewBID failure, ErrorCode=" + reason);
            if (adNativeMgr != null)
                adNativeMgr.get().rotateThreadedPri();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
