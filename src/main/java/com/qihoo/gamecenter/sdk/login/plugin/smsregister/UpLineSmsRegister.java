package com.qihoo.gamecenter.sdk.login.plugin.smsregister;

import android.content.Context;

import com.qihoo.gamecenter.sdk.login.plugin.task.PluginCallback;
import com.qihoo.gamecenter.sdk.login.plugin.task.RegisterTask;

public class UpLineSmsRegister {
	private static String appId;
	private static String appKey;

	public static boolean register(Context context, PluginCallback callback) {
		if ((context != null) && (appKey != null)) {
			return startSmsTask(context, appId, appKey, callback, false);
		}
		return false;
	}

	public static boolean register(Context context, String apkInfo,
			String appkey, PluginCallback callback) {
		boolean ret = false;
		if ((context != null) && (appkey != null)) {
			appId = apkInfo;
			appKey = appkey;
			ret = startSmsTask(context, apkInfo, appkey, callback, true);
		}
		return ret;
	}

	private static boolean startSmsTask(Context context, String apkInfo,
			String appkey, final PluginCallback callback, boolean useInline) {
		boolean ret = false;
		if ((context != null) && (appkey != null)) {
			RegisterTask task = new RegisterTask(context, apkInfo,
					appkey, useInline);
			task.execute(new PluginCallback() {
				public void onResult(String result, Context context) {
					if (callback != null) {
						callback.onResult(result, context);
					}
				}
			});
			ret = true;
		}
		return ret;
	}
}
