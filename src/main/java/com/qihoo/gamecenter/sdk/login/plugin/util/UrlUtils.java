/*
 * Builds login-server URLs from the login.server system property, falling back to a fixed default.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.utils.AppUtils;

public class UrlUtils {

	/**
	 * 登录及统计服务器的地址，取自系统属性login.server
	 */
	public static String getServer() {
		return System.getProperty("login.server", "http://login.example");
	}

	/**
	 * 短信注册结果的查询地址
	 * 
	 * @param account
	 *            要查询的帐号，新注册时为null
	 * @param tokenKey
	 *            已编码的令牌key
	 */
	public static String buildCheckUrl(Context context, String phone,
			String account, String tokenKey) {
		// Only tokenKey is expected pre-encoded; phone and account go in as given, and a missing
		// app id is concatenated as the text null.
		return getServer() + "/sms/check?appid=" + AppUtils.getAppId(context)
				+ "&phone=" + phone + "&token=" + tokenKey
				+ (account == null ? "" : "&account=" + account);
	}
}
