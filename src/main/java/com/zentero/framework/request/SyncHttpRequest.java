/*
 * Runs requests on the calling thread and returns their outcome as a SyncResult instead of through
 * callbacks. sendRequest calls HttpRequest.execute directly, so no start or finish messages are
 * sent and the timeout task never interrupts the caller. SyncRequestBuilder picks GET or POST from
 * the builder's fields and casts the result to SyncResult.
 */
package com.zentero.framework.request;

import android.content.Context;

import com.zentero.framework.AppLog;

import org.apache.http.Header;

public class SyncHttpRequest extends BaseHttpRequest {
	
	private static final String TAG = "SyncHttpRequst";

	public SyncHttpRequest(Context context) {
		super(context);
	}
	
	public SyncHttpRequest(Context context,int maxRetries){
		super(context, maxRetries);
	}

	SyncResult createEmptyResult(){
		return new SyncResult(null);
	}

	SyncResult executeSync(HttpRequest request,AsyncResponseHandler handler){
	    AppLog.debug(TAG, "making sync request");	
		// Blocks the calling thread until the last attempt, including retry delays, has ended.
		return new SyncResult(request.execute());
				
	}

	Object newResult(){
		return createEmptyResult();
	}

	Object sendRequest(HttpRequest request,AsyncResponseHandler handler){
		return executeSync(request, handler);
	}
	
	public static final class SyncRequestBuilder extends BaseHttpRequest.BaseHttpRequestBuilder{

		private SyncHttpRequest requester;
		
		public SyncRequestBuilder(Context context, SyncHttpRequest requester) {
			super(context);
			this.requester = requester;
		}
		
		public SyncRequestBuilder(Context context){
			this(context, new SyncHttpRequest(context));
		}
		
		public SyncResult execute(){
			if(method == HttpMethod.POST){
				return (SyncResult) requester.executePost(url, headers, params, responseHandler);
			}else if(method == HttpMethod.GET){
				return (SyncResult) requester.executeGet(url, headers, params, responseHandler);
			}
			// Any method other than POST or GET gives null, not a SyncResult.
			return null;
		}
		
	}
	
	public static class SyncResult{
		
		private Header[] headers;
		private Object body;
		/**
		 * Holds either an HTTP status or, after an exception, one of HttpRequest's error codes,
		 * such as 3 for a socket timeout or 2 for a SocketException; an empty result holds 5.
		 */
		private int statusCode;
		
		SyncResult(HttpRequest.HttpResult requestResult){
			// Headers and body stay null here.
			if(requestResult == null){
				this.statusCode = 5;
				return;
			}
			try{
				this.statusCode = requestResult.statusCode;
				this.headers = requestResult.headers;
				this.body = requestResult.body;
			}catch(ClassCastException cce){
				AppLog.error(TAG, "SyncHttpRequest classcastfailed", cce);
				this.body = null;
				this.statusCode = 9;
			}
		}

		public Header[] getHeaders() {
			return headers;
		}

		public Object getBody() {
			return body;
		}

		public int getStatusCode() {
			return statusCode;
		}
		
	}
	

}
