/*
 * One step of ResultData's key polling. It reports success once the key is ready and failure once
 * retryCount reaches 8. Otherwise it schedules the next step through scheduleCheck, which stops
 * without a callback if the Context has been collected.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * 重试检查，达到8次后回调失败
 */
final class RetryCheckRunnable implements Runnable {

	final String key;

	final Handler handler;

	final ResultData.ResultCallback callback;

	/** retry count */
	final int retryCount;

	final WeakReference reference;

	RetryCheckRunnable(String key, Handler handler,
			ResultData.ResultCallback callback, int retryCount,
			WeakReference reference) {
		this.key = key;
		this.handler = handler;
		this.callback = callback;
		this.retryCount = retryCount;
		this.reference = reference;
	}

	public void run() {
		// With a starting count of 0, checks run about 1 s through 9 s after the first call with
		// counts 0 to 8, so at most nine checks happen before failure.
		if (ResultData.isKeyReady(this.key))
			ResultData.postResult(this.handler, this.callback, true);
		else if (this.retryCount >= 8)
			ResultData.postResult(this.handler, this.callback, false);
		else
			ResultData.scheduleCheck(this.reference, this.key,
					this.handler, this.retryCount + 1, this.callback);
	}
}
