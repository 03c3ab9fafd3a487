// Stand-in for the app's JSON API server, which can't be had here.
package apiserver;

import static apiserver.ApiServer.find;
import static apiserver.ApiServer.now;
import static apiserver.ApiServer.pick;
import static apiserver.ApiServer.str;
import static apiserver.ApiServer.where;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The mall, orders and addresses. Tables: mall_advert (place "index" home banner / "second" list banner),
 * mall_menu (home "Y" on the mall home, else in "more"), merchant (menu_identity, join "Y" on the home,
 * payment flags and freight for its goods), goods (merchant_identity, home "Y"), spree (rush-buy offers of
 * goods: spree_price, begintime, endtime, stock, sold), mall_comment (type merchant/goods; 匿名 for the name when
 * posted anonymously), collect, address, indent (orders, stored unpaid: status "waitpay"), province (the city
 * tree), questionnaire (themeid); the home's points section lists news.json's questionnaire themes.
 */
final class MallApi {
	private MallApi() {
	}

	private static final String TIME = "yyyy-MM-dd HH:mm:ss";

	static void register() {
		ApiServer.route("ShoppingMall/Merchant/index", req -> {
			Map<String, Object> show = new LinkedHashMap<String, Object>();
			show.put("Advert", pick(where("mall_advert", "place", "index"), "identity", "thumbnail", "opentype", "open_newsid", "title", "outurl"));
			show.put("menu", pick(where("mall_menu", "home", "Y"), "identity", "title", "thumbnail", "type", "url"));
			List<Map<String, Object>> sprees = sprees();
			Map<String, Object> spree = new LinkedHashMap<String, Object>();
			spree.put("time", countdown(sprees));
			spree.put("image", sprees.isEmpty() ? "" : str(find("goods", "identity", str(sprees.get(0), "product_identity")), "thumbnail"));
			show.put("Spree", spree);
			show.put("merchant_join", pick(where("merchant", "join", "Y"), "identity", "thumbnail", "type", "title", "url"));
			show.put("merchant_goods", pick(where("goods", "home", "Y"), "identity", "thumbnail", "title", "current_price"));
			// the points mall's entries: the questionnaire themes
			show.put("integral", pick(ApiServer.table("questionnaire_theme"), "identity", "thumbnail", "title"));
			return ApiServer.ok(show);
		});
		ApiServer.route("ShoppingMall/Menu/more", req -> {
			List<Map<String, Object>> more = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : ApiServer.table("mall_menu")) {
				if (!"Y".equals(str(row, "home"))) {
					more.add(row);
				}
			}
			return ApiServer.ok(pick(more, "identity", "title", "thumbnail", "type", "url"));
		});
		ApiServer.route("ShoppingMall/MerchantSecondAdvert/getSecondAdvertshow", req -> {
			List<Map<String, Object>> ads = where("mall_advert", "place", "second");
			Map<String, Object> ad = new LinkedHashMap<String, Object>();
			ad.put("thumbnail", "");
			if (!ads.isEmpty()) {
				ad = pick(ads.get(ads.size() - 1), "thumbnail", "title", "url");
			}
			return ApiServer.ok(ad);
		});
		ApiServer.route("ShoppingMall/MerchantAdvert/show", req -> {
			Map<String, Object> ad = find("mall_advert", "identity", req.arg("identity"));
			return ad == null ? ApiServer.refuse("广告不存在") : ApiServer.ok(pick(ad, "title", "description"));
		});

		// merchants and goods
		ApiServer.route("ShoppingMall/MerchantManage/index", req -> {
			String keyword = req.arg("keyword");
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> m : ApiServer.table("merchant")) {
				if (keyword != null ? str(m, "title").contains(keyword) : str(m, "menu_identity").equals(req.arg("menu_identity"))) {
					rows.add(listed("merchant", m));
				}
			}
			return paged(req, rows);
		});
		ApiServer.route("ShoppingMall/GoodsManage/select", req -> {
			Map<String, Object> m = find("merchant", "identity", req.arg("merchant_identity"));
			if (m == null) {
				return ApiServer.refuse("商家不存在");
			}
			List<Map<String, Object>> goods = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : where("goods", "merchant_identity", str(m, "identity"))) {
				goods.add(listed("goods", g));
			}
			List<Map<String, Object>> page = ApiServer.page(req, goods);
			Map<String, Object> show = new LinkedHashMap<String, Object>();
			show.put("product_listdata", page);
			show.put("merchant_data", pick(m, "title", "type", "adimageurl", "url"));
			return withPage(req, goods.size(), ApiServer.ok(show));
		});
		ApiServer.route("ShoppingMall/MerchantManage/show", req -> detail("merchant", req));
		ApiServer.route("ShoppingMall/GoodsManage/show", req -> detail("goods", req));
		ApiServer.route("ShoppingMall/MerchantManage/addCollect", req -> addCollect("merchant", req));
		ApiServer.route("ShoppingMall/GoodsManage/addCollect", req -> addCollect("goods", req));
		ApiServer.route("ShoppingMall/MerchantManage/CollectList", req -> collectList("merchant", req));
		ApiServer.route("ShoppingMall/GoodsManage/CollectList", req -> collectList("goods", req));

		// evaluations
		ApiServer.route("ShoppingMall/MerchantManage/addComment", req -> addComment("merchant", req));
		ApiServer.route("ShoppingMall/GoodsManage/addComment", req -> addComment("goods", req));
		ApiServer.route("ShoppingMall/Comment/sjindex", req -> paged(req, comments("merchant", req.arg("merchant_identity"))));
		ApiServer.route("ShoppingMall/Comment/cpindex", req -> paged(req, comments("goods", req.arg("product_identity"))));

		// rush-buy
		ApiServer.route("ShoppingMall/SpreeManage/spreeProductindex", req -> {
			List<Map<String, Object>> sprees = sprees();
			List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> sp : sprees) {
				Map<String, Object> g = find("goods", "identity", str(sp, "product_identity"));
				Map<String, Object> p = pick(g, "identity", "thumbnail", "title", "cost_price");
				p.put("spree_identity", str(sp, "identity"));
				p.put("spree_price", str(sp, "spree_price"));
				p.put("zhekou", zhekou(str(sp, "spree_price"), str(g, "cost_price")));
				p.put("star", point("goods", str(g, "identity")));
				p.put("is_qiang", running(sp) ? "Y" : "N");
				p.put("point", String.valueOf(Math.min(100, num(str(sp, "sold")) * 100 / Math.max(1, num(str(sp, "stock"))))));
				p.put("begintime", str(sp, "begintime"));
				products.add(p);
			}
			Map<String, Object> show = new LinkedHashMap<String, Object>();
			show.put("begin_time", sprees.isEmpty() ? "" : str(sprees.get(0), "begintime"));
			show.put("time", countdown(sprees));
			show.put("product", ApiServer.page(req, products));
			return withPage(req, products.size(), ApiServer.ok(show));
		});

		// orders, stored unpaid
		ApiServer.route("ShoppingMall/Indent/sjlaunch", req -> launch("sjlaunch", req));
		ApiServer.route("ShoppingMall/Indent/cplaunch", req -> launch("cplaunch", req));
		ApiServer.route("ShoppingMall/Indent/launch", req -> launch("launch", req));
		ApiServer.route("ShoppingMall/Indent/select", req -> {
			Map<String, Object> user = ApiServer.user(req);
			if (user == null) {
				return ApiServer.refuse("请先登录");
			}
			List<Map<String, Object>> mine = where("indent", "userid", str(user, "userid"));
			Collections.reverse(mine);
			return paged(req, pick(mine, "identity", "jsname", "thumbnail", "status", "cpname", "point", "value", "product_identity"));
		});
		ApiServer.route("ShoppingMall/Indent/show", req -> {
			Map<String, Object> user = ApiServer.user(req);
			Map<String, Object> order = find("indent", "identity", req.arg("identity"));
			if (user == null || order == null || !str(order, "userid").equals(str(user, "userid"))) {
				return ApiServer.refuse(user == null ? "请先登录" : "订单不存在");
			}
			return ApiServer.ok(pick(order, "identity", "status", "jsname", "thumbnail", "cpname", "value", "num", "paytype",
					"collect_name", "contact_tel", "location", "address_info"));
		});

		// addresses
		ApiServer.route("ShoppingMall/Address/myAddress", req -> {
			Map<String, Object> user = ApiServer.user(req);
			return user == null ? ApiServer.refuse("请先登录")
					: ApiServer.ok(pick(where("address", "userid", str(user, "userid")), "identity", "is_defaule", "collect_name",
							"contact_tel", "postcode", "location", "address_info"));
		});
		ApiServer.route("ShoppingMall/Address/launch", req -> {
			Map<String, Object> user = ApiServer.user(req);
			if (user == null) {
				return ApiServer.refuse("请先登录");
			}
			Map<String, Object> addr = mine("address", req.arg("identity"), user);
			boolean added = addr == null;
			if (added) {
				addr = new LinkedHashMap<String, Object>();
				addr.put("identity", String.valueOf(ApiServer.nextId("address")));
				addr.put("userid", str(user, "userid"));
				addr.put("is_defaule", where("address", "userid", str(user, "userid")).isEmpty() ? "Y" : "N");
				ApiServer.table("address").add(addr);
			}
			for (String k : new String[] { "collect_name", "contact_tel", "postcode", "location", "address_info" }) {
				addr.put(k, req.arg(k, ""));
			}
			return ApiServer.ok(added ? "添加成功" : "修改成功", null);
		});
		ApiServer.route("ShoppingMall/Address/delete", req -> {
			Map<String, Object> user = ApiServer.user(req);
			Map<String, Object> addr = mine("address", req.arg("identity"), user);
			if (addr == null) {
				return ApiServer.refuse(user == null ? "请先登录" : "地址不存在");
			}
			ApiServer.table("address").remove(addr);
			return ApiServer.ok("删除成功", null);
		});
		ApiServer.route("ShoppingMall/Address/setDefaultAddress", req -> {
			Map<String, Object> user = ApiServer.user(req);
			Map<String, Object> addr = mine("address", req.arg("identity"), user);
			if (addr == null) {
				return ApiServer.refuse(user == null ? "请先登录" : "地址不存在");
			}
			for (Map<String, Object> a : where("address", "userid", str(user, "userid"))) {
				a.put("is_defaule", a == addr ? "Y" : "N");
			}
			return ApiServer.ok("设置成功", null);
		});
		ApiServer.route("ShoppingMall/Address/getCity", req -> {
			Map<String, Object> show = new LinkedHashMap<String, Object>();
			show.put("province", ApiServer.table("province"));
			return ApiServer.ok(show);
		});

		// questionnaires
		ApiServer.route("Client/Questionnaire/select", req -> paged(req, pick(where("questionnaire", "themeid", req.arg("themeid")),
				"identity", "title", "thumbnail", "dwtitle", "count", "pint", "EHDTime")));
		ApiServer.route("Client/Questionnaire/questionHtml", req -> {
			// a page for the app's web view
			Map<String, Object> q = find("questionnaire", "identity", req.arg("identity"));
			String title = q == null ? "问卷不存在" : str(q, "title");
			String body = q == null ? "<p>没有编号为" + req.arg("identity") + "的问卷。</p>" : "<h1>" + title + "</h1><p>" + str(q, "dwtitle")
					+ "</p><p>" + str(q, "description") + "</p><p>截止时间:" + str(q, "EHDTime") + "</p>";
			return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
		});
	}

	/** MerchantManage/show and GoodsManage/show: the row, its pictures, its latest three comments and its merchant's terms. */
	private static Object detail(String table, Request req) {
		Map<String, Object> row = find(table, "identity", req.arg("identity"));
		if (row == null) {
			return ApiServer.refuse(table.equals("goods") ? "商品不存在" : "商家不存在");
		}
		Map<String, Object> m = table.equals("goods") ? find("merchant", "identity", str(row, "merchant_identity")) : row;
		Map<String, Object> show = pick(row, "title", "thumbnail", "current_price", "cost_price", "description");
		show.putAll(pick(m, "oline", "receive", "experience", "goshop", "freight_price", "local_freight_price"));
		List<Map<String, Object>> pictures = new ArrayList<Map<String, Object>>();
		for (String image : str(row, "images").split(",")) {
			if (!image.isEmpty()) {
				Map<String, Object> p = new LinkedHashMap<String, Object>();
				p.put("thumbnail", image);
				pictures.add(p);
			}
		}
		show.put(table.equals("goods") ? "produtAdvertlist" : "Advertarr", pictures);
		List<Map<String, Object>> comments = comments(table, str(row, "identity"));
		show.put("commentlist", comments.subList(0, Math.min(3, comments.size())));
		show.put("commenttotal", String.valueOf(comments.size()));
		show.put("sjpoint", point(table, str(row, "identity")));
		if (table.equals("goods")) {
			String spree = "";
			for (Map<String, Object> sp : sprees()) {
				if (str(sp, "product_identity").equals(str(row, "identity"))) {
					spree = str(sp, "spree_price");
				}
			}
			show.put("spree_price", spree);
		}
		return ApiServer.ok(show);
	}

	private static Object addCollect(String type, Request req) {
		Map<String, Object> user = ApiServer.user(req);
		if (user == null) {
			return ApiServer.refuse("请先登录");
		}
		if (find(type, "identity", req.arg("list_identity")) == null) {
			return ApiServer.refuse(type.equals("goods") ? "商品不存在" : "商家不存在");
		}
		for (Map<String, Object> c : collects(type, user)) {
			if (str(c, "list_identity").equals(req.arg("list_identity"))) {
				return ApiServer.refuse("您已收藏过了");
			}
		}
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("type", type);
		c.put("list_identity", req.arg("list_identity"));
		c.put("userid", str(user, "userid"));
		c.put("create_date", now());
		ApiServer.table("collect").add(c);
		return ApiServer.ok("收藏成功", null);
	}

	private static Object collectList(String type, Request req) {
		Map<String, Object> user = ApiServer.user(req);
		if (user == null) {
			return ApiServer.refuse("请先登录");
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : collects(type, user)) {
			Map<String, Object> row = find(type, "identity", str(c, "list_identity"));
			if (row != null) {
				rows.add(0, listed(type, row));
			}
		}
		return paged(req, rows);
	}

	private static List<Map<String, Object>> collects(String type, Map<String, Object> user) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : where("collect", "userid", str(user, "userid"))) {
			if (str(c, "type").equals(type)) {
				rows.add(c);
			}
		}
		return rows;
	}

	private static Object addComment(String type, Request req) {
		Map<String, Object> user = ApiServer.user(req);
		if (user == null) {
			return ApiServer.refuse("请先登录");
		}
		if (find(type, "identity", req.arg("list_identity")) == null) {
			return ApiServer.refuse(type.equals("goods") ? "商品不存在" : "商家不存在");
		}
		if (req.arg("comment", "").trim().isEmpty()) {
			return ApiServer.refuse("请填写评论内容");
		}
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("identity", String.valueOf(ApiServer.nextId("mall_comment")));
		c.put("type", type);
		c.put("list_identity", req.arg("list_identity"));
		c.put("userid", str(user, "userid"));
		c.put("fullname", "Y".equals(req.arg("anonymous")) ? "匿名" : str(user, "fullname").isEmpty() ? str(user, "uname") : str(user, "fullname"));
		c.put("point", String.valueOf(Math.round(Float.parseFloat(req.arg("point", "0")))));
		c.put("comment", req.arg("comment").trim());
		c.put("setup_date", now());
		ApiServer.table("mall_comment").add(c);
		return ApiServer.ok("评论成功", null);
	}

	/** The comments on a merchant or goods, newest first. */
	private static List<Map<String, Object>> comments(String type, String identity) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : ApiServer.table("mall_comment")) {
			if (str(c, "type").equals(type) && str(c, "list_identity").equals(identity)) {
				rows.add(0, pick(c, "fullname", "setup_date", "point", "comment"));
			}
		}
		return rows;
	}

	/** The mean of the comments' points, "0" without comments. */
	private static String point(String type, String identity) {
		List<Map<String, Object>> comments = comments(type, identity);
		double sum = 0;
		for (Map<String, Object> c : comments) {
			sum += num(str(c, "point"));
		}
		return comments.isEmpty() ? "0" : String.format("%.1f", sum / comments.size());
	}

	/** Indent/sjlaunch (a merchant), cplaunch (goods), launch (goods in a rush-buy offer): a new unpaid order. */
	private static Object launch(String kind, Request req) {
		Map<String, Object> user = ApiServer.user(req);
		if (user == null) {
			return ApiServer.refuse("请先登录");
		}
		Map<String, Object> item = kind.equals("sjlaunch") ? find("merchant", "identity", req.arg("identity", req.arg("product_identity")))
				: find("goods", "identity", req.arg("product_identity"));
		if (item == null) {
			return ApiServer.refuse(kind.equals("sjlaunch") ? "商家不存在" : "商品不存在");
		}
		Map<String, Object> m = kind.equals("sjlaunch") ? item : find("merchant", "identity", str(item, "merchant_identity"));
		if (kind.equals("launch")) {
			Map<String, Object> sp = find("spree", "identity", req.arg("spree_identity"));
			if (sp == null || !str(sp, "product_identity").equals(str(item, "identity")) || !running(sp)) {
				return ApiServer.refuse("该商品不在抢购中");
			}
			if (num(str(sp, "sold")) >= num(str(sp, "stock"))) {
				return ApiServer.refuse("已抢完");
			}
			sp.put("sold", String.valueOf(num(str(sp, "sold")) + 1));
		}
		Map<String, Object> order = new LinkedHashMap<String, Object>();
		order.put("identity", String.valueOf(ApiServer.nextId("indent")));
		order.put("userid", str(user, "userid"));
		order.put("kind", kind);
		order.put("product_identity", str(item, "identity"));
		order.put("spree_identity", req.arg("spree_identity", ""));
		order.put("jsname", str(m, "title"));
		order.put("cpname", str(item, "title"));
		order.put("thumbnail", str(item, "thumbnail"));
		order.put("point", point(kind.equals("sjlaunch") ? "merchant" : "goods", str(item, "identity")));
		order.put("num", req.arg("num", "1"));
		order.put("actype", req.arg("actype", ""));
		order.put("value", req.arg("value", str(item, "current_price")));
		order.put("paytype", req.arg("paytype", ""));
		order.put("status", "waitpay");
		order.put("setup_date", now());
		Map<String, Object> addr = mine("address", req.arg("address_identity"), user);
		for (String k : new String[] { "collect_name", "contact_tel", "location", "address_info" }) {
			order.put(k, addr == null ? "" : str(addr, k));
		}
		ApiServer.table("indent").add(order);
		return ApiServer.ok("下单成功", pick(order, "identity"));
	}

	/** The rush-buy offers not yet ended, by begin time. */
	private static List<Map<String, Object>> sprees() {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		String now = now();
		for (Map<String, Object> sp : ApiServer.table("spree")) {
			if (str(sp, "endtime").compareTo(now) > 0 && find("goods", "identity", str(sp, "product_identity")) != null) {
				rows.add(sp);
			}
		}
		rows.sort((a, b) -> str(a, "begintime").compareTo(str(b, "begintime")));
		return rows;
	}

	private static boolean running(Map<String, Object> sp) {
		String now = now();
		return str(sp, "begintime").compareTo(now) <= 0 && str(sp, "endtime").compareTo(now) > 0;
	}

	/** "H:M:S" until the first running offer ends, else until the next one begins; "0:0:0" with none. */
	private static String countdown(List<Map<String, Object>> sprees) {
		String until = null;
		for (Map<String, Object> sp : sprees) {
			if (running(sp) && (until == null || str(sp, "endtime").compareTo(until) < 0)) {
				until = str(sp, "endtime");
			}
		}
		if (until == null && !sprees.isEmpty()) {
			until = str(sprees.get(0), "begintime");
		}
		long left = 0;
		try {
			left = until == null ? 0 : Math.max(0, (new SimpleDateFormat(TIME).parse(until).getTime() - System.currentTimeMillis()) / 1000);
		} catch (ParseException e) {
			// no time
		}
		return left / 3600 + ":" + left / 60 % 60 + ":" + left % 60;
	}

	/** A merchant or goods row as the mall lists show it. */
	private static Map<String, Object> listed(String type, Map<String, Object> row) {
		Map<String, Object> r = pick(row, "identity", "title", "thumbnail", "current_price", "cost_price");
		r.put("zhekou", zhekou(str(row, "current_price"), str(row, "cost_price")));
		r.put(type.equals("goods") ? "point" : "sjpoint", point(type, str(row, "identity")));
		return r;
	}

	private static String zhekou(String price, String cost) {
		double c = Double.parseDouble(cost.isEmpty() ? "0" : cost);
		return c <= 0 ? "10" : String.format("%.1f", Double.parseDouble(price.isEmpty() ? "0" : price) * 10 / c);
	}

	/** An ok reply with the page's rows as show_data and "page": {total, current}. */
	private static Map<String, Object> paged(Request req, List<Map<String, Object>> rows) {
		return withPage(req, rows.size(), ApiServer.ok(ApiServer.page(req, rows)));
	}

	private static Map<String, Object> withPage(Request req, int count, Map<String, Object> reply) {
		Map<String, Object> page = new LinkedHashMap<String, Object>();
		page.put("total", ApiServer.totalPages(req, count));
		page.put("current", Math.max(1, req.intArg("page", 1)));
		reply.put("page", page);
		return reply;
	}

	/** The user's own row of a table by identity; null for another's or nobody's. */
	private static Map<String, Object> mine(String table, String identity, Map<String, Object> user) {
		Map<String, Object> row = find(table, "identity", identity);
		return row == null || user == null || !str(row, "userid").equals(str(user, "userid")) ? null : row;
	}

	private static int num(String s) {
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

}
