/*
 * Static helpers for the SDK covering category levels, shell commands, files, compression,
 * networking and string encoding. Most methods catch their own exceptions, log them through
 * DebugLog and return a fallback value (false, -1, null, an empty string or the exception message)
 * instead of throwing. The external storage helpers append the given file name directly to the
 * storage root path, so the name needs its own leading separator.
 */
package com.lenovo.lps.reaper.sdk.logging;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.util.zip.Deflater;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class CommonUtils {

	private final static String TAG = CommonUtils.class.getName();

	/**
	 * Private, so the class is never instantiated.
	 */
	private CommonUtils() {

	}

	/**
	 * Returns LV0 for each built-in category name and defaultLevel for any other category. A null
	 * category also gets defaultLevel, because equals is called on the constants.
	 */
	public static LogLevel resolveLevel(String category, LogLevel defaultLevel) {
		LogLevel level = defaultLevel;

		if ("__APPINFO__".equals(category)) {
			level = LogLevel.LV0;
		} else if ("__DETECT__".equals(category)) {
			level = LogLevel.LV0;
		} else if ("__DURA__".equals(category)) {
			level = LogLevel.LV0;
		} else if ("__FEEDBACK__".equals(category)) {
			level = LogLevel.LV0;
		} else if ("__INITIAL__".equals(category)) {
			level = LogLevel.LV0;
		} else if ("__SDKTHROWABLE__".equals(category)) {
			level = LogLevel.LV0;
		} else if ("__THROWABLE__".equals(category)) {
			level = LogLevel.LV0;
		} else if ("__USERACTION__".equals(category)) {
			level = LogLevel.LV0;
		} else if ("__NEWUA__".equals(category)) {
			level = LogLevel.LV0;
		} else if ("__PAGEVIEW__".equals(category)) {
			level = LogLevel.LV0;
		} else if ("__ANR__".equals(category)) {
			level = LogLevel.LV0;
		}

		return level;
	}

	/**
	 * Passes an empty filter; indexOf of an empty string is 0, so every output line is kept.
	 */
	public static String execCommand(String command) {
		return execCommandFiltered(command, "");
	}

	public static boolean hasPermission(Context ctx, String permission) {
		return ctx.getPackageManager().checkPermission(permission,
				ctx.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Copies the whole source file with one transferFrom call and overwrites the target. Returns
	 * false after logging on an I/O error; both channels are closed in finally.
	 */
	public static boolean copyFile(String fromFile, String toFile) {
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		try {
			inChannel = new FileInputStream(fromFile).getChannel();
			outChannel = new FileOutputStream(toFile).getChannel();
			outChannel.transferFrom(inChannel, 0, inChannel.size());
			return true;
		} catch (IOException ioe) {
			DebugLog.error(TAG, "", ioe);
		} finally {
			if (inChannel != null) {
				try {
					inChannel.close();
				} catch (IOException e) {
				}
			}
			if (outChannel != null) {
				try {
					outChannel.close();
				} catch (IOException e) {
				}
			}
		}
		return false;
	}

	/**
	 * Reads into an array sized by f.length() and loops until read returns zero or less. Throws if
	 * fewer bytes arrived than the length promised.
	 */
	private static byte[] readFileBytes(File f) throws IOException {
		byte[] bytes = new byte[(int) f.length()];
		InputStream is = null;
		int bytesRead = 0;
		try {
			is = new FileInputStream(f);
			do {
				int count = is.read(bytes, bytesRead, bytes.length - bytesRead);
				bytesRead += count;
				if (count <= 0)
					break;
			} while (true);
			if (bytesRead < bytes.length) {
				throw new IOException("Could not completely read file "
						+ f.getName());
			}
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (Exception ex) {
				}
		}
		return bytes;
	}

	/**
	 * Compresses in zlib format at best compression, draining the deflater through a 1024-byte
	 * buffer. Null gives null and an empty array gives a new empty array, so only real input
	 * creates a Deflater.
	 */
	public static byte[] deflate(byte[] b) {
		if (b == null) {
			return null;
		}
		if (b.length == 0) {
			return new byte[0];
		}

		Deflater compresser = new Deflater();
		compresser.setLevel(Deflater.BEST_COMPRESSION);
		compresser.setInput(b);
		compresser.finish();
		ByteArrayOutputStream bo = new ByteArrayOutputStream(b.length);
		byte[] buf = new byte[1024];
		while (!compresser.finished()) {
			int n = compresser.deflate(buf);
			bo.write(buf, 0, n);
		}
		try {
			bo.close();
		} catch (IOException ex) {
			DebugLog.errorAlways(TAG,
					"exception when close output stream. " + ex.getMessage());
		}
		compresser.end();
		return bo.toByteArray();
	}

	public static int getHttpStatusCode(String url) {
		int code = -1;
		if (url == null || url.length() == -1) {
			return code;
		}
		if (!url.startsWith("http")) {
			url = "http://" + url;
		}
		HttpClient httpClient = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Socket and connect timeouts are both 5 * 60 * 1000 ms, which is five minutes.
			HttpConnectionParams
					.setSoTimeout(httpParameters, 5 * 60 * 1000);
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					5 * 60 * 1000);
			// The client is then given a retry handler that allows zero retries, so a failed
			// request is sent only once.
			httpClient = new DefaultHttpClient(httpParameters);
			((DefaultHttpClient) httpClient)
					.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(
							0, false));

			HttpGet get = new HttpGet(url);
			get.addHeader("Connection", "close");
			HttpResponse response = httpClient.execute(get);
			code = response.getStatusLine().getStatusCode();
		} catch (Exception e) {
			DebugLog.error(TAG, "", e);
		} finally {
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}

		return code;
	}

	/**
	 * Runs the command and reads its stdout as UTF-8. Keeps the lines whose lower-cased text
	 * contains prefix and joins them with newlines, with no trailing newline. Only the line is
	 * lower-cased, so a prefix with upper-case letters matches nothing. On failure the exception
	 * message is returned in place of output.
	 */
	public static String execCommandFiltered(String command, String prefix) {
		String output = null;
		int lineCount = 0;

		StringBuilder sb = new StringBuilder();
		Process mProcess = null;
		InputStream mStream = null;
		LineNumberReader mReader = null;

		try {
			mProcess = Runtime.getRuntime().exec(command);

			mStream = mProcess.getInputStream();
			mReader = new LineNumberReader(new InputStreamReader(mStream,
					"UTF-8"));

			String line = mReader.readLine();
			while (line != null) {
				if (line.toLowerCase().indexOf(prefix) != -1) {
					if (lineCount > 0) {
						sb.append("\n");
					}
					sb.append(line);
					lineCount++;
				}
				line = mReader.readLine();
			}

			output = sb.toString();
		} catch (Exception ex) {
			DebugLog.error(TAG, "", ex);
			output = ex.getMessage();
		} finally {
			if (mReader != null) {
				try {
					mReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (mStream != null) {
				try {
					mStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (mProcess != null) {
				mProcess.destroy();
			}
		}

		return output;
	}

	/**
	 * Returns every resolved address, comma-separated and in dotted form. Each byte is masked with
	 * 0xff so it prints as 0-255, e.g. {10, 0, -1, 2} gives 10.0.255.2. IPv6 addresses print as 16
	 * dotted numbers, and a failed lookup gives an empty string.
	 */
	public static String getHostAddresses(String hostname) {
		StringBuilder hostAddresses = new StringBuilder();
		try {
			InetAddress[] addresses = InetAddress.getAllByName(hostname);
			int idx = 0;

			for (int i = 0; i < addresses.length; i++) {

				if (idx > 0) {
					hostAddresses.append(",");
				}
				byte[] ipBuffer = addresses[i].getAddress();
				int idj = 0;
				for (int j = 0; j < ipBuffer.length; j++) {
					if (idj > 0) {
						hostAddresses.append(".");
					}
					hostAddresses.append(0xff & ipBuffer[j]);
					idj++;
				}
				idx++;

			}
		} catch (Exception e) {
			DebugLog.error(TAG, "", e);
		}
		return hostAddresses.toString();
	}

	/**
	 * Writes the content as UTF-8 only while external storage is mounted; null or empty content
	 * writes nothing. Only one missing parent level can be created, because mkdir does not create
	 * ancestors. If the directory or the file cannot be created, the method logs and returns.
	 */
	public static void writeToSdCard(String fileName, String content) {
		if (content == null || content.length() == 0) {
			return;
		}
		String sDStateString = Environment.getExternalStorageState();
		DebugLog.info(TAG, "sDStateString: " + sDStateString);
		if (sDStateString.equals(Environment.MEDIA_MOUNTED)) {
			FileOutputStream fos = null;
			try {
				File path = new File(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ fileName);
				DebugLog.info(TAG,
						"sdcard file path: " + path.getAbsolutePath());
				File dir = path.getParentFile();
				if (!dir.exists()) {
					boolean succ = dir.mkdir();
					if (!succ) {
						DebugLog.errorAlways(TAG,
								"fail to create directory on sd card.");
						return;
					}
				}
				if (!path.exists()) {
					boolean succ = path.createNewFile();
					if (!succ) {
						DebugLog.errorAlways(TAG, "fail to create file on sd card.");
						return;
					}
				}
				// Without append mode the stream truncates the file, so each call replaces the old
				// contents.
				fos = new FileOutputStream(path);
				fos.write(content.getBytes("UTF-8"));
				fos.flush();
			} catch (Exception e) {
				DebugLog.error(TAG, "", e);
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException ioe) {
					}
				}
			}
		}
	}

	/**
	 * Before url encoding, str can be null; null gives an empty string.
	 */
	public static String urlEncode(String str) {
		String encodedStr = "";

		if (str != null) {
			try {
				// URLEncoder turns spaces into '+'; replacing them gives %20. A literal plus was
				// already encoded as %2B, so only spaces are affected.
				encodedStr = URLEncoder.encode(str, "UTF-8").replace("+",
						"%20");
			} catch (UnsupportedEncodingException e) {
				DebugLog.errorAlways(TAG, "exception when encode, str is: "
						+ str);
				encodedStr = str;
			}
		}
		return encodedStr;
	}

	/**
	 * Replaces every char outside a white list (digits, letters in both lower
	 * and upper case and " /():,;*+=_.-") with '?'. Null or empty input gives
	 * an empty string.
	 * 
	 * @return sanitized string
	 */
	public static String sanitizeString(String str) {
		String sanitizedStr = "";

		if (str != null && str.length() != 0) {
			try {
				// E.g. 'a#b' becomes 'a?b', and each disallowed character, non-ASCII included,
				// becomes one '?'. The trailing '-' in the class is literal, not a range.
				sanitizedStr = str.replaceAll("[^0-9a-zA-Z /():,;*+=_.-]", "?");
			} catch (Exception e) {
				DebugLog.errorAlways(TAG, "exception when replace, str is: "
						+ str);
				sanitizedStr = str;
			}
		}
		return sanitizedStr;
	}

	/**
	 * Returns null when storage is not mounted, when the file is missing or when reading fails.
	 */
	public static byte[] readSdCardFile(String fileName) {
		byte[] fileData = null;
		String sDStateString = Environment.getExternalStorageState();
		DebugLog.info(TAG, "sDStateString: " + sDStateString);
		if (sDStateString.equals(Environment.MEDIA_MOUNTED)) {
			try {
				File path = new File(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ fileName);
				if (path.exists()) {
					fileData = readFileBytes(path);
				}
			} catch (Exception e) {
				DebugLog.error(TAG, "", e);
			}
		}
		return fileData;
	}
}
