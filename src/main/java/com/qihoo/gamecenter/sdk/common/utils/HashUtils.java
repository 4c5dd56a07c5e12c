/*
 * Computes an MD5 hex digest of a string's UTF-8 bytes.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {

	/**
	 * 字符串（UTF-8）的MD5，32位小写十六进制
	 */
	public static String md5(String text) {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("MD5").digest(
					text.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest)
			sb.append(String.format("%02x", b & 0xff));
		return sb.toString();
	}
}
