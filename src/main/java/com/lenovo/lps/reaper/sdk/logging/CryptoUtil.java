package com.lenovo.lps.reaper.sdk.logging;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class CryptoUtil {

	/**
	 * DESKeySpec uses the first 8 bytes of key and throws InvalidKeyException when fewer are
	 * given. No mode or padding is named, so the provider's defaults apply.
	 */
	public static byte[] desEncrypt(byte[] clearText, byte[] key)
			throws InvalidKeyException, NoSuchAlgorithmException,
			InvalidKeySpecException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		byte[] encryptedData = null;

		// Get a cryptographically strong random number generator
		SecureRandom random = new SecureRandom();

		// Create the DES key spec from the given key
		DESKeySpec desSpec = new DESKeySpec(key);

		// Retrieve the secret key factory for DES algorithm
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");

		// Generate the secret key from the key spec
		SecretKey desKey = keyFactory.generateSecret(desSpec);

		// Instantiate a cipher that uses DES to do the actual work
		Cipher cipher = Cipher.getInstance("DES");

		// Initialize the cipher with the DES secret key and random source
		cipher.init(Cipher.ENCRYPT_MODE, desKey, random);

		// Encrypt the clear text to get the cipher text (usually binary data)
		encryptedData = cipher.doFinal(clearText);

		return encryptedData;
	}

	/**
	 * Index 0 holds a fixed prefix followed by the time, and index 1 holds the same time string.
	 * Both therefore come from a single reading of the clock.
	 */
	public static String[] generateKeyAndTime() {
		String key = "SECRET_KEY";
		key += "_PLACEHOLDER";

		String time = TimeUtil.getCurrentTime();

		key += time;

		String[] keyTime = new String[2];
		keyTime[0] = key;
		keyTime[1] = time;
		return keyTime;
	}
}
