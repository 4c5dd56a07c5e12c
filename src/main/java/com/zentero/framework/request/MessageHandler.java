/*
 * Declares the callbacks through which HttpRequest reports start, finish, failure, cancel, retry,
 * success and progress, plus the hook that turns a response entity into a body object.
 * WeakRequestController pairs do-nothing versions of those callbacks with request control (cancel,
 * pause and state queries). It reaches the request through a weak reference, so holding the
 * controller does not keep the HttpRequest reachable.
 */
package com.zentero.framework.request;

import com.zentero.framework.AppLog;

import java.lang.ref.WeakReference;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

interface MessageHandler{
	public void sendStartMessage();
	public void sendFinishMessage();
	public void sendFailedMessage(int errorCode);
	public void sendCancelMessage();
	public void sendRetryMessage(int retryCount,Exception cause);
	public void sendSuccessMessage(Header[] headers,Object responseBody);
	public void sendRequestProgressMessage(int current,int total);
	/**
	 * HttpRequest.execute calls this on the request thread only for a 2xx response with an entity;
	 * its result is the body later passed to sendSuccessMessage.
	 */
	public Object processResponse(Header[] headers,HttpEntity entity);
	
	
	public static class WeakRequestController implements MessageHandler, AsyncHttpRequest.RequestCallback{
		
		private static final String TAG = "RequestHandler";
		
		/**
		 * Once the request is collected, get() returns null and each method takes its fallback
		 * branch.
		 */
		private WeakReference requestRef;
		
		WeakRequestController(HttpRequest httpRequest){
			requestRef = new WeakReference(httpRequest);
		}
		
		public void cancel() {
			HttpRequest httpRequest = (HttpRequest)requestRef.get();
			if(httpRequest != null)
				httpRequest.cancel();
			else{
				AppLog.debug(TAG, "require cancel but httprequest probably has finished");
			}
		}
		
		public void pause(boolean pause){
			HttpRequest httpRequest = (HttpRequest)requestRef.get();
			if(httpRequest != null)
				httpRequest.setPaused(pause);
			else{
				AppLog.debug(TAG, "require pause but httprequest probably has finished");
			}
		}
		
		public boolean isFinished(){
			HttpRequest httpRequest = (HttpRequest)requestRef.get();
			if(httpRequest != null)
				return httpRequest.isFinished();
			else{
				AppLog.debug(TAG, "require isFinish but httprequest probably has finished");
				// With the request gone, the state queries answer true, so
				// ContextRequestTracker.cancelPending treats it as finished and does not call
				// cancel.
				return true;
			}
		}
		
		public boolean isCanceled(){
			HttpRequest httpRequest = (HttpRequest)requestRef.get();
			if(httpRequest != null)
				return httpRequest.isCanceled();
			else{
				AppLog.debug(TAG, "require isCanceled but httprequest probably has finished");
				return true;
			}
		}
		
		
		public boolean isPaused(){
			HttpRequest httpRequest = (HttpRequest)requestRef.get();
			if(httpRequest != null)
				return httpRequest.isPaused();
			else{
				AppLog.debug(TAG, "require isPaused but httprequest probably has finished");
				return true;
			}
		}

		@Override
		public void sendStartMessage() {
			
		}

		@Override
		public void sendFinishMessage() {
			
		}

		@Override
		public void sendFailedMessage(int errorCode) {
		}

		@Override
		public void sendCancelMessage() {
			
		}

		@Override
		public void sendRetryMessage(int retryCount,Exception cause) {
		}


		@Override
		public void sendSuccessMessage(Header[] headers, Object responseBody) {
			
		}


		@Override
		public void sendRequestProgressMessage(int position, int length) {
			
		}


		@Override
		public Object processResponse(Header[] headers, HttpEntity entity) {
			// A request that uses this controller as its handler therefore gets a null body even
			// for a 2xx response.
			return null;
		}
		
		
	}
	
	
}
