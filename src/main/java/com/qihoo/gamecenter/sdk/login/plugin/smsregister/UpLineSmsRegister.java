/*
 * Runs an uplink SMS registration. signUp texts a message holding the app key and a random
 * per-attempt token to a service number, then blocks on a zero-permit semaphore. Two paths can
 * release it: SmsQueryTask, which polls the server until it gets a final answer or hits a
 * 30-second timeout, and SmsResultReceiver, when the send fails. After the release, signUp stops
 * polling, unregisters the receiver and posts ResultDispatch to give the map to the listener. The
 * static register methods are a separate entry point that runs a RegisterTask with the remembered
 * app id and key.
 */
package com.qihoo.gamecenter.sdk.login.plugin.smsregister;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Base64;

import com.qihoo.gamecenter.sdk.login.plugin.task.PluginCallback;
import com.qihoo.gamecenter.sdk.login.plugin.task.RegisterTask;
import com.qihoo.gamecenter.sdk.login.plugin.util.PluginLog;
import com.qihoo.gamecenter.sdk.login.plugin.util.Prefs;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class UpLineSmsRegister {
	/**
	 * Set only by the four-argument register and reused by the two-argument one, which does
	 * nothing until a key has been stored.
	 */
	private static String appId;
	private static String appKey;

	/** 注册短信发往的服务号码 */
	private static final String SERVICE_NUMBER = "1065800001";
	private static final String ACTION_SMS_SENT = "com.qihoo.gamecenter.sdk.login.plugin.SMS_SENT";

	/** 注册结果的监听，在主线程回调，结果串在result键下 */
	public interface ResultListener {
		public void onResult(Map result);
	}

	private final Context context;
	private final ResultListener listener;
	private final ResultHandler resultHandler = new ResultHandler(this);
	/**
	 * Starts with no permits, so signUp blocks until a polling or receiver path releases one.
	 */
	private final Semaphore waitLock = new Semaphore(0);
	/**
	 * Base64 of 12 random bytes, made fresh for each signUp. The polling task passes it through
	 * KeyUtils.encode when it builds the check URL.
	 */
	private String key;
	/**
	 * Volatile because the polling thread reads it on every loop. signUp clears it once the wait
	 * ends, so polling stops.
	 */
	private volatile boolean running;
	/**
	 * Kept so the receiver is unregistered once; unregisterSmsReceiver sets it to null under this
	 * object's lock.
	 */
	private SmsResultReceiver smsReceiver;

	public UpLineSmsRegister(Context context, ResultListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Uses the app id and key saved by the four-argument overload and starts the task with
	 * useInline false. Returns false while no key is saved or when context is null.
	 */
	public static boolean register(Context context, PluginCallback callback) {
		if ((context != null) && (appKey != null)) {
			return startSmsTask(context, appId, appKey, callback, false);
		}
		return false;
	}

	/**
	 * Saves appid and appkey for later calls only when context and appkey are non-null, then
	 * starts the task with useInline true.
	 */
	public static boolean register(Context context, String appid,
			String appkey, PluginCallback callback) {
		boolean ret = false;
		if ((context != null) && (appkey != null)) {
			appId = appid;
			appKey = appkey;
			ret = startSmsTask(context, appid, appkey, callback, true);
		}
		return ret;
	}

	private static boolean startSmsTask(Context context, String appid,
			String appkey, final PluginCallback callback, boolean useInline) {
		boolean ret = false;
		if ((context != null) && (appkey != null)) {
			RegisterTask task = new RegisterTask(context, appid,
					appkey, useInline);
			// The wrapper forwards RegisterTask's result only when a callback was given. true is
			// returned once the task is started, not when it finishes.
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

	/**
	 * 执行一次短信注册（阻塞，不在主线程调用）：向服务号码发送带appKey和令牌的注册短信，
	 * 轮询服务器直到得到结果、超时或发送失败，再把结果交给listener
	 */
	public void signUp(String appkey) {
		HashMap result = new HashMap();
		// Twelve bytes encode to exactly 16 Base64 characters, with no padding and, because of
		// NO_WRAP, no line break.
		byte[] token = new byte[12];
		new SecureRandom().nextBytes(token);
		key = Base64.encodeToString(token, Base64.NO_WRAP);
		// running must be true before the polling thread starts, or its first check would stop it
		// at once.
		running = true;
		// The receiver and the polling task both get SERVICE_NUMBER as the phone, so every result
		// string names the service number.
		smsReceiver = new SmsResultReceiver(this, result, SERVICE_NUMBER);
		IntentFilter filter = new IntentFilter(ACTION_SMS_SENT);
		// From API 33 a dynamically registered receiver must declare whether it is exported. Here
		// it is not exported, because only this package's own broadcast is expected.
		if (Build.VERSION.SDK_INT >= 33)
			context.registerReceiver(smsReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);
		else
			context.registerReceiver(smsReceiver, filter);
		// The sent intent is limited to this package. FLAG_IMMUTABLE is given because newer
		// platform versions reject a PendingIntent without a mutability flag.
		Intent sent = new Intent(ACTION_SMS_SENT).setPackage(context
				.getPackageName());
		// The message body is "REG", the app key and the token, separated by spaces. No
		// delivery-report intent is given.
		SmsManager.getDefault().sendTextMessage(SERVICE_NUMBER, null,
				"REG " + appkey + " " + key,
				PendingIntent.getBroadcast(context, 0, sent,
						PendingIntent.FLAG_IMMUTABLE), null);
		// Polling starts right after the send is queued, without waiting for the sent status.
		new Thread(new SmsQueryTask(this, SERVICE_NUMBER, result)).start();
		// Interrupts are ignored, so this thread stays blocked until one of the release paths
		// runs.
		waitLock.acquireUninterruptibly();
		running = false;
		// Covers the case where the sent broadcast never arrived. It does nothing if the receiver
		// already unregistered itself.
		unregisterSmsReceiver(this, context);
		// Every path that releases the lock first stores a string under the result key, so the
		// listener gets that key.
		resultHandler.post(new ResultDispatch(resultHandler, result));
	}

	static ResultListener getListener(UpLineSmsRegister owner) {
		return owner.listener;
	}

	static String getKey(UpLineSmsRegister owner) {
		return owner.key;
	}

	static Context getContext(UpLineSmsRegister owner) {
		return owner.context;
	}

	static boolean isRunning(UpLineSmsRegister owner) {
		return owner.running;
	}

	static Semaphore getWaitLock(UpLineSmsRegister owner) {
		return owner.waitLock;
	}

	/**
	 * 结果串：{"errno":code,"phone":注册短信发往的号码}
	 */
	static String buildResult(UpLineSmsRegister owner, String phone, int code) {
		// owner is not used. For example, code 9999 gives errno 9999 plus the given phone; the key
		// order follows the HashMap.
		HashMap map = new HashMap();
		map.put("errno", Integer.valueOf(code));
		map.put("phone", phone);
		return new JSONObject(map).toString();
	}

	/**
	 * 处理一次查询应答，得到最终结果时放入result并返回true。
	 * {"errno":0}：服务器还没收到短信；{"errno":0,"account":帐号}：注册成功；
	 * errno非0：注册失败，并上报；没有应答或无法解析：继续查询。
	 */
	static boolean handleServerResult(UpLineSmsRegister owner, String phone,
			String serverRet, HashMap result, String checkUrl) {
		// A null or empty answer means this request gave nothing usable, so polling goes on.
		if (TextUtils.isEmpty(serverRet))
			return false;
		try {
			JSONObject json = new JSONObject(serverRet);
			// getInt throws when errno is missing or not a number, which lands in the catch and
			// keeps polling.
			int errno = json.getInt("errno");
			if (errno != 0) {
				result.put("result", buildResult(owner, phone, errno));
				Prefs.reportFailure(owner.context, String.valueOf(errno),
						checkUrl, serverRet, false);
				return true;
			}
			String account = json.optString("account");
			if (TextUtils.isEmpty(account))
				return false;
			// The success string is buildResult's JSON for code 0 with the account field added.
			result.put("result", new JSONObject(buildResult(owner, phone, 0))
					.put("account", account).toString());
			return true;
		} catch (JSONException e) {
			PluginLog.error("Plugin.UpLineSmsRegister", "bad server answer", e);
			return false;
		}
	}

	/**
	 * 注销短信发送结果的receiver（已注销时不做什么）
	 */
	static void unregisterSmsReceiver(UpLineSmsRegister owner, Context context) {
		// Locking the owner makes the check and the unregister one step between the receiver's
		// callback and signUp, so unregisterReceiver runs once per receiver.
		synchronized (owner) {
			if (owner.smsReceiver != null) {
				context.unregisterReceiver(owner.smsReceiver);
				owner.smsReceiver = null;
			}
		}
	}
}
