/*
 * Each execute starts a fresh thread that builds an UpLineSmsRegister with the stored context and
 * calls signUp with appKey. The listener's map is read under the key result, cast to String, and
 * passed with the same context to the caller's callback.
 */
package com.qihoo.gamecenter.sdk.login.plugin.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.login.plugin.smsregister.UpLineSmsRegister;
import com.qihoo.gamecenter.sdk.login.plugin.util.PluginLog;

import java.util.Map;

/**
 * 一次短信注册任务：在后台线程执行，结果串在主线程交给回调
 */
public class RegisterTask {

	private final Context context;
	private final String appId;
	private final String appKey;
	/** appId、appKey是否由调用方本次传入（否则为上次保存的） */
	private final boolean useInline;

	public RegisterTask(Context context, String appId, String appKey,
			boolean useInline) {
		this.context = context;
		this.appId = appId;
		this.appKey = appKey;
		this.useInline = useInline;
	}

	public void execute(final PluginCallback callback) {
		PluginLog.log("Plugin.RegisterTask", new Object[] { "register appId = ",
				appId, " useInline = ", Boolean.valueOf(useInline) });
		// Each call starts its own thread, and nothing here stops two registrations from running
		// at once.
		new Thread(new Runnable() {
			public void run() {
				new UpLineSmsRegister(context,
						new UpLineSmsRegister.ResultListener() {
							public void onResult(Map result) {
								callback.onResult((String) result.get("result"),
										context);
							}
						}).signUp(appKey);
			}
		}).start();
	}
}
