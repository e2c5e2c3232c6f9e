// Backend stand-in: adverts, notices, the version check and the weather API.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.List;

final class Content {
	/** Rows for a city ("" or no filter = all cities; a row with no city applies everywhere). */
	private static List<JsonObject> inCity(Req r, String table) {
		String city = r.take("cityName");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject o : Store.all(table))
			if (city == null || city.isEmpty() || Store.textOf(o, "cityName").isEmpty() || Store.textOf(o, "cityName").equals(city)) rows.add(o);
		return rows;
	}

	static JsonArray adverts(Req r) {
		return Main.list(r.page(inCity(r, "adverts")), Main::imgView);
	}

	static JsonArray notices(Req r) {
		return Main.list(r.page(inCity(r, "notices")), n -> {
			JsonObject v = n.deepCopy();
			Main.rel(v, "type", "id", Store.intOf(n, "type"));
			Main.rel(v, "type", "noticeType", Store.name("noticeTypes", Store.intOf(n, "type")));
			v.addProperty("url", Main.WEB + "notice.html?id=" + Store.intOf(n, "id"));
			return v;
		});
	}

	/** The notice behind notice.html?id=, or null. */
	static JsonObject notice(String id) {
		return id != null && id.matches("\\d{1,9}") ? Store.get("notices", Integer.parseInt(id)) : null;
	}

	static JsonArray version(Req r) {
		return Store.arr(Store.cfg.getAsJsonObject("version").deepCopy());
	}

	/** The Mob weather answer for a city (with or without 市). */
	static JsonObject weather(String city) {
		String c = city.replace("市", "");
		JsonObject w = Store.cfg.getAsJsonObject("weather").getAsJsonObject(c), out = new JsonObject();
		if (w == null) {
			out.addProperty("msg", "city not found");
			return out;
		}
		JsonObject item = w.deepCopy();
		item.addProperty("city", c);
		out.addProperty("msg", "success");
		out.add("result", Store.arr(item));
		return out;
	}
}
