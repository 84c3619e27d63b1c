/* Stand-in for the AdColony SDK's in-app browser activity (com.jirbo.adcolony.AdColonyBrowser). */
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColonyBrowser extends Activity {
}
