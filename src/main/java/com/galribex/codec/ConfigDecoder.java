/*
 * Decodes an encoded configuration string. The string's chars are cut to bytes and run through the
 * shared ByteTransform. The last output byte is taken as an XOR key for the bytes before it. Each
 * of those bytes is split into two nibbles, each nibble is mapped through table, and the rejoined
 * value is XORed with the key. The result is read as UTF-8, and decode relies on the static
 * initializer having set up codec and table.
 */
package com.galribex.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class ConfigDecoder {
	private static ByteTransform codec;
	private static int[] table;

	static {
		table = new int[0];
		KeyTable keyTable = new KeyTable();
		codec = new ByteTransform();
	}

	/**
	 * Widens each byte to 0..255 instead of sign-extending it, so byte -1 becomes char 255.
	 */
	private static char[] toChars(byte[] bytes) {
		char[] chars = new char[bytes.length];
		for (int i = 0; i < chars.length; i++) {
			int j = bytes[i];
			if (j < 0)
				j += 256;
			chars[i] = ((char)j);
		}
		return chars;
	}

	public static String decode(String input) throws IOException {
	       byte[] inputBytes = new byte[input.length()];
	       // This getBytes overload keeps only the low 8 bits of each char, so any char above 255
	       // loses its high byte.
	       input.getBytes(0, input.length(), inputBytes, 0);
	        ByteArrayInputStream in = new ByteArrayInputStream(inputBytes);
	        ByteArrayOutputStream out = new ByteArrayOutputStream();
			codec.transform(in, out);
	        char[] chars = toChars(out.toByteArray());
	       String result= "";
	        int i;
	       int j = 0;
	        // An empty transform output has no key byte to read, so the result is the empty
	        // string.
	        if(chars.length <=0){        	
	        	result= "";
	        }else{
	            char[] decoded = new char[chars.length - 1];
	            // the last char holds the XOR key
	            i = chars[decoded.length];
	            if(i < 0) {
	               i += 256;
	            }
	            
	            // each char is split into two nibbles, both mapped through the table, then XORed with the key
	            while(j < decoded.length) {
	               int k = chars[j];
	               // For example k = 0xA7 gives m = 7 and n = 10, and the mapped n is shifted back
	               // above the mapped m.
	               int m = k % 16;
	               int n = k / 16;
	               int high = table[n];
	               int low = table[m];
	               int combined = low + (high << 4);
	               // & binds tighter than ^, so combined is masked before the XOR; the key comes
	               // from toChars and is 0..255, so each result fits one byte.
	               decoded[j] = ((char)(i ^ combined & 255));
	               ++j;
	            }
	            result= new String(toBytes(decoded), "utf-8");
	        }
	      return result;
	   }

	/**
	 * Narrows each char to its low 8 bits, which undoes toChars for values 0..255.
	 */
	private static byte[] toBytes(char[] chars)
	   {
	      byte[] bytes = new byte[chars.length];
	      for (int i = 0; i < chars.length; i++)
	      {
	         char ch = chars[i];
	        bytes[i] = ((byte) ch);
	      }
	      return bytes;
	   }
}
