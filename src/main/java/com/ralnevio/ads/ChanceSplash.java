/*
 * Runs a splash interstitial for a host activity: initSpalsh builds and loads a full-screen ad
 * with this object as listener, and the callbacks show the ad once received or finish the host
 * when it is dismissed, fails to load, or cannot be shown. initSpalsh must run before Destroy,
 * since Destroy uses the ad it creates.
 */
package com.ralnevio.ads;

import android.app.Activity;
import android.widget.Toast;

import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdListener;

public class ChanceSplash
  implements AdListener
{

  private Activity activity;
  private InterstitialAd interstitialAd;

  public ChanceSplash(Activity activity)
  {
    this.activity = activity;
  }

  public void Destroy()
  {
    // Precondition: initSpalsh has run, otherwise interstitialAd is null here.
    this.interstitialAd.destroy();
  }

  protected void finishActivity()
  {
    this.activity.finish();
  }

  public void initSpalsh()
  {
    this.interstitialAd = new InterstitialAd(this.activity);
    this.interstitialAd.setAdListener(this);
    // Same configuration as SplashAdActivity: no reload after close, close mode 3, full screen and
    // a display time of 5.
    this.interstitialAd.donotReloadAfterClose();
    this.interstitialAd.setCloseMode(3);
    this.interstitialAd.setFullScreen(true);
    this.interstitialAd.setDisplayTime(5);
    this.interstitialAd.loadAd(new AdRequest());
  }

  @Override
  public void onDismissScreen()
  {
    finishActivity();
  }

  @Override
  public void onFailedToReceiveAd(PBException e)
  {
    finishActivity();
    // The host is finished first; the short toast still uses it as its context.
    Toast.makeText(this.activity, "连接超时", Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onPresentScreen()
  {
  }

  @Override
  public void onReceiveAd()
  {
    try
    {
      // On success the method returns; if showing throws PBException, the trace is logged and the
      // host is finished so the splash does not stay open.
      this.interstitialAd.showFloatView(this.activity);
      return;
    }
    catch (PBException e)
    {
      e.printStackTrace();
      finishActivity();
    }
  }
}
