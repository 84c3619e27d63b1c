package com.ralnevio.android.crypto;

import android.content.Context;

import com.ralnevio.secure.SecureStorage;

import java.util.Map;
import java.util.TreeMap;

public class Crypto {
	/** md5 of the params sorted by name ("k=v&..."), null values left out, followed by the package name. */
	public static String generateSign(Context context, Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		// TreeMap fixes the order by key, so keys must not be null. For example, {b=2, a=1} on
		// package p gives md5("a=1&b=2&p").
		for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
			if (e.getValue() != null) {
				sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
			}
		}
		return SecureStorage.md5(sb.append(context.getPackageName()).toString());
	}
}
