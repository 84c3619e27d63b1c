/*
 * Connects reward spots to InMobi incentivised interstitials and reports each completed view to a
 * reward callback server. init must run first: it fills the static spot-to-property map and
 * initializes the InMobi SDK for each property. fetch checks the manifest, then on a background
 * task checks free space and saves the spot's reward details to a private JSON file, and only then
 * does load build and request the interstitial on the UI thread. When the incentive completes, a
 * new thread signs and sends a callback URL, reading the saved file if the in-memory details are
 * gone.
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
import com.jalreza.webview.MraidWebView;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMIncentivisedListener;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class InMobi extends AdapterBase
{
  private static final String NAME = "InMobi";

  /**
   * Static map from spot number to InMobi property id, filled by init and read by fetch and
   * onInterstitialLoaded; a spot listed twice keeps the last id put.
   */
  @SuppressLint("UseSparseArrays")
  public static HashMap<Integer, String> propertyIds = new HashMap<Integer, String>();

  /**
   * Placeholders are filled in order: spot id, network id, URL-encoded user, ad id, random reward
   * id, encoded currency, encoded amount and the SHA-1 validation.
   */
  private static final String REWARDED_VIDEO_CALLBACK_URL =
      "https://vr.rewards.example/video/reward/callback/inmobi_sdk?spid=%d&nid=%d&user=%s&ifa=%s&rwd_id=%s&rwd_currency=%s&rwd_amount=%s&validation=%s";

  /**
   * Static lock so that saveRewardInfos calls from any adapter instance write the shared reward
   * file one at a time.
   */
  private static final Object BELLEVIO_REWARD_INFO_FILELOCK = new Object();
  private static final String BELLEVIO_REWARD_INFO_FILE = "bellevio_reward_info.dat";

  private IMInterstitial rewardedAd;
  /**
   * Set true only in onInterstitialLoaded when the ready ad's property id matches the spot's;
   * reset at the start of every load.
   */
  private boolean isLoaded = false;
  private String propertyId;
  private int spot_no;
  private BellevioVideoRewardResult result;
  private BellevioVideoRewardDistResponse dist;

  @Override
  public void pause()
  {
  }

  @Override
  public void resume(Activity activity)
  {
    // Requests a fresh interstitial on each resume, which clears isLoaded until the new ad reports
    // ready.
    this.load();
  }

  @Override
  public void show(int spot_no)
  {
    Log.d("InMobi Show:" + spot_no);
    // Does nothing when no ad has been built yet or the last load has not become ready and
    // matched, and no failure callback is sent from here.
    if (rewardedAd != null)
    {
      if (isLoaded)
      {
        rewardedAd.show();
      }
    }
  }

  @Override
  public void fetch(final int spot_no)
  {
    Log.d("Inmobi fetch " + spot_no);
    propertyId = propertyIds.get(spot_no);
    this.spot_no = spot_no;

    Context context = activity.getApplicationContext();
    // Without the browser activity declared, the spot fails at once and no file is written or ad
    // requested.
    if (!AndroidManifest.hasActivities(context, "com.inmobi.androidsdk.IMBrowserActivity"))
    {
      Log.e("There has no definition of the InMobi's activitiy in AndroidManifest.xml. Please check the manual.");
      onFailed(spot_no);
    }
    else
    {
      // save reward information
      new AsyncTask<Void, Void, Boolean>(){
        @Override
        protected Boolean doInBackground(Void... params)
        {
          if (!hasFreeSpace())
          {
            return false;
          }

          if (!saveRewardInfos())
          {
            return false;
          }

          return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
          super.onPostExecute(result);

          if (result)
          {
            load();
          }
          else
          {
            onFailed(InMobi.this.spot_no);
          }
        }
      }.execute();
    }
  }

  // requires more than 1 MB free in the files directory
  private boolean hasFreeSpace()
  {
    // Strictly more than 1,048,576 bytes must be free, so exactly 1 MiB free counts as no space
    // and fetch reports failure.
    return activity.getFilesDir().getFreeSpace() > 1024L * 1024L;
  }

  private void load()
  {
    // Cleared before the asynchronous request so show cannot display the previous ad while the new
    // one loads.
    isLoaded = false;
    Log.d("InMobi::load::Start");
    activity.runOnUiThread(new Runnable(){

      @Override
      public void run()
      {
        Log.d("InMobi::load::Run");
        InMobi.this.rewardedAd = new IMInterstitial(activity, InMobi.this.propertyId);

        HashMap<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("tp", "c_bellevio");
        paramMap.put("tp-ver", MraidWebView.getSDKVersion());
        rewardedAd.setRequestParams(paramMap);

        rewardedAd.setIMInterstitialListener(new IMInterstitialListener(){

          @Override
          public void onDismissInterstitialScreen(IMInterstitial interstitial)
          {
            Log.d("onDismissInterstitialScreen");
            InMobi.this.onClose();
          }

          @Override
          public void onInterstitialFailed(IMInterstitial interstitial, IMErrorCode errorCode)
          {
            Log.d("onInterstitialFailed");

            // The error code is only logged; every failure, including codes not listed here, ends
            // in onFailed.
            if (errorCode == IMErrorCode.DO_MONETIZE) {
              Log.d("IMErrorCode.DO_MONETIZE");
            } else if (errorCode == IMErrorCode.DO_NOTHING) {
              Log.d("IMErrorCode.DO_NOTHING");
            } else if (errorCode == IMErrorCode.INTERNAL_ERROR) {
              Log.d("IMErrorCode.INTERNAL_ERROR");
            } else if (errorCode == IMErrorCode.INVALID_REQUEST) {
              Log.d("IMErrorCode.INVALID_REQUEST");
            } else if (errorCode == IMErrorCode.NETWORK_ERROR) {
              Log.d("IMErrorCode.NETWORK_ERROR");
            } else if (errorCode == IMErrorCode.NO_FILL) {
              Log.d("IMErrorCode.NO_FILL");
            }

            InMobi.this.onFailed(spot_no);
          }

          @Override
          public void onInterstitialInteraction(IMInterstitial interstitial,
              Map<String, String> params)
          {
            Log.d("onInterstitialInteraction");
          }

          @Override
          public void onInterstitialLoaded(IMInterstitial interstitial)
          {
            // Only the READY state counts as loaded; any other state reported here is treated as a
            // failure for the spot.
            if (interstitial.getState() == IMInterstitial.State.READY)
            {
              Log.d("onInterstitialLoaded " + spot_no);
              // Overwrites propertyId with this instance's configured propertyID, which is then
              // compared with the spot map; if they differ neither onLoad nor onFailed is called
              // and isLoaded stays false.
              propertyId = getParameters().get("propertyID");
              String spotPropertyId = propertyIds.get(spot_no);
              if(spotPropertyId != null && propertyId.equals(spotPropertyId))
              {
                // correct property id
                isLoaded = true;
                InMobi.this.onLoad(spot_no);
              }
            }
            else
            {
              Log.d("onInterstitialLoaded Failed" + spot_no);
              InMobi.this.onFailed(spot_no);
            }
          }

          @Override
          public void onLeaveApplication(IMInterstitial interstitial)
          {
            Log.d("onLeaveApplication");
            InMobi.this.onClicked();
          }

          @Override
          public void onShowInterstitialScreen(IMInterstitial interstitial)
          {
            Log.d("onShowInterstitialScreen");
            InMobi.this.onStart();
          }
        });

        rewardedAd.setIMIncentivisedListener(new IMIncentivisedListener(){
          @Override
          public void onIncentCompleted(IMInterstitial interstitial, Map<Object, Object> rewards)
          {
            Log.d("onIncentCompleted:" +rewards);

            // The reward and finish callbacks fire immediately, before the callback thread starts,
            // so the caller learns of the reward even if the server callback later fails.
            InMobi.this.onReward();
            result = new BellevioVideoRewardResult();
            InMobi.this.onFinished(result);

            new Thread(new Runnable(){
              @Override
              public void run()
              {
                String userAgent = Http.getUA(activity.getApplicationContext());
                // A new random id for each completion, used both in the URL and in the validation
                // hash.
                String rwd_id = UUID.randomUUID().toString();

                dist = InMobi.this.getDistResponse();
                // Falls back to the file saved by fetch when the in-memory distribution or the
                // static user id is missing; loadRewardInfos refills dist, the ad id and
                // mediaUserId, or else the callback is dropped.
                if (dist == null || mediaUserId == null)
                {
                  Log.d("Load reward info from file");
                  if (!loadRewardInfos())
                  {
                    Log.d("--> Failed to load");
                    return;
                  }
                }

                try
                {
                  // The hash input joins the values with no separators, starting from an empty
                  // string so the ints are appended as decimal text; spId 12 and nid 3 give the
                  // prefix 123.
                  String validation = Sha1.generate("" + dist.getSpId() + dist.getNid() + rwd_id
                      + dist.getCurrency() + dist.getAmount() + mediaUserId);

                  // Locale.US keeps the %d values in ASCII digits whatever the device locale; the
                  // ad id and reward id are inserted without URL encoding.
                  String url = String.format(Locale.US, REWARDED_VIDEO_CALLBACK_URL, dist.getSpId(),
                      dist.getNid(), URLEncoder.encode(mediaUserId, "UTF-8"),
                      InMobi.this.getAdId(), rwd_id, URLEncoder.encode(dist.getCurrency(), "UTF-8"),
                      URLEncoder.encode(dist.getAmount(), "UTF-8"), validation);
                  Log.d("InMobi::Callback URL = " + url);

                  // record the url locally first.
                  appendTrackUrl(activity.getApplicationContext(), "0\t"+url+"\n");

                  // Any non-null response counts as success and clears the recorded URL; after ten
                  // failed attempts the recorded line is left in place.
                  for(int i = 0; i < 10; i++)
                  {
                    String res = Http.getHttp(url, 10, userAgent);
                    if(res != null)
                    {
                      Log.d("Run clearSpecifiedUrl");
                      clearSpecifiedUrl(activity.getApplicationContext(), url); // success
                      break;
                    }

                    try
                    {
                      // Waits 60,000 ms after each failed attempt, about ten minutes in the worst
                      // case; an interrupt is only logged and the loop moves on to the next
                      // attempt.
                      Thread.sleep(60*1000);
                    }
                    catch (InterruptedException e)
                    {
                      Log.e(e);
                    }
                  }
                }
                catch (Exception e)
                {
                  Log.e(e);
                }
              }
            }).start();
          }
        });

        rewardedAd.loadInterstitial();
      }
    });
  }

  /**
   * Restores reward details for the current propertyId from the saved file, and also pushes the ad
   * id and distribution back into the base class; returns false if the file is missing,
   * unreadable, not JSON, or lacks this property id or any of its keys.
   */
  private boolean loadRewardInfos()
  {
    FileInputStream fis = null;
    try
    {
      fis = activity.openFileInput(BELLEVIO_REWARD_INFO_FILE);
      BufferedReader br = new BufferedReader(new InputStreamReader(fis));
      StringBuilder sb = new StringBuilder();
      String line;
      while ((line = br.readLine()) != null)
      {
        sb.append(line);
      }
      String json = sb.toString();
      Log.d("Loaded json = " + json);
      JSONObject root = new JSONObject(json);
      if (!root.has(propertyId))
      {
        return false;
      }

      JSONObject props = root.getJSONObject(propertyId);

      setAdId(props.getString("ifa"));
      dist = new BellevioVideoRewardDistResponse();
      dist.setSpId(props.getInt("spid"));
      dist.setNid(props.getInt("nid"));
      dist.setCurrency(props.getString("currency"));
      dist.setAmount(props.getString("amount"));
      setDistResponse(dist);

      mediaUserId = props.getString("user");

      return true;
    }
    catch(Exception e)
    {
      Log.d(e);
    }
    finally
    {
      if (fis != null)
      {
        try
        {
          fis.close();
        }
        catch (Exception e)
        {
          Log.d(e);
        }
      }
    }

    return false;
  }

  /**
   * Writes the current distribution, user id and ad id under propertyId as JSON; returns true only
   * after the writer has flushed.
   */
  private boolean saveRewardInfos()
  {
    FileOutputStream fos = null;
    PrintWriter writer = null;
    synchronized (BELLEVIO_REWARD_INFO_FILELOCK)
    {
      try
      {
        // If there is no distribution response, the first getter inside the JSON initializer
        // throws, the catch logs it and the method returns false, so fetch reports failure.
        final BellevioVideoRewardDistResponse dist = getDistResponse();
        // MODE_PRIVATE truncates the file, so details saved for an earlier property id are
        // replaced.
        fos = activity.openFileOutput(BELLEVIO_REWARD_INFO_FILE, Context.MODE_PRIVATE);

        // Anonymous JSONObject subclasses with instance initializers build {propertyId: {spid,
        // nid, user, ifa, currency, amount}}; a JSONException from put is handled by the catch
        // below.
        String json = new JSONObject(){
          {
            put(propertyId, new JSONObject(){
              {
                put("spid", dist.getSpId());
                put("nid", dist.getNid());
                put("user", mediaUserId);
                put("ifa", getAdId());
                put("currency", dist.getCurrency());
                put("amount", dist.getAmount());
              }
            });
          }
        }.toString();
        Log.d("BELLEVIO_REWARD_INFO JSON = " + json);
        writer = new PrintWriter(new OutputStreamWriter(fos, "UTF-8"));
        writer.print(json);
        writer.flush();
        return true;
      }
      catch (Exception e)
      {
        Log.d(e);
      }
      finally
      {
        try
        {
          if (fos != null)
          {
            fos.close();
          }
          if (writer != null)
          {
            writer.close();
          }
        }
        catch (Exception e)
        {
          Log.d(e);
        }
      }

      return false;
    }
  }

  @Override
  public void destroy()
  {
  }

  /**
   * Only configs whose class name is exactly InMobi are read, and each of their spots both records
   * its property id and initializes the InMobi SDK with it. mediaUserId is set through the class,
   * so it is shared by every instance. An exception stops the loop after logging, keeping the
   * entries put so far.
   */
  public static void init(Activity activity, ArrayList<BellevioVideoRewardConfig> configs, String mediaUserId)
  {
    InMobi.mediaUserId = mediaUserId;
    try
    {
      synchronized (propertyIds)
      {
        Iterator<BellevioVideoRewardConfig> configIterator = configs.iterator();
        while (configIterator.hasNext())
        {
          BellevioVideoRewardConfig config = configIterator.next();
          if (config.getClassName().equals(NAME))
          {
            ArrayList<BellevioVideoRewardSpot> spots = config.getSpots();
            Iterator<BellevioVideoRewardSpot> spotIterator = spots.iterator();
            while (spotIterator.hasNext())
            {
              BellevioVideoRewardSpot spot = spotIterator.next();
              int spot_no = spot.getSpot();
              BellevioVideoRewardParam param = spot.getParam();
              propertyIds.put(spot_no, param.getParameter("propertyID"));

              com.inmobi.commons.InMobi.initialize(activity, param.getParameter("propertyID"));
            }
          }
        }
      }
    }
    catch (Exception e)
    {
      Log.e(e);
    }
  }
}
