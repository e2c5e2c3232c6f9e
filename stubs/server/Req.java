// Backend stand-in: one API request's _json (user, data, filterInfo/sortInfo/pageInfo) and its upload.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Req {
	final JsonObject json;
	final List<JsonObject> filters = new ArrayList<>();
	byte[] file;

	Req(String raw) {
		json = raw.isEmpty() ? new JsonObject() : JsonParser.parseString(raw).getAsJsonObject();
		if (json.has("filterInfo")) for (JsonElement e : json.getAsJsonArray("filterInfo")) filters.add(e.getAsJsonObject());
	}

	/** data[0], or an empty object. */
	JsonObject data() {
		JsonArray a = json.has("data") ? json.getAsJsonArray("data") : new JsonArray();
		return a.size() > 0 ? a.get(0).getAsJsonObject() : new JsonObject();
	}

	/** The user object as sent (id 0 = none). */
	JsonObject sentUser() {
		return json.has("user") ? json.getAsJsonObject("user") : new JsonObject();
	}

	/** The signed-in user: user.id with its plaintext pwd. */
	JsonObject user() {
		JsonObject u = sentUser(), rec = Store.get("users", Store.intOf(u, "id"));
		if (Store.intOf(u, "id") == 0) throw new Fail("请先登录");
		if (rec == null || !Store.textOf(rec, "pwd").equals(Store.textOf(u, "pwd"))) throw new Fail("用户名或密码错误");
		return rec;
	}

	/** Removes the filter on a field and returns its value (null when not sent). */
	String take(String field) {
		for (JsonObject f : filters) {
			if (Store.textOf(f, "field").equals(field)) {
				filters.remove(f);
				return Store.textOf(f, "value");
			}
		}
		return null;
	}

	/** Applies the remaining filters, then sortInfo, then pageInfo (row = 1-based first record). */
	List<JsonObject> page(List<JsonObject> rows) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : rows) if (matches(o)) out.add(o);
		JsonArray sorts = json.has("sortInfo") ? json.getAsJsonArray("sortInfo") : new JsonArray();
		for (int i = sorts.size() - 1; i >= 0; i--) {
			JsonObject s = sorts.get(i).getAsJsonObject();
			String field = Store.textOf(s, "field");
			Comparator<JsonObject> c = (a, b) -> cmp(Store.textOf(a, field), Store.textOf(b, field));
			out.sort("DESC".equalsIgnoreCase(Store.textOf(s, "sort")) ? c.reversed() : c);
		}
		if (json.has("pageInfo")) {
			JsonObject p = json.getAsJsonObject("pageInfo");
			int from = Math.max(Store.intOf(p, "row"), 1) - 1, size = Store.intOf(p, "size");
			out = from >= out.size() ? new ArrayList<>() : out.subList(from, size > 0 ? Math.min(out.size(), from + size) : out.size());
		}
		return out;
	}

	private boolean matches(JsonObject o) {
		for (JsonObject f : filters) {
			int c = cmp(Store.textOf(o, Store.textOf(f, "field")), Store.textOf(f, "value"));
			switch (Store.textOf(f, "logic")) {
				case "=": if (c != 0) return false; break;
				case "!=": if (c == 0) return false; break;
				case ">": if (c <= 0) return false; break;
				case "<": if (c >= 0) return false; break;
				default:
			}
		}
		return true;
	}

	/** Numbers compare as numbers, everything else (times too) as text. */
	static int cmp(String a, String b) {
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			return a.compareTo(b);
		}
	}
}
