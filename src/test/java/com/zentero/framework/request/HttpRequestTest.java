/*
 * Tests the request layer under Robolectric against a local HTTP server created for each test. The
 * run helper sends a synchronous request with one header and one form parameter through a chosen
 * handler, which shows how each response handler turns the body into its result. Other tests cover
 * asynchronous callbacks on the main thread, gzip decoding, retry decisions by exception type, and
 * cancelling by context.
 */
package com.zentero.framework.request;

import static org.junit.Assert.*;

import android.content.Context;
import android.os.Looper;
import com.zentero.framework.request.BaseHttpRequest.HttpMethod;
import com.zentero.framework.request.SyncHttpRequest.*;
import com.zentero.framework.request.response.*;
import java.io.ByteArrayOutputStream;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.GZIPOutputStream;
import javax.net.ssl.SSLException;
import org.apache.http.*;
import org.apache.http.message.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import testutil.Await;
import testutil.LocalHttpServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpRequestTest {
	Context cx = RuntimeEnvironment.getApplication();
	LocalHttpServer s;

	@Before public void up() throws Exception { s = new LocalHttpServer(); }
	@After public void down() { s.close(); }

	SyncResult run(HttpMethod m, String path, AsyncResponseHandler h) {
		SyncRequestBuilder b = new SyncRequestBuilder(cx);
		b.method = m; b.url = s.url(path); b.responseHandler = h;
		// The /e handler echoes header H and parameter a, so the test sees where each ended up.
		// The space in "1 2" arrives as "+" because parameters are form-encoded.
		b.headers = new Header[] {new BasicHeader("H", "v")};
		b.params = Arrays.asList(new BasicNameValuePair("a", "1 2"));
		return b.execute();
	}


	@Test public void syncGetAndPostParseEachHandlersBody() throws Exception {
		// The echo replies with method, query, body and header H, using status 201 and a Tag
		// header. GET puts the parameters in the query and leaves the body empty, while POST gives
		// a null query and puts them in the body.
		s.handle("/e", x -> {
			byte[] b = (x.getRequestMethod() + x.getRequestURI().getQuery() + new String(x.getRequestBody().readAllBytes())
					+ x.getRequestHeaders().getFirst("H")).getBytes();
			x.getResponseHeaders().add("Tag", "t");
			x.sendResponseHeaders(201, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		SyncResult r = run(HttpMethod.GET, "/e", new TextResponseHandler());
		assertEquals(201, r.getStatusCode());
		assertEquals("GETa=1+2v", r.getBody());
		assertTrue(Arrays.stream(r.getHeaders()).anyMatch(h -> h.getName().equals("Tag") && h.getValue().equals("t")));
		assertEquals("POSTnulla=1+2v", run(HttpMethod.POST, "/e", new PlainTextResponseHandler()).getBody());

		s.respond("/o", 200, "{\"k\":7}".getBytes());
		s.respond("/a", 200, "[1,2]".getBytes());
		s.respond("/m", 200, "{x".getBytes());
		// /m serves malformed JSON and /f serves valid JSON with status 500. Both yield a null
		// body, while the 500 status is still reported.
		s.respond("/f", 500, "{\"k\":7}".getBytes());
		assertEquals(7, ((JSONObject) run(HttpMethod.GET, "/o", new JsonObjectResponseHandler()).getBody()).getInt("k"));
		assertEquals(2, ((JSONArray) run(HttpMethod.POST, "/a", new JsonArrayResponseHandler()).getBody()).length());
		JsonModelResponseHandler model = new JsonModelResponseHandler() {
			// parseModel receives the parsed object, and what it returns becomes the result body,
			// here the value 7 of k.
			protected Object parseModel(Header[] h, JSONObject o) { return o.opt("k"); }
		};
		assertEquals(7, run(HttpMethod.GET, "/o", model).getBody());
		assertNull(run(HttpMethod.GET, "/m", new JsonObjectHandler()).getBody());
		assertNull(run(HttpMethod.GET, "/m", new JsonArrayResponseHandler()).getBody());
		r = run(HttpMethod.GET, "/f", new JsonObjectResponseHandler());
		assertEquals(500, r.getStatusCode());
		assertNull(r.getBody());
	}

	@Test public void asyncReportsSuccessAndFailureOnHandlerThread() throws Exception {
		s.respond("/t", 200, "hi".getBytes());
		String[] got = {null};
		TextResponseHandler h = new TextResponseHandler() {
			// The appended boolean records whether the callback ran on the main looper, so
			// "hitrue" shows that success is delivered there.
			public void onTextSuccess(Header[] hs, String t) { got[0] = t + (Looper.myLooper() == Looper.getMainLooper()); }
			public void onFailed(int c) { got[0] = "failed" + c; }
		};
		new AsyncHttpRequest(cx).executeGet(s.url("/t"), null, null, h);
		Await.until(() -> got[0] != null);
		assertEquals("hitrue", got[0]);

		// Binding and then closing a server socket leaves a port with nothing listening, so the
		// connection is refused. That failure arrives as code 5, the same code shouldRetry gives
		// ConnectException.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		got[0] = null;
		new AsyncHttpRequest(cx).executeGet("http://127.0.0.1:" + closed.getLocalPort() + "/", null, null, h);
		Await.until(() -> got[0] != null);
		assertEquals("failed5", got[0]);
	}

	static void check(HttpRequest r, Exception e, boolean retry, int code) {
		HttpRequest.RetryDecision d = r.shouldRetry(e);
		assertEquals(retry, d.retry);
		assertEquals(code, d.errorCode);
	}

	@Test public void shouldRetryRules() {
		// With HttpRequest(2, 0) a timeout (3) and a refused connection (5) are both retried,
		// using up the two retries. NoHttpResponse then keeps its code 8 but is not retried until
		// resetRetries. SSL (6), interruption (-1), NullPointerException (4) and
		// IllegalStateException (5) are not retried here.
		HttpRequest r = new HttpRequest(2, 0);
		check(r, new SocketTimeoutException(), true, 3);
		check(r, new ConnectException(), true, 5);
		check(r, new NoHttpResponseException("x"), false, 8);
		r.resetRetries();
		check(r, new NoHttpResponseException("x"), true, 8);
		check(r, new SSLException("x"), false, 6);
		check(r, new InterruptedException(), false, -1);
		check(r, new NullPointerException(), false, 4);
		check(r, new IllegalStateException(), false, 5);
	}

	@Test public void gzipBodyArrivesDecoded() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (GZIPOutputStream z = new GZIPOutputStream(bytes)) { z.write("unzipped".getBytes()); }
		// The reply carries Content-Encoding gzip, so reading "unzipped" shows the body is
		// decompressed before the handler gets it.
		s.respond("/g", 200, bytes.toByteArray(), "Content-Encoding", "gzip");
		assertEquals("unzipped", run(HttpMethod.GET, "/g", new TextResponseHandler()).getBody());
	}

	@Test public void cancelRequestsCancelsUnfinishedRequest() throws Exception {
		// in tells the test that the server holds the request, and out keeps the response back
		// until after the cancel, so the request is certainly unfinished when it is cancelled.
		CountDownLatch in = new CountDownLatch(1), out = new CountDownLatch(1);
		s.handle("/slow", x -> {
			in.countDown();
			try { out.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { }
			x.sendResponseHeaders(200, 2);
			x.getResponseBody().write("ok".getBytes());
			x.close();
		});
		boolean[] told = {false};
		TextResponseHandler h = new TextResponseHandler() {
			public void onTextSuccess(Header[] hs, String t) { told[0] = true; }
			public void onFailed(int c) { told[0] = true; }
		};
		AsyncHttpRequest.RequestCallback c = (AsyncHttpRequest.RequestCallback) new AsyncHttpRequest(cx).executeGet(s.url("/slow"), null, null, h);
		assertTrue(in.await(10, TimeUnit.SECONDS));
		assertFalse(c.isFinished());
		// Cancelling by context finishes the request without calling either onTextSuccess or
		// onFailed.
		ContextRequestTracker.cancelRequests(cx);
		out.countDown();
		Await.until(c::isFinished);
		assertTrue(c.isFinished());
		assertFalse(told[0]);
	}
}
