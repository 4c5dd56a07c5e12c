package com.qihoo.utils;

import android.content.Context;

/**
 * Keeps the application context for code that has none at hand.
 */
public class ContextUtils {

	private static Context context;

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context appContext) {
		context = appContext;
	}
}
