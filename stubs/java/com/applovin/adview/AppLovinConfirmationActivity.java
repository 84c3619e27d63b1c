/* Stand-in for the AppLovin SDK's confirmation dialog activity (com.applovin.adview.AppLovinConfirmationActivity). */
package com.applovin.adview;

import android.app.Activity;

public class AppLovinConfirmationActivity extends Activity {
}
