/*
 * Parses a response body as a JSON object, giving null when it is not valid JSON, and delivers it
 * to the JSONObject overload of onSuccess for subclasses to override.
 */
package com.zentero.framework.request.response;

import com.zentero.framework.AppLog;
import com.zentero.framework.request.AsyncResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectHandler extends AsyncResponseHandler{

	private final static String TAG = "JSONObjectResponseHandler";

	public JsonObjectHandler() {
		super();
	}

	public JsonObjectHandler(String abTestFlag) {
		super(abTestFlag);
	}

	@Override
	public void onFailed(int statusCode) {

	}

	public void onSuccess(Header[] headers, JSONObject jsonObj) {

	}

	@Override
	public void onSuccess(Header[] headers, Object responseBody) {
		// The cast selects the JSONObject overload; a body that failed to parse reaches it as
		// null.
		onSuccess(headers, (JSONObject) responseBody);
	}

	@Override
	public Object processResponse(Header[] headers, HttpEntity entity) {
		return processJsonResponse(headers, entity);
	}

	/**
	 * Public, so the same parsing can be used outside processResponse.
	 */
	public JSONObject processJsonResponse(Header[] headers, HttpEntity entity) {
		JSONObject object = null;
		try {
			object = getEntityJSONObject(entity);
		} catch (JSONException e) {
			AppLog.verbose(TAG, e);
		}
		return object;
	}

}
