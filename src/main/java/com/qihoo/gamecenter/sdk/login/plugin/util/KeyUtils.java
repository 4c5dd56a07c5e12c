/*
 * Percent-encodes a key with Uri.encode so it can sit in a query string.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.net.Uri;

public class KeyUtils {

	/**
	 * 把令牌key编码成可放进URL参数的形式
	 */
	public static String encode(String key) {
		return Uri.encode(key);
	}
}
