package com.jalreza.videoreward.mediationadapter;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import com.jalreza.common.Log;
import com.jalreza.videoreward.BellevioVideoRewardDistResponse;
import com.jalreza.videoreward.BellevioVideoRewardListener;
import com.jalreza.videoreward.BellevioVideoRewardResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AdapterBase {
    /**
     * The file name and the lock are static, so every adapter in the process appends to and
     * rewrites the one file under the same lock.
     */
    private static final String TRACK_URL_FILE = "bellevio_track_url.dat";
    private static final Object TRACK_URL_FILELOCK = new Object();

    protected static String mediaUserId;
    static Map<Integer, Boolean> initialized = new ConcurrentHashMap<Integer, Boolean>();
    static SparseArray<AdapterBase> instances = new SparseArray<AdapterBase>();

    protected Activity activity;
    private Map<String, String> parameters;
    private BellevioVideoRewardListener listener;
    private BellevioVideoRewardDistResponse distResponse;
    private String adId;
    private int spot;

    public abstract void fetch(int spot);

    public abstract void show(int spot);

    public abstract void pause();

    public abstract void resume(Activity activity);

    public abstract void destroy();

    public void setUp(Activity activity, Map<String, String> parameters, BellevioVideoRewardListener listener) {
        // Call this before any on* callback. The callbacks use the listener without a null check.
        this.activity = activity;
        this.parameters = parameters;
        this.listener = listener;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public BellevioVideoRewardDistResponse getDistResponse() {
        return distResponse;
    }

    public void setDistResponse(BellevioVideoRewardDistResponse distResponse) {
        this.distResponse = distResponse;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    protected void onLoad(int spot) {
        // The spot recorded here is the one that onStart, onReward, onFinished and the other
        // callbacks with no spot argument report. Before any load they report 0.
        this.spot = spot;
        listener.onLoad(spot);
    }

    protected void onFailed(int spot) {
        // Unlike onLoad, this does not change the recorded spot.
        listener.onFailed(spot);
    }

    protected void onStart() {
        listener.onStart(spot);
    }

    protected void onReward() {
        listener.onReward(spot);
    }

    protected void onRewardCanceled() {
        listener.onRewardCanceled(spot);
    }

    protected void onFinished(BellevioVideoRewardResult result) {
        // The result is not passed on; only the recorded spot reaches the listener.
        listener.onFinished(spot);
    }

    protected void onClose() {
        listener.onClose(spot);
    }

    protected void onClicked() {
        listener.onClicked(spot);
    }

    // pending reward-callback URLs, one line "<n>\t<url>" each, kept until the server answers
    protected void appendTrackUrl(Context context, String line) {
        synchronized (TRACK_URL_FILELOCK) {
            // MODE_APPEND creates the file if it is missing.
            try (OutputStream out = context.openFileOutput(TRACK_URL_FILE, Context.MODE_APPEND)) {
                // The line is written exactly as given, so the caller must add the tab and the
                // trailing newline that clearSpecifiedUrl splits on.
                out.write(line.getBytes("UTF-8"));
            } catch (IOException e) {
                Log.e(e);
            }
        }
    }

    protected void clearSpecifiedUrl(Context context, String url) {
        synchronized (TRACK_URL_FILELOCK) {
            StringBuilder kept = new StringBuilder();
            // A missing file ends up here as an IOException; the file is then left as it is.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(TRACK_URL_FILE), "UTF-8"))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    // Only the text after the first tab is compared, so "3\tU" is dropped for url
                    // "U". Every matching line goes, duplicates included. A line with no tab is
                    // compared whole, because indexOf -1 + 1 is 0.
                    if (!line.substring(line.indexOf('\t') + 1).equals(url)) {
                        kept.append(line).append('\n');
                    }
                }
            } catch (IOException e) {
                Log.e(e);
                return;
            }
            // The whole file is read before this rewrite truncates it. Holding the lock keeps an
            // append from landing between the read and the write.
            try (OutputStream out = context.openFileOutput(TRACK_URL_FILE, Context.MODE_PRIVATE)) {
                out.write(kept.toString().getBytes("UTF-8"));
            } catch (IOException e) {
                Log.e(e);
            }
        }
    }
}
