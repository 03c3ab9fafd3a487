// Stand-in for the app's JSON API server, which can't be had here.
package apiserver;

import static apiserver.ApiServer.find;
import static apiserver.ApiServer.now;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The client routes shared by several areas: favourites, shares, points, gifts, votes. Tables: "favorite" (userid,
 * type, infoid, create_date), "integral" (points history: userid, type A income / C spending, num, reason,
 * createtime), "gift" (identity, title, integral, image, create_date, mydescribe, imagelist), "vote" (identity,
 * title, votetip, ismultiple, mydescribe), "voteitem" (identity, vote_identity, title, count), "voterecord"
 * (voteid, userid). The signed-in user's points are the "integral" field of its "user" row.
 */
final class ClientApi {
	static final int SHARE_POINTS = 5;

	private ClientApi() {
	}

	static void register() {
		// Keeps an item for the user: type 1 an offer or an advert, type 2 a news item, picture set or video.
		ApiServer.route("Hotel/ClientApi/favoriteadd", req -> {
			Map<String, Object> user = ApiServer.user(req);
			if (user == null) {
				return nobody();
			}
			Map<String, Object> fav = new LinkedHashMap<String, Object>();
			fav.put("userid", user.get("userid"));
			fav.put("type", req.arg("type"));
			fav.put("infoid", req.arg("infoid"));
			fav.put("create_date", now());
			if (describe(fav) == null) {
				return ApiServer.refuse("内容不存在");
			}
			if (findFavorite(user, req.arg("type"), req.arg("infoid")) != null) {
				return ApiServer.refuse("您已经收藏过了");
			}
			ApiServer.table("favorite").add(0, fav);
			return ApiServer.ok("收藏成功", null);
		});
		// show_data.data: one page of the user's kept items, newest first: with type 1 the kept offers (my coupons),
		// otherwise the kept news, pictures, videos and adverts (my favourites).
		ApiServer.route("Hotel/ClientApi/favoritelist", req -> {
			Map<String, Object> user = ApiServer.user(req);
			if (user == null) {
				return nobody();
			}
			boolean coupons = "1".equals(req.arg("type"));
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> fav : HuiApi.rows("favorite", "userid", String.valueOf(user.get("userid")))) {
				Map<String, Object> d = describe(fav);
				if (d != null && "offer".equals(d.get("type")) == coupons) {
					list.add(d);
				}
			}
			Map<String, Object> show = new LinkedHashMap<String, Object>();
			show.put("data", ApiServer.page(req, list));
			return ApiServer.ok(show);
		});
		ApiServer.route("Hotel/ClientApi/favoritedel", req -> {
			Map<String, Object> user = ApiServer.user(req);
			if (user == null) {
				return nobody();
			}
			if (!ApiServer.table("favorite").remove(findFavorite(user, req.arg("type"), req.arg("infoid")))) {
				return ApiServer.refuse("收藏不存在");
			}
			return ApiServer.ok("删除成功", null);
		});
		// A finished share (of the item "infoid" of "type", or of the app with type U) earns the user points.
		ApiServer.route("Hotel/ClientApi/shareInfo", req -> {
			Map<String, Object> user = ApiServer.user(req);
			if (user == null) {
				return nobody();
			}
			addPoints(user, SHARE_POINTS, "分享");
			return ApiServer.ok("分享成功,积分+" + SHARE_POINTS, null);
		});
		// show_data: {totalintegral, data: one page of the user's income (type A) or spending (type C), newest first,
		// nowpage, totalpages}
		ApiServer.route("Hotel/ClientApi/integrallist", req -> {
			Map<String, Object> user = ApiServer.user(req);
			if (user == null) {
				return nobody();
			}
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : HuiApi.rows("integral", "userid", String.valueOf(user.get("userid")))) {
				if (String.valueOf(row.get("type")).equals(req.arg("type", "A"))) {
					Map<String, Object> r = new LinkedHashMap<String, Object>();
					r.put("integral_integral_num", row.get("num"));
					r.put("integral_reason", row.get("reason"));
					r.put("integral_createtime", row.get("createtime"));
					list.add(r);
				}
			}
			Map<String, Object> show = HuiApi.pageOf(req, list);
			show.put("totalintegral", points(user));
			return ApiServer.ok(show);
		});
		ApiServer.route("Hotel/ClientApi/giftlist", req -> {
			Map<String, Object> show = new LinkedHashMap<String, Object>();
			show.put("data", new ArrayList<Map<String, Object>>(ApiServer.table("gift")));
			return ApiServer.ok(show);
		});
		ApiServer.route("Hotel/ClientApi/giftshow", req -> {
			Map<String, Object> gift = find("gift", "identity", req.arg("identity"));
			if (gift == null) {
				return ApiServer.refuse("礼品不存在");
			}
			Map<String, Object> show = new LinkedHashMap<String, Object>();
			show.put("data", gift);
			return ApiServer.ok(show);
		});
		// show_data: the vote (title, votetip, ismultiple, mydescribe) and its items, each with its share of the votes
		ApiServer.route("Hotel/VoteItemApi/itemlist", req -> {
			Map<String, Object> vote = find("vote", "identity", req.arg("identity"));
			if (vote == null) {
				return ApiServer.refuse("投票不存在");
			}
			List<Map<String, Object>> items = HuiApi.rows("voteitem", "vote_identity", req.arg("identity"));
			int total = 0;
			for (Map<String, Object> item : items) {
				total += count(item);
			}
			for (Map<String, Object> item : items) {
				item.put("percentage", (total == 0 ? 0 : Math.round(count(item) * 100f / total)) + "%");
			}
			Map<String, Object> show = new LinkedHashMap<String, Object>(vote);
			show.put("items", items);
			return ApiServer.ok(show);
		});
		// One vote per user: "itemid" is one item, or several joined by commas where the vote is multiple choice.
		ApiServer.route("Hotel/VoteItemApi/voteadd", req -> {
			Map<String, Object> user = ApiServer.user(req);
			if (user == null) {
				return nobody();
			}
			Map<String, Object> vote = find("vote", "identity", req.arg("voteid"));
			if (vote == null) {
				return ApiServer.refuse("投票不存在");
			}
			String[] ids = req.arg("itemid", "").split(",");
			if ("0".equals(String.valueOf(vote.get("ismultiple"))) && ids.length > 1) {
				return ApiServer.refuse("只能选择一项");
			}
			List<Map<String, Object>> chosen = new ArrayList<Map<String, Object>>();
			for (String id : ids) {
				Map<String, Object> item = find("voteitem", "identity", id);
				if (item == null || !String.valueOf(item.get("vote_identity")).equals(req.arg("voteid"))) {
					return ApiServer.refuse("请选择投票选项");
				}
				chosen.add(item);
			}
			for (Map<String, Object> r : ApiServer.table("voterecord")) {
				if (String.valueOf(r.get("voteid")).equals(req.arg("voteid")) && r.get("userid").equals(user.get("userid"))) {
					return ApiServer.refuse("您已经投过票了");
				}
			}
			for (Map<String, Object> item : chosen) {
				item.put("count", count(item) + 1);
			}
			Map<String, Object> record = new LinkedHashMap<String, Object>();
			record.put("voteid", req.arg("voteid"));
			record.put("userid", user.get("userid"));
			ApiServer.table("voterecord").add(record);
			return ApiServer.ok("投票成功", null);
		});
	}

	/** The reply to a request without a signed-in user: status 250, which the app's points screens send to login. */
	static Map<String, Object> nobody() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("status", "250");
		m.put("message", "请先登录");
		return m;
	}

	/** Adds (or, negative, spends) points of the user and writes them in its points history. */
	static void addPoints(Map<String, Object> user, int num, String reason) {
		user.put("integral", points(user) + num);
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("userid", user.get("userid"));
		row.put("type", num < 0 ? "C" : "A");
		row.put("num", Math.abs(num));
		row.put("reason", reason);
		row.put("createtime", now());
		ApiServer.table("integral").add(0, row);
	}

	static int points(Map<String, Object> user) {
		try {
			return Integer.parseInt(String.valueOf(user.get("integral")).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int count(Map<String, Object> item) {
		try {
			return Integer.parseInt(String.valueOf(item.get("count")).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static Map<String, Object> findFavorite(Map<String, Object> user, String type, String infoid) {
		for (Map<String, Object> fav : ApiServer.table("favorite")) {
			if (String.valueOf(fav.get("userid")).equals(String.valueOf(user.get("userid")))
					&& String.valueOf(fav.get("type")).equals(type) && String.valueOf(fav.get("infoid")).equals(infoid)) {
				return fav;
			}
		}
		return null;
	}

	/**
	 * A kept item as the lists show it, from the row it names, or null if there is none: type 1 an offer
	 * ("merchantinfo" of type J) or an advert ("advert"), type 2 a row of "news" (by id; its type html, photo or video).
	 */
	private static Map<String, Object> describe(Map<String, Object> fav) {
		String id = String.valueOf(fav.get("infoid"));
		String type = String.valueOf(fav.get("type"));
		Map<String, Object> row = null;
		String kind = null;
		if (type.equals("1")) {
			row = find("merchantinfo", "identity", id);
			kind = "offer";
			if (row == null || !"J".equals(row.get("type"))) {
				row = find("advert", "identity", id);
				kind = "advert";
			}
			if (row == null) {
				row = find("adposition", "identity", id);
			}
		} else if (type.equals("2")) {
			row = find("news", "id", id);
			kind = row == null ? null : String.valueOf(row.get("type"));
		}
		if (row == null) {
			return null;
		}
		String image = String.valueOf(row.get(row.containsKey("thumb") ? "thumb" : row.containsKey("image") ? "image" : "thumbnail"));
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("type", kind);
		d.put("favorite_id", id);
		d.put("title", row.get("title"));
		d.put("thumb", image);
		d.put("create_date", fav.get("create_date"));
		d.put("favorite_title", row.get("title"));
		d.put("favorite_image", image);
		d.put("favorite_mydescribe", row.containsKey("mydescribe") ? row.get("mydescribe") : "");
		return d;
	}
}
