// Stand-in for the app's JSON API server, which can't be had here.
package apiserver;

import static apiserver.ApiServer.find;
import static apiserver.ApiServer.pick;
import static apiserver.ApiServer.str;
import static apiserver.ApiServer.where;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * News columns, articles, comments, pictures, videos, ads. Tables: "news" (id, catid, type html/photo/video,
 * title, nohtml, content, newsman, fbtime, thumb, thumb1, thumb2, url), "comment" (id, contentid: a news id or
 * an advert identity, userid, fullname, comment, setup_date), "imagelist" (the picture gallery: id, type "list"
 * for a set of "image" rows, else the id of a photo news row, title, nohtml, thumb), "image" (imagelistid,
 * thumb, description), "questionnaire_theme" (identity, title), "newsclass" (identity, type, title, url, is_add
 * "N" for a fixed column; the user's chosen ones are its classArr). Adverts: "advert" rows with catid (shown
 * on page 1 of that column), create_date, mydescribe, url, images ("a.png,b.png"); home adverts: "adposition"
 * rows with setup_date, description, url. The app names what a comment or a kept advert is on by its id
 * alone, so news ids and advert and home advert identities are one id space: no two of them are the same.
 */
final class NewsApi {
	private NewsApi() {
	}

	private static final String[] LIST = { "id", "type", "title", "nohtml", "commentcount", "fbtime", "thumb", "thumb1", "thumb2" };

	static void register() {
		Handler newsdata = req -> {
			String content = req.arg("content");
			if (content != null) {
				Map<String, Object> row = find("news", "id", content);
				if (row == null) {
					return ApiServer.refuse("新闻不存在");
				}
				Map<String, Object> item = withComments(pick(row, "title", "newsman", "fbtime", "thumb", "url", "content"), content);
				item.put("time", item.get("fbtime"));
				return data(Collections.singletonList(item));
			}
			boolean absolute = req.route.startsWith("Hotel/");
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : where("news", "catid", req.arg("catid"))) {
				Map<String, Object> item = pick(row, LIST);
				item.put("commentcount", comments(str(row, "id")).size());
				if (absolute) {
					item.put("thumb", image(str(row, "thumb")));
				}
				rows.add(item);
			}
			Map<String, Object> show = paged(req, rows);
			if (req.intArg("p", 1) == 1) {
				show.put("advertlist", pick(where("advert", "catid", req.arg("catid")), "identity", "opentype", "title", "outurl", "open_newsid", "image"));
			}
			return ApiServer.ok(show);
		};
		ApiServer.route("Luzhou/LuzhouApi/newsdata", newsdata);
		ApiServer.route("Hotel/LuzhouApi/newsdata", newsdata);

		ApiServer.route("Hotel/LuzhouApi/newscommentadd", req -> {
			Map<String, Object> user = ApiServer.user(req);
			if (user == null) {
				return ApiServer.refuse("请先登录");
			}
			if (req.arg("content", "").trim().isEmpty()) {
				return ApiServer.refuse("评论内容不能为空");
			}
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("id", String.valueOf(ApiServer.nextId("comment")));
			row.put("contentid", req.arg("contentid"));
			row.put("userid", user.get("userid"));
			row.put("fullname", user.get("fullname"));
			row.put("comment", req.arg("content"));
			row.put("setup_date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			ApiServer.table("comment").add(row);
			return ApiServer.ok("评论成功", null);
		});
		ApiServer.route("Hotel/LuzhouApi/newscommentlist", req -> ApiServer.ok(paged(req, comments(req.arg("newsid")))));

		ApiServer.route("Hotel/LuzhouApi/LZImagelist", req -> {
			String set = req.arg("imagelistid");
			if (set != null) {
				List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> row : where("image", "imagelistid", set)) {
					Map<String, Object> item = pick(row, "thumb", "description");
					item.put("thumb", image(str(row, "thumb")));
					images.add(item);
				}
				return data(images);
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : ApiServer.table("imagelist")) {
				Map<String, Object> item = pick(row, "id", "type", "title", "nohtml", "thumb");
				item.put("thumb", image(str(row, "thumb")));
				rows.add(item);
			}
			return ApiServer.ok(paged(req, rows));
		});

		Handler videolist = req -> {
			String videoid = req.arg("videoid");
			if (videoid != null) {
				Map<String, Object> row = find("news", "id", videoid);
				if (row == null || !"video".equals(row.get("type"))) {
					return ApiServer.refuse("视频不存在");
				}
				Map<String, Object> item = withComments(pick(row, "fbtime", "url"), videoid);
				item.put("VideoTitle", str(row, "title"));
				item.put("VideoImage", image(str(row, "thumb")));
				return data(Collections.singletonList(item));
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : where("news", "type", "video")) {
				Map<String, Object> item = pick(row, "id", "title", "nohtml", "thumb");
				item.put("thumb", image(str(row, "thumb")));
				rows.add(item);
			}
			return ApiServer.ok(paged(req, rows));
		};
		ApiServer.route("Luzhou/LuzhouApi/videolist", videolist);
		ApiServer.route("Hotel/LuzhouApi/videolist", videolist);

		ApiServer.route("Hotel/LuzhouApi/advertshow", req -> {
			Map<String, Object> row = find("advert", "identity", req.arg("identity"));
			Map<String, Object> home = find("adposition", "identity", req.arg("identity"));
			if (row == null && home == null) {
				return ApiServer.refuse("广告不存在");
			}
			if (row == null) {
				// a home advert, kept in the favourites as an advert: its fields under the advert's names
				row = Map.of("title", str(home, "title"), "create_date", str(home, "setup_date"), "image", str(home, "thumbnail"),
						"mydescribe", str(home, "description"), "url", str(home, "url"));
			}
			Map<String, Object> item = withComments(pick(row, "title", "create_date", "image", "mydescribe", "url"), req.arg("identity"));
			List<Map<String, Object>> images = new ArrayList<Map<String, Object>>();
			for (String image : str(row, "images").split(",")) {
				if (!image.isEmpty()) {
					images.add(Collections.<String, Object>singletonMap("image_big_Url", image));
				}
			}
			item.put("imagelist", images);
			return ApiServer.ok(Collections.singletonMap("data", item));
		});
		ApiServer.route("Main/HomeAdvert/show", req -> {
			Map<String, Object> row = find("adposition", "identity", req.arg("identity"));
			if (row == null) {
				return ApiServer.refuse("广告不存在");
			}
			Map<String, Object> item = withComments(pick(row, "title", "setup_date", "description", "url"), req.arg("identity"));
			item.put("imageurl", str(row, "thumbnail"));
			return ApiServer.ok(item);
		});

		ApiServer.route("Client/QuestionnaireTheme/index", req -> ApiServer.ok(pick(ApiServer.table("questionnaire_theme"), "identity", "title")));

		ApiServer.route("Luzhou/NewsClass/index", req -> {
			List<String> chosen = chosen(ApiServer.user(req));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : ApiServer.table("newsclass")) {
				Map<String, Object> item = pick(row, "identity", "title");
				item.put("is_select", chosen == null || chosen.contains(str(row, "identity")) ? "Y" : "N");
				item.put("is_add", "N".equals(row.get("is_add")) ? "N" : "Y");
				rows.add(item);
			}
			return ApiServer.ok(rows);
		});
		ApiServer.route("Luzhou/NewsClass/setNewsClass", req -> {
			Map<String, Object> user = ApiServer.user(req);
			if (user == null) {
				return ApiServer.refuse("请先登录");
			}
			user.put("classArr", req.arg("classArr", ""));
			List<String> chosen = chosen(user);
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : ApiServer.table("newsclass")) {
				if (chosen.contains(str(row, "identity"))) {
					rows.add(pick(row, "identity", "type", "title", "url"));
				}
			}
			return ApiServer.ok("设置成功", rows);
		});
	}

	/** The identities in the user's classArr; null (every column) for nobody or a user without one. */
	private static List<String> chosen(Map<String, Object> user) {
		return user == null || user.get("classArr") == null ? null : Arrays.asList(str(user, "classArr").split(","));
	}

	/** The comments of a news item or advert, newest first. */
	private static List<Map<String, Object>> comments(String contentid) {
		List<Map<String, Object>> rows = pick(where("comment", "contentid", contentid), "fullname", "setup_date", "comment");
		Collections.reverse(rows);
		return rows;
	}

	/** Adds commentcount and the latest five comments. */
	private static Map<String, Object> withComments(Map<String, Object> item, String contentid) {
		List<Map<String, Object>> comments = comments(contentid);
		item.put("commentcount", comments.size());
		item.put("commentlist", comments.subList(0, Math.min(5, comments.size())));
		return item;
	}

	/** show_data {"data": rows}. */
	private static Object data(List<Map<String, Object>> rows) {
		return ApiServer.ok(Collections.singletonMap("data", rows));
	}

	/** {"nowpage", "totalpages", "data": the rows of the requested page}. */
	private static Map<String, Object> paged(Request req, List<Map<String, Object>> rows) {
		Map<String, Object> show = new LinkedHashMap<String, Object>();
		show.put("nowpage", Math.max(1, req.intArg("p", 1)));
		show.put("totalpages", ApiServer.totalPages(req, rows.size()));
		show.put("data", ApiServer.page(req, rows));
		return show;
	}

	/** The image's full URL ("" for none), for the screens that use it as is. */
	private static String image(String path) {
		return path.isEmpty() ? "" : "http://127.0.0.1:" + ApiServer.PORT + "/Uploads/" + path;
	}

}
