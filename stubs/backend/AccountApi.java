/*
 * Stand-in for the app's backend server (not part of the app): accounts, passwords, profile,
 * uploads, sign-in points, points list, messages and feedback.
 */
package backend;

import backend.BackendServer.Api;
import backend.BackendServer.Reply;
import backend.BackendServer.Req;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class AccountApi {
	private static final int SIGN_POINTS = 10;

	private final State s;

	private AccountApi(State s) {
		this.s = s;
	}

	static void register(Map<String, Api> routes, State s) {
		AccountApi a = new AccountApi(s);
		routes.put("api/login", a::login);
		routes.put("api/three/login", a::threeLogin);
		routes.put("api/sendCode", a::sendCode);
		routes.put("api/register", a::register);
		routes.put("api/setpwd", a::setpwd);
		routes.put("api/findpwd", a::findpwd);
		routes.put("api/validator", r -> a.codeOk(r) ? Reply.ok(null) : Reply.fail("验证码错误"));
		routes.put("api/user/updatepwd", a::updatepwd);
		routes.put("api/user/update", a::update);
		routes.put("api/upload", a::upload);
		routes.put("api/sign/signin", a::signin);
		routes.put("api/user/pointlist", a::pointlist);
		routes.put("api/message/list", a::messages);
		routes.put("api/feedback/submit", a::feedback);
	}

	/** The user of the request's session token (oldToken), or null. */
	static JsonObject user(State s, Req r) {
		return s.userByToken(r.p("oldToken"), "session");
	}

	/** data {Token, user} for a logged-in user. */
	private Reply session(JsonObject user) {
		String token = s.issue(user, "session");
		JsonObject d = new JsonObject();
		d.addProperty("Token", token);
		d.add("user", s.userOut(user, token));
		return Reply.ok(d);
	}

	private static Reply token(String token) {
		JsonObject d = new JsonObject();
		d.addProperty("Token", token);
		return Reply.ok(d);
	}

	private Reply login(Req r) {
		JsonObject u = s.find("users", "phone", r.p("phone"));
		if (u == null || r.p("password") == null || !r.p("password").equals(State.str(u, "password"))) {
			return Reply.fail("手机号或密码错误");
		}
		if (State.num(u, "isBan") == 1) {
			return Reply.fail("该账号已被禁用");
		}
		u.addProperty("lastLoginDate", State.now());
		return session(u);
	}

	/** Finds or creates the user of (threeFrom, threeUid). */
	private Reply threeLogin(Req r) {
		String from = r.p("threeFrom");
		String uid = r.p("threeUid");
		if (from == null || uid == null) {
			return Reply.fail("第三方登录信息不完整");
		}
		JsonObject u = null;
		for (JsonObject o : s.rows("users")) {
			if (from.equals(State.str(o, "threeFrom")) && uid.equals(State.str(o, "threeUid"))) {
				u = o;
			}
		}
		if (u == null) {
			u = newUser("");
			u.addProperty("threeFrom", from);
			u.addProperty("threeUid", uid);
			for (String f : new String[] {"userName", "faceImage", "sex", "city"}) {
				if (r.p(f) != null) {
					u.addProperty(f, r.p(f));
				}
			}
		}
		if (State.num(u, "isBan") == 1) {
			return Reply.fail("该账号已被禁用");
		}
		u.addProperty("lastLoginDate", State.now());
		return session(u);
	}

	private JsonObject newUser(String phone) {
		JsonObject u = new JsonObject();
		u.addProperty("phone", phone);
		u.addProperty("userName", phone.length() > 4 ? "用户" + phone.substring(phone.length() - 4) : "用户");
		u.addProperty("faceImage", "");
		u.addProperty("isPassword", "0");
		u.addProperty("point", 0.0);
		u.addProperty("balance", 0.0);
		u.addProperty("isBan", 0);
		s.insert("users", u);
		u.addProperty("alias", State.str(u, "id"));
		return u;
	}

	/** The SMS gateway stand-in: a new 6-digit code per phone, printed and kept for tests. */
	private Reply sendCode(Req r) {
		String phone = r.p("phone");
		if (phone == null) {
			return Reply.fail("请输入手机号");
		}
		String code = s.digits(6);
		s.codes.put(phone, code);
		System.out.println("[backend SMS] " + phone + " code " + code);
		return Reply.ok(null);
	}

	private boolean codeOk(Req r) {
		return r.p("phone") != null && r.p("code") != null && r.p("code").equals(s.codes.get(r.p("phone")));
	}

	/** Creates the user without a password and answers a password-setting token. */
	private Reply register(Req r) {
		if (!codeOk(r)) {
			return Reply.fail("验证码错误");
		}
		if (s.find("users", "phone", r.p("phone")) != null) {
			return Reply.fail("该手机号已注册");
		}
		return token(s.issue(newUser(r.p("phone")), "setpwd"));
	}

	private Reply findpwd(Req r) {
		if (!codeOk(r)) {
			return Reply.fail("验证码错误");
		}
		JsonObject u = s.find("users", "phone", r.p("phone"));
		if (u == null) {
			return Reply.fail("该手机号未注册");
		}
		return token(s.issue(u, "setpwd"));
	}

	/**
	 * A register/findpwd token sets the login password; a login session token sets the pay password
	 * (and isPassword "1").
	 */
	private Reply setpwd(Req r) {
		String token = r.p("oldToken");
		String kind = s.kindOf(token);
		String password = r.p("password");
		if (kind == null) {
			return Reply.login();
		}
		if (password == null) {
			return Reply.fail("请输入密码");
		}
		JsonObject u = s.userByToken(token, kind);
		if (kind.equals("setpwd")) {
			u.addProperty("password", password);
		} else {
			u.addProperty("payPassword", password);
			u.addProperty("isPassword", "1");
		}
		u.addProperty("updateDate", State.now());
		return token(token);
	}

	private Reply updatepwd(Req r) {
		JsonObject u = user(s, r);
		if (u == null) {
			return Reply.login();
		}
		if (r.p("oldPwd") == null || !r.p("oldPwd").equals(State.str(u, "password"))) {
			return Reply.fail("原密码错误");
		}
		if (r.p("newPwd") == null) {
			return Reply.fail("请输入新密码");
		}
		u.addProperty("password", r.p("newPwd"));
		return token(r.p("oldToken"));
	}

	/** Saves only the fields sent non-empty; with none it just answers the user. */
	private Reply update(Req r) {
		JsonObject u = user(s, r);
		if (u == null) {
			return Reply.login();
		}
		JsonObject holder = s.find("users", "phone", r.p("phone"));
		if (holder != null && holder != u) {
			return Reply.fail("该手机号已被使用");
		}
		for (String f : new String[] {"userName", "phone", "faceImage", "sex", "birthday", "city", "carModel", "carCard", "carType"}) {
			if (r.p(f) != null) {
				u.addProperty(f, r.p(f));
				u.addProperty("updateDate", State.now());
			}
		}
		if (r.i("age", -1) >= 0) {
			u.addProperty("age", r.i("age", 0));
		}
		return session(u);
	}

	/** Keeps each file under upload/ and answers the paths, comma-joined in part order. */
	private Reply upload(Req r) {
		if (r.files.isEmpty()) {
			return Reply.fail("请选择文件");
		}
		List<String> paths = new ArrayList<>();
		for (int i = 0; i < r.files.size(); i++) {
			String name = r.fileNames.get(i)[1];
			int dot = name.lastIndexOf('.');
			String path = "upload/" + s.newId() + (dot >= 0 ? name.substring(dot).toLowerCase() : ".jpg");
			s.uploads.put(path, r.files.get(i));
			paths.add(path);
		}
		JsonObject d = new JsonObject();
		d.addProperty("returnUrl", String.join(",", paths));
		return Reply.ok(d);
	}

	/** Once a day: adds SIGN_POINTS and answers the new total in data.point. */
	private Reply signin(Req r) {
		JsonObject u = user(s, r);
		if (u == null) {
			return Reply.login();
		}
		String today = State.now().substring(0, 10);
		if (today.equals(State.str(u, "signDate"))) {
			return Reply.fail("今日已签到");
		}
		u.addProperty("signDate", today);
		s.points(u, SIGN_POINTS, "ADD", "签到");
		JsonObject d = new JsonObject();
		d.addProperty("Token", r.p("oldToken"));
		d.addProperty("point", (int) State.num(u, "point"));
		return Reply.ok(d);
	}

	private Reply pointlist(Req r) {
		JsonObject u = user(s, r);
		if (u == null) {
			return Reply.login();
		}
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject p : s.rows("points")) {
			if (State.str(u, "id").equals(State.str(p, "userId")) && (r.p("oper") == null || r.p("oper").equals(State.str(p, "oper")))) {
				l.add(p);
			}
		}
		State.newest(l, "createDate");
		return Reply.ok("points", State.page(l, r.i("page", 0), r.i("rows", 10)));
	}

	/** The user's messages and the broadcast ones (userId 0). */
	private Reply messages(Req r) {
		JsonObject u = user(s, r);
		if (u == null) {
			return Reply.login();
		}
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject m : s.rows("messages")) {
			String to = State.str(m, "userId");
			if (to.equals("0") || to.equals(State.str(u, "id"))) {
				l.add(m);
			}
		}
		State.newest(l, "postDate");
		return Reply.ok("messages", State.page(l, r.i("page", 0), r.i("rows", 10)));
	}

	/** Accepted logged out too (the settings screen has no login check). */
	private Reply feedback(Req r) {
		if (r.p("context") == null) {
			return Reply.fail("请输入反馈内容");
		}
		JsonObject u = user(s, r);
		JsonObject f = new JsonObject();
		f.addProperty("userId", u == null ? "" : State.str(u, "id"));
		f.addProperty("userPhone", u == null ? "" : State.str(u, "phone"));
		f.addProperty("context", r.p("context"));
		s.insert("feedback", f);
		return Reply.ok(null);
	}
}
