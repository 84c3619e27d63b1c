package com.ralnevio.util;

import android.os.Environment;

public class StorageUtil {
	/**
	 * True only for MEDIA_MOUNTED; storage mounted read-only gives false.
	 */
	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
