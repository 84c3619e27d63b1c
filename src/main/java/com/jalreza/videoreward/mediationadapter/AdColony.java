package com.jalreza.videoreward.mediationadapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.jalreza.common.AndroidManifest;
import com.jalreza.common.Log;
import com.jalreza.videoreward.BellevioVideoRewardConfig;
import com.jalreza.videoreward.BellevioVideoRewardParam;
import com.jalreza.videoreward.BellevioVideoRewardResult;
import com.jalreza.videoreward.BellevioVideoRewardSpot;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyException;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

import java.util.ArrayList;
import java.util.HashMap;

public class AdColony extends AdapterBase implements AdColonyAdListener {
    private static final String
            NAME = "AdColony";
    private static boolean
            configured = false;
    public static String
            appId = null;
    @SuppressLint("UseSparseArrays")
    public static HashMap<Integer, String>
            zoneIds = new HashMap<Integer, String>();
    public static HashMap<String, Integer>
            spots = new HashMap<String, Integer>();
    private AdColonyV4VCAd
            v4vc_ad = null;
    private static AdColony
            lastInstance = null;
    private String
            zoneId = null;
    private BellevioVideoRewardResult
            result = null;

    public AdColony() {
        lastInstance = this;
        result = new BellevioVideoRewardResult();
    }

    @Override
    public void fetch(final int spot_no) {
        //need to declare such as AdColonyOverlay/AdColonyFullscreen/AdColonyBrowser Activity in manifest
        Context context = this.activity.getApplicationContext();
        //check manifest
        boolean ok = AndroidManifest.hasActivities(context,
                "com.jirbo.adcolony.AdColonyOverlay",
                "com.jirbo.adcolony.AdColonyFullscreen",
                "com.jirbo.adcolony.AdColonyBrowser");
        if (!ok) {
            Log.e("There has no definition of the AdColony's activities in AndroidManifest.xml. Please check the manual.");
            this.onFailed(spot_no);
        } else {
            Boolean status = AdapterBase.initialized.get(spot_no);
            Log.d("Adcolony:status:" + status);
            if (status == null) {
                // wait up to about 20 seconds until initialized
                Log.d("Adcolony::fetch Not initialized");
                Runnable runner = new Runnable() {
                    @Override
                    public void run() {
                        // Polls every 10 ms for at most 2000 rounds, so about 20 seconds.
                        // Returning on true leaves the re-fetch to the availability listener. Only
                        // a timeout reports failure, so an explicit false also waits out the full
                        // period.
                        for (int i = 0; i < 2000; i++) {
                            try {
                                Boolean status = AdapterBase.initialized.get(spot_no);
                                if (status != null && status) {
                                    return;
                                }
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                Log.e(e);
                            }
                        }
                        if (AdapterBase.instances.get(spot_no) == AdColony.this) {
                            AdapterBase.instances.remove(spot_no);
                        }
                        AdColony.this.onFailed(spot_no);
                    }
                };
                Thread t = new Thread(runner);
                t.start();
                // Registers this instance so the availability listener can re-run fetch for this
                // spot once the zone becomes available. The listener removes the entry after that
                // call, and a timeout removes it before it reports failure.
                AdapterBase.instances.append(spot_no, this);
            } else if (status) {
                String zoneId = AdColony.zoneIds.get(spot_no);
                this.zoneId = this.getParameters().get("zoneID");
                // Loads only when the shared appId and the zone recorded for this spot match this
                // instance's parameters. On a mismatch neither onLoad nor onFailed is called.
                if (AdColony.appId.equals(this.getParameters().get("appID")) && this.zoneId != null && this.zoneId.equals(zoneId)) {
                    this.onLoad(spot_no);
                }
            } else if (!status) {
                this.onFailed(spot_no);
            }
        }
    }

    public static void init(final Activity activity, ArrayList<BellevioVideoRewardConfig> configs, final String mediaUserId) {
        try {
            //If Already call "configure", then be similar to "resume". Normally call "configure" once.
            synchronized (AdColony.zoneIds) {
                for (BellevioVideoRewardConfig config : configs) {
                    if (config.getClassName().equals(NAME)) {
                        ArrayList<BellevioVideoRewardSpot> spots = config.getSpots();
                        for (BellevioVideoRewardSpot spot : spots) {
                            int spot_no = spot.getSpot();
                            BellevioVideoRewardParam param = spot.getParam();
                            AdColony.appId = param.getParameter("appID");
                            AdColony.zoneIds.put(spot_no, param.getParameter("zoneID"));
                            AdColony.spots.put(param.getParameter("zoneID"), spot_no);
                        }
                    }
                }
            }
            // The library is configured once per process. Later init calls only resume it with the
            // new activity. Zones added by later calls are recorded in the maps but never passed
            // to configure.
            if (!AdColony.configured) {
                AdColony.configured = true;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (mediaUserId != null) {
                                com.jirbo.adcolony.AdColony.setCustomID(mediaUserId);
                            }
                            // Receives every zone collected so far. It runs on the UI thread,
                            // after the maps above are filled.
                            com.jirbo.adcolony.AdColony.configure(activity, "version:1.0,store:google", AdColony.appId, AdColony.zoneIds.values().toArray(new String[0]));
                            com.jirbo.adcolony.AdColony.addAdAvailabilityListener(new AdColonyAdAvailabilityListener() {
                                @Override
                                public void onAdColonyAdAvailabilityChange(boolean available, String zoneID) {

                                    // Unboxing throws if zoneID was never registered in spots by
                                    // init.
                                    int spot_no = AdColony.spots.get(zoneID);

                                    Log.d("onAdColonyAdAvailabilityChange:" + zoneID + ":" + spot_no + ":" + available);
                                    AdapterBase.initialized.put(spot_no, available);
                                    if (available && AdapterBase.instances.get(spot_no) != null) {
                                        // Re-entering fetch now finds the status true and takes
                                        // the load path. The entry is removed afterwards, so each
                                        // waiting instance is re-fetched at most once per
                                        // registration.
                                        AdapterBase.instances.get(spot_no).fetch(spot_no);
                                        AdapterBase.instances.remove(spot_no);
                                    }
                                }
                            });
                            com.jirbo.adcolony.AdColony.addV4VCListener(new AdColonyV4VCListener() {
                                @Override
                                public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
                                    // Rewards go to the adapter that showed last, because
                                    // one global listener serves every spot.
                                    if (lastInstance != null) {
                                        if (reward.success()) {
                                            lastInstance.onReward();
                                        } else {
                                            lastInstance.onRewardCanceled();
                                        }
                                    }
                                }
                            });
                        } catch (AdColonyException e) {
                            Log.e(e);
                            // Clearing the flag lets a later init call attempt configure again.
                            AdColony.configured = false;
                        }
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            com.jirbo.adcolony.AdColony.resume(activity);
                        } catch (AdColonyException e) {
                            Log.e(e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e(e);
        }
    }

    @Override
    public void show(final int spot_no) {
        Log.d("AdColony show:" + this.zoneId);
        lastInstance = this;
        // Uses the zoneId set by the last fetch that reached the status-true branch, so it may be
        // null if no load happened.
        this.v4vc_ad = new AdColonyV4VCAd(this.zoneId);
        this.v4vc_ad.withListener(this);
        if (this.v4vc_ad != null) {
            this.v4vc_ad.show();
        }
    }

    @Override
    public void pause() {
        try {
            // The library is only touched after configure has been requested. Otherwise these
            // calls are skipped.
            if (AdColony.configured) {
                com.jirbo.adcolony.AdColony.pause();
                Log.d("AdColony.pause");
            }
        } catch (AdColonyException e) {
            Log.e(e);
        }
    }

    @Override
    public void resume(Activity activity) {
        try {
            if (AdColony.configured) {
                com.jirbo.adcolony.AdColony.resume(activity);
                Log.d("AdColony.resume with Activity");
            }
        } catch (AdColonyException e) {
            Log.e(e);
        }
    }

    @Override
    public void destroy() {
        //the configured state is kept and not cleared
        if (this.v4vc_ad != null) {
            // Detaches this adapter so a late attempt-finished callback does not reach it. The
            // shared configured state stays, because other spots rely on it.
            this.v4vc_ad.withListener(null);
        }
    }

    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
        // The first matching state wins. If no state matches, the previous status is reported
        // unchanged, since result is reused across shows.
        if (ad.shown()) {
            this.result.setStatus(BellevioVideoRewardResult.Status.SHOWN);
        } else if (ad.notShown()) {
            this.result.setStatus(BellevioVideoRewardResult.Status.NOTSHOWN);
        } else if (ad.skipped()) {
            this.result.setStatus(BellevioVideoRewardResult.Status.SKIPPED);
        } else if (ad.noFill()) {
            result.setStatus(BellevioVideoRewardResult.Status.NOFILL);
        } else if (ad.canceled()) {
            this.result.setStatus(BellevioVideoRewardResult.Status.CANCELED);
        }
        this.onFinished(this.result);
        this.onClose();
    }

    @Override
    public void onAdColonyAdStarted(AdColonyAd ad) {
        this.onStart();
    }

}
