/*
 * Handles JSON object responses the way JsonObjectHandler does, with processResponse declared to
 * return JSONObject, and can also parse a body that arrives as raw bytes. onBytesReceived wraps
 * the bytes in an entity and runs the normal parse and success path. BytesReceivedTask packages
 * that call as a Runnable so it can run on another thread.
 */
package com.zentero.framework.request.response;

import com.zentero.framework.AppLog;
import com.zentero.framework.request.AsyncResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectResponseHandler extends AsyncResponseHandler {
	
	
	private static final String TAG = "JSONObjectResponseHandler";

	public JsonObjectResponseHandler() {
	}
	
	public JsonObjectResponseHandler(String abTestFlag){
		super(abTestFlag);
	}

	@Override
	public void onFailed(int statusCode) {
		
	}
	
	
	public void onSuccess(Header[] headers,JSONObject obj){
		
	}

	@Override
	public void onSuccess(Header[] headers, Object responseBody) {
		onSuccess(headers, (JSONObject)responseBody);
	}

	@Override
	public JSONObject processResponse(Header[] headers, HttpEntity entity) {
		JSONObject object = null;
        try {
            object = getEntityJSONObject(entity);
        } catch (JSONException ex) {
        	AppLog.verbose(TAG, ex);
        }
        return object;
	}

	/**
	 * Parses the bytes as processResponse parses a body and passes the result to onSuccess.
	 */
	void onBytesReceived(Header[] headers, byte[] bytes) {
		onSuccess(headers, processResponse(headers, new ByteArrayEntity(bytes)));
	}

	static class BytesReceivedTask implements Runnable {

		final JsonObjectResponseHandler handler;
		private final Header[] headers;
		private final byte[] bytes;

		/**
		 * Keeps the arrays as given, so any change to them before run() is seen by the parse.
		 */
		BytesReceivedTask(JsonObjectResponseHandler handler, Header[] headers, byte[] bytes) {
			this.handler = handler;
			this.headers = headers;
			this.bytes = bytes;
		}

		public void run() {
			handler.onBytesReceived(headers, bytes);
		}
	}

}
