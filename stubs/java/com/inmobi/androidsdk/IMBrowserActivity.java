/* Stand-in for the InMobi SDK's in-app browser activity (com.inmobi.androidsdk.IMBrowserActivity). */
package com.inmobi.androidsdk;

import android.app.Activity;

public class IMBrowserActivity extends Activity {
}
