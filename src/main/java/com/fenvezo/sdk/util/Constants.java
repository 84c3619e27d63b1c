/*
 * Shared SDK values: platform name, retry delay and count, item limit.
 */
package com.fenvezo.sdk.util;

public final class Constants {
	
	public final static Object PLATFORM = "android";
	
	public static int RETRY_DELAY = 1000;

	public static int RETRY_COUNT = 5;

	public static int MAX_ITEMS = 20;
}
