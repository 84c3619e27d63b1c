/*
 * Standalone activity form of the same splash flow: onCreate makes the window full-screen without
 * a title bar, then configures and loads an interstitial with this activity as listener. A
 * received ad is shown over the activity, while dismissal, a load failure or a failed show
 * finishes it, and onDestroy releases the ad.
 */
package com.ralnevio.ads;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.ralnevio.exception.PBException;
import com.ralnevio.listener.AdListener;

public class SplashAdActivity extends Activity
  implements AdListener
{
  InterstitialAd interstitialAd;

  protected void finishActivity()
  {
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    // requestWindowFeature has to run before content is added, which holds here because no content
    // view is ever set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    this.interstitialAd = new InterstitialAd(this);
    this.interstitialAd.setAdListener(this);
    this.interstitialAd.donotReloadAfterClose();
    this.interstitialAd.setCloseMode(3);
    this.interstitialAd.setFullScreen(true);
    this.interstitialAd.setDisplayTime(5);
    this.interstitialAd.loadAd(new AdRequest());
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // interstitialAd is assigned unconditionally in onCreate, so an ad object exists to release
    // here.
    this.interstitialAd.destroy();
  }

  @Override
  public void onDismissScreen()
  {
    finishActivity();
  }

  @Override
  public void onFailedToReceiveAd(PBException e)
  {
    // Unlike ChanceSplash, a failed load finishes silently without a toast.
    finishActivity();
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
      // Returns on success; a PBException falls through to logging and finishing the activity.
      this.interstitialAd.showFloatView(this);
      return;
    }
    catch (PBException e)
    {
        e.printStackTrace();
        finishActivity();
    }
  }
}
