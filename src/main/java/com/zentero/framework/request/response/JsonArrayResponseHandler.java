/*
 * Parses a response body as a JSON array and hands it to onJsonArraySuccess, which subclasses
 * override; failures are ignored unless a subclass overrides onFailed.
 */
package com.zentero.framework.request.response;

import com.zentero.framework.AppLog;
import com.zentero.framework.request.AsyncResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayResponseHandler extends AsyncResponseHandler {

	private static final String TAG = "JSONArrayResponseHandler";

	public JsonArrayResponseHandler() {

	}

	public JsonArrayResponseHandler(String abTestFlag) {
		super(abTestFlag);
	}

	/**
	 * Returns null instead of throwing when the body is not a valid JSON array, and logs the body
	 * text with the warning.
	 */
	public JSONArray parseJsonArray(Header[] headers, HttpEntity entity) {
		JSONArray jsonArray = null;
		try {
			jsonArray = getEntityJSONArray(entity);
		} catch (JSONException e) {
			AppLog.verbose(TAG, e);
			String error = "wrong json format : " + getEntityString(entity);
			AppLog.warn(TAG, error);
		}

		return jsonArray;
	}

	public void onJsonArraySuccess(Header[] headers, JSONArray jsonArray) {

	}

	@Override
	public void onFailed(int statusCode) {

	}

	@Override
	public void onSuccess(Header[] headers, Object responseBody) {
		// A body that failed to parse arrives here as null.
		onJsonArraySuccess(headers, (JSONArray) responseBody);
	}

	@Override
	public Object processResponse(Header[] headers, HttpEntity entity) {
		return parseJsonArray(headers, entity);
	}

}
