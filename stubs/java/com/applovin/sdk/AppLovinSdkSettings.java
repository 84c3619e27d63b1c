/* Stand-in for the AppLovin SDK's settings (com.applovin.sdk.AppLovinSdkSettings): the defaults, nothing to set. */
package com.applovin.sdk;

public class AppLovinSdkSettings {
}
