/*
 * Runnable that gives the finished result map to the owner's listener, and skips the call when the
 * owner has no listener.
 */
package com.qihoo.gamecenter.sdk.login.plugin.smsregister;

import java.util.Map;

class ResultDispatch implements Runnable {

	final ResultHandler holder;
	final Map result;

	ResultDispatch(ResultHandler holder, Map result) {
		this.holder = holder;
		this.result = result;
	}

	public void run() {
		if (UpLineSmsRegister.getListener(this.holder.owner) != null) {
			UpLineSmsRegister.getListener(this.holder.owner).onResult(this.result);
		}
	}
}
