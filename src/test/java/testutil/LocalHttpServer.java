package testutil;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

/** A loopback HTTP server for tests: each path answers as it is told. */
public final class LocalHttpServer implements AutoCloseable {

	private final HttpServer server;

	public LocalHttpServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void handle(String path, HttpHandler handler) {
		server.createContext(path, handler);
	}

	/** Answers every request at path with status and body; headers come as name, value pairs. */
	public void respond(String path, int status, byte[] body, String... headers) {
		handle(path, exchange -> {
			exchange.getRequestBody().readAllBytes();
			for (int i = 0; i + 1 < headers.length; i += 2) {
				exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
			}
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
