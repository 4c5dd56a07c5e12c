/*
 * Receives the sent-status broadcast for the registration SMS. RESULT_OK only logs, and polling
 * goes on. Any other code stores code 9997 in the shared result map and releases the owner's wait
 * lock, so signUp stops waiting. In both cases the receiver then unregisters itself through the
 * owner.
 */
package com.qihoo.gamecenter.sdk.login.plugin.smsregister;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.login.plugin.util.PluginLog;

import java.util.HashMap;

class SmsResultReceiver extends BroadcastReceiver {

	final UpLineSmsRegister owner;
	final HashMap result;
	final String phone;

	SmsResultReceiver(UpLineSmsRegister owner, HashMap result, String phone) {
		this.owner = owner;
		this.result = result;
		this.phone = phone;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		int code = getResultCode();
		PluginLog.log("Plugin.UpLineSmsRegister", new Object[] { "onReceive ",
				Integer.valueOf(code) });
		switch (code) {
		case Activity.RESULT_OK:
			PluginLog.log("Plugin.UpLineSmsRegister", new Object[] { "send sms success!" });
			break;
		default:
			PluginLog.log("Plugin.UpLineSmsRegister", new Object[] { "send sms error!" });
			synchronized (this.result) {
				this.result.put("result", UpLineSmsRegister.buildResult(this.owner, this.phone, 9997));

				UpLineSmsRegister.getWaitLock(this.owner).release();
			}
		}
		// The owner's lock and null check make the later unregister call in signUp do nothing once
		// this has run.
		UpLineSmsRegister.unregisterSmsReceiver(this.owner, context);
	}
}
