/*
 * Static pass-throughs to android.util.Log with no filtering. d and debug make the same call, as
 * do e and error, and verbose with only a Throwable logs an empty message.
 */
package com.zentero.framework;

import android.util.Log;

/**
 * The framework's log, over android.util.Log.
 */
public class AppLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void verbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	/**
	 * Log.v takes a message string, so an empty one accompanies the throwable.
	 */
	public static void verbose(String tag, Throwable tr) {
		Log.v(tag, "", tr);
	}

	public static void verbose(String tag, String msg, Throwable tr) {
		Log.v(tag, msg, tr);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, msg, tr);
	}
}
