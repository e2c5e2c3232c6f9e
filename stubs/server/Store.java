// Backend stand-in: the stored state (tables loaded from data.json, SMS codes, uploads).
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Store {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/** "-95m", "+3d", "-1M 09:00:00": a time relative to now (m/h/d/M), optionally at a fixed time of day. */
	private static final Pattern REL = Pattern.compile("([+-]\\d+)([mhdM])( \\d\\d:\\d\\d:\\d\\d)?");

	static JsonObject cfg;
	static final Map<String, List<JsonObject>> tables = new HashMap<>();
	static final Map<String, String> codes = new HashMap<>();
	static final Map<String, byte[]> uploads = new HashMap<>();

	static void load() {
		String path = System.getProperty("server.data", "stubs/server/data.json");
		try {
			cfg = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (Exception e) {
			throw new IllegalStateException("cannot read " + path, e);
		}
		tables.clear();
		codes.clear();
		uploads.clear();
		for (Map.Entry<String, JsonElement> t : cfg.getAsJsonObject("tables").entrySet()) {
			List<JsonObject> rows = new ArrayList<>();
			for (JsonElement e : t.getValue().getAsJsonArray()) {
				JsonObject o = e.getAsJsonObject().deepCopy();
				for (Map.Entry<String, JsonElement> f : o.entrySet()) {
					if (f.getValue().isJsonPrimitive() && f.getValue().getAsJsonPrimitive().isString()) {
						Matcher m = REL.matcher(f.getValue().getAsString());
						if (m.matches()) f.setValue(new com.google.gson.JsonPrimitive(rel(m)));
					}
				}
				rows.add(o);
			}
			tables.put(t.getKey(), rows);
		}
		// berths: lot prefix + 001.. ; the last "ipl" of them are large spaces
		List<JsonObject> spaces = new ArrayList<>();
		for (JsonObject lot : all("lots")) {
			int ips = intOf(lot, "ips"), ipl = intOf(lot, "ipl");
			for (int n = 1; n <= ips + ipl; n++) {
				JsonObject s = new JsonObject();
				s.addProperty("id", intOf(lot, "id") * 1000 + n);
				s.addProperty("lotId", intOf(lot, "id"));
				s.addProperty("codeText", textOf(lot, "prefix") + String.format("%03d", n));
				s.addProperty("large", n > ips ? 1 : 0);
				spaces.add(s);
			}
		}
		tables.put("spaces", spaces);
	}

	private static String rel(Matcher m) {
		long n = Long.parseLong(m.group(1));
		LocalDateTime t = LocalDateTime.now().withNano(0);
		switch (m.group(2)) {
			case "m": t = t.plusMinutes(n); break;
			case "h": t = t.plusHours(n); break;
			case "d": t = t.plusDays(n); break;
			default: t = t.plusMonths(n);
		}
		if (m.group(3) != null) t = LocalDateTime.of(t.toLocalDate(), LocalTime.parse(m.group(3).trim()));
		return t.format(TIME);
	}

	static List<JsonObject> all(String table) {
		return tables.computeIfAbsent(table, k -> new ArrayList<>());
	}

	static JsonObject get(String table, int id) {
		for (JsonObject o : all(table)) if (intOf(o, "id") == id) return o;
		return null;
	}

	static List<JsonObject> where(String table, String field, Object value) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject o : all(table)) if (textOf(o, field).equals(String.valueOf(value))) out.add(o);
		return out;
	}

	/** The user's record of a table by id; fails with the message when there is none. */
	static JsonObject mine(String table, int userId, int id, String missing) {
		JsonObject o = get(table, id);
		if (o == null || intOf(o, "userId") != userId) throw new Fail(missing);
		return o;
	}

	/** Adds a record with the next id and returns it. */
	static JsonObject add(String table, JsonObject o) {
		int max = 0;
		for (JsonObject r : all(table)) max = Math.max(max, intOf(r, "id"));
		o.addProperty("id", max + 1);
		all(table).add(o);
		return o;
	}

	static int intOf(JsonObject o, String k) {
		return (int) numberOf(o, k);
	}

	static double numberOf(JsonObject o, String k) {
		try {
			return o != null && o.has(k) && !o.get(k).isJsonNull() ? Double.parseDouble(o.get(k).getAsString()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String textOf(JsonObject o, String k) {
		return o != null && o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : "";
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static LocalDateTime time(String s) {
		return LocalDateTime.parse(s, TIME);
	}

	static double money(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/** A name from a code table of the config, e.g. name("payTypes", 6). */
	static String name(String table, int id) {
		return textOf(cfg.getAsJsonObject(table), String.valueOf(id));
	}

	static JsonArray arr(JsonObject... items) {
		JsonArray a = new JsonArray();
		for (JsonObject o : items) a.add(o);
		return a;
	}
}
