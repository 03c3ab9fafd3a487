package com.bririvo.luzhounews;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

import apiserver.ApiServer;

/** Test data for the hui, points, gifts and votes screens: rows, and a signed-in user. */
final class HuiData {
	private HuiData() {
	}

	/** A row from key, value pairs. */
	static Map<String, Object> row(Object... kv) {
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			row.put((String) kv[i], kv[i + 1]);
		}
		return row;
	}

	/** Empties the table and puts these rows in it. */
	@SafeVarargs
	static List<Map<String, Object>> table(String name, Map<String, Object>... rows) {
		List<Map<String, Object>> table = ApiServer.table(name);
		table.clear();
		table.addAll(Arrays.asList(rows));
		return table;
	}

	static List<Map<String, Object>> images(String... urls) {
		Map<String, Object>[] rows = new Map[urls.length];
		for (int i = 0; i < urls.length; i++) {
			rows[i] = row("image_big_Url", urls[i]);
		}
		return Arrays.asList(rows);
	}

	/** A user row with these points, signed in on the phone. */
	static Map<String, Object> login(int points) {
		Map<String, Object> user = row("userid", "7", "token", "tk7", "uname", "13800000007", "fullname", "李四", "integral", points);
		ApiServer.table("user").add(user);
		Common.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("_LOGON_STATUS", true)
				.putString("_USER_ID", "7").putString("_TOKEN", "tk7").commit();
		return user;
	}
}
