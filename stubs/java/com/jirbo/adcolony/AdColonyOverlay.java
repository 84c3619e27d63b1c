/* Stand-in for the AdColony SDK's overlay activity (com.jirbo.adcolony.AdColonyOverlay). */
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColonyOverlay extends Activity {
}
