/*
 * Holds a response's code and its content as JSON, text or raw data, and also drives a polling
 * check for a plugin preference key. scheduleCheck posts a RetryCheckRunnable after one second.
 * That runnable reads the key through isKeyReady, then either reports through postResult or calls
 * scheduleCheck again with a higher count. The Context for the read sits in a static field that
 * each scheduleCheck overwrites.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

public class ResultData {

	/**
	 * Stays -1 until a code is set.
	 */
	public int code = -1;
	public JSONObject json = null;
	public String text = null;
	public String rawData = null;

	/**
	 * 获取内容 json > text > rawData
	 */
	public String getContent() {
		return null != this.json ? this.json.toString()
				: null != this.text ? this.text : this.rawData;
	}

	/** 最近一次检查所用的Context */
	private static Context appContext;

	/**
	 * 插件配置中key已有非空值
	 */
	static boolean isKeyReady(String key) {
		// Reads through appContext, which only scheduleCheck sets, before the runnable that calls
		// this is posted.
		return !TextUtils.isEmpty(Prefs.getPluginString(appContext, key));
	}

	static void postResult(Handler handler, ResultCallback callback,
			boolean success) {
		handler.post(new ResultCallbackRunnable(callback, success));
	}

	/**
	 * 1秒后检查key是否就绪，未就绪则重试，重试8次后回调失败
	 * 
	 * @param reference
	 *            等待key的Context的弱引用，已回收时不再检查
	 */
	public static void scheduleCheck(WeakReference reference, String key,
			Handler handler, int retryCount, ResultCallback callback) {
		Context context = (Context) reference.get();
		if (context == null)
			return;
		// Keeping the application context rather than the caller's Context leaves the weak
		// reference as the only link to the caller, so it can be collected between checks.
		appContext = context.getApplicationContext();
		handler.postDelayed(new RetryCheckRunnable(key, handler, callback,
				retryCount, reference), 1000L);
	}

	public interface ResultCallback {
		public void onResult(boolean success);
	}
}
