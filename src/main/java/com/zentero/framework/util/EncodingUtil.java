/*
 * Converts between bytes and Base64 text with Android's Base64: encode emits one unbroken line,
 * and decode maps malformed input to null.
 */
package com.zentero.framework.util;

import android.util.Base64;

/**
 * Base64编码、解码
 */
public class EncodingUtil {

	/**
	 * 编码为单行的Base64串
	 */
	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * 解码，不是合法的Base64串时返回null
	 */
	public static byte[] decode(String data) {
		try {
			return Base64.decode(data, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
