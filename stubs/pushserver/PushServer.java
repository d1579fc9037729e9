// Stand-in for the push server (the back end the plug-in talks to, not in this project): a small JDK-only HTTP server
// on this machine. It answers a registration with the end user's id (the one in the body, else a new one), records the
// error and received reports, and prints each request. Start: java stubs/pushserver/PushServer.java PORT
package pushserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushServer {
	private static final Pattern END_USER_ID = Pattern.compile("\"id\":\"([^\"]+)\"");

	/** Every request received, as "path body". */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	public PushServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/register", exchange -> answer(exchange, registeredId(record(exchange))));
		for (String report : new String[] { "/notifyError", "/notifyReceived" }) {
			server.createContext(report, exchange -> {
				record(exchange);
				answer(exchange, "");
			});
		}
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private String record(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String request = exchange.getRequestURI().getPath() + " " + body;
		System.out.println("push server: " + exchange.getRequestMethod() + " " + request);
		requests.add(request);
		return body;
	}

	private static String registeredId(String endUser) {
		Matcher matcher = END_USER_ID.matcher(endUser);
		return matcher.find() ? matcher.group(1) : UUID.randomUUID().toString();
	}

	private static void answer(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		new PushServer(Integer.parseInt(args[0]));
		System.out.println("push server stand-in listening on http://localhost:" + args[0]);
	}
}
