/*
 * Adapts the AppLovin incentivized interstitial SDK to the AdapterBase lifecycle. init maps spot
 * numbers to SDK keys. fetch checks the manifest and free space and saves reward details to a
 * private file on a background task, then load preloads an ad on the UI thread and reports onLoad
 * or onFailed. show plays the ad, and three of its listeners share the success and isReward flags
 * to drive the base callbacks. After a fully watched, verified view it sends a SHA-1 signed
 * callback URL from a new thread, retrying up to ten times a minute apart, and falls back to the
 * saved file when distribution data or the user id is missing.
 */
package com.jalreza.videoreward.mediationadapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.jalreza.common.AndroidManifest;
import com.jalreza.common.Http;
import com.jalreza.common.Log;
import com.jalreza.common.Sha1;
import com.jalreza.videoreward.BellevioVideoRewardConfig;
import com.jalreza.videoreward.BellevioVideoRewardDistResponse;
import com.jalreza.videoreward.BellevioVideoRewardParam;
import com.jalreza.videoreward.BellevioVideoRewardResult;
import com.jalreza.videoreward.BellevioVideoRewardSpot;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * One loaded ad is held per adapter instance, while the key map and media user id are static so
 * init can fill them before any instance fetches.
 */
@SuppressLint("UseSparseArrays")
public class AppLovin extends AdapterBase {
    private final static String NAME = "AppLovin";
    /**
     * Two %d for spot and network ids come first, then six %s for user, ad id, reward id,
     * currency, amount and validation hash; show formats it with Locale.US so the numbers are
     * written with ASCII digits.
     */
    private final static String REWARDED_VIDEO_CALLBACK_URL =
            "https://vr.rewardserver.example/video/reward/callback/applovin_sdk" +
            "?" +
                    "spid=%d&" +
                    "nid=%d&" +
                    "user=%s&" +
                    "ifa=%s&" +
                    "rwd_id=%s&" +
                    "rwd_currency=%s&" +
                    "rwd_amount=%s&" +
                    "validation=%s";

    /**
     * Set by fetch and read later by asynchronous callbacks and saveRewardInfos, so a second fetch
     * on the same instance changes which key those callbacks look up.
     */
    private int spot_no;
    /**
     * Filled from getParameters in adReceived; loadRewardInfos uses it as the JSON key, so a file
     * entry is found only when it equals the key saveRewardInfos wrote under,
     * sdkKeys.get(spot_no).
     */
    private String sdkKey;
    /**
     * Distribution data that signs the reward callback, refreshed from getDistResponse in the
     * reward thread or rebuilt from the file.
     */
    private BellevioVideoRewardDistResponse dist;
    /**
     * Spot number to SDK key, written inside synchronized(sdkKeys) in init; a spot listed twice
     * keeps the last key.
     */
    public static HashMap<Integer, String> sdkKeys = new HashMap<>();
    /**
     * Shared by all instances; init sets it and loadRewardInfos may overwrite it from the file.
     */
    private static String mediaUserId;
    private BellevioVideoRewardResult result;
    /**
     * Serialises writes to the one reward file across all instances.
     */
    private static final Object BELLEVIO_REWARD_INFO_FILELOCK = new Object();

    protected AppLovinIncentivizedInterstitial rewardedAd; // 広告を保持する
    /**
     * Cleared in show, set by verification, then narrowed at playback end to verified and fully
     * watched; adHidden reads it to choose onReward or onRewardCanceled.
     */
    boolean success = false; // 広告が視聴されたかどうかのフラグ
    /**
     * Set only by userRewardVerified, so playback end can require verification as well as full
     * viewing.
     */
    boolean isReward = false; // 広告の報酬の付与確認フラグ

    @Override
    public void fetch(final int spot_no) {
        // Stored first because the background task and the ad listeners read the field rather than
        // the parameter.
        this.spot_no = spot_no;
        Log.d("AppLovin fetch " + spot_no);
        Context context = activity.getApplicationContext();

        // Both SDK activities must be declared; otherwise the spot fails at once and no background
        // task starts.
        if (!AndroidManifest.hasActivities(
                context,
                "com.applovin.adview.AppLovinInterstitialActivity",
                "com.applovin.adview.AppLovinConfirmationActivity"
        )) {
            Log.e("There has no definition of the AppLovin's activities in AndroidManifest.xml. Please check the manual.");
            onFailed(spot_no);
            return;
        }

        // File writing runs off the UI thread, and onPostExecute returns to it before load posts
        // its own UI work.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Too little free space counts as failure, so no file is written and the spot
                // reports onFailed.
                if(!hasFreeSpace()){
                    return false;
                }
                return saveRewardInfos();
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Only a successful save leads to load, so a later reward callback has a file to
                // fall back on.
                if (!result) {
                    Log.d("saveRewardInfos:failed");
                    onFailed(AppLovin.this.spot_no);
                } else {
                    Log.d("saveRewardInfos:suceed");
                    load(activity);
                }
            }
        }.execute();
    }
    private boolean hasFreeSpace(){
        File fileDir = activity.getFilesDir();
        long space = fileDir.getFreeSpace();
        // Strict comparison against 1 MiB: exactly 1048576 free bytes returns false.
        if ( space > 1024 * 1024 * 1) {
            return true;
        }else{
            return false;
        }
    }
    /**
     * Keeps only configs whose class name is AppLovin and stores each of their spots' sdkKey
     * parameter by spot number. Any exception, such as a null config list, is logged and leaves
     * entries already put in place.
     */
    public static void init(Activity activity, ArrayList<BellevioVideoRewardConfig> configs, String mediaUserId) {
        try {
            synchronized (sdkKeys) {
                // Set even when no AppLovin config is present.
                AppLovin.mediaUserId = mediaUserId;
                for (BellevioVideoRewardConfig config : configs) {
                    if (config.getClassName().equals(NAME)) {
                        ArrayList<BellevioVideoRewardSpot> spots = config.getSpots();
                        for (BellevioVideoRewardSpot spot : spots) {
                            int spot_no = spot.getSpot();
                            BellevioVideoRewardParam param = spot.getParam();
                            sdkKeys.put(spot_no, param.getParameter("sdkKey"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(e);
        }
    }

    /**
     * メインスレッドでリワード動画の広告読み込み
     * @param activity
     */
    private void load(final Activity activity) {
        Log.d("AppLovin::load::Start");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("AppLovin::load::Run");
                // A spot init never registered has no key and fails before any SDK instance is
                // created.
                final String sdkKey = sdkKeys.get(spot_no);
                final AppLovinSdkSettings settings = new AppLovinSdkSettings();
                if (sdkKey == null) {
                    onFailed(spot_no);
                } else {
                    final AppLovinSdk sdk = AppLovinSdk.getInstance(sdkKey, settings, activity.getApplicationContext());
                    // Replaces any earlier ad object, so a resume discards a loaded ad and
                    // preloads a new one.
                    rewardedAd = AppLovinIncentivizedInterstitial.create(sdk);
                    Log.d("mediaUserId::" + mediaUserId);
                    // The identifier is only set when init supplied a user id.
                    if(mediaUserId != null) {
                        rewardedAd.setUserIdentifier(mediaUserId);
                    }

                    rewardedAd.preload(new AppLovinAdLoadListener() {
                        // 報酬型リワード広告の読み込みに失敗した時に呼び出される
                        @Override
                        public void failedToReceiveAd(int errorCode) {
                            Log.d("AppLovin::load::failed::errorCode->" + errorCode);
                            onFailed(spot_no);
                        }

                        // 報酬型リワード広告の読み込み完了時に呼び出される
                        @Override
                        public void adReceived(AppLovinAd appLovinAd) {
                            // ←報酬型リワード広告読み込み完了
                            if(!rewardedAd.isAdReadyToDisplay() || getDistResponse() == null){
                                // The ad must be ready and distribution data present, since show
                                // later signs the callback with that data.
                                Log.d("AppLovin::adReceived::failed");
                                onFailed(spot_no);
                            }else{
                                Log.d("AppLovin::adReceived::success");
                                // onLoad is reported only when the adapter's sdkKey parameter
                                // equals the key init registered for this spot; otherwise neither
                                // onLoad nor onFailed is called from here.
                                AppLovin.this.sdkKey = getParameters().get("sdkKey");
                                String sdkKey = sdkKeys.get(spot_no);
                                if (sdkKey != null && AppLovin.this.sdkKey != null && AppLovin.this.sdkKey.equals(sdkKey)) {
                                    onLoad(spot_no);
                                }
                            }
                        }
                    });
                }
            }
        });
    }
    /**
     * Formats the current time with the default locale and time zone for log lines, for example
     * 21:05:02 for two seconds past 9:05 PM; a new formatter is built on each call.
     */
    public static String getNowDate(){
        final DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        final Date date = new Date(System.currentTimeMillis());
        return df.format(date);
    }
    /**
     * Does nothing unless a preloaded ad exists and is ready, in which case no listener fires and
     * no callback is reported.
     */
    @Override
    public void show(final int spot_no) {
        Log.d("AppLovin Show:"+spot_no);

        if (rewardedAd != null) {
            if (rewardedAd.isAdReadyToDisplay()) {
                // 報酬型リワード広告が表示可能だったら表示
                success = isReward = false;
                // Reward, playback, display and click listeners are passed together, and the flags
                // cleared just above let them share the outcome of this single view.
                rewardedAd.show(activity,
                        new AppLovinAdRewardListener() {
                            @Override
                            public void validationRequestFailed(AppLovinAd appLovinAd, int errorCode) {
                                // Each failure callback clears success and reports
                                // onRewardCanceled at once; adHidden then reports onRewardCanceled
                                // again when the ad closes.
                                success = false;
                                Log.d("AppLovin::validationRequestFailed");
                                onRewardCanceled();
                            }

                            @Override
                            public void userRewardVerified(AppLovinAd appLovinAd, Map map) {
                                // Verification only marks the reward here; onReward itself waits
                                // for playback end and adHidden.
                                isReward = true;
                                success = true;

                                Log.d("リワード承認：：：：" + getNowDate());
                            }

                            @Override
                            public void userRewardRejected(AppLovinAd appLovinAd, Map map) {
                                success = false;
                                Log.d("AppLovin::userRewardRejected");
                                onRewardCanceled();
                            }

                            @Override
                            public void userOverQuota(AppLovinAd appLovinAd, Map map) {
                                success = false;
                                Log.d("AppLovin::userOverQuota");
                                onRewardCanceled();
                            }

                            @Override
                            public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
                                success = false;
                                Log.d("AppLovin::userDeclinedToViewAd");
                                onRewardCanceled();
                            }
                        },
                        new AppLovinAdVideoPlaybackListener() {
                            @Override
                            public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean wasFullyWatched) {
                                Log.d("AppLovin::videoPlaybackEnded");
                                Log.d("動画再生終了：：：：" + getNowDate());
                                // Both parts are needed: a fully watched but unverified view gives
                                // false, so no server callback is sent and adHidden cancels.
                                success = wasFullyWatched && isReward;
                                result = new BellevioVideoRewardResult();
                                // The status reflects full viewing only, not verification.
                                result.setStatus(wasFullyWatched ? BellevioVideoRewardResult.Status.SHOWN : BellevioVideoRewardResult.Status.SKIPPED);
                                onFinished(result);
                                if(success){
                                    // Network and file work runs on a new thread so the playback
                                    // callback returns at once.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String userAgent = Http.getUA(activity.getApplicationContext());
                                            // A fresh random reward id per view goes into both the
                                            // hash and the URL.
                                            String rwd_id = UUID.randomUUID().toString();
                                            dist = getDistResponse();

                                            // Falls back to the saved file when in-memory data or
                                            // the user id is missing; if loading fails the reward
                                            // callback is dropped.
                                            if (dist == null || mediaUserId == null) {
                                                Log.d("Load reward info from file");
                                                if (!loadRewardInfos()) {
                                                    Log.d("--> Failed to load");
                                                    return;
                                                }
                                            }

                                            try {
                                                // The hash input is a plain concatenation, e.g. spid
                                                // 12, nid 3, reward id R, currency coin, amount 50
                                                // and user u1 give "123" + R + "coin50u1"; the ad id
                                                // is not part of it.
                                                String validation = Sha1.generate(
                                                    "" +
                                                        dist.getSpId() +
                                                        dist.getNid() +
                                                        rwd_id +
                                                        dist.getCurrency() +
                                                        dist.getAmount() +
                                                        mediaUserId
                                                );

                                                // User, currency and amount are URL-encoded as
                                                // UTF-8, while the ad id, reward id and hash are
                                                // inserted as they are.
                                                String url = String.format(Locale.US, REWARDED_VIDEO_CALLBACK_URL,
                                                    dist.getSpId(),
                                                    dist.getNid(),
                                                    URLEncoder.encode(mediaUserId, "UTF-8"),
                                                    getAdId(),
                                                    rwd_id,
                                                    URLEncoder.encode(dist.getCurrency(), "UTF-8"),
                                                    URLEncoder.encode(dist.getAmount(), "UTF-8"),
                                                    validation
                                                );

                                                Log.d("AppLovin::Callback URL = " + url);
                                                // The URL is handed to appendTrackUrl, prefixed with
                                                // 0 and a tab and ended by a newline, before any
                                                // request; only a non-null response leads to
                                                // clearSpecifiedUrl for it.
                                                appendTrackUrl(activity.getApplicationContext(), "0\t" + url + "\n");

                                                // Up to ten attempts, each passing 10 as getHttp's
                                                // second argument; a null response waits 60 seconds,
                                                // so ten failures take about ten minutes, and an
                                                // interrupt only cuts the current wait short.
                                                for (int i = 0; i < 10; i++) {
                                                    String res = Http.getHttp(url, 10, userAgent);
                                                    if (res != null) {
                                                        Log.d("Run clearSpecifiedUrl");
                                                        clearSpecifiedUrl(activity.getApplicationContext(), url);
                                                        break;
                                                    }
                                                    try {
                                                        Thread.sleep(60000); // 1min
                                                    } catch (InterruptedException e) {
                                                        Log.e(e);
                                                    }
                                                }
                                            }catch (Exception e){
                                                Log.e(e);
                                            }

                                        }
                                    }).start();
                                }
                            }

                            @Override
                            public void videoPlaybackBegan(AppLovinAd appLovinAd) {
                                Log.d("AppLovin::videoPlaybackBegan");
                                onStart();
                            }
                        },
                        new AppLovinAdDisplayListener() {
                            @Override
                            public void adHidden(AppLovinAd appLovinAd) {
                                Log.d("AppLovin::adHidden");

                                if (success) {
                                    // 動画の視聴が完了していた場合
                                    onReward();
                                } else {
                                    // 動画の視聴が完了していなかった場合
                                    onRewardCanceled();
                                }
                                onClose();
                            }

                            @Override
                            public void adDisplayed(AppLovinAd appLovinAd) {
                                Log.d("AppLovin::adDisplayed");
                            }
                        },
                        new AppLovinAdClickListener() {
                            @Override
                            public void adClicked(AppLovinAd appLovinAd) {
                                Log.d("AppLovin::adClicked");
                                onClicked();
                            }
                        }
                );
            }
        }
    }

    /**
     * Reads the whole reward file, joining lines without separators, and looks up the entry under
     * the sdkKey field. On a hit it restores the ad id, a new distribution response and the static
     * user id and returns true; a missing file, bad JSON, missing key or missing property returns
     * false.
     */
    private boolean loadRewardInfos() {
        boolean res = true;

        FileInputStream fis = null;
        try {
            fis = activity.openFileInput("bellevio_reward_info.dat");

            BufferedReader br = new BufferedReader(new InputStreamReader(fis));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            String json = sb.toString();
            Log.d("Loaded json = " + json);

            JSONObject jsonObject = new JSONObject(json);
            if(jsonObject.has(sdkKey)) {
                JSONObject jsonRoot = jsonObject.getJSONObject(sdkKey);

                setAdId(jsonRoot.getString("ifa"));

                dist = new BellevioVideoRewardDistResponse();
                dist.setSpId(jsonRoot.getInt("spid"));
                dist.setNid(jsonRoot.getInt("nid"));
                dist.setCurrency(jsonRoot.getString("currency"));
                dist.setAmount(jsonRoot.getString("amount"));
                setDistResponse(dist);

                // Overwrites the shared user id for every instance.
                mediaUserId = jsonRoot.getString("user");

            }else{
                res = false;
            }
        } catch (Exception e) {
            Log.d(e);
            res = false;
        } finally {
            // The stream is closed whether parsing succeeded or not, and a close error is only
            // logged.
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    Log.d(e);
                }
            }
        }

        return res;
    }

    /**
     * Writes a one-entry JSON object keyed by this spot's SDK key with spid, nid, user, ifa,
     * currency and amount; MODE_PRIVATE replaces earlier content. Returns false if anything
     * throws, e.g. no distribution response yet or no key for the spot.
     */
    private boolean saveRewardInfos() {
        boolean res = true;

        // Held across opening, building and writing so two instances cannot interleave writes to
        // the file.
        synchronized (BELLEVIO_REWARD_INFO_FILELOCK) {
            FileOutputStream fos = null;
            PrintWriter pw = null;
            try {
                final BellevioVideoRewardDistResponse dist = getDistResponse();

                fos = activity.openFileOutput("bellevio_reward_info.dat", Activity.MODE_PRIVATE);

                // Built with anonymous subclasses whose initialiser blocks call put, so exceptions
                // from put surface here and are caught below.
                String json = new JSONObject() {{
                    final String sdkKey = sdkKeys.get(spot_no);
                    put(sdkKey, new JSONObject() {{
                        put("spid", dist.getSpId());
                        put("nid", dist.getNid());
                        put("user", mediaUserId);
                        put("ifa", getAdId());
                        put("currency", dist.getCurrency());
                        put("amount", dist.getAmount());
                    }});
                }}.toString();
                Log.d("BELLEVIO_REWARD_INFO JSON = " + json);

                // The JSON text is written as UTF-8 and flushed before the streams are closed.
                pw = new PrintWriter(new OutputStreamWriter(fos, "UTF-8"));
                pw.print(json);
                pw.flush();
            } catch (Exception e) {
                Log.d(e);
                res = false;
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                    if (pw != null) {
                        pw.close();
                    }
                } catch (Exception e) {
                    Log.d(e);
                }
            }
        }

        return res;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume(final Activity activity) {
        Log.d("AppLovin::resume");
        load(activity);
    }

    @Override
    public void destroy() {

    }
}
