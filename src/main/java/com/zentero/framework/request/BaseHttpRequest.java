/*
 * Turns a method, URL, headers and params into an Apache HttpGet or HttpPost, wraps it in an
 * HttpRequest with this requester's retry count and delay, and hands it to the subclass's
 * sendRequest. executeGet and executePost differ only in the method they pass to send. A URL that
 * the request constructors reject never reaches sendRequest; the subclass's newResult is returned
 * instead.
 */
package com.zentero.framework.request;

import android.content.Context;

import com.zentero.framework.AppLog;

import java.util.List;

import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Builds GET and POST requests; subclasses decide in sendRequest how they run.
 */
public abstract class BaseHttpRequest {

	private static final String TAG = "BaseHttpRequest";
	/**
	 * Used by the one-argument constructor; the two-argument form sets maxRetries per requester.
	 */
	private static final int DEFAULT_MAX_RETRIES = 2;
	private static final int RETRY_DELAY = 1000;

	Context context;
	private int maxRetries;

	public BaseHttpRequest(Context context) {
		this(context, DEFAULT_MAX_RETRIES);
	}

	public BaseHttpRequest(Context context, int maxRetries) {
		this.context = context;
		this.maxRetries = maxRetries;
	}

	/**
	 * Returned instead of sendRequest's result when the URL is malformed.
	 */
	abstract Object newResult();

	abstract Object sendRequest(HttpRequest request, AsyncResponseHandler handler);

	/**
	 * POST; params, if any, go in a UTF-8 form body.
	 */
	public Object executePost(String url, Header[] headers, List params,
			AsyncResponseHandler handler) {
		return send(HttpMethod.POST, url, headers, params, handler);
	}

	/**
	 * GET; params, if any, are appended to the query.
	 */
	public Object executeGet(String url, Header[] headers, List params,
			AsyncResponseHandler handler) {
		return send(HttpMethod.GET, url, headers, params, handler);
	}

	private Object send(HttpMethod method, String url, Header[] headers, List params,
			AsyncResponseHandler handler) {
		HttpRequestBase request;
		try {
			if (method == HttpMethod.POST) {
				HttpPost post = new HttpPost(url);
				if (params != null)
					post.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));
				request = post;
			} else if (params != null)
				request = new HttpGet(url + (url.indexOf('?') < 0 ? '?' : '&')
						+ URLEncodedUtils.format(params, Consts.UTF_8));
			else
				request = new HttpGet(url);
		} catch (IllegalArgumentException e) {
			AppLog.error(TAG, "malformed url " + url, e);
			return newResult();
		}
		request.setHeaders(headers);
		// The handler goes both into the HttpRequest and to sendRequest, so the subclass sees it
		// alongside the runnable request.
		return sendRequest(new HttpRequest(maxRetries, RETRY_DELAY, request, handler), handler);
	}

	public enum HttpMethod {
		GET, POST
	}

	/**
	 * Subclasses read the public fields, which callers set before executing.
	 */
	public static class BaseHttpRequestBuilder {

		/**
		 * These fields are public and unchecked; params must hold NameValuePair items for the URL
		 * and form encoders.
		 */
		public HttpMethod method;
		public String url;
		public Header[] headers;
		public List params;
		public AsyncResponseHandler responseHandler;
		Context context;

		public BaseHttpRequestBuilder(Context context) {
			this.context = context;
		}

	}

}
