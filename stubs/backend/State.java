/*
 * Stand-in for the app's backend server (not part of the app): the in-memory state of the stand-in,
 * loaded from the class-path resource /backend/seed.json at start.
 *
 * Rows are kept as Gson JsonObjects named as the app's beans name them, in tables named as the seed
 * names them (users, stores, services, banners, productGenres, products, newsinfos, likes, takes,
 * comments, usedCars, rents, finances, messages, points, orders, cartItems, feedback).
 * Seed strings of the form "-3d"/"+10d" become dates relative to now; "{base}" becomes the base URL.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

class State {
	/** Fields of a user row that are never sent to the app. */
	private static final String[] HIDDEN = {"password", "payPassword", "threeFrom", "threeUid", "signDate"};

	final JsonObject db;
	/** token -> {userId, kind}; kind "session" (login) or "setpwd" (register/findpwd). */
	final Map<String, String[]> tokens = new HashMap<>();
	/** phone -> last SMS code sent. */
	final Map<String, String> codes = new HashMap<>();
	/** relative path (upload/...) -> bytes of an uploaded file. */
	final Map<String, byte[]> uploads = new HashMap<>();
	final Random random = new Random();
	private long nextId;

	State(String baseUrl) {
		try (InputStreamReader in = new InputStreamReader(State.class.getResourceAsStream("/backend/seed.json"),
				StandardCharsets.UTF_8)) {
			db = new JsonParser().parse(in).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException("seed.json", e);
		}
		resolve(db, baseUrl);
		for (JsonElement p : list("products")) {
			fillStore(p.getAsJsonObject());
		}
	}

	/** Turns seed placeholders into values and finds the highest numeric id. */
	private void resolve(JsonElement e, String baseUrl) {
		if (e.isJsonArray()) {
			for (JsonElement c : e.getAsJsonArray()) {
				resolve(c, baseUrl);
			}
		} else if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
				JsonElement v = en.getValue();
				if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
					String s = v.getAsString();
					if (s.matches("[+-]\\d+d")) {
						long days = Long.parseLong(s.substring(0, s.length() - 1).replace("+", ""));
						en.setValue(new JsonPrimitive(format(new Date(System.currentTimeMillis() + days * 86400000L))));
					} else if (s.contains("{base}")) {
						en.setValue(new JsonPrimitive(s.replace("{base}", baseUrl)));
					} else if (en.getKey().equals("id") && s.matches("\\d{1,9}")) {
						nextId = Math.max(nextId, Long.parseLong(s));
					}
				} else if (en.getKey().equals("id") && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) {
					nextId = Math.max(nextId, v.getAsLong());
				} else {
					resolve(v, baseUrl);
				}
			}
		}
	}

	// ---- tables and rows ----

	JsonArray list(String table) {
		return db.getAsJsonArray(table);
	}

	JsonObject find(String table, String field, String value) {
		if (value == null) {
			return null;
		}
		for (JsonElement e : list(table)) {
			if (value.equals(str(e.getAsJsonObject(), field))) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	JsonObject byId(String table, String id) {
		return find(table, "id", id);
	}

	/** Adds a row with a fresh id and createDate/updateDate of now. */
	JsonObject insert(String table, JsonObject row) {
		row.addProperty("id", newId());
		row.addProperty("createDate", now());
		row.addProperty("updateDate", now());
		list(table).add(row);
		return row;
	}

	synchronized String newId() {
		return String.valueOf(++nextId);
	}

	static String str(JsonObject o, String field) {
		JsonElement e = o.get(field);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	static double num(JsonObject o, String field) {
		String s = str(o, field);
		try {
			return s == null || s.isEmpty() ? 0 : Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String now() {
		return format(new Date());
	}

	static String format(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	static Date parse(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
		} catch (Exception e) {
			return new Date(0);
		}
	}

	String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	// ---- users and tokens ----

	/** The user row of a token of the given kind, or null. */
	JsonObject userByToken(String token, String kind) {
		String[] t = token == null ? null : tokens.get(token);
		return t == null || !t[1].equals(kind) ? null : byId("users", t[0]);
	}

	String kindOf(String token) {
		String[] t = token == null ? null : tokens.get(token);
		return t == null ? null : t[1];
	}

	/** A token of the kind for the user; the session token of a user stays the same once issued. */
	String issue(JsonObject user, String kind) {
		String id = str(user, "id");
		if (kind.equals("session")) {
			for (Map.Entry<String, String[]> t : tokens.entrySet()) {
				if (t.getValue()[0].equals(id) && t.getValue()[1].equals(kind)) {
					return t.getKey();
				}
			}
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, new String[] {id, kind});
		return token;
	}

	/** The user as the app's UserBean sees it (no passwords), with Token set. */
	JsonObject userOut(JsonObject user, String token) {
		JsonObject o = user.deepCopy();
		for (String h : HIDDEN) {
			o.remove(h);
		}
		o.addProperty("Token", token);
		return o;
	}

	/** Adds (oper ADD) or removes (DEL) points of a user and writes the points record. */
	void points(JsonObject user, double point, String oper, String record) {
		double total = num(user, "point") + (oper.equals("ADD") ? point : -point);
		user.addProperty("point", total);
		JsonObject r = new JsonObject();
		r.addProperty("userId", str(user, "id"));
		r.addProperty("point", String.valueOf((long) Math.round(point)));
		r.addProperty("oper", oper);
		r.addProperty("record", record);
		insert("points", r);
	}

	// ---- derived rows ----

	/** Copies the product's store fields into a product row. */
	void fillStore(JsonObject product) {
		JsonObject s = byId("stores", str(product, "storeId"));
		if (s != null) {
			product.addProperty("storeName", str(s, "name"));
			product.addProperty("storeAddress", str(s, "address"));
			product.addProperty("storePhone", str(s, "phone"));
		}
	}

	/** One page of rows (page 1-based, rows per page); all rows when no page is asked for. */
	static JsonArray page(List<JsonObject> rows, int page, int size) {
		JsonArray a = new JsonArray();
		int from = page <= 0 ? 0 : (page - 1) * size;
		int to = page <= 0 ? rows.size() : Math.min(rows.size(), from + size);
		for (int i = from; i < to; i++) {
			a.add(rows.get(i));
		}
		return a;
	}

	/** Sorts newest first by a date field, then by id. */
	static void newest(List<JsonObject> rows, String dateField) {
		rows.sort((a, b) -> {
			int c = String.valueOf(str(b, dateField)).compareTo(String.valueOf(str(a, dateField)));
			return c != 0 ? c : Double.compare(num(b, "id"), num(a, "id"));
		});
	}

	/** Rows of a table, as a list to filter and sort. */
	List<JsonObject> rows(String table) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : list(table)) {
			l.add(e.getAsJsonObject());
		}
		return l;
	}
}
