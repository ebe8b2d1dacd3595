// Stand-in for the game's ranking server, which can't be had here: a small HTTP server with the
// four paths the game uses under app/rpg/. It hands out increasing ids and keeps the records it is
// sent, one per id, best score first. Run: java stubs/RankServer.java PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RankServer {
	static final Charset GBK = Charset.forName("GBK");
	static int lastId = 0;
	static final Map<String, String> records = new LinkedHashMap<>();	// id -> 25-char record

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/app/rpg/", RankServer::handle);
		server.start();
		System.out.println("ranking server on port " + server.getAddress().getPort());
	}

	static synchronized void handle(HttpExchange ex) throws java.io.IOException {
		String path = ex.getRequestURI().getPath().substring("/app/rpg/".length());
		byte[] body = ex.getRequestBody().readAllBytes();
		String reply = null;
		if (path.equals("id.cgi") && ex.getRequestMethod().equals("POST")) {
			lastId++;
			reply = "";
		} else if (path.equals("id.txt")) {
			reply = "" + lastId;
		} else if (path.equals("cgi.cgi") && ex.getRequestMethod().equals("POST")) {
			String rec = new String(body, GBK);
			if (rec.length() == 25) {
				records.put(rec.substring(15), rec);
				reply = "";
			}
		} else if (path.equals("data.txt")) {
			List<String> best = new ArrayList<>(records.values());
			best.sort((a, b) -> Long.compare(score(b), score(a)));
			reply = String.join("", best.subList(0, Math.min(10, best.size())));
		}
		byte[] out = reply == null ? "not found".getBytes() : reply.getBytes(GBK);
		ex.sendResponseHeaders(reply == null ? 404 : 200, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	static long score(String rec) {
		try {
			return Long.parseLong(rec.substring(6, 15).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
