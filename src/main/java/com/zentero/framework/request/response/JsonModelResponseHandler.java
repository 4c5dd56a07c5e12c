/*
 * Base for handlers that turn a JSON object response into a model chosen by a subclass through
 * parseModel; processResponse is final, so every subclass parses the JSON the same way.
 */
package com.zentero.framework.request.response;

import com.zentero.framework.AppLog;
import com.zentero.framework.request.AsyncResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonModelResponseHandler extends AsyncResponseHandler{

	private static final String TAG = "JSONModelResponseHandler";
	
	/**
	 * Any exception other than JSONException leaves processResponse, and HttpRequest.execute then
	 * handles it as a failed attempt.
	 */
	protected abstract Object parseModel(Header[] headers,JSONObject jsonObject);
	
	@Override
	public final Object processResponse(Header[] headers, HttpEntity entity) {
		Object model = null;		
		try {
			JSONObject resp = getEntityJSONObject(entity);
			model = parseModel(headers, resp);
		} catch (JSONException e) {
			AppLog.verbose(TAG, e);
		}
		return model;
	}

	@Override
	public void onFailed(int statusCode) {

	}

	@Override
	public void onSuccess(Header[] headers,Object responseBody) {
		
	}

}
