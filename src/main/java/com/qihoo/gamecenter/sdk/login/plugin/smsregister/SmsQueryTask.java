/*
 * Polls the registration check URL on its own thread. It stops when handleServerResult reports a
 * final answer, when the owner stops running, or when 30 seconds have passed since polling began.
 * The URL is built once, from the owner's context, the phone and the encoded per-attempt key. The
 * final-answer branch and the timeout branch both write into the shared result map under its lock,
 * then release the owner's wait lock so the blocked signUp can continue. The stop-running branch
 * only exits. The elapsed time of the whole task is reported at the end, however the loop ended.
 */
package com.qihoo.gamecenter.sdk.login.plugin.smsregister;

import com.qihoo.gamecenter.sdk.login.plugin.net.HttpUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.KeyUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.PluginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.Prefs;
import com.qihoo.gamecenter.sdk.login.plugin.util.UrlUtils;

import java.util.HashMap;

/**
 * 轮询服务器获取短信注册结果
 */
class SmsQueryTask implements Runnable {
	/**
	 * UpLineSmsRegister对象
	 */
	final UpLineSmsRegister owner;
	final String phone;
	final HashMap result;

	SmsQueryTask(UpLineSmsRegister owner, String phone, HashMap result) {
		this.owner = owner;
		this.phone = phone;
		this.result = result;
	}

	public void run() {
		long startTime = System.currentTimeMillis();

		String userTokenKey = KeyUtils.encode(UpLineSmsRegister.getKey(this.owner));

		String checkUrl = UrlUtils.buildCheckUrl(UpLineSmsRegister.getContext(this.owner), this.phone,
				null, userTokenKey);

		PluginLog.log("Plugin.UpLineSmsRegister",
				new Object[] { "check url: " + checkUrl });

		// count holds how many polls have returned no final answer, and it picks the wait before
		// the next poll.
		int count = 0;

		String serverRet = "";

		long pollTime = System.currentTimeMillis();
		while (true) {
			PluginLog.log("Plugin.UpLineSmsRegister", new Object[] { "main working: ",
					Boolean.valueOf(UpLineSmsRegister.isRunning(this.owner)) });

			if (!UpLineSmsRegister.isRunning(this.owner)) {
				PluginLog.log("Plugin.UpLineSmsRegister",new Object[] { "main is not running stop polling" });
				break;
			}
			try {
				// The waits run 5 s, 2 s, 2 s, then 5 s for every later poll. count is 0 before
				// the first poll and becomes 1 and 2 only after the first and second non-final
				// answers.
				if ((1 != count ) && (2 != count))
					Thread.sleep(5000L);
				else
					Thread.sleep(2000L);

			} catch (InterruptedException ex) {
				// An interrupt is only logged, and the loop goes on to the timeout check and the
				// next poll as if the wait had finished.
				PluginLog.error("Plugin.UpLineSmsRegister",
						"send sms query sleep error!", ex);
			}

			// 注册超时
			if (System.currentTimeMillis() - pollTime >= 30000L) {
				// The timeout is measured from pollTime, which is set before the first wait, and
				// it is checked after each wait, before the request. serverRet sent with the
				// failure report is the last answer received, or empty if no poll ran.
				synchronized (this.result) {
					this.result.put("result",
							UpLineSmsRegister.buildResult(this.owner, this.phone, 9999));

					Prefs.reportFailure(UpLineSmsRegister.getContext(this.owner),
							String.valueOf(1020302), checkUrl,
							serverRet, false);

					UpLineSmsRegister.getWaitLock(this.owner).release();
				}
				break;
			}
			// The answer may be empty. handleServerResult treats an empty or unparseable answer as
			// not final, so polling continues.
			serverRet = HttpUtils.get(UpLineSmsRegister.getContext(this.owner), checkUrl, null);
			PluginLog.log("Plugin.UpLineSmsRegister", new Object[] { "server_ret: "
					+ serverRet });

			// The map is locked while it is filled because the send-failure receiver writes the
			// same key from another thread.
			synchronized (this.result) {
				if (UpLineSmsRegister.handleServerResult(this.owner, this.phone, serverRet,
						this.result, checkUrl)) {
					// 已得到最终结果
					UpLineSmsRegister.getWaitLock(this.owner).release();
					break;
				} else {
					count += 1;
				}
			}
		}
		// The elapsed time runs from the start of run, including URL setup. It is reported as
		// uplinesmsreg whichever branch ended the loop.
		long stopTime = System.currentTimeMillis();

		Prefs.reportTime(UpLineSmsRegister.getContext(this.owner), stopTime - startTime,
				"uplinesmsreg");
	}
}
