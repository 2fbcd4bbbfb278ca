/*
 * A small static helper over android.util.Base64 that turns a byte range into text.
 */
package com.RaltaRo;

import android.util.Base64;

public class TBase64 {

	/**
	 * Standard Base64 of length bytes from offset, on one line.
	 */
	public static String encode(byte[] data, int offset, int length) {
		return Base64.encodeToString(data, offset, length, Base64.NO_WRAP);
	}
}
