/*
 * Static helpers for a small persisted blob and request signing: readSecureFile and
 * writeSecureFile keep bytes in a file named secure-45 on external storage, falling back to the
 * app cache directory, and both treat 13 bytes or fewer as invalid. bytesToHexString turns such a
 * blob into hex of all but its last 13 bytes followed by those 13 bytes as text. sign gathers
 * fixed Bundle keys into a map for Crypto.generateSign, and md5 returns a lowercase hex digest.
 */
package com.ralnevio.secure;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.ralnevio.android.crypto.Crypto;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class SecureStorage {
	private static final String FILENAME = "/secure-45";

	public static byte[] readSecureFile(String name, Object context) {
		// The external copy is preferred; the cache-directory copy is read only when the external
		// file does not exist.
		File file = new File("/sdcard/Tencent"+FILENAME);
		
		if(!file.exists()){
			file = new File(((Context)context).getCacheDir(), FILENAME);
		}
		
		if (!file.exists()) {
			return null;
		} else {
			try (FileInputStream fis = new FileInputStream(file)) {
				// Sizes the buffer from available() and reads once; a result of 13 bytes or fewer
				// yields null, as do I/O errors.
				byte[] buf = new byte[fis.available()];
				fis.read(buf);
				return (buf.length > 13) ? buf : null;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	public static String writeSecureFile(byte[] data, Object context) {
		// Data of 13 bytes or fewer is ignored; on every path the method returns null.
		if (data.length > 13) {
			File file = new File("/sdcard/Tencent"+FILENAME);
			file.delete();
			try {
				// If the external file cannot be created, the cache-directory file is used; if
				// that also fails, file.exists() is false and nothing is written.
				file.createNewFile();
			} catch (IOException e) {
				file = new File(((Context)context).getCacheDir(), FILENAME);
				file.delete();
				try {
					file.createNewFile();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			}
			try {
				if (file.exists()) {
					try (FileOutputStream fos = new FileOutputStream(file)) {
						fos.write(data);
						fos.flush();
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static String elapsedRealtimeString() {
		return String.valueOf(SystemClock.elapsedRealtime());
	}

	public static String bytesToHexString(byte[] bytes) {
		String stmp = "";
		StringBuilder sb = new StringBuilder("");
		byte[] timeBytes = new byte[13];
		String time;
		// Example: a 19-byte array yields 12 hex characters for bytes 0 to 5 followed by the last
		// 13 bytes decoded with the default charset; exactly 13 bytes gives only the text part,
		// fewer gives null.
		if (bytes != null && bytes.length >= 13) {
			byte[] macBytes = new byte[bytes.length - 13];
			System.arraycopy(bytes, 0, macBytes, 0, macBytes.length);
			for (int n = 0; n < macBytes.length; n++) {
				stmp = Integer.toHexString(macBytes[n] & 0xFF);
				sb.append((stmp.length() == 1) ? "0" + stmp : stmp);
			}
			System.arraycopy(bytes, bytes.length - 13, timeBytes, 0, 13);
			time = new String(timeBytes);
			return sb.toString() + time;
		}

		return null;
	}

	public static String currentTimeString() {
		return String.valueOf(System.currentTimeMillis());
	}

	public static String sign(Context context, Bundle parameters) {
		if (parameters == null) {
			return "";
		}
		String time = parameters.getString("time");
		String sign = "";
		// Missing keys store null values; mac is taken from wmac, and rnd repeats the time value.
		Map<String, String> params = new HashMap<String, String>();
		params.put("adtype", parameters.getString("adtype"));
		params.put("os", parameters.getString("os"));
		params.put("pid", parameters.getString("pid"));
		params.put("sdkv", parameters.getString("sdkv"));
		params.put("time", time);
		params.put("uniqid", parameters.getString("uniqid"));
		params.put("evt", parameters.getString("evt"));
		params.put("appv", parameters.getString("appv"));
		params.put("sid", parameters.getString("sid"));
		params.put("mac", parameters.getString("wmac"));
		params.put("imei", parameters.getString("imei"));
		params.put("imsi", parameters.getString("imsi"));
		params.put("dt", parameters.getString("dt"));
		params.put("osv", parameters.getString("osv"));
		params.put("net", parameters.getString("net"));
		params.put("rnd", time);
		try {
			// Any exception is logged and the empty signature is returned; a null Bundle returns
			// an empty string above.
			sign = Crypto.generateSign(context, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sign;
	}

	public static String md5(String text) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(text.getBytes());
			byte[] data = md5.digest();
			int l = data.length;
			StringBuffer md5_sb = new StringBuffer();
			for (int i = 0; i < l; i++) {
				// Single-digit bytes get a leading 0, so 0x0a becomes 0a and the 16-byte digest
				// gives 32 characters.
				if (Integer.toHexString(0xFF & data[i]).length() == 1) {
					md5_sb.append("0").append(Integer.toHexString(0xFF & data[i]));
				} else {
					md5_sb.append(Integer.toHexString(0xFF & data[i]));
				}
			}
			return md5_sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}
}
