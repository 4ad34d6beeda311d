package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the game's server (http://game-server.example). get_name.php keeps a name per
 * device id, down_paihang.php keeps each id's best score and answers the ranking, and any other
 * path is served as a file from the folder given at start (share_urls.php, the update file).
 * Run: java stubs/gameserver/GameServer.java PORT DIR, and point the app at it with the JVM's
 * http.proxyHost and http.proxyPort.
 */
public class GameServer {

	private final Map<String, String> names = new HashMap<>();
	private final Map<String, Integer> scores = new LinkedHashMap<>();
	private final Path dir;

	private GameServer(Path dir) {
		this.dir = dir;
	}

	public static HttpServer start(int port, Path dir) throws IOException {
		GameServer game = new GameServer(dir);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", game::handle);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = start(Integer.parseInt(args[0]), Path.of(args[1])).getAddress().getPort();
		System.out.println("game server on 127.0.0.1:" + port);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String id = query.get("id");
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		if (path.equals("/get_name.php")) {
			if ("true".equals(query.get("set"))) {
				names.put(id, query.get("name"));
			}
			body = ("{\"name\":" + quote(names.getOrDefault(id, ""))
					+ ",\"score\":" + scores.getOrDefault(id, 0) + "}").getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/down_paihang.php")) {
			scores.merge(id, Integer.parseInt(query.get("score")), Math::max);
			List<String> ranked = new ArrayList<>(scores.keySet());
			ranked.sort((a, b) -> scores.get(b) - scores.get(a));
			StringBuilder values = new StringBuilder();
			for (String other : ranked) {
				values.append(values.length() == 0 ? "" : ",").append("{\"id\":").append(quote(other))
						.append(",\"name\":").append(quote(names.getOrDefault(other, "")))
						.append(",\"score\":").append(scores.get(other)).append(",\"header\":\"\"}");
			}
			body = ("{\"number\":" + (ranked.indexOf(id) + 1) + ",\"values\":[" + values + "]}")
					.getBytes(StandardCharsets.UTF_8);
		} else {
			Path file = dir.resolve(path.substring(1));
			if (!Files.isRegularFile(file)) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			body = Files.readAllBytes(file);
		}
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
