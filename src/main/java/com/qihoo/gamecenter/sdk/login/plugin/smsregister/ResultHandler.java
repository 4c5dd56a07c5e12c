/*
 * Handler bound to the main looper, so its messages run on the main thread for owner.
 */
package com.qihoo.gamecenter.sdk.login.plugin.smsregister;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程Handler，把注册结果交给owner的listener
 */
class ResultHandler extends Handler {

	final UpLineSmsRegister owner;

	ResultHandler(UpLineSmsRegister owner) {
		super(Looper.getMainLooper());
		this.owner = owner;
	}
}
