// Stand-in for the app's JSON API server, which can't be had here.
package apiserver;

import static apiserver.ApiServer.find;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Accounts, login, real name, password, home menu and update. Tables: "user" (userid, token,
 * uname, upass, fullname, integral, is_real_name, isvip, cardnum, iscard, classArr: the user's column
 * identities, "1,3"), "newsclass" (identity, type, title, url), "info" (identity, mydescribe), "smscode"
 * (key, kind "realname"/"forgot", receive, code: the codes "sent"), "homemenu" (title, thumbnail, type,
 * url, is_token), "adposition" (identity, title, thumbnail, opentype, open_newsid, outurl) and "version"
 * (client, lastest, file, size).
 */
final class AccountApi {
	private AccountApi() {
	}

	static void register() {
		ApiServer.route("Hotel/GiftInfoApi/showinfo", req -> {
			Map<String, Object> row = find("info", "identity", req.arg("identity"));
			if (row == null) {
				return ApiServer.refuse("内容不存在");
			}
			Map<String, Object> show = new LinkedHashMap<String, Object>();
			show.put("data", row);
			return ApiServer.ok(show);
		});

		// Logs in by phone and password; a phone the server doesn't know registers with that password.
		ApiServer.route("Index/Authentication/appRegLogin", req -> {
			Map<String, Object> user = find("user", "uname", req.arg("uname"));
			if (user == null) {
				int userid = 0;
				for (Map<String, Object> row : ApiServer.table("user")) {
					userid = Math.max(userid, Integer.parseInt(String.valueOf(row.get("userid"))));
				}
				user = new LinkedHashMap<String, Object>();
				user.put("userid", String.valueOf(userid + 1));
				user.put("uname", req.arg("uname"));
				user.put("upass", req.arg("upass"));
				user.put("fullname", req.arg("uname"));
				user.put("integral", 0);
				user.put("is_real_name", "N");
				ApiServer.table("user").add(user);
			} else if (!String.valueOf(user.get("upass")).equals(req.arg("upass"))) {
				return ApiServer.refuse("密码错误");
			}
			if (user.get("token") == null) {
				user.put("token", UUID.randomUUID().toString().replace("-", ""));
			}
			Map<String, Object> show = new LinkedHashMap<String, Object>();
			show.put("userid", user.get("userid"));
			show.put("token", user.get("token"));
			show.put("username", user.get("fullname"));
			show.put("isvip", user.get("isvip"));
			show.put("cardnum", user.get("cardnum"));
			show.put("iscard", user.get("iscard"));
			show.put("integral_all", user.get("integral"));
			show.put("is_real_name", user.get("is_real_name"));
			show.put("newsclass", columns(user));
			return ApiServer.ok(show);
		});

		ApiServer.route("Index/Authentication/youkeLogin", req -> ApiServer.ok(columns(null)));

		ApiServer.route("System/Subscriber/RealNameSend", req -> send("realname", req));
		ApiServer.route("System/Subscriber/setRealName", req -> {
			Map<String, Object> user = find("user", "uname", req.arg("username"));
			if (!codeMatches("realname", req)) {
				return ApiServer.refuse("验证码错误");
			}
			if (user == null) {
				return ApiServer.refuse("用户不存在");
			}
			user.put("is_real_name", "Y");
			return ApiServer.ok(null);
		});

		ApiServer.route("Authentication/Forgot/send", req -> {
			if (find("user", "uname", req.arg("receive")) == null) {
				return ApiServer.refuse("该手机号未注册");
			}
			return send("forgot", req);
		});
		ApiServer.route("Authentication/Forgot/launch", req -> {
			if (!codeMatches("forgot", req)) {
				return ApiServer.refuse("验证码错误");
			}
			find("user", "uname", req.arg("username")).put("upass", req.arg("pwd"));
			return ApiServer.ok(null);
		});

		ApiServer.route("Main/HomeMenu/appindex", req -> {
			Map<String, Object> show = new LinkedHashMap<String, Object>();
			show.put("adposition", ApiServer.table("adposition"));
			show.put("menu", ApiServer.table("homemenu"));
			return ApiServer.ok(show);
		});

		// The manifest's updateUrl, /update/version: the latest version for the client and where its file is.
		ApiServer.route("update/version", req -> {
			Map<String, Object> row = find("version", "client", req.arg("client"));
			if (row == null) {
				return null;
			}
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("lastest", row.get("lastest"));
			data.put("updateurl", "http://127.0.0.1:" + ApiServer.PORT + "/update/file/name/" + row.get("file"));
			Map<String, Object> reply = new LinkedHashMap<String, Object>();
			reply.put("data", data);
			return reply;
		});
		// The update file: "size" bytes.
		ApiServer.route("update/file", req -> {
			Map<String, Object> row = find("version", "file", req.arg("name"));
			return row == null ? null : new byte[Integer.parseInt(String.valueOf(row.get("size")))];
		});
	}

	/** The user's news columns: those named in its classArr, or every column for a guest or a user without one. */
	private static List<Map<String, Object>> columns(Map<String, Object> user) {
		Object chosen = user == null ? null : user.get("classArr");
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : ApiServer.table("newsclass")) {
			if (chosen == null || Arrays.asList(String.valueOf(chosen).split(",")).contains(String.valueOf(row.get("identity")))) {
				list.add(row);
			}
		}
		return list;
	}

	/** "Sends" a code to the phone "receive": kept in table "smscode"; the reply names it by its key. */
	private static Object send(String kind, Request req) {
		if (req.arg("receive", "").isEmpty()) {
			return ApiServer.refuse("手机号码不能为空");
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("key", UUID.randomUUID().toString().replace("-", ""));
		row.put("kind", kind);
		row.put("receive", req.arg("receive"));
		row.put("code", String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000)));
		ApiServer.table("smscode").add(row);
		Map<String, Object> show = new LinkedHashMap<String, Object>();
		show.put("key", row.get("key"));
		return ApiServer.ok(show);
	}

	/** Whether the request's key, phone (username) and checkcode are those of a code "sent" for this kind. */
	private static boolean codeMatches(String kind, Request req) {
		Map<String, Object> row = find("smscode", "key", req.arg("key"));
		return row != null && kind.equals(row.get("kind")) && row.get("receive").equals(req.arg("username"))
				&& row.get("code").equals(req.arg("checkcode"));
	}
}
