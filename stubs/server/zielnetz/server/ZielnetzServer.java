package zielnetz.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Zielnetz server, which can't be had: a small working HTTP server on this
 * machine. The app's URLs stay as they are; the JVM settings http.proxyHost/http.proxyPort point
 * them here. It keeps the accounts (queries left per timestamp id; a new account has none),
 * answers a German mobile number's network from its prefix and takes crash reports.
 * Only test code gives an account queries (giveQueries); the HTTP side can only take them.
 *
 * Run on its own: java stubs/server/zielnetz/server/ZielnetzServer.java [port]
 */
public class ZielnetzServer {

	private static final String[][] PREFIXES = {
			{ "D1", "Telekom", "0151", "0160", "0170", "0171", "0175" },
			{ "D2", "Vodafone", "0152", "0162", "0172", "0173", "0174" },
			{ "EP", "E-Plus", "0155", "0157", "0163", "0177", "0178" },
			{ "O2", "O2", "0159", "0176", "0179" } };

	private final HttpServer server;
	private final Map<String, Integer> queries = new HashMap<String, Integer>();
	private final List<String> crashReports = new ArrayList<String>();

	public ZielnetzServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Test code only: tops up an account. */
	public synchronized void giveQueries(String timestamp, int anzahl) {
		queries.put(timestamp, queriesLeft(timestamp) + anzahl);
	}

	public synchronized int queriesLeft(String timestamp) {
		Integer left = queries.get(timestamp);
		return left == null ? 0 : left;
	}

	public synchronized List<String> crashReports() {
		return new ArrayList<String>(crashReports);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		String answer;
		if (path.endsWith("/devexists.php")) {
			answer = account(params.get("timestamp"), params.containsKey("ab"));
		} else if (path.endsWith("/holeZielnetz.php")) {
			answer = zielnetz(params.get("nummer"));
		} else if (path.endsWith("/trace.php")) {
			InputStream in = exchange.getRequestBody();
			String report = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			synchronized (this) {
				crashReports.add(report);
			}
			answer = "OK";
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** "1" and the queries left on two lines; with ab, takes one query: "HLRabOK" or "HLRleer". */
	private synchronized String account(String timestamp, boolean abbuchen) {
		if (timestamp == null)
			return "0\n0\n";
		int left = queriesLeft(timestamp);
		if (!abbuchen)
			return "1\n" + left + "\n";
		if (left < 1)
			return "HLRleer\n";
		queries.put(timestamp, left - 1);
		return "HLRabOK\n";
	}

	/** The network code and, on a second line, the provider; "ER" for a number it can't place. */
	static String zielnetz(String nummer) {
		if (nummer == null)
			return "ER\n";
		String national = nummer.replaceAll("[^\\d+]", "");
		if (national.startsWith("+49"))
			national = "0" + national.substring(3);
		else if (national.startsWith("0049"))
			national = "0" + national.substring(4);
		if (national.length() >= 10) {
			for (String[] netz : PREFIXES) {
				for (int i = 2; i < netz.length; i++) {
					if (national.startsWith(netz[i]))
						return netz[0] + "\n" + netz[1] + "\n";
				}
			}
		}
		return "ER\n";
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query == null)
			return params;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		ZielnetzServer server = new ZielnetzServer(port);
		System.out.println("Zielnetz server stand-in on 127.0.0.1:" + server.getPort()
				+ " (start the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.getPort() + ")");
	}
}
