/*
 * Wraps the framework's SyncHttpRequest builder for one-shot GET and POST calls that return the
 * body as text. Both public methods funnel into request, and they differ only in the HTTP method
 * they pass.
 */
package com.qihoo.gamecenter.sdk.login.plugin.net;

import android.content.Context;

import com.zentero.framework.request.BaseHttpRequest;
import com.zentero.framework.request.SyncHttpRequest;
import com.zentero.framework.request.response.PlainTextResponseHandler;

import java.util.List;

/**
 * 同步HTTP请求，在调用线程执行，返回应答内容，失败（含非2xx）返回null
 */
public class HttpUtils {

	/**
	 * @param params
	 *            附加到地址上的参数（NameValuePair），可为null
	 */
	public static String get(Context context, String url, List params) {
		return request(context, BaseHttpRequest.HttpMethod.GET, url, params);
	}

	/**
	 * @param params
	 *            表单参数（NameValuePair），可为null
	 */
	public static String post(Context context, List params, String url) {
		// Note the argument order: post takes params before url, unlike get.
		return request(context, BaseHttpRequest.HttpMethod.POST, url, params);
	}

	private static String request(Context context,
			BaseHttpRequest.HttpMethod method, String url, List params) {
		SyncHttpRequest.SyncRequestBuilder builder = new SyncHttpRequest.SyncRequestBuilder(
				context);
		builder.method = method;
		builder.url = url;
		builder.params = params;
		builder.responseHandler = new PlainTextResponseHandler();
		SyncHttpRequest.SyncResult result = builder.execute();
		int status = result.getStatusCode();
		// Only 200 through 299 count, so a 301 or 404 yields null; on success the body is cast to
		// String.
		return status >= 200 && status < 300 ? (String) result.getBody()
				: null;
	}
}
