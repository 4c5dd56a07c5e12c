/*
 * Static log helpers that build each tag as prefix plus tag and gate the chattier levels on one
 * shared flag.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.util.Log;

/**
 * 日志输出，tag为前缀加模块tag；debug/print/verbose只在debugEnabled时输出。
 */
public class LogUtils {

	/**
	 * Process-wide and mutable, so flipping it affects every caller at once.
	 */
	public static boolean debugEnabled = false;

	public static void debug(String prefix, String tag, String msg) {
		if (debugEnabled)
			Log.d(prefix + tag, msg);
	}

	/**
	 * 依次拼接args输出，其中的Throwable打印其堆栈
	 */
	public static void print(String prefix, String tag, Object[] args) {
		if (!debugEnabled)
			return;
		StringBuilder sb = new StringBuilder();
		Throwable tr = null;
		// Only the last Throwable among args is kept, and every other arg, null included, is
		// appended as its string form: {"n=", 3, e} logs n=3 with e's stack.
		for (Object arg : args) {
			if (arg instanceof Throwable)
				tr = (Throwable) arg;
			else
				sb.append(arg);
		}
		Log.d(prefix + tag, sb.toString(), tr);
	}

	public static void info(String prefix, String tag, String msg) {
		Log.i(prefix + tag, msg);
	}

	public static void warn(String prefix, String tag, String msg, Throwable tr) {
		Log.w(prefix + tag, msg, tr);
	}

	public static void verbose(String prefix, String tag, String msg) {
		if (debugEnabled)
			Log.v(prefix + tag, msg);
	}
}
