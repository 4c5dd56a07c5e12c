package com.qihoo.utils;

import android.util.Log;

/**
 * Debug checks and logs, over android.util.Log.
 */
public class DebugUtils {

	/** Logs a failed check with its stack. */
	public static void check(boolean condition) {
		if (!condition) {
			Log.e("DebugUtils", "check failed", new Throwable());
		}
	}

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
