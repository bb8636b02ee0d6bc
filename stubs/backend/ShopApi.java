/*
 * Stand-in for the app's backend server (not part of the app): stores, wash booking, mall,
 * cart, orders and payment.
 */
package backend;

import backend.BackendServer.Api;
import backend.BackendServer.Reply;
import backend.BackendServer.Req;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class ShopApi {
	/** The radius of the map's nearby stores (selectTop=2). */
	private static final int NEAR_METRES = 20000;

	private final State s;

	private ShopApi(State s) {
		this.s = s;
	}

	static void register(Map<String, Api> routes, State s) {
		ShopApi a = new ShopApi(s);
		routes.put("api/store/list", a::storeList);
		routes.put("api/store/detail", a::storeDetail);
		routes.put("api/store/select/list", a::storeSelect);
		routes.put("api/store/wash", a::wash);
		routes.put("api/product/genre/list", r -> Reply.ok("productGenres", s.list("productGenres")));
		routes.put("api/product/list", a::productList);
		routes.put("api/product/detail", a::productDetail);
		routes.put("api/cartItem/add", r -> a.addCart(r, false));
		routes.put("api/cartItem/buynow", r -> a.addCart(r, true));
		routes.put("api/cartItem/list", a::cartList);
		routes.put("api/cartItem/del", a::cartDel);
		routes.put("api/order/pay", a::pay);
		routes.put("api/order/list", a::orderList);
	}

	// ---- stores ----

	/** A copy of the store with juli = whole metres from the lat/lng sent ("0" without them). */
	private static JsonObject withJuli(JsonObject store, Req r) {
		JsonObject o = store.deepCopy();
		long juli = 0;
		if (r.p("lat") != null && r.p("lng") != null) {
			double lat1 = Math.toRadians(r.d("lat"));
			double lat2 = Math.toRadians(State.num(store, "lat"));
			double dLat = lat2 - lat1;
			double dLng = Math.toRadians(State.num(store, "lng") - r.d("lng"));
			double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
			juli = Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
		}
		o.addProperty("juli", String.valueOf(juli));
		return o;
	}

	/**
	 * Sorted by distance (top stores first when selectTop=1); selectTop=2 (the map) keeps the stores
	 * within NEAR_METRES; isWash=1 keeps wash stores; paged when page is sent.
	 */
	private Reply storeList(Req r) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject st : s.rows("stores")) {
			JsonObject o = withJuli(st, r);
			if ((!"1".equals(r.p("isWash")) || "1".equals(State.str(st, "isWash")))
					&& (!"2".equals(r.p("selectTop")) || State.num(o, "juli") <= NEAR_METRES)) {
				l.add(o);
			}
		}
		Comparator<JsonObject> byJuli = Comparator.comparingDouble(o -> State.num(o, "juli"));
		if ("1".equals(r.p("selectTop"))) {
			byJuli = Comparator.<JsonObject, Boolean>comparing(o -> !"1".equals(State.str(o, "isTop"))).thenComparing(byJuli);
		}
		l.sort(byJuli);
		return Reply.ok("stores", State.page(l, r.i("page", 0), r.i("rows", 10)));
	}

	private Reply storeDetail(Req r) {
		JsonObject st = s.byId("stores", r.p("id"));
		if (st == null) {
			return Reply.fail("门店不存在");
		}
		JsonArray servers = new JsonArray();
		for (JsonObject sv : s.rows("services")) {
			if (State.str(st, "id").equals(State.str(sv, "storeId"))) {
				servers.add(sv);
			}
		}
		JsonObject d = new JsonObject();
		d.add("store", withJuli(st, r));
		d.add("servers", servers);
		return Reply.ok(d);
	}

	/** The recommended stores (isTop "1") of the top-up screen. */
	private Reply storeSelect(Req r) {
		JsonArray a = new JsonArray();
		for (JsonObject st : s.rows("stores")) {
			if ("1".equals(State.str(st, "isTop"))) {
				a.add(st);
			}
		}
		return Reply.ok("stores", a);
	}

	/**
	 * Pays a wash from the balance at the store's price (washPriceBig for car type "3"), checking
	 * the pay password, and records a wash order whose orderKey is the ticket code.
	 */
	private Reply wash(Req r) {
		JsonObject u = AccountApi.user(s, r);
		if (u == null) {
			return Reply.login();
		}
		JsonObject st = s.byId("stores", r.p("storeId"));
		if (st == null || !"1".equals(State.str(st, "isWash"))) {
			return Reply.fail("该门店不提供洗车服务");
		}
		if (State.str(u, "payPassword") == null) {
			return Reply.fail("请先设置支付密码");
		}
		if (!State.str(u, "payPassword").equals(r.p("password"))) {
			return Reply.fail("支付密码错误");
		}
		boolean big = "3".equals(State.str(u, "carType"));
		double price = State.num(st, big ? "washPriceBig" : "washPrice");
		if (State.num(u, "balance") < price) {
			return Reply.fail("余额不足");
		}
		u.addProperty("balance", State.num(u, "balance") - price);
		JsonObject o = order(u, st, r.p("payNo"), r.p("payType") == null ? "余额支付" : r.p("payType"));
		o.addProperty("orderType", "1");
		o.addProperty("productId", "");
		o.addProperty("productTitle", "洗车服务");
		o.addProperty("productCover", State.str(st, "cover"));
		o.addProperty("point", "0");
		o.addProperty("money", String.valueOf(price));
		JsonObject d = new JsonObject();
		d.addProperty("Token", r.p("oldToken"));
		d.add("order", o);
		return Reply.ok(d);
	}

	/** A new order of the user at the store, state 3 (商户待确定). */
	private JsonObject order(JsonObject u, JsonObject store, String payNo, String payType) {
		JsonObject o = new JsonObject();
		s.insert("orders", o);
		o.addProperty("userId", State.str(u, "id"));
		o.addProperty("userPhone", State.str(u, "phone"));
		o.addProperty("orderNo", "KK" + State.now().replaceAll("\\D", "") + State.str(o, "id"));
		o.addProperty("orderKey", s.digits(8));
		o.addProperty("payNo", payNo);
		o.addProperty("payType", payType);
		o.addProperty("amount", "1");
		o.addProperty("state", 3);
		if (store != null) {
			o.addProperty("storeId", State.str(store, "id"));
			o.addProperty("storeName", State.str(store, "name"));
			o.addProperty("storeAddress", State.str(store, "address"));
		}
		return o;
	}

	// ---- mall ----

	/** On-sale products; genre = genre title, isPoint "1" points / "2" cash, storeId, title keyword. */
	private Reply productList(Req r) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject p : s.rows("products")) {
			boolean point = "1".equals(State.str(p, "isPoint"));
			if ("1".equals(State.str(p, "isPut"))
					&& (r.p("genre") == null || r.p("genre").equals(State.str(p, "genre")))
					&& (r.p("isPoint") == null || (r.p("isPoint").equals("1") == point))
					&& (r.p("storeId") == null || r.p("storeId").equals(State.str(p, "storeId")))
					&& (r.p("title") == null || State.str(p, "title").contains(r.p("title")))) {
				l.add(p);
			}
		}
		State.newest(l, "createDate");
		return Reply.ok("products", State.page(l, r.i("page", 0), r.i("rows", 10)));
	}

	private Reply productDetail(Req r) {
		JsonObject p = s.byId("products", r.p("id"));
		return p == null ? Reply.fail("商品不存在") : Reply.ok("product", p);
	}

	// ---- cart ----

	/** A cart row as the app's ShoppingCartBean {cartItem, product, store}. */
	private JsonObject cartOut(JsonObject row) {
		JsonObject item = row.deepCopy();
		item.remove("temp");
		JsonObject p = s.byId("products", State.str(row, "productId"));
		JsonObject o = new JsonObject();
		o.add("cartItem", item);
		o.add("product", p);
		o.add("store", s.byId("stores", State.str(p, "storeId")));
		return o;
	}

	/** One row per add; buy-now rows are temporary (hidden from the cart list) and answered as cartItems2. */
	private Reply addCart(Req r, boolean temp) {
		JsonObject u = AccountApi.user(s, r);
		if (u == null) {
			return Reply.login();
		}
		JsonObject p = s.byId("products", r.p("productId"));
		if (p == null || !"1".equals(State.str(p, "isPut"))) {
			return Reply.fail("商品不存在");
		}
		JsonObject row = new JsonObject();
		row.addProperty("userId", State.str(u, "id"));
		row.addProperty("productId", State.str(p, "id"));
		row.addProperty("temp", temp);
		s.insert("cartItems", row);
		JsonObject d = new JsonObject();
		d.addProperty("Token", r.p("oldToken"));
		if (temp) {
			d.add("cartItems2", cartOut(row));
		}
		return Reply.ok(d);
	}

	private List<JsonObject> cartRows(JsonObject u, boolean withTemp) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject c : s.rows("cartItems")) {
			if (State.str(u, "id").equals(State.str(c, "userId")) && (withTemp || !c.get("temp").getAsBoolean())) {
				l.add(c);
			}
		}
		return l;
	}

	private Reply cartList(Req r) {
		JsonObject u = AccountApi.user(s, r);
		if (u == null) {
			return Reply.login();
		}
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject c : cartRows(u, false)) {
			l.add(cartOut(c));
		}
		JsonObject d = new JsonObject();
		d.addProperty("Token", r.p("oldToken"));
		d.add("cartItems", State.page(l, r.i("page", 0), r.i("rows", 10)));
		return Reply.ok(d);
	}

	private Reply cartDel(Req r) {
		JsonObject u = AccountApi.user(s, r);
		if (u == null) {
			return Reply.login();
		}
		if (r.p("ids") == null) {
			return Reply.fail("请选择商品");
		}
		List<String> ids = Arrays.asList(r.p("ids").split(","));
		for (JsonObject c : cartRows(u, true)) {
			if (ids.contains(State.str(c, "id"))) {
				s.list("cartItems").remove(c);
			}
		}
		JsonObject d = new JsonObject();
		d.addProperty("Token", r.p("oldToken"));
		return Reply.ok(d);
	}

	// ---- orders ----

	/**
	 * Pays cart rows (tempCartItemIds) with points and/or balance: checks the pay password, that
	 * points are only used when every product takes points, that point + balance covers the total,
	 * and the user's funds; deducts; writes one order per row and removes the rows.
	 */
	private Reply pay(Req r) {
		JsonObject u = AccountApi.user(s, r);
		if (u == null) {
			return Reply.login();
		}
		if (State.str(u, "payPassword") == null) {
			return Reply.fail("请先设置支付密码");
		}
		if (!State.str(u, "payPassword").equals(r.p("password"))) {
			return Reply.fail("支付密码错误");
		}
		List<String> ids = Arrays.asList(String.valueOf(r.p("tempCartItemIds")).split(","));
		List<JsonObject> rows = new ArrayList<>();
		double total = 0;
		boolean allPoint = true;
		for (JsonObject c : cartRows(u, true)) {
			if (ids.contains(State.str(c, "id"))) {
				JsonObject p = s.byId("products", State.str(c, "productId"));
				rows.add(c);
				total += State.num(p, "price");
				allPoint &= "1".equals(State.str(p, "isPoint"));
			}
		}
		if (rows.isEmpty()) {
			return Reply.fail("请选择商品");
		}
		double point = "1".equals(r.p("isPoint")) ? r.d("point") : 0;
		double balance = "1".equals(r.p("isBalance")) ? r.d("balance") : 0;
		if (point > 0 && !allPoint) {
			return Reply.fail("此订单不支持积分支付");
		}
		if (Math.abs(point + balance - total) > 0.01) {
			return Reply.fail("支付金额不正确");
		}
		if (State.num(u, "point") < point) {
			return Reply.fail("积分不足");
		}
		if (State.num(u, "balance") < balance) {
			return Reply.fail("余额不足");
		}
		u.addProperty("balance", State.num(u, "balance") - balance);
		double pointLeft = point;
		List<String> titles = new ArrayList<>();
		for (JsonObject c : rows) {
			JsonObject p = s.byId("products", State.str(c, "productId"));
			double price = State.num(p, "price");
			double byPoint = Math.min(price, pointLeft);
			pointLeft -= byPoint;
			JsonObject o = order(u, s.byId("stores", State.str(p, "storeId")), r.p("payNo"), r.p("payType"));
			o.addProperty("orderType", "2");
			o.addProperty("productId", State.str(p, "id"));
			o.addProperty("productTitle", State.str(p, "title"));
			o.addProperty("productCover", State.str(p, "cover"));
			o.addProperty("point", String.valueOf(byPoint));
			o.addProperty("money", String.valueOf(price - byPoint));
			titles.add(State.str(p, "title"));
			s.list("cartItems").remove(c);
		}
		if (point > 0) {
			s.points(u, point, "DEL", "积分兑换 " + String.join(",", titles));
		}
		JsonObject d = new JsonObject();
		d.addProperty("Token", r.p("oldToken"));
		return Reply.ok(d);
	}

	/** The user's orders, filtered by orderType, state and payNo when sent. */
	private Reply orderList(Req r) {
		JsonObject u = AccountApi.user(s, r);
		if (u == null) {
			return Reply.login();
		}
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : s.rows("orders")) {
			if (State.str(u, "id").equals(State.str(o, "userId"))
					&& (r.p("orderType") == null || r.p("orderType").equals(State.str(o, "orderType")))
					&& (r.p("state") == null || r.p("state").equals(State.str(o, "state")))
					&& (r.p("payNo") == null || r.p("payNo").equals(State.str(o, "payNo")))) {
				l.add(o);
			}
		}
		State.newest(l, "createDate");
		JsonObject d = new JsonObject();
		d.addProperty("Token", r.p("oldToken"));
		d.add("orders", State.page(l, r.i("page", 0), r.i("rows", 10)));
		return Reply.ok(d);
	}
}
