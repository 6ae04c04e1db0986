// Stand-in for the game's scoreboard server at scoreboard.example, which can't be had here.
// It answers a=top10 from a plain text file of scores, one line a player: id,name,score,solved.
// It takes requests as an HTTP proxy does (the request line holds the whole URL), so the app
// reaches it unchanged through -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
// Start: java -cp target/classes scoreboard.ScoreboardServer <scores file> <port>
package scoreboard;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreboardServer {
	/** The slots that the app's ScoreTop10QueryHandler holds. */
	private static final int BOARD_SIZE = 50;

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Paths.get(args[0]), Integer.parseInt(args[1]));
		System.out.println("Scoreboard stand-in on 127.0.0.1:" + server.getAddress().getPort());
	}

	public static HttpServer start(Path scores, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/index.php", exchange -> {
			Map<String, String> query = new HashMap<>();
			String rawQuery = exchange.getRequestURI().getRawQuery();
			for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
				String[] keyValue = pair.split("=", 2);
				query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
			}
			if (!"top10".equals(query.get("a"))) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			byte[] body = top10(scores, query.get("id")).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** The board, best first, and the rank of the asked id or -1. */
	private static String top10(Path scores, String id) throws IOException {
		List<String[]> players = new ArrayList<>();
		for (String line : Files.readAllLines(scores, StandardCharsets.UTF_8))
			if (!line.isBlank())
				players.add(line.split(","));
		players.sort(Comparator.comparingInt((String[] player) -> Integer.parseInt(player[2].trim())).reversed());
		StringBuilder xml = new StringBuilder("<result>");
		int rank = -1;
		for (int i = 0; i < players.size(); i++) {
			String[] player = players.get(i);
			if (player[0].trim().equals(id))
				rank = i + 1;
			if (i < BOARD_SIZE)
				xml.append("<r><name>").append(player[1].trim().replace("&", "&amp;").replace("<", "&lt;"))
					.append("</name><score>").append(player[2].trim())
					.append("</score><subscore>").append(player[3].trim()).append("</subscore></r>");
		}
		return xml.append("<rank>").append(rank).append("</rank></result>").toString();
	}
}
