package com.zentero.framework.request;

import android.content.Context;

/**
 * Runs each request on a thread of its own; the handler hears the outcome on its own thread.
 */
public class AsyncHttpRequest extends BaseHttpRequest {

	public AsyncHttpRequest(Context context) {
		super(context);
	}

	/**
	 * A callback with no request behind it: it reads as finished, and cancel only logs.
	 */
	Object newResult() {
		return new MessageHandler.WeakRequestController(null);
	}

	/**
	 * Registered under this requester's Context, so cancelRequests reaches the request.
	 */
	Object sendRequest(HttpRequest request, AsyncResponseHandler handler) {
		RequestCallback callback = new MessageHandler.WeakRequestController(request);
		ContextRequestTracker.addListener(context, callback);
		new Thread(request).start();
		return callback;
	}

	public interface RequestCallback {
		boolean isFinished();

		void cancel();
	}

}
