// Stand-in for the app's JSON API server, which can't be had here.
package apiserver;

import java.util.LinkedHashMap;
import java.util.Map;

/** The member card: sets cardnum and iscard on the signed-in user's "user" row. Info pages of "about" are in member.json. */
final class MemberApi {
	private MemberApi() {
	}

	static void register() {
		// show_data: the user's card number, card flag and points; a user without a card gets one, numbered by its userid.
		ApiServer.route("System/Subscriber/getcard", req -> {
			Map<String, Object> user = ApiServer.user(req);
			if (user == null) {
				return ApiServer.refuse("请先登录");
			}
			if (!"Y".equals(user.get("iscard"))) {
				user.put("cardnum", String.format("LZ%04d", Integer.parseInt(String.valueOf(user.get("userid")))));
				user.put("iscard", "Y");
			}
			Map<String, Object> show = new LinkedHashMap<String, Object>();
			show.put("cardnum", user.get("cardnum"));
			show.put("iscard", user.get("iscard"));
			show.put("integral_all", ClientApi.points(user));
			return ApiServer.ok(show);
		});
	}
}
