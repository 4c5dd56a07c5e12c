/*
 * Sends one Apache HttpClient request with its own retry loop and a 30 second whole-request
 * timeout, and reports the outcome through a MessageHandler. execute() builds a fresh client,
 * loops over attempts, lets shouldRetry turn each exception into a retry choice and an error code,
 * and returns an HttpResult. run() wraps that for a worker thread and turns the result into start,
 * success, failure, cancel and finish messages. A shared Timer thread runs the timeout task, which
 * can mark the request finished and report code 3 while the request thread is still working, so
 * the state flags are volatile. Gzip bodies are decoded by an interceptor before parsing.
 */
package com.zentero.framework.request;

import android.os.SystemClock;

import com.zentero.framework.AppLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLKeyException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLProtocolException;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpRequest implements Runnable {

	private final static String TAG = "RequestExceptionManager";
	/**
	 * Membership is tested with isInstance, so a subclass of a listed exception counts as listed.
	 */
	private static HashSet retryableExceptions = new HashSet();
	private static HashSet nonRetryableExceptions = new HashSet();
	/**
	 * Looked up by exact exception class, so a subclass that is not itself a key falls back to
	 * code 5.
	 */
	private static HashMap errorCodes = new HashMap();
	/**
	 * Connect and socket timeout of each attempt, and the delay of the timeout task that fails
	 * the whole request with code 3.
	 */
	private static final int TIMEOUT = 30000;
	/**
	 * A daemon thread, so pending timeouts do not keep the process alive; the single thread serves
	 * every request.
	 */
	private static Timer timer = new Timer(true);

	private int retryCount;
	private int maxRetries;
	private int retryDelay;
	private HttpUriRequest request;
	private MessageHandler handler;
	private volatile boolean finished;
	private volatile boolean canceled;
	private volatile boolean paused;
	/**
	 * Set only by run(), so the timeout task interrupts a request thread but never a caller of
	 * execute().
	 */
	private Thread requestThread;

	static class HttpResult {
		int statusCode;
		Header[] headers;
		Object body;
	}

	HttpRequest(int defaultMaxRetries, int defaultRetryDelay) {
		maxRetries = defaultMaxRetries;
		retryDelay = defaultRetryDelay;
	}

	HttpRequest(int defaultMaxRetries, int defaultRetryDelay, HttpUriRequest request,
			MessageHandler handler) {
		this(defaultMaxRetries, defaultRetryDelay);
		this.request = request;
		this.handler = handler;
	}

	/**
	 * Sends the request, retrying as shouldRetry decides. The result holds the status, headers
	 * and, for a 2xx status, the handler's parse of the buffered body, or, after an exception,
	 * the error code as status.
	 */
	HttpResult execute() {
		HttpResult result = new HttpResult();
		DefaultHttpClient client = new DefaultHttpClient();
		// With zero built-in retries, the loop below and shouldRetry alone decide how many
		// attempts are made.
		client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
		client.addResponseInterceptor(new GzipResponseInterceptor());
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT);
		// One task covers all attempts and retry sleeps together, not each attempt separately.
		TimerTask timeout = requestThread == null ? new TimeoutTask(this) : new InterruptingTimeoutTask(this);
		timer.schedule(timeout, TIMEOUT);
		resetRetries();
		try {
			while (true) {
				try {
					HttpResponse response = client.execute(request);
					result.statusCode = response.getStatusLine().getStatusCode();
					result.headers = response.getAllHeaders();
					// Only a 2xx response with an entity is parsed, and other statuses leave the
					// body null. The entity is buffered into memory before the handler sees it. An
					// exception from processResponse is caught below like a network error, so a
					// NullPointerException there is not retried and gives code 4.
					if (response.getEntity() != null && result.statusCode >= 200 && result.statusCode < 300)
						result.body = handler.processResponse(result.headers,
								new BufferedHttpEntity(response.getEntity()));
					return result;
				} catch (Exception e) {
					RetryDecision decision = shouldRetry(e);
					// cancel() aborts the request, which makes client.execute throw; checking
					// canceled here ends the loop even for an exception that would otherwise be
					// retried.
					if (!decision.retry || canceled) {
						result.statusCode = decision.errorCode;
						return result;
					}
					// shouldRetry has already slept for retryDelay before this message is sent.
					handler.sendRetryMessage(decision.retryCount, e);
				}
			}
		} finally {
			// Cancelling the task here stops a late timeout from reporting code 3 for a request
			// that has already returned; shutdown releases the connections of this call's own
			// client.
			timeout.cancel();
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Runs execute() on this thread and reports to the handler: success for a 2xx status,
	 * failure with the status or error code otherwise. A cancelled request reports only the
	 * cancel, and one a timeout task has finished reports nothing more.
	 */
	public void run() {
		// Must be set before execute(), which checks it to choose InterruptingTimeoutTask.
		requestThread = Thread.currentThread();
		handler.sendStartMessage();
		HttpResult result = execute();
		// A cancel takes precedence over everything else; after a timeout, finished is already
		// true, so neither success nor failure is sent.
		if (canceled)
			handler.sendCancelMessage();
		else if (!finished && result.statusCode >= 200 && result.statusCode < 300)
			handler.sendSuccessMessage(result.headers, result.body);
		else if (!finished)
			handler.sendFailedMessage(result.statusCode);
		// Setting this before the finish message makes a timeout that fires afterwards do nothing.
		// The finish message is sent on every path.
		finished = true;
		handler.sendFinishMessage();
	}

	/**
	 * Aborts the connection, which ends execute() without a retry.
	 */
	void cancel() {
		canceled = true;
		// abort() makes the blocked client.execute throw, and execute() then returns because
		// canceled is set.
		request.abort();
	}

	void setPaused(boolean paused) {
		this.paused = paused;
	}

	boolean isFinished() {
		return finished;
	}

	boolean isCanceled() {
		return canceled;
	}

	boolean isPaused() {
		return paused;
	}

	static MessageHandler getHandler(HttpRequest request) {
		return request.handler;
	}

	static void setFinished(HttpRequest request, boolean finished) {
		request.finished = finished;
	}

	static Thread getRequestThread(HttpRequest request) {
		return request.requestThread;
	}

	private boolean matchesAny(HashSet set, Throwable t) {
		Iterator iterator = set.iterator();
		while (iterator.hasNext())
			if (((Class) iterator.next()).isInstance(t))
				return true;

		return false;
	}

	/**
	 * Stops once retryCount reaches maxRetries: with maxRetries 2, failures one and two are
	 * retried (count 1, then 2), and the third stops, giving at most three attempts. An exception
	 * that matches neither set is not retried, the same as one in nonRetryableExceptions. For
	 * example, java.net.ConnectException is a SocketException, so it is retried, but since its own
	 * class is not a key in errorCodes it gets code 5.
	 */
	RetryDecision shouldRetry(Exception exception) {
		RetryDecision retryDecision = new RetryDecision();
		if (retryCount >= maxRetries)
			retryDecision.retry = false;
		else if (matchesAny(retryableExceptions, exception))
			retryDecision.retry = true;
		else if (matchesAny(nonRetryableExceptions, exception))
			retryDecision.retry = false;
		else
			retryDecision.retry = false;
		if (retryDecision.retry) {
			AppLog.verbose(TAG, exception);
			// Sleeps on the calling thread, so the delay counts toward the 30 second timeout.
			SystemClock.sleep(retryDelay);
			// Incremented only on a retry, so the count sent with the retry message starts at 1.
			retryDecision.retryCount = ++retryCount;
		} else {
			String msg = "httprequest exception stop retry "
					+ exception.getClass().getSimpleName();
			AppLog.verbose(TAG, msg, exception);
		}
		Integer errorCode = (Integer) errorCodes.get(exception.getClass());
		retryDecision.errorCode = errorCode != null ? errorCode.intValue() : 5;
		return retryDecision;
	}

	void resetRetries() {
		retryCount = 0;
	}

	static {
		retryableExceptions.add(NoHttpResponseException.class);
		retryableExceptions.add(UnknownHostException.class);
		retryableExceptions.add(SocketTimeoutException.class);
		retryableExceptions.add(SocketException.class);
		nonRetryableExceptions.add(InterruptedException.class);
		nonRetryableExceptions.add(SSLHandshakeException.class);
		nonRetryableExceptions.add(SSLKeyException.class);
		nonRetryableExceptions.add(SSLPeerUnverifiedException.class);
		nonRetryableExceptions.add(SSLProtocolException.class);
		nonRetryableExceptions.add(SSLException.class);
		nonRetryableExceptions.add(NullPointerException.class);
		errorCodes.put(SSLException.class, Integer.valueOf(6));
		errorCodes.put(SocketTimeoutException.class, Integer.valueOf(3));
		errorCodes.put(SocketException.class, Integer.valueOf(2));
		errorCodes.put(NoHttpResponseException.class, Integer.valueOf(8));
		errorCodes.put(SSLHandshakeException.class, Integer.valueOf(6));
		errorCodes.put(SSLKeyException.class, Integer.valueOf(6));
		errorCodes.put(SSLPeerUnverifiedException.class, Integer.valueOf(6));
		errorCodes.put(SSLProtocolException.class, Integer.valueOf(6));
		errorCodes.put(SSLException.class, Integer.valueOf(6));
		errorCodes.put(InterruptedException.class, Integer.valueOf(-1));
		errorCodes.put(IOException.class, Integer.valueOf(2));
		errorCodes.put(NullPointerException.class, Integer.valueOf(4));
		errorCodes.put(Exception.class, Integer.valueOf(5));
	}

	/**
	 * retryCount is set only when retry is true; errorCode is set on every decision.
	 */
	static class RetryDecision {
		boolean retry;
		int retryCount;
		int errorCode;
	}

	/**
	 * Used when execute() is called without run(), so no request thread is known. It reports code
	 * 3 and marks the request finished but leaves the caller of execute() waiting on the client's
	 * own timeouts.
	 */
	static class TimeoutTask extends TimerTask {

		final HttpRequest request;

		TimeoutTask(HttpRequest request) {
			this.request = request;
		}

		public void run() {
			if (!request.isFinished()) {
				getHandler(request).sendFailedMessage(3);
				setFinished(request, true);
			}
		}
	}

	/**
	 * Also interrupts the request thread after marking the request finished, so run() afterwards
	 * sends neither success nor failure.
	 */
	static class InterruptingTimeoutTask extends TimerTask {

		final HttpRequest request;

		InterruptingTimeoutTask(HttpRequest request) {
			this.request = request;
		}

		public void run() {
			if (!request.isFinished()) {
				getHandler(request).sendFailedMessage(3);
				setFinished(request, true);
				if (getRequestThread(request) != null) {
					getRequestThread(request).interrupt();
				}
			}
		}
	}

	private class GzipResponseInterceptor implements HttpResponseInterceptor {

		private static final String GZIP_ENCODING = "gzip";

		private class GzipEntity extends HttpEntityWrapper {

			private InputStream content;

			// Made once, as the client consumes the entity again after reading it, and a second
			// GZIPInputStream would read a header from the spent stream.
			@Override
			public InputStream getContent() throws IOException {
				if (content == null)
					content = new GZIPInputStream(wrappedEntity.getContent());
				return content;
			}

			// The wrapper's writeTo would write the compressed bytes.
			@Override
			public void writeTo(OutputStream out) throws IOException {
				out.write(EntityUtils.toByteArray(this));
			}

			@Override
			public long getContentLength() {
				// -1 means the length is unknown, since the decompressed size differs from the
				// compressed Content-Length.
				return -1L;
			}

			public GzipEntity(HttpEntity entity) {
				super(entity);
			}

		}

		public void process(org.apache.http.HttpResponse httpResponse,
				HttpContext httpContext) {
			HttpEntity entity = httpResponse.getEntity();
			if (entity == null)
				return;
			Header contentEncoding = entity.getContentEncoding();
			if (contentEncoding == null)
				return;
			// Each coding listed in the header is checked; the first one named gzip, in any letter
			// case, wraps the entity, and then the loop stops.
			for (HeaderElement element : contentEncoding.getElements()) {
				if (element.getName().equalsIgnoreCase(GZIP_ENCODING)) {
					httpResponse.setEntity(new GzipEntity(entity));
					return;
				}
			}

		}

	}

}
