/*
 * Stand-in for the app's backend server (not part of the app), for running the app and its tests
 * against a local origin. Serves, under /kuka/:
 *  - api/...      the JSON API the app calls (POST form or multipart; /kuka//api/x and /kuka/api/x alike),
 *                 always HTTP 200 {flag, message, msg, status, data:{...}} with data never null;
 *  - api/prize/page, the points game page;
 *  - images/...   the seed's placeholder images (class-path /backend/images/);
 *  - upload/...   files posted to api/upload;
 *  - page/...     HTML pages named in the seed (banner links).
 * State is in memory (see State), loaded from /backend/seed.json. No redirects are ever sent.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

	/** One API endpoint. */
	interface Api {
		Reply handle(Req r);
	}

	/** A parsed request: form fields (body and query string) and uploaded files. */
	static class Req {
		final Map<String, String> params = new HashMap<>();
		final List<String[]> fileNames = new ArrayList<>();
		final List<byte[]> files = new ArrayList<>();

		/** The field, or null when missing or empty. */
		String p(String name) {
			String v = params.get(name);
			return v == null || v.isEmpty() ? null : v;
		}

		int i(String name, int def) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (Exception e) {
				return def;
			}
		}

		double d(String name) {
			try {
				return Double.parseDouble(params.get(name).trim());
			} catch (Exception e) {
				return 0;
			}
		}
	}

	/** The envelope of every API answer. */
	static class Reply {
		final boolean flag;
		final String message;
		final JsonObject data;

		Reply(boolean flag, String message, JsonObject data) {
			this.flag = flag;
			this.message = message;
			this.data = data == null ? new JsonObject() : data;
		}

		static Reply ok(JsonObject data) {
			return new Reply(true, "操作成功", data);
		}

		static Reply ok(String key, JsonElement value) {
			JsonObject d = new JsonObject();
			d.add(key, value);
			return ok(d);
		}

		static Reply fail(String message) {
			return new Reply(false, message, null);
		}

		static Reply login() {
			return fail("请先登录");
		}
	}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final int PRIZE_COST = 10;
	private static final int[] PRIZES = {0, 5, 10, 20, 50};

	private final HttpServer server;
	private final State state;
	private final Map<String, Api> routes = new HashMap<>();

	private BackendServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		state = new State(baseUrl());
		AccountApi.register(routes, state);
		ShopApi.register(routes, state);
		ContentApi.register(routes, state);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 8080);
		BackendServer s = start(port);
		System.out.println(s.baseUrl());
	}

	// ---- API for tests ----

	/** Starts a server on the port (0 = a free port). */
	public static BackendServer start(int port) {
		try {
			return new BackendServer(port);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The value of the app's base URL setting for this server. */
	public String baseUrl() {
		return "http://127.0.0.1:" + port() + "/kuka/";
	}

	/** The last SMS code sent to the phone, or null. */
	public String codeFor(String phone) {
		synchronized (state) {
			return state.codes.get(phone);
		}
	}

	/** The stored user row (with password, payPassword, threeUid...), or null. */
	public JsonObject userByPhone(String phone) {
		synchronized (state) {
			JsonObject u = state.find("users", "phone", phone);
			return u == null ? null : u.deepCopy();
		}
	}

	/** A session token for the user with the phone, as /api/login would return it. */
	public String tokenFor(String phone) {
		synchronized (state) {
			return state.issue(state.find("users", "phone", phone), "session");
		}
	}

	/** Rows of a table of State: users, stores, products, orders, cartItems, comments, usedCars, feedback, points, ... */
	public List<JsonObject> table(String name) {
		synchronized (state) {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject o : state.rows(name)) {
				l.add(o.deepCopy());
			}
			return l;
		}
	}

	/** The bytes of an uploaded file by the relative path api/upload answered, or null. */
	public byte[] uploaded(String path) {
		synchronized (state) {
			return state.uploads.get(path);
		}
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
		String rel = path.startsWith("/kuka/") ? path.substring("/kuka/".length()) : null;
		try {
			if (rel == null) {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else if (rel.startsWith("api/")) {
				Req r = parse(ex);
				if (rel.equals("api/prize/page")) {
					send(ex, 200, "text/html; charset=utf-8", prizePage(r).getBytes(StandardCharsets.UTF_8));
				} else {
					Api api = routes.get(rel);
					Reply reply;
					synchronized (state) {
						reply = api == null ? Reply.fail("接口不存在: " + rel) : api.handle(r);
					}
					json(ex, reply);
				}
			} else {
				serveFile(ex, rel);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (rel != null && rel.startsWith("api/")) {
				json(ex, Reply.fail("服务器错误"));
			} else {
				send(ex, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private void json(HttpExchange ex, Reply reply) throws IOException {
		JsonObject o = new JsonObject();
		o.addProperty("flag", reply.flag);
		o.addProperty("message", reply.message);
		o.addProperty("msg", reply.message);
		o.addProperty("status", reply.flag ? "1" : "0");
		o.add("data", reply.data);
		send(ex, 200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private void serveFile(HttpExchange ex, String rel) throws IOException {
		byte[] body = null;
		String type = "image/png";
		if (rel.startsWith("images/") && !rel.contains("..")) {
			try (InputStream in = BackendServer.class.getResourceAsStream("/backend/" + rel)) {
				body = in == null ? null : in.readAllBytes();
			}
		} else if (rel.startsWith("upload/")) {
			synchronized (state) {
				body = state.uploads.get(rel);
			}
			type = rel.endsWith(".png") ? "image/png" : "image/jpeg";
		} else if (rel.startsWith("page/")) {
			synchronized (state) {
				JsonElement page = state.db.getAsJsonObject("pages").get(rel.substring("page/".length()));
				body = page == null ? null : page.getAsString().getBytes(StandardCharsets.UTF_8);
			}
			type = "text/html; charset=utf-8";
		}
		if (body == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, type, body);
		}
	}

	/** Query string, then a form-urlencoded or multipart body. */
	private static Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		form(r, ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
			if (m.find()) {
				multipart(r, body, m.group(1));
			}
		} else {
			form(r, new String(body, StandardCharsets.UTF_8));
		}
		return r;
	}

	private static void form(Req r, String s) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			r.params.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** Parts with a filename are files (whatever their name or type); the others are text fields. */
	private static void multipart(Req r, byte[] body, String boundary) {
		String s = new String(body, StandardCharsets.ISO_8859_1);
		String delim = "--" + boundary;
		int pos = s.indexOf(delim);
		while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
			int start = s.indexOf("\r\n", pos) + 2;
			int next = s.indexOf("\r\n" + delim, start);
			int headEnd = s.indexOf("\r\n\r\n", start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				break;
			}
			String head = new String(s.substring(start, headEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next);
			Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
			String n = name.find() ? name.group(1) : "";
			if (file.find()) {
				r.fileNames.add(new String[] {n, file.group(1)});
				r.files.add(content);
			} else {
				r.params.put(n, new String(content, StandardCharsets.UTF_8));
			}
			pos = next + 2;
		}
	}

	// ---- web paths ----

	/**
	 * The points game: each visit (POST userId=...) costs PRIZE_COST points and draws a prize, records
	 * both in the user's points list and hands the new total to the page's callpoint(...) callback,
	 * which the app injects after load (window.updatePointListner.updatePoint when it is not there).
	 */
	private String prizePage(Req r) {
		String head = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>积分游戏</title></head><body style=\"text-align:center\"><h2>积分抽奖</h2>";
		String body;
		synchronized (state) {
			JsonObject user = state.byId("users", r.p("userId"));
			if (user == null) {
				return head + "<p id=\"result\">请先登录</p></body></html>";
			}
			if (State.num(user, "point") < PRIZE_COST) {
				body = "<p id=\"result\">积分不足，每次抽奖需要" + PRIZE_COST + "积分</p>";
			} else {
				int prize = PRIZES[state.random.nextInt(PRIZES.length)];
				state.points(user, PRIZE_COST, "DEL", "积分游戏");
				if (prize > 0) {
					state.points(user, prize, "ADD", "积分游戏中奖");
				}
				body = "<p id=\"result\">" + (prize > 0 ? "恭喜获得" + prize + "积分" : "谢谢参与") + "</p>";
			}
			String total = String.valueOf((long) Math.floor(State.num(user, "point")));
			return head + body + "<p>当前积分：<span id=\"point\">" + total + "</span></p>"
					+ "<form method=\"post\"><input type=\"hidden\" name=\"userId\" value=\"" + State.str(user, "id") + "\"/>"
					+ "<button type=\"submit\">再抽一次（" + PRIZE_COST + "积分）</button></form>"
					+ "<script>var total='" + total + "';(function report(n){"
					+ "if(typeof callpoint=='function'){callpoint(total);}"
					+ "else if(n>0){setTimeout(function(){report(n-1);},100);}"
					+ "else if(window.updatePointListner){window.updatePointListner.updatePoint(total);}})(30);</script>"
					+ "</body></html>";
		}
	}
}
