// Stand-in for the app's JSON API server, which can't be had here.
package apiserver;

import static apiserver.ApiServer.find;
import static apiserver.ApiServer.now;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Hui live: offers, merchants, events. Tables: "cateringclass" (identity, fid, className), "catering" (identity,
 * class_identity, title, image, create_date, nohtml, tel, mydescribe, address, email, httpurl, imagelist),
 * "catering_comment" (list_identity, username, point, comment, setup_date), "merchantinfo" (a merchant's goods,
 * type G, and offers, type J: identity, merchant_identity, type, title, image, nohtml, tel, mydescribe, imagelist).
 */
final class HuiApi {
	private HuiApi() {
	}

	static void register() {
		// show_data.data: the classes under the parent "fid"
		ApiServer.route("Hotel/CateringApi/classlist", req -> {
			Map<String, Object> show = new LinkedHashMap<String, Object>();
			show.put("data", rows("cateringclass", "fid", req.arg("fid")));
			return ApiServer.ok(show);
		});
		// show_data: {data: one page of the class's items, nowpage, totalpages}
		ApiServer.route("Hotel/CateringApi/infolist", req -> paged(req, rows("catering", "class_identity", req.arg("class_identity"))));
		// show_data.data: the item with its comments ("commentlst")
		ApiServer.route("Hotel/CateringApi/infoshow", req -> {
			Map<String, Object> row = find("catering", "identity", req.arg("identity"));
			if (row == null) {
				return ApiServer.refuse("信息不存在");
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>(row);
			data.put("commentlst", rows("catering_comment", "list_identity", req.arg("identity")));
			Map<String, Object> show = new LinkedHashMap<String, Object>();
			show.put("data", data);
			return ApiServer.ok(show);
		});
		// A rating of an item by the user "subscriber_identity" (the app sends no token here).
		ApiServer.route("Luzhou/LuZhouCommentApi/create", req -> {
			Map<String, Object> user = find("user", "userid", req.arg("subscriber_identity"));
			if (user == null) {
				return ApiServer.refuse("请先登录");
			}
			if (find("catering", "identity", req.arg("list_identity")) == null) {
				return ApiServer.refuse("信息不存在");
			}
			Map<String, Object> c = new LinkedHashMap<String, Object>();
			c.put("list_identity", req.arg("list_identity"));
			c.put("username", user.get("fullname"));
			c.put("point", req.arg("point", "0"));
			c.put("comment", req.arg("comment", ""));
			c.put("setup_date", now());
			ApiServer.table("catering_comment").add(0, c);
			return ApiServer.ok("评价成功", null);
		});
		// show_data.data: one page of the goods (type G) or offers (type J) of the merchant "identity"
		ApiServer.route("Hotel/MerchantApi/infolist", req -> {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : rows("merchantinfo", "merchant_identity", req.arg("identity"))) {
				if (String.valueOf(row.get("type")).equals(req.arg("type"))) {
					list.add(row);
				}
			}
			return paged(req, list);
		});
		// show_data.data: one goods or offer by identity and type
		ApiServer.route("Hotel/MerchantApi/infoshow", req -> {
			Map<String, Object> row = find("merchantinfo", "identity", req.arg("identity"));
			if (row == null || !String.valueOf(row.get("type")).equals(req.arg("type"))) {
				return ApiServer.refuse("信息不存在");
			}
			Map<String, Object> show = new LinkedHashMap<String, Object>();
			show.put("data", row);
			return ApiServer.ok(show);
		});
	}

	static Map<String, Object> paged(Request req, List<Map<String, Object>> list) {
		return ApiServer.ok(pageOf(req, list));
	}

	/** {data: the requested page of the rows, nowpage, totalpages} */
	static Map<String, Object> pageOf(Request req, List<Map<String, Object>> list) {
		Map<String, Object> show = new LinkedHashMap<String, Object>();
		show.put("data", ApiServer.page(req, list));
		show.put("nowpage", Math.max(1, req.intArg("page", req.intArg("p", 1))));
		show.put("totalpages", ApiServer.totalPages(req, list.size()));
		return show;
	}

	/** Copies of the rows of a table whose field equals the value. */
	static List<Map<String, Object>> rows(String table, String field, String value) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : ApiServer.table(table)) {
			if (String.valueOf(row.get(field)).equals(value)) {
				list.add(new LinkedHashMap<String, Object>(row));
			}
		}
		return list;
	}

}
