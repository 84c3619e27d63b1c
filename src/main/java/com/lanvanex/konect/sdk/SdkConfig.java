/*
 * Holds the SDK version and pairs of production and sandbox hosts for notification, log and ad
 * traffic. Each log host has the same value as the matching notification host.
 */
package com.lanvanex.konect.sdk;

class SdkConfig {
    public static final String SDK_VERSION = "3.0.10";

    public static final String HOST_PRODUCTION = "http://notification.alpha-net.example:9261";
    public static final String HOST_SANDBOX = "http://sandbox.alpha-net.example:9261";

    public static final String HOST_LOG_PRODUCTION = "http://notification.alpha-net.example:9261";
    public static final String HOST_LOG_SANDBOX = "http://sandbox.alpha-net.example:9261";

    public static final String HOST_AD_PRODUCTION = "http://ad.api.alpha-net.example";
    public static final String HOST_AD_SANDBOX = "http://sandbox.beta-studio.example:8000";
}
