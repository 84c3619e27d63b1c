package com.ralnevio.v4.l;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.ralnevio.secure.SecureStorage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;

import org.apache.http.HttpEntity;

public abstract class BaseRequest {
	public abstract HttpEntity getEntity(Context context) throws UnsupportedEncodingException;

	public abstract void getParams(Bundle outParams);

	public abstract String getUrl();

	/** The device params, the request's own and their sign, as a query string with its leading "?". */
	public String getGetMethodUrl(Context context) {
		Bundle params = new Bundle();
		params.putString("os", "android");
		params.putString("sdkv", "5.3.5");
		params.putString("osv", Build.VERSION.RELEASE);
		params.putString("dt", Build.MODEL);
		params.putString("time", SecureStorage.currentTimeString());
		params.putString("uniqid", uniqid(context));
		// If the package is not found, appv is left out of the query.
		try {
			params.putString("appv", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The request's own params go in after the defaults, so a subclass can replace any of
		// them.
		getParams(params);
		// Computed once every other param is in, so sign is given all of them; sign itself goes in
		// last.
		params.putString("sign", SecureStorage.sign(context, params));
		StringBuilder sb = new StringBuilder();
		// Keys come out in the Bundle's own order, which need not be the order they were put.
		for (String key : params.keySet()) {
			String value = params.getString(key);
			// Keys whose value is null are left out of the query.
			if (value != null) {
				try {
					// Values are form-encoded, so a space becomes '+'. Keys are written as they
					// are.
					sb.append(sb.length() == 0 ? '?' : '&').append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	/** The device id kept in the secure file: six random bytes and the 13-digit time it was made. */
	private static synchronized String uniqid(Context context) {
		// Synchronized so two threads cannot each create and write a different id.
		byte[] id = SecureStorage.readSecureFile("uniqid", context);
		if (id == null) {
			byte[] time = SecureStorage.currentTimeString().getBytes();
			// The whole array gets random bytes, and then the time overwrites everything after the
			// first six. With a 13-digit time, that is 6 + 13 = 19 bytes, or 38 hex digits.
			id = new byte[6 + time.length];
			new SecureRandom().nextBytes(id);
			System.arraycopy(time, 0, id, 6, time.length);
			SecureStorage.writeSecureFile(id, context);
		}
		return SecureStorage.bytesToHexString(id);
	}
}
