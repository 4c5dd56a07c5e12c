/*
 * Static helpers that forward every log call to LogUtils under one fixed prefix. They also supply
 * the SDK version and the device id that the failure and time reports send.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.LogUtils;

/**
 * 登录模块日志输出的封装，统一加上"LoginModule."前缀。
 */
public class LoginLog {

	/**
	 * Two strings printed as their concatenation. When second is null or empty, only first is
	 * printed: ("a", null) gives a, and ("a", "b") gives ab.
	 */
	public static class Pair {
		private String first;
		private String second;

		public Pair(String first, String second) {
			this.first = first;
			this.second = second;
		}

		public String getFirst() {
			return first;
		}

		public String getSecond() {
			return second;
		}

		@Override
		public String toString() {
			return TextUtils.isEmpty(second) ? first : (first + second);
		}
	}

	public static void debug(String tag, String msg) {
		LogUtils.debug("LoginModule.", tag, msg);
	}

	/**
	 * The message and the throwable go to LogUtils.print together as one argument array.
	 */
	public static void logError(String tag, String msg, Throwable tr) {
		LogUtils.print("LoginModule.", tag, new Object[] { msg, tr });
	}

	public static void logArgs(String tag, Object... args) {
		LogUtils.print("LoginModule.", tag, args);
	}
	public static boolean isLogEnabled() {
		return LogUtils.debugEnabled;
	}

	public static void info(String tag, String msg) {
		LogUtils.info("LoginModule.", tag, msg);
	}

	public static void warn(String tag, String msg, Throwable tr) {
		LogUtils.warn("LoginModule.", tag, msg, tr);
	}

	public static void verbose(String tag, String msg) {
		LogUtils.verbose("LoginModule.", tag, msg);
	}

	/**
	 * Fixed value sent as sdkver in failure and time reports.
	 */
	public static String getSdkVersion() {
		return "1.0.0";
	}

	/**
	 * 设备标识（ANDROID_ID），取不到时为空串
	 */
	public static String getMachineId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// A null from Settings becomes an empty string, so FailedReportTask can hash the id
		// without a null check.
		return id == null ? "" : id;
	}

}
