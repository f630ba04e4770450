/*
 * Turns text into its MD5 hex digest.
 */
package com.common;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	/** Lower-case hex MD5 of the UTF-8 bytes of text. */
	public static String getMD5Str(String text) {
		try {
			byte[] b = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < b.length; i++) {
				// OR-ing 0x100 and dropping the first digit keeps a leading zero, e.g. byte 0x0a
				// gives 10a and then 0a.
				sb.append(Integer.toHexString((b[i] & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Java platforms must provide MD5 and UTF-8, so these branches are not expected to
			// run.
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
