package com.zentero.framework.request;

import android.os.Handler;
import android.os.Looper;

import com.zentero.framework.AppLog;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the response handlers. processResponse runs on the request's thread; onSuccess,
 * onFailed and onProgress run on the thread that created the handler.
 */
public abstract class AsyncResponseHandler implements MessageHandler {

	private static final String TAG = "AsyncResponseHandler";

	private String abTestFlag;
	/**
	 * On the creating thread's Looper; null if that thread has none, and the callbacks then run
	 * directly on the sending thread.
	 */
	private Handler handler;

	public AsyncResponseHandler() {
		this(null);
	}

	public AsyncResponseHandler(String abTestFlag) {
		this.abTestFlag = abTestFlag;
		Looper looper = Looper.myLooper();
		handler = looper == null ? null : new Handler(looper);
	}

	public abstract void onFailed(int statusCode);

	public abstract void onSuccess(Header[] headers, Object responseBody);

	public abstract Object processResponse(Header[] headers, HttpEntity entity);

	/**
	 * Empty hook for sendRequestProgressMessage.
	 */
	public void onProgress(int current, int total) {

	}

	/**
	 * Decodes with the entity's charset, or UTF-8 if it names none. Null if the body cannot be
	 * read.
	 */
	public String getEntityString(HttpEntity entity) {
		try {
			return EntityUtils.toString(entity, "UTF-8");
		} catch (IOException e) {
			AppLog.verbose(TAG, e);
			return null;
		}
	}

	public JSONObject getEntityJSONObject(HttpEntity entity) throws JSONException {
		return new JSONObject(getEntityString(entity));
	}

	public JSONArray getEntityJSONArray(HttpEntity entity) throws JSONException {
		return new JSONArray(getEntityString(entity));
	}

	/**
	 * Start, finish, cancel and retry have no callback here.
	 */
	public void sendStartMessage() {

	}

	public void sendFinishMessage() {

	}

	public void sendCancelMessage() {

	}

	public void sendRetryMessage(int retryCount, Exception cause) {

	}

	public void sendFailedMessage(int errorCode) {
		post(() -> onFailed(errorCode));
	}

	public void sendSuccessMessage(Header[] headers, Object responseBody) {
		post(() -> onSuccess(headers, responseBody));
	}

	public void sendRequestProgressMessage(int current, int total) {
		post(() -> onProgress(current, total));
	}

	private void post(Runnable callback) {
		if (handler != null)
			handler.post(callback);
		else
			callback.run();
	}

}
