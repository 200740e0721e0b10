// Stand-in for the app's web server, which can't be had here: the sync-data path only, on
// 127.0.0.1 and a free port. It keeps each posted reading under its login key.
package com.soltevel.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SyncServer {
	public static final String SYNC_DATA_PATH = "syncData";

	private final HttpServer server;
	private final Map<String, List<Map<String, String>>> rows = new HashMap<String, List<Map<String, String>>>();

	public SyncServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/" + SYNC_DATA_PATH, new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Map<String, String> form = parseForm(read(exchange.getRequestBody()));
				String key = form.get("vInternalLoginKey");
				boolean kept = key != null && !key.isEmpty();
				if (kept)
					rowsOf(key).add(form);
				byte[] body = ("{\"settings\":{\"success\":\"" + (kept ? "1" : "0") + "\"}}").getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
	}

	/** The base URL, for the heartbeat.server setting. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public synchronized List<Map<String, String>> rowsOf(String loginKey) {
		if (!rows.containsKey(loginKey))
			rows.put(loginKey, new ArrayList<Map<String, String>>());
		return rows.get(loginKey);
	}

	public void stop() {
		server.stop(0);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			bytes.write(buffer, 0, n);
		return bytes.toString("UTF-8");
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}
}
