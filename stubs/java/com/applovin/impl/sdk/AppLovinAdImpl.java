/* Stand-in for the AppLovin SDK's loaded ad (com.applovin.impl.sdk.AppLovinAdImpl). */
package com.applovin.impl.sdk;

import com.applovin.sdk.AppLovinAd;

public class AppLovinAdImpl implements AppLovinAd {
}
