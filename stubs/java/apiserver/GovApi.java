// Stand-in for the app's JSON API server, which can't be had here.
package apiserver;

import static apiserver.ApiServer.find;
import static apiserver.ApiServer.pick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Government questions and news tips with their comments. Tables: "wenbm" (catid, catname: the
 * departments), "wenda" (id, catid, title, content, date: epoch seconds, steps 0-3, reply: the answer, "" while
 * none, userid, name, phone), "wenda_comment" (list_identity, userid, username, point, content, setup_date),
 * "baoliao" (identity, userid, title, content, date: epoch seconds, state: the answer shown in lists, "" for none)
 * and "baoliao_comment" (list_identity, userid, username, content, setup_date).
 */
final class GovApi {
	private GovApi() {
	}

	static void register() {
		ApiServer.route("Hotel/LuzhouApi/wenbm", req -> data(ApiServer.table("wenbm")));

		// With "content": that question, its answer and evaluations. Else the questions, newest first, of the
		// department "bmid" or whose title or department name holds "search".
		ApiServer.route("Hotel/LuzhouApi/wendatam", req -> {
			if (req.arg("content") != null) {
				Map<String, Object> q = find("wenda", "id", req.arg("content"));
				if (q == null) {
					return ApiServer.refuse("问政不存在");
				}
				Map<String, Object> row = pick(q, "title", "date", "content", "reply");
				row.put("isreply", String.valueOf(q.get("reply")).isEmpty() ? "N" : "Y");
				row.put("replyts", "相关部门正在处理，请耐心等待答复。");
				row.put("commentlst", comments("wenda_comment", q.get("id"), "username", "setup_date", "point", "content"));
				return data(Collections.singletonList(row));
			}
			String bmid = req.arg("bmid");
			String search = req.arg("search");
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> q : newestFirst("wenda")) {
				Map<String, Object> dept = find("wenbm", "catid", String.valueOf(q.get("catid")));
				if ((bmid == null || bmid.equals(String.valueOf(q.get("catid"))))
						&& (search == null || String.valueOf(q.get("title")).contains(search)
								|| dept != null && String.valueOf(dept.get("catname")).contains(search))) {
					rows.add(pick(q, "id", "title", "date", "steps"));
				}
			}
			return paged(req, rows);
		});

		ApiServer.route("Hotel/LuzhouApi/wenadd", req -> {
			Map<String, Object> user = ApiServer.user(req);
			if (user == null) {
				return ApiServer.refuse("请先登录");
			}
			if (!"Y".equals(user.get("is_real_name"))) {
				return ApiServer.refuse("请先实名认证");
			}
			if (find("wenbm", "catid", req.arg("catid")) == null) {
				return ApiServer.refuse("请选择问政部门");
			}
			if (req.arg("title", "").isEmpty() || req.arg("content", "").isEmpty()) {
				return ApiServer.refuse("问政标题和内容不能为空");
			}
			Map<String, Object> q = new LinkedHashMap<String, Object>();
			q.put("id", String.valueOf(ApiServer.nextId("wenda")));
			q.put("catid", req.arg("catid"));
			q.put("title", req.arg("title"));
			q.put("content", req.arg("content"));
			q.put("date", String.valueOf(System.currentTimeMillis() / 1000));
			q.put("steps", 0);
			q.put("reply", "");
			q.put("userid", user.get("userid"));
			q.put("name", req.arg("name"));
			q.put("phone", req.arg("phone"));
			ApiServer.table("wenda").add(q);
			return ApiServer.ok("提交成功", null);
		});

		ApiServer.route("Luzhou/LuZhouCommentApi/wzcreate", req -> {
			Map<String, Object> c = comment(req, "wenda", "id");
			if (c.containsKey("status")) {
				return c;
			}
			c.put("point", req.intArg("point", 0));
			ApiServer.table("wenda_comment").add(c);
			return ApiServer.ok("评价成功", null);
		});

		// With "content": that tip and its comments (also under the names of the user's own tip), or no row for a
		// deleted tip. Else the tips, newest first: with a token only the user's own.
		ApiServer.route("Hotel/LuzhouApi/bldata", req -> {
			if (req.arg("content") != null) {
				Map<String, Object> tip = find("baoliao", "identity", req.arg("content"));
				if (tip == null) {
					return data(Collections.<Map<String, Object>>emptyList());
				}
				Map<String, Object> row = pick(tip, "date", "content");
				row.put("commentlst", comments("baoliao_comment", tip.get("identity"), "username", "setup_date", "content"));
				row.put("disclose_title", tip.get("title"));
				row.put("create_date", time(Long.parseLong(String.valueOf(tip.get("date"))) * 1000));
				row.put("disclose_content", tip.get("content"));
				return data(Collections.singletonList(row));
			}
			Map<String, Object> user = null;
			if (req.arg("token") != null) {
				user = ApiServer.user(req);
				if (user == null) {
					return ApiServer.refuse("请先登录");
				}
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> tip : newestFirst("baoliao")) {
				if (user == null || String.valueOf(user.get("userid")).equals(String.valueOf(tip.get("userid")))) {
					rows.add(pick(tip, "identity", "title", "date", "state"));
				}
			}
			return paged(req, rows);
		});

		ApiServer.route("Luzhou/LuZhouCommentApi/blcreate", req -> {
			if (req.arg("content", "").isEmpty()) {
				return ApiServer.refuse("评论内容不能为空");
			}
			Map<String, Object> c = comment(req, "baoliao", "identity");
			if (c.containsKey("status")) {
				return c;
			}
			ApiServer.table("baoliao_comment").add(c);
			return ApiServer.ok("评论成功", null);
		});
	}

	/** A new comment by the user "subscriber_identity" on the row "list_identity" of the table, or a refusal. */
	private static Map<String, Object> comment(Request req, String table, String idField) {
		Map<String, Object> user = find("user", "userid", req.arg("subscriber_identity"));
		if (user == null) {
			return ApiServer.refuse("请先登录");
		}
		if (find(table, idField, req.arg("list_identity")) == null) {
			return ApiServer.refuse("内容不存在");
		}
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("list_identity", req.arg("list_identity"));
		c.put("userid", user.get("userid"));
		c.put("username", user.get("fullname"));
		c.put("content", req.arg("content", ""));
		c.put("setup_date", time(System.currentTimeMillis()));
		return c;
	}

	private static List<Map<String, Object>> comments(String table, Object id, String... fields) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : ApiServer.table(table)) {
			if (String.valueOf(id).equals(String.valueOf(c.get("list_identity")))) {
				list.add(pick(c, fields));
			}
		}
		return list;
	}

	private static List<Map<String, Object>> newestFirst(String table) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(ApiServer.table(table));
		Collections.reverse(rows);
		return rows;
	}

	private static Object data(List<Map<String, Object>> rows) {
		Map<String, Object> show = new LinkedHashMap<String, Object>();
		show.put("data", rows);
		return ApiServer.ok(show);
	}

	private static Object paged(Request req, List<Map<String, Object>> rows) {
		Map<String, Object> show = new LinkedHashMap<String, Object>();
		show.put("data", ApiServer.page(req, rows));
		show.put("nowpage", Math.max(1, req.intArg("p", 1)));
		show.put("totalpages", ApiServer.totalPages(req, rows.size()));
		return ApiServer.ok(show);
	}

	private static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}
}
