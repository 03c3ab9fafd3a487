package com.bririvo.luzhounews;

import static com.bririvo.luzhounews.Screens.row;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import apiserver.ApiServer;

/** Test data for the hui, points, gifts and votes screens: filled tables, image lists and a signed-in user. */
final class HuiData {
	private HuiData() {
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
		return Screens.signIn(row("userid", "7", "token", "tk7", "uname", "13800000007", "fullname", "李四", "integral", points));
	}
}
