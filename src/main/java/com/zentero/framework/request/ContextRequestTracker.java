/*
 * Keeps, for each Android Context, the callbacks of the requests started for it, so that all of
 * them can be cancelled together through one lazily created, process-wide instance. addListener
 * files a callback under its context, and cancelRequests cancels the unfinished ones and then
 * drops the context. ForwardingHandler passes each result first to a wrapped handler and then to
 * the single listener field of the tracker, which every forwarding handler shares.
 */
package com.zentero.framework.request;

import android.content.Context;

import com.zentero.framework.request.AsyncHttpRequest.RequestCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public final class ContextRequestTracker {
	
	private static ContextRequestTracker instance;
	/**
	 * Keys are held weakly, so a collected context drops out together with its list; each value is
	 * an ArrayList of RequestCallback.
	 */
	private WeakHashMap contextCallbacks;
	private RequestListener listener;
	
	private ContextRequestTracker(){
		contextCallbacks = new WeakHashMap();
	}
	
	private static ContextRequestTracker getInstance(){
		if(instance == null){
			// The second null check inside the lock stops two threads that both saw null from each
			// creating an instance.
			synchronized(ContextRequestTracker.class){
				if(instance == null){
					instance = new ContextRequestTracker();
				}
			}
		}
		return instance;
	}
	
	public static void cancelRequests(Context context){
		getInstance().cancelPending(context);
	}
	
	static void addListener(Context context, RequestCallback listener){
		getInstance().getCallbacks(context).add(listener);
	}
	
	/**
	 * Creates and stores an empty list on first use, so callers can add without a null check.
	 */
	private List getCallbacks(Context context) {
		  List list = (List)contextCallbacks.get(context);
		  if (list == null){
		    list = new ArrayList();
		    contextCallbacks.put(context, list);
		  }
		  return list;
		}
	
	private void cancelPending(Context context){
		Iterator it = getCallbacks(context).iterator();
		 while (it.hasNext()) {
		    RequestCallback callback = (RequestCallback)it.next();
		    // Callbacks that report themselves finished are skipped rather than cancelled again.
		    if (!callback.isFinished())
		      callback.cancel();
		  }
		  // After removal, a later addListener for the same context starts a fresh list and does
		  // not cancel these callbacks again.
		  contextCallbacks.remove(context);
	}
	
	private class ForwardingHandler extends AsyncResponseHandler {
		
		private AsyncResponseHandler delegate;
		private ListenerFactory listenerFactory;
		
		ForwardingHandler(AsyncResponseHandler delegate,
				ListenerFactory requestListenerFactory){
			this.delegate = delegate;
			this.listenerFactory = requestListenerFactory;
		}
		
		public final void onFailed(int statusCode){
			delegate.onFailed(statusCode);
			// The shared field is read on every call, so a listener that onSuccess put in place
			// from a factory also receives later failures.
			if(listener != null){
				listener.onFailed(statusCode);
			}
		}

		/**
		 * With a factory set, success replaces the shared listener with a new one and onSuccess
		 * is not called.
		 */
		@SuppressWarnings("unchecked")
		public final void onSuccess(Header[] headers, Object responseBody) {
			delegate.onSuccess(headers, responseBody);
			if(listenerFactory != null)
				listener = (RequestListener)listenerFactory.create();
			else if(listener != null)
				listener.onSuccess();
		}
		
		public Object processResponse(Header[] headers, HttpEntity httpEntity){
			return delegate.processResponse(headers, httpEntity);
		}
		
	}
	
	
	public static abstract class RequestListener {
		
		public void onSuccess(){
			
		}
		
		public void onFailed(int statusCode){
			
		}
		
		public void cancel(){
			
		}
		
		
	}

}
