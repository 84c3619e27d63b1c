/*
 * Connects reward spots to the Unity Ads SDK, which is initialized once per process and shared by
 * all instances. init stores one game id for the class and a zone id per spot; fetch checks the
 * manifest, and then load verifies that this instance's zoneID and gameID parameters match those
 * stored values. A listener on each instance turns SDK events into load, start, reward, finish and
 * close callbacks, and show selects the zone and passes the user id before playing.
 */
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
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.webapp.UnityAdsWebData;
import com.unity3d.ads.android.zone.UnityAdsZoneManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class UnityAds extends AdapterBase
{
  private static final String NAME = "UnityAds";

  private int spot_no;
  private BellevioVideoRewardResult result;
  private String zoneId;
  /**
   * Static and overwritten for every spot read by init, so the last spot's gameID is the one load
   * compares against.
   */
  private static String gameId;

  @SuppressLint("UseSparseArrays")
  public static HashMap<Integer, String> zoneIds = new HashMap<Integer, String>();
  /**
   * Set only after SDK init returns without throwing; if init throws it stays false and the next
   * load tries again.
   */
  private static boolean initialized = false;

  @Override
  public void pause()
  {
  }

  @Override
  public void resume(Activity activity)
  {
    com.unity3d.ads.android.UnityAds.changeActivity(activity);
  }

  @Override
  public void show(int spot_no)
  {
    try
    {
      // Nothing is shown, and no callback fires, unless load resolved a zone and the SDK can show
      // it now.
      if(zoneId != null && canShowZone(zoneId))
      {
        HashMap<String, Object> properties = new HashMap<String, Object>();
        if (mediaUserId != null)
        {
          properties.put("sid", mediaUserId);
        }
        // A setZone failure is caught on its own so the show call still goes ahead with the
        // current zone.
        try
        {
          com.unity3d.ads.android.UnityAds.setZone(zoneId);
        }
        catch(IllegalStateException e)
        {
          // ignore
          Log.d(e);
        }
        com.unity3d.ads.android.UnityAds.setListener(listener);
        com.unity3d.ads.android.UnityAds.show(properties);
      }
    }
    catch(Exception e)
    {
      Log.e(e);
    }
  }

  @Override
  public void fetch(final int spot_no)
  {
    Log.d("UnityAds fetch " + spot_no);
    this.spot_no = spot_no;
    Context context = activity.getApplicationContext();
    if (!AndroidManifest.hasActivities(context, "com.unity3d.ads.android.view.UnityAdsFullscreenActivity"))
    {
      Log.e("There has no definition of the UnityAds's activitiy in AndroidManifest.xml. Please check the manual.");
      onFailed(spot_no);
    }
    else
    {
      load();
    }
  }

  private void load()
  {
    Log.d("gameId = " + UnityAds.gameId);
    this.zoneId = zoneIds.get(spot_no);
    String zoneId = getParameters().get("zoneID");
    String gameId = getParameters().get("gameID");
    // Example: zoneIds {2: z1}, static gameId g, and parameters zoneID z1 and gameID g let spot 2
    // proceed; a parameter zoneID of z2, or any null value, sends onFailed instead.
    if (this.zoneId == null || zoneId == null || !this.zoneId.equals(zoneId) ||
        UnityAds.gameId == null || gameId == null || !UnityAds.gameId.equals(gameId))
    {
      onFailed(spot_no);
    }
    else
    {
      try
      {
        if (!initialized)
        {
          com.unity3d.ads.android.UnityAds.init(activity, gameId, listener);
          initialized = true;
        }
        else
        {
          // Later fetches skip SDK init and call onFetchCompleted directly, so the zone check
          // there still decides between onLoad and onFailed.
          com.unity3d.ads.android.UnityAds.changeActivity(activity);
          // call callback.
          listener.onFetchCompleted();
        }
      }
      catch (Exception e)
      {
        Log.e(e);
        onFailed(spot_no);
      }
    }
  }

  @Override
  public void destroy()
  {
  }

  IUnityAdsListener listener = new IUnityAdsListener(){

    @Override
    public void onVideoStarted()
    {
      Log.d("onVideoStarted");
      UnityAds.this.onStart();
    }

    @Override
    public void onVideoCompleted(String itemKey, boolean skipped)
    {
      Log.d("onVideoCompleted skipped:" + skipped);
      // Both a full view and a skip end with onFinished; only the reward or cancel callback
      // differs.
      if (!skipped)
      {
        UnityAds.this.onReward();
      }
      else
      {
        UnityAds.this.onRewardCanceled();
      }
      UnityAds.this.onFinished(result);
    }

    @Override
    public void onShow()
    {
      Log.d("onShow");
    }

    @Override
    public void onHide()
    {
      Log.d("onHide");
      UnityAds.this.onClose();
    }

    @Override
    public void onFetchFailed()
    {
      Log.d("onFetchFailed");
      UnityAds.this.onFailed(spot_no);
    }

    @Override
    public void onFetchCompleted()
    {
      // A null zoneId fails the spot instead of taking the zone-less canShow path in canShowZone.
      if (zoneId == null)
      {
        UnityAds.this.onFailed(spot_no);
      }
      else
      {
        com.unity3d.ads.android.UnityAds.setZone(zoneId);
        if (canShowZone(zoneId))
        {
          // ok
          Log.d("onFetchCompleted");
          UnityAds.this.onLoad(spot_no);
        }
        else
        {
          // --> failed
          Log.d("onFetchCompleted::But error.");
          UnityAds.this.onFailed(spot_no);
        }
      }
    }
  };

  /**
   * A null or empty zone asks only whether the SDK can show; a named zone must also be known to
   * the web data's zone manager, else the answer is false.
   */
  public static boolean canShowZone(String zone)
  {
    boolean canShow = false;
    if (zone == null || zone.length() <= 0)
    {
      canShow = com.unity3d.ads.android.UnityAds.canShow();
    }
    else
    {
      UnityAdsZoneManager zoneManager = UnityAdsWebData.getZoneManager();
      if (zoneManager != null && zoneManager.getZone(zone) != null)
      {
        canShow = com.unity3d.ads.android.UnityAds.canShow();
      }
    }
    return canShow;
  }

  /**
   * Reads only configs named exactly UnityAds; a spot listed twice keeps its last zone id, and an
   * exception ends the loop after logging with earlier entries kept.
   */
  public static void init(Activity activity, ArrayList<BellevioVideoRewardConfig> configs, String mediaUserId)
  {
    UnityAds.mediaUserId = mediaUserId;
    try
    {
      synchronized (zoneIds)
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
              UnityAds.gameId = param.getParameter("gameID");
              zoneIds.put(spot_no, param.getParameter("zoneID"));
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
