package com.lenovo.lps.reaper.sdk.logging;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public final class SystemVersion {

	private static boolean overrideFlag = false;
	private static String internalVersion;

	private static String readVersionFromFile(String target) {
		try {
			BufferedReader line = new BufferedReader(new FileReader("/etc/version.conf"),
					1024);
			try {
				String tmp;
				String ret;
				while ((tmp = line.readLine()) != null) {
					if (tmp.indexOf(target) != -1) {
						ret = tmp
								.substring(tmp.indexOf(',') + 1, tmp.length());
						return ret;
					}
				}
			} finally {
				line.close();
			}
		} catch (IOException e) {
			return null;
		}
		return null;
	}

	/**
	 * @param overrideFlag the overrideFlag to set
	 */
	public static void setOverrideFlag(boolean overrideFlag) {
		SystemVersion.overrideFlag = overrideFlag;
	}

	/**
	 * @return the overrideFlag
	 */
	public static boolean isOverrideFlag() {
		return overrideFlag;
	}

	public static String getInternalVersion() {
		if (TextUtils.isEmpty(internalVersion)) {
			internalVersion = SystemProps.getProperty("ro.product.sw.internal.version", null);
		}

		if (TextUtils.isEmpty(internalVersion)) {
			internalVersion = readVersionFromFile("internal_framework");
		}

		if (TextUtils.isEmpty(internalVersion)) {
			internalVersion = SystemProps.getProperty("ro.build.display.id",
					"none");
		}
		return internalVersion;
	}

	public static String getDisplayVersion() {
		return SystemProps.getProperty("ro.build.display.id", "none");
	}

}
