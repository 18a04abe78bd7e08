/*
 * Stand-in for the app's backend (the service behind NetConsts.SERVER), which is not to be had.
 * It is not part of the app: tests and the README start command run it in-process on a free
 * loopback port and point the app's server setting (system property handicap.server) at it.
 *
 * Table-driven: each row names a path, what it does with the in-memory Store, and the key its
 * answer goes under. Every answer is one flat JSON object: result ("1" on success), error_msg and
 * the payload fields. Rows live in the Rows* classes, one per area of the app. The web pages that
 * the app opens at the links it hands out are built by Pages.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Backend {

	/** What a row does with the store; its return value goes under the row's key. */
	public interface Handler {
		Object handle(Call call) throws Exception;
	}

	/** Thrown by a handler to refuse a call: the answer carries this code and message. */
	public static class Refusal extends RuntimeException {
		final String code;

		public Refusal(String message) {
			this("0", message);
		}

		public Refusal(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** One request: its JSON body (or multipart fields and files), the store and the caller. */
	public static class Call {
		public final Backend backend;
		public final Store store;
		public final String path;
		public final JSONObject body;
		public final Map<String, byte[]> files;

		Call(Backend backend, String path, JSONObject body, Map<String, byte[]> files) {
			this.backend = backend;
			this.store = backend.store;
			this.path = path;
			this.body = body;
			this.files = files;
		}

		public String str(String key) {
			return body.optString(key, "");
		}

		public int num(String key) {
			return body.optInt(key);
		}

		/** The text of a key that the caller must send. */
		public String need(String key, String message) {
			String v = str(key).trim();
			if (v.isEmpty()) {
				throw new Refusal(message);
			}
			return v;
		}

		/** The logged-in user that sent access_token; refuses with the token-invalid code otherwise. */
		public JSONObject user() {
			JSONObject user = store.userByToken(str("access_token"));
			if (user == null) {
				throw new Refusal("171", "请先登录");
			}
			return user;
		}

		public int userId() {
			return user().optInt("user_id");
		}
	}

	private static final class Row {
		final Handler handler;
		final String key;

		Row(Handler handler, String key) {
			this.handler = handler;
			this.key = key;
		}
	}

	public Store store;
	private final Map<String, Row> rows = new HashMap<String, Row>();
	private HttpServer server;
	private boolean stopped;
	private int busy;
	private long lastAnswer;

	private Backend() {
		RowsApp.add(this);
		RowsShared.add(this);
		RowsAccount.add(this);
		RowsProfile.add(this);
		RowsScores.add(this);
		RowsCourses.add(this);
		RowsRanks.add(this);
		RowsFeeds.add(this);
		RowsTeams.add(this);
		RowsGames.add(this);
		RowsMulti.add(this);
	}

	/**
	 * A row: path (as the app names it, after /v1), what it does, and the key of its answer. With a
	 * null key the handler's JSONObject is the payload itself, its fields at the top level.
	 */
	public void row(String path, Handler handler, String key) {
		rows.put(path, new Row(handler, key));
	}

	/** Starts the stand-in with the data file beside it, on a free loopback port. */
	public static Backend start() throws IOException {
		Backend backend = new Backend();
		backend.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		backend.store = new Store(backend.base());
		backend.server.createContext("/", backend::serve);
		backend.server.start();
		return backend;
	}

	/** The server base for the app's setting: scheme, host and "/v1". */
	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/v1";
	}

	/** Stops listening; calls to it then fail as with a server that is down. */
	public void stop() {
		if (!stopped) {
			stopped = true;
			server.stop(0);
		}
	}

	/** True when no call is being answered and none was answered for the last ms milliseconds. */
	public synchronized boolean quietFor(long ms) {
		return busy == 0 && System.currentTimeMillis() - lastAnswer >= ms;
	}

	private void serve(HttpExchange exchange) throws IOException {
		synchronized (this) {
			busy++;
		}
		try {
			answer(exchange);
		} finally {
			synchronized (this) {
				busy--;
				lastAnswer = System.currentTimeMillis();
			}
		}
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.startsWith("/v1/")) {
			path = path.substring(3);
		}
		byte[] raw = readAll(exchange.getRequestBody());
		if (path.startsWith("/img/")) {
			send(exchange, 200, "image/png", Store.png(path));
			return;
		}
		if (path.startsWith("/files/")) {
			byte[] file = store.file(path.substring(7));
			send(exchange, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
			return;
		}
		if (path.startsWith("/web/") || path.equals("/special/rank")) {
			byte[] page;
			synchronized (store) {
				page = Pages.html(store, path, exchange.getRequestURI().getQuery());
			}
			send(exchange, page == null ? 404 : 200, "text/html; charset=UTF-8", page == null ? new byte[0] : page);
			return;
		}
		JSONObject answer = new JSONObject();
		try {
			Row row = rows.get(path);
			if (row == null) {
				send(exchange, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			JSONObject body = parseBody(exchange.getRequestHeaders().getFirst("Content-Type"), raw, files);
			// Uploads (UploadFileTool) carry the member's token in a "token" header.
			String token = exchange.getRequestHeaders().getFirst("token");
			if (token != null && !body.has("access_token")) {
				body.put("access_token", token);
			}
			Object result;
			synchronized (store) {
				result = row.handler.handle(new Call(this, path, body, files));
			}
			answer.put("result", "1").put("error_msg", "");
			if (row.key == null) {
				JSONObject fields = (JSONObject) result;
				for (String k : Store.keys(fields)) {
					answer.put(k, fields.get(k));
				}
			} else {
				answer.put(row.key, result == null ? JSONObject.NULL : result);
			}
		} catch (Refusal r) {
			answer = new JSONObject();
			try {
				answer.put("result", r.code).put("error_msg", r.getMessage());
			} catch (Exception ignored) {
			}
		} catch (Exception e) {
			e.printStackTrace();
			answer = new JSONObject();
			try {
				answer.put("result", "0").put("error_msg", String.valueOf(e));
			} catch (Exception ignored) {
			}
		}
		send(exchange, 200, "application/json; charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A JSON body, or a multipart one: its text parts become fields, its file parts files. */
	private static JSONObject parseBody(String type, byte[] raw, Map<String, byte[]> files) throws Exception {
		if (type != null && type.contains("multipart/form-data")) {
			return Multipart.parse(type, raw, files);
		}
		String text = new String(raw, StandardCharsets.UTF_8).trim();
		return text.isEmpty() ? new JSONObject() : new JSONObject(text);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	static JSONArray array(Iterable<JSONObject> items) {
		JSONArray a = new JSONArray();
		for (JSONObject o : items) {
			a.put(o);
		}
		return a;
	}
}
