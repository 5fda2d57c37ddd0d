/*
 * Stand-in for the quiz game's server (stubs/, see README). It listens on loopback only and
 * answers every request of the app's JSONhandler from the data file beside it (data.txt),
 * computing each answer from the request. Start it alone with
 *   java stubs/gameserver/quizbackend/GameServer.java [port] [data file]
 * and point the app at it with -Dquisr.backend=http://127.0.0.1:<port>/
 */
package quizbackend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameServer {

	/** Rows of the data file, split at tabs: question, score and nimbi lines. */
	final List<String[]> rows = new ArrayList<String[]>();

	GameServer(File data) throws IOException {
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\t"));
			}
		}
	}

	/** Starts the server on loopback; port 0 takes a free one. */
	public static HttpServer start(File data, int port) throws IOException {
		GameServer backend = new GameServer(data);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/", exchange -> backend.answer(exchange));
		server.start();
		return server;
	}

	/** The address to give JSONhandler through -Dquisr.backend. */
	public static String url(HttpServer server) {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(new File(args.length > 1 ? args[1] : "stubs/gameserver/data.txt"),
				args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("game server stand-in at " + url(server));
	}

	void answer(HttpExchange exchange) throws IOException {
		Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
		String action = exchange.getRequestURI().getPath().substring("/api/".length());
		String body;
		switch (action) {
		case "questionCount":
			body = "{\"count\":" + questions("approved", q.get("language"), null, 0).size() + "}";
			break;
		case "questions":
			body = "{\"questions\":" + json(questions("approved", q.get("language"), null,
					Integer.parseInt(q.getOrDefault("last", "0")))) + "}";
			break;
		case "userQuestionCount":
			body = "{\"count\":" + questions("privat", q.get("language"), q.get("user"), 0).size() + "}";
			break;
		case "userQuestions":
			body = "{\"questions\":" + json(questions("privat", q.get("language"), q.get("user"), 0)) + "}";
			break;
		case "nextHighscore":
			body = nextHighscore(Integer.parseInt(q.get("score")));
			break;
		case "ranking":
			body = "{\"ranking\":" + ranking(q.get("user")) + "}";
			break;
		case "nimbi":
			body = nimbi();
			break;
		default:
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	/**
	 * Question rows: question, status, language, id, user, category, difficulty, text, answers
	 * ("|" between them, right ones marked with a leading "*"), link, name ("-" for none).
	 * Those of the status and language, of the user if one is given, with an id above last.
	 */
	List<String[]> questions(String status, String language, String user, int last) {
		List<String[]> found = new ArrayList<String[]>();
		for (String[] r : rows) {
			if (r[0].equals("question") && r[1].equals(status) && r[2].equals(language)
					&& (user == null || r[4].equals(user)) && Integer.parseInt(r[3]) > last) {
				found.add(r);
			}
		}
		found.sort((a, b) -> Integer.parseInt(a[3]) - Integer.parseInt(b[3]));
		return found;
	}

	static String json(List<String[]> questions) {
		StringBuilder s = new StringBuilder("[");
		for (String[] r : questions) {
			if (s.length() > 1) s.append(',');
			s.append("{\"id\":").append(r[3]).append(",\"category\":").append(str(r[5]))
					.append(",\"difficulty\":").append(str(r[6])).append(",\"question\":").append(str(r[7]));
			if (!r[9].equals("-")) s.append(",\"link\":").append(str(r[9]));
			if (!r[10].equals("-")) s.append(",\"name\":").append(str(r[10]));
			s.append(",\"answers\":[");
			String[] answers = r[8].split("\\|");
			for (int i = 0; i < answers.length; i++) {
				boolean right = answers[i].startsWith("*");
				if (i > 0) s.append(',');
				s.append("{\"answer\":").append(str(right ? answers[i].substring(1) : answers[i]))
						.append(",\"right\":").append(right ? 1 : 0).append('}');
			}
			s.append("]}");
		}
		return s.append(']').toString();
	}

	/** Score rows: score, user, points. The lowest score above the one asked for, or {}. */
	String nextHighscore(int score) {
		String[] next = null;
		for (String[] r : rows) {
			if (r[0].equals("score") && Integer.parseInt(r[2]) > score
					&& (next == null || Integer.parseInt(r[2]) < Integer.parseInt(next[2]))) {
				next = r;
			}
		}
		return next == null ? "{}" : "{\"user\":" + str(next[1]) + ",\"score\":" + next[2] + "}";
	}

	/** 1 for the highest score, 0 for a user without one. */
	int ranking(String user) {
		int own = -1;
		for (String[] r : rows) {
			if (r[0].equals("score") && r[1].equals(user)) own = Integer.parseInt(r[2]);
		}
		if (own < 0) return 0;
		int rank = 1;
		for (String[] r : rows) {
			if (r[0].equals("score") && Integer.parseInt(r[2]) > own) rank++;
		}
		return rank;
	}

	/** News rows: nimbi, title, text. */
	String nimbi() {
		StringBuilder s = new StringBuilder("{\"nimbi\":[");
		for (String[] r : rows) {
			if (r[0].equals("nimbi")) {
				if (s.charAt(s.length() - 1) != '[') s.append(',');
				s.append("{\"name\":").append(str(r[1])).append(",\"value\":").append(str(r[2])).append('}');
			}
		}
		return s.append("]}").toString();
	}

	static String str(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
