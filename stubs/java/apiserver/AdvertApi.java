// Stand-in for the app's JSON API server, which can't be had here.
package apiserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Adverts, table "advert" (identity, type, banben, opentype, outurl, title, image, open_newsid). */
final class AdvertApi {
	private AdvertApi() {
	}

	static void register() {
		// show_data: {"banben": highest banben of the listed adverts (0 if none), "data": adverts of the given type}
		ApiServer.route("Hotel/LuzhouApi/advertlist", req -> {
			String type = req.arg("type");
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			int banben = 0;
			for (Map<String, Object> row : ApiServer.table("advert")) {
				if (type == null || type.equals(String.valueOf(row.get("type")))) {
					data.add(new LinkedHashMap<String, Object>(row));
					try {
						banben = Math.max(banben, Integer.parseInt(String.valueOf(row.get("banben"))));
					} catch (NumberFormatException e) {
						// no version on this row
					}
				}
			}
			Map<String, Object> show = new LinkedHashMap<String, Object>();
			show.put("banben", banben);
			show.put("data", data);
			return ApiServer.ok(show);
		});
	}
}
