/*
 * Static, publicly mutable endpoint addresses for ad, counter and config requests, plus an enabled
 * flag.
 */
package com.ralnevio.v4.c;

public class AdUrls {
	public static boolean enabled = false;

	public static String adUrl = "http://adapi.sample-ads.example/core/url";

	public static String counterUrl = "http://adapi.sample-ads.example/core/counter";
	public static String configUrl = "http://adconfig.sample-ads.example/ad/config";
}
