/*
 * Carries a check's outcome so that ResultData.postResult can run the callback with the stored
 * success flag on the handler's thread.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

final class ResultCallbackRunnable implements Runnable {
	final ResultData.ResultCallback callback;
	final boolean success;

	ResultCallbackRunnable(ResultData.ResultCallback callback, boolean success) {
		this.callback = callback;
		this.success = success;
	}

	public void run() {
		this.callback.onResult(this.success);
	}
}
