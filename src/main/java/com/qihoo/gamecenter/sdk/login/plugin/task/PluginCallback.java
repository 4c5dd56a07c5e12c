/*
 * One-method callback taking a result string and a context.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;

/**
 * 插件任务的结果回调，在主线程调用
 */
public interface PluginCallback {
	public void onResult(String result, Context context);
}
