/* Stand-in for the AdColony SDK's full-screen video activity (com.jirbo.adcolony.AdColonyFullscreen). */
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColonyFullscreen extends Activity {
}
