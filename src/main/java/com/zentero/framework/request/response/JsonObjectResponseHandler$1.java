package com.zentero.framework.request.response;

import org.apache.http.Header;

/**
 * Hands the captured headers and bytes to onBytesReceived when run, so the call can be posted to
 * another thread.
 */
class JsonObjectResponseHandler$1 implements Runnable
{

	final JsonObjectResponseHandler handler;
	private final Header[] val$headers;
	private final byte val$bytes[];

	JsonObjectResponseHandler$1(JsonObjectResponseHandler handler, Header headers[], byte bytes[])
	{
		this.handler = handler;
		val$headers = headers;
		val$bytes = bytes;
	}

	public void run()
	{
		handler.onBytesReceived(val$headers, val$bytes);
	}
}
