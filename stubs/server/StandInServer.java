/*
 * Stand-in server: a small loopback HTTP server that takes the place of the outside servers the
 * app talks to and that can't be had here (the error-log server, the stats server, the sign-in
 * service's SMS sign-up). It keeps every request it receives, by path, so that a run can read
 * them back.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StandInServer {

	/** One request as the server received it. */
	public static final class Received {
		public final String method;
		public final String path;
		public final String query;
		public final String body;

		Received(String method, String path, String query, String body) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.body = body;
		}
	}

	private final HttpServer server;
	private final List<Received> received = new ArrayList<Received>();
	/** Sign-up token -> account registered for it. */
	private final Map<String, String> accounts = new HashMap<String, String>();

	private StandInServer(HttpServer server) {
		this.server = server;
	}

	/** Starts the server on a free loopback port. */
	public static StandInServer start() throws IOException {
		StandInServer standIn = new StandInServer(HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
		standIn.server.createContext("/errorlog", standIn::record);
		standIn.server.createContext("/gamecenter/failedreport", standIn::record);
		standIn.server.createContext("/gamecenter/timereport", standIn::record);
		standIn.server.createContext("/sms/deliver", standIn::deliver);
		standIn.server.createContext("/sms/check", standIn::check);
		standIn.server.start();
		return standIn;
	}

	/** http://127.0.0.1:PORT, without a trailing slash. */
	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** The requests received at this path, oldest first. */
	public synchronized List<Received> received(String path) {
		List<Received> list = new ArrayList<Received>();
		for (Received r : received) {
			if (r.path.equals(path)) {
				list.add(r);
			}
		}
		return list;
	}

	public void stop() {
		server.stop(0);
	}

	/** Keeps the request and answers {"errno":0}. */
	private void record(HttpExchange exchange) throws IOException {
		Received r = new Received(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
				exchange.getRequestURI().getRawQuery(), readBody(exchange));
		synchronized (this) {
			received.add(r);
		}
		answer(exchange, 200, "{\"errno\":0}");
	}

	/**
	 * A sign-up SMS as the carrier delivers it: POST /sms/deliver?from=SENDER, the body the SMS
	 * text "REG APPKEY TOKEN". Registers the account "sms_SENDER" for the token.
	 */
	private void deliver(HttpExchange exchange) throws IOException {
		String[] sms = readBody(exchange).trim().split(" ");
		if (sms.length != 3 || !sms[0].equals("REG")) {
			answer(exchange, 400, "{\"errno\":400}");
			return;
		}
		synchronized (this) {
			accounts.put(sms[2], "sms_" + param(exchange, "from"));
		}
		answer(exchange, 200, "{\"errno\":0}");
	}

	/**
	 * GET /sms/check?token=TOKEN: {"errno":0} while no sign-up SMS carried the token, then
	 * {"errno":0,"account":"NAME"}.
	 */
	private void check(HttpExchange exchange) throws IOException {
		String account;
		synchronized (this) {
			account = accounts.get(param(exchange, "token"));
		}
		answer(exchange, 200, account == null ? "{\"errno\":0}"
				: "{\"errno\":0,\"account\":\"" + account + "\"}");
	}

	/** The decoded value of a query parameter, or null. */
	private static String param(HttpExchange exchange, String name) {
		String query = exchange.getRequestURI().getQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return null;
	}

	static String readBody(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	static void answer(HttpExchange exchange, int status, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
