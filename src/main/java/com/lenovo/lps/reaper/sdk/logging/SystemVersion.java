/*
 * Finds the device's internal software version, trying three sources in order. First a system
 * property, then a matching line of a version config file, then the build display id. Once a
 * non-empty result is stored in the static field, later calls skip the lookups. The override flag
 * is stored and read here, but these lookups never use it.
 */
package com.lenovo.lps.reaper.sdk.logging;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public final class SystemVersion {

	private static boolean overrideFlag = false;
	private static String internalVersion;

	/**
	 * Returns the text after the first comma of the first line that contains target, or the whole
	 * line if it has no comma. Returns null when no line matches or when the file cannot be read.
	 */
	private static String readVersionFromFile(String target) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/etc/version.conf"),
					1024);
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					if (line.indexOf(target) != -1) {
						return line
								.substring(line.indexOf(',') + 1, line.length());
					}
				}
			} finally {
				reader.close();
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
