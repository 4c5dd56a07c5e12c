/*
 * Returns the response body as a string, logging all of it at debug level, and passes it to
 * onTextSuccess for subclasses to override.
 */
package com.zentero.framework.request.response;

import com.zentero.framework.AppLog;
import com.zentero.framework.request.AsyncResponseHandler;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class PlainTextResponseHandler extends AsyncResponseHandler{

	private static final String TAG = "TextResponseHandler";

	public PlainTextResponseHandler() {
		super();
	}
	
	public PlainTextResponseHandler(String abTestFlag){
		super(abTestFlag);
	}
	
	public String parseText(Header[] headers,HttpEntity entity){
		String body = getEntityString(entity);
		AppLog.debug(TAG, body);
		return body;
	}
	
	public void onTextSuccess(Header[] headers,String respText){
		
	}
	

	@Override
	public void onFailed(int statusCode) {
		
	}

	@Override
	public void onSuccess(Header[] headers, Object responseBody) {
		// A null body arrives here as null.
		onTextSuccess(headers, (String)responseBody);
	}

	@Override
	public Object processResponse(Header[] headers,HttpEntity entity){
		return parseText(headers, entity);
	}
	
}
