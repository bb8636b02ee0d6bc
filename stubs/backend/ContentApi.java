/*
 * Stand-in for the app's backend server (not part of the app): start pages, banners, news
 * (汽车百科/车友活动/促销活动) with likes, subscriptions and comments, finance, rentals, used cars.
 */
package backend;

import backend.BackendServer.Api;
import backend.BackendServer.Reply;
import backend.BackendServer.Req;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class ContentApi {
	private final State s;

	private ContentApi(State s) {
		this.s = s;
	}

	static void register(Map<String, Api> routes, State s) {
		ContentApi a = new ContentApi(s);
		routes.put("api/startLoad/detail", r -> Reply.ok("startLoad", s.db.get("startLoad")));
		routes.put("api/banner/list", r -> Reply.ok("banners", s.list("banners")));
		routes.put("api/newsinfo/list", a::newsList);
		routes.put("api/newsinfo/detail", a::newsDetail);
		routes.put("api/newsinfo/like", r -> a.toggle(r, "likes"));
		routes.put("api/newsinfo/take", r -> a.toggle(r, "takes"));
		routes.put("api/user/mytake", a::mytake);
		routes.put("api/comment/list", a::commentList);
		routes.put("api/comment/post", a::commentPost);
		routes.put("api/finance/detail", a::finance);
		routes.put("api/rent/list", a::rentList);
		routes.put("api/usedCar/list", a::usedCarList);
		routes.put("api/usedCar/post", a::usedCarPost);
	}

	// ---- news ----

	/** type = the label; dateFilter 1/2/3 = postDate within 7/30/90 days; newest first. */
	private Reply newsList(Req r) {
		int days = new int[] {0, 7, 30, 90}[Math.max(0, Math.min(3, r.i("dateFilter", 0)))];
		Date since = new Date(System.currentTimeMillis() - days * 86400000L);
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject n : s.rows("newsinfos")) {
			if ((r.p("type") == null || r.p("type").equals(State.str(n, "type")))
					&& (days == 0 || !State.parse(State.str(n, "postDate")).before(since))) {
				l.add(n);
			}
		}
		State.newest(l, "postDate");
		return Reply.ok("newsinfos", State.page(l, r.i("page", 0), r.i("rows", 10)));
	}

	private JsonObject mark(String table, JsonObject user, String newsId) {
		for (JsonObject m : s.rows(table)) {
			if (user != null && State.str(user, "id").equals(State.str(m, "userId")) && newsId.equals(State.str(m, "newsId"))) {
				return m;
			}
		}
		return null;
	}

	/** Counts the view; isLike/isTake say whether this token's user liked/subscribed. */
	private Reply newsDetail(Req r) {
		JsonObject n = s.byId("newsinfos", r.p("id"));
		if (n == null) {
			return Reply.fail("资讯不存在");
		}
		n.addProperty("seeCount", n.get("seeCount").getAsInt() + 1);
		JsonObject u = AccountApi.user(s, r);
		JsonObject o = n.deepCopy();
		o.addProperty("isLike", mark("likes", u, State.str(n, "id")) == null ? 0 : 1);
		o.addProperty("isTake", mark("takes", u, State.str(n, "id")) == null ? 0 : 1);
		JsonObject d = new JsonObject();
		if (u != null) {
			d.addProperty("Token", r.p("oldToken"));
		}
		d.add("newsinfo", o);
		return Reply.ok(d);
	}

	/** Toggles a like (keeping likeCount) or a subscription of the user. */
	private Reply toggle(Req r, String table) {
		JsonObject u = AccountApi.user(s, r);
		if (u == null) {
			return Reply.login();
		}
		JsonObject n = s.byId("newsinfos", r.p("newsId"));
		if (n == null) {
			return Reply.fail("资讯不存在");
		}
		JsonObject m = mark(table, u, State.str(n, "id"));
		if (m != null) {
			s.list(table).remove(m);
		} else {
			m = new JsonObject();
			m.addProperty("userId", State.str(u, "id"));
			m.addProperty("newsId", State.str(n, "id"));
			s.insert(table, m);
		}
		if (table.equals("likes")) {
			n.addProperty("likeCount", n.get("likeCount").getAsInt() + (mark(table, u, State.str(n, "id")) == null ? -1 : 1));
		}
		JsonObject d = new JsonObject();
		d.addProperty("Token", r.p("oldToken"));
		return Reply.ok(d);
	}

	private Reply mytake(Req r) {
		JsonObject u = AccountApi.user(s, r);
		if (u == null) {
			return Reply.login();
		}
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject n : s.rows("newsinfos")) {
			if (mark("takes", u, State.str(n, "id")) != null) {
				l.add(n);
			}
		}
		State.newest(l, "postDate");
		JsonObject d = new JsonObject();
		d.addProperty("Token", r.p("oldToken"));
		d.add("newsinfos", State.page(l, r.i("page", 0), r.i("rows", 10)));
		return Reply.ok(d);
	}

	// ---- comments ----

	/** genre 1 store (storeId), 2/3/4 news (newsId), 5 wash card; newest first. */
	private Reply commentList(Req r) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject c : s.rows("comments")) {
			if ((r.p("genre") == null || r.p("genre").equals(State.str(c, "genre")))
					&& (r.p("storeId") == null || r.p("storeId").equals(State.str(c, "storeId")))
					&& (r.p("newsId") == null || r.p("newsId").equals(State.str(c, "newsId")))) {
				l.add(c);
			}
		}
		State.newest(l, "createDate");
		return Reply.ok("comments", State.page(l, r.i("page", 0), r.i("rows", 10)));
	}

	/** Stores the comment with the user's name, avatar and phone; counts it on the store or news item. */
	private Reply commentPost(Req r) {
		JsonObject u = AccountApi.user(s, r);
		if (u == null) {
			return Reply.login();
		}
		if (r.p("context") == null) {
			return Reply.fail("请输入评价内容");
		}
		JsonObject c = new JsonObject();
		for (String f : new String[] {"genre", "context", "storeId", "storeName", "newsId", "newsTitle"}) {
			c.addProperty(f, r.p(f));
		}
		c.addProperty("userId", State.str(u, "id"));
		c.addProperty("userName", State.str(u, "userName"));
		c.addProperty("userPhone", State.str(u, "phone"));
		c.addProperty("faceImage", State.str(u, "faceImage"));
		s.insert("comments", c);
		JsonObject store = s.byId("stores", r.p("storeId"));
		if (store != null) {
			store.addProperty("commentCount", String.valueOf((int) State.num(store, "commentCount") + 1));
		}
		JsonObject news = s.byId("newsinfos", r.p("newsId"));
		if (news != null) {
			news.addProperty("commentCount", news.get("commentCount").getAsInt() + 1);
		}
		JsonObject d = new JsonObject();
		d.addProperty("Token", r.p("oldToken"));
		return Reply.ok(d);
	}

	// ---- finance, rentals, used cars ----

	/** genre 1 车贷, 2 车辆抵押, 3 保险, 4 租车. */
	private Reply finance(Req r) {
		for (JsonObject f : s.rows("finances")) {
			if (String.valueOf(r.i("genre", -1)).equals(State.str(f, "genre"))) {
				return Reply.ok("finance", f);
			}
		}
		return Reply.fail("暂无数据");
	}

	private Reply rentList(Req r) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject c : s.rows("rents")) {
			if (r.p("title") == null || State.str(c, "title").contains(r.p("title"))) {
				l.add(c);
			}
		}
		State.newest(l, "postDate");
		return Reply.ok("rents", State.page(l, r.i("page", 0), r.i("rows", 10)));
	}

	/** Approved (isPut "1") cars, newest first. */
	private Reply usedCarList(Req r) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject c : s.rows("usedCars")) {
			if ("1".equals(State.str(c, "isPut"))) {
				l.add(c);
			}
		}
		State.newest(l, "createDate");
		return Reply.ok("usedCars", State.page(l, r.i("page", 0), r.i("rows", 10)));
	}

	/** Stores the car unapproved (isPut "0"), as the app tells the user it will be reviewed. */
	private Reply usedCarPost(Req r) {
		JsonObject u = AccountApi.user(s, r);
		if (u == null) {
			return Reply.login();
		}
		JsonObject c = new JsonObject();
		for (String f : new String[] {"context", "phone", "gears", "price", "mileage", "cc", "brand", "images", "cover"}) {
			c.addProperty(f, r.p(f) == null ? "" : r.p(f));
		}
		c.addProperty("name", r.p("brand"));
		c.addProperty("drivingDistance", r.p("mileage"));
		c.addProperty("userId", State.str(u, "id"));
		c.addProperty("userName", State.str(u, "userName"));
		c.addProperty("isPut", "0");
		s.insert("usedCars", c);
		JsonObject d = new JsonObject();
		d.addProperty("Token", r.p("oldToken"));
		return new Reply(true, "发布成功，我们会尽快进行审核", d);
	}
}
