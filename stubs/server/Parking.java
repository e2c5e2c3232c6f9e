// Backend stand-in: cars, lots near a point, berths, parking logs with their fee, self-park and pay-to-leave.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class Parking {
	static JsonArray cars(Req r) {
		return Main.list(r.page(Store.all("cars")), Main::imgView);
	}

	private static JsonObject car(JsonObject user, String field, Object value) {
		for (JsonObject c : Store.where("cars", field, value)) if (Store.intOf(c, "userId") == Store.intOf(user, "id")) return c;
		throw new Fail("车辆不存在");
	}

	static JsonArray addCar(Req r) {
		JsonObject user = r.user(), d = r.data();
		String number = Store.textOf(d, "carNumber").trim().toUpperCase();
		if (number.isEmpty()) throw new Fail("请输入车牌号");
		if (!Store.where("cars", "carNumber", number).isEmpty()) throw new Fail("该车牌已被绑定");
		JsonObject car = new JsonObject();
		car.addProperty("userId", Store.intOf(user, "id"));
		car.addProperty("carNumber", number);
		car.addProperty("brand", "");
		car.addProperty("model", Store.textOf(d, "model"));
		car.addProperty("lock", 0);
		return Store.arr(Main.imgView(Store.add("cars", car)));
	}

	static JsonArray delCar(Req r) {
		Store.all("cars").remove(car(r.user(), "id", Store.intOf(r.data(), "id")));
		return new JsonArray();
	}

	/** MyCar/update {carNumber, lock}: 1 locks a parked car, 0 unlocks. */
	static JsonArray lock(Req r) {
		JsonObject d = r.data(), car = car(r.user(), "carNumber", Store.textOf(d, "carNumber"));
		int lock = Store.intOf(d, "lock");
		if (lock == 1 && openLogs().stream().noneMatch(l -> Store.textOf(l, "carNumber").equals(Store.textOf(car, "carNumber")) && Store.intOf(l, "status") == 1))
			throw new Fail("车辆未在停车中，无法锁车");
		car.addProperty("lock", lock);
		return Store.arr(Main.imgView(car));
	}

	/** Open logs (isOut 2); a paid-to-leave log (status 6) closes when its lot's leave time has passed. */
	static List<JsonObject> openLogs() {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject l : Store.all("logs")) {
			if (Store.intOf(l, "status") == 6 && Store.time(Store.textOf(l, "optTime"))
					.plusMinutes(Store.intOf(Store.get("lots", Store.intOf(l, "lotId")), "timeOut")).isBefore(LocalDateTime.now()))
				l.addProperty("isOut", 1);
			if (Store.intOf(l, "isOut") == 2) out.add(l);
		}
		return out;
	}

	private static Set<Integer> busy() {
		Set<Integer> s = new HashSet<>();
		for (JsonObject l : openLogs()) s.add(Store.intOf(l, "spacesId"));
		return s;
	}

	/** The fee from parkingTime to outTime (or now): freeTime minutes free, then price per started hour, at most dayMax a day. */
	static double fee(JsonObject log) {
		JsonObject lot = Store.get("lots", Store.intOf(log, "lotId"));
		String out = Store.textOf(log, "outTime");
		long min = Duration.between(Store.time(Store.textOf(log, "parkingTime")), out.isEmpty() ? LocalDateTime.now() : Store.time(out)).toMinutes();
		if (min <= Store.intOf(lot, "freeTime")) return 0;
		long hours = (min + 59) / 60;
		double price = Store.numberOf(lot, "price"), max = Store.numberOf(lot, "dayMax");
		double fee = max > 0 ? hours / 24 * max + Math.min(hours % 24 * price, max) : hours * price;
		return Store.money(fee);
	}

	/** ParkingLot/load: lots within "distance" metres of lng/lat (great-circle), with free berths counted from open logs. */
	static JsonArray lots(Req r) {
		String lng = r.take("lng"), lat = r.take("lat"), max = r.take("distance");
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject lot : Store.all("lots")) {
			JsonObject c = lot.deepCopy();
			double m = lng == null || lat == null ? 0 : distance(Double.parseDouble(lat), Double.parseDouble(lng), Store.numberOf(lot, "lat"), Store.numberOf(lot, "lng"));
			c.addProperty("distance", Math.round(m));
			if (max == null || m <= Double.parseDouble(max)) rows.add(c);
		}
		Set<Integer> busy = busy();
		return Main.list(r.page(rows), lot -> {
			int[] n = new int[4];
			for (JsonObject sp : Store.where("spaces", "lotId", Store.intOf(lot, "id"))) {
				int k = Store.intOf(sp, "large") * 2;
				n[k]++;
				if (!busy.contains(Store.intOf(sp, "id"))) n[k + 1]++;
			}
			lot.addProperty("ipsNum", n[0]);
			lot.addProperty("ipsRemainNum", n[1]);
			lot.addProperty("iplNum", n[2]);
			lot.addProperty("iplRemainNum", n[3]);
			Main.rel(lot, "nature", "id", Store.intOf(lot, "nature"));
			Main.rel(lot, "nature", "nature", Store.name("natures", Store.intOf(lot, "nature")));
			Main.rel(lot, "type", "id", Store.intOf(lot, "type"));
			return lot;
		});
	}

	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
		return 6371000 * 2 * Math.asin(Math.sqrt(a));
	}

	static JsonObject logView(JsonObject log) {
		JsonObject v = log.deepCopy(), lot = Store.get("lots", Store.intOf(log, "lotId")), sp = Store.get("spaces", Store.intOf(log, "spacesId"));
		Main.rel(v, "lotId", "id", Store.intOf(lot, "id"));
		Main.rel(v, "lotId", "name", Store.textOf(lot, "name"));
		Main.rel(v, "lotId", "timeOut", Store.intOf(lot, "timeOut"));
		Main.rel(v, "lotId", "centerPay.id", Store.intOf(lot, "centerPay"));
		Main.rel(v, "lotId", "nature.id", Store.intOf(lot, "nature"));
		Main.rel(v, "status", "id", Store.intOf(log, "status"));
		Main.rel(v, "spacesId", "id", Store.intOf(sp, "id"));
		Main.rel(v, "spacesId", "codeText", Store.textOf(sp, "codeText"));
		Main.rel(v, "spacesId", "parkingTime", Store.textOf(log, "parkingTime"));
		Main.rel(v, "tollCollector", "name", "sysUser");
		Main.rel(v, "tollCollector", "userName", "系统");
		v.addProperty("price", String.format("%.2f", fee(log)));
		return v;
	}

	static JsonArray logs(Req r) {
		int id = Store.intOf(r.user(), "id");
		List<JsonObject> mine = new ArrayList<>();
		for (JsonObject l : openLogs()) if (Store.intOf(l, "userId") == id) mine.add(l);
		return Main.list(r.page(mine), Parking::logView);
	}

	private static JsonObject log(int id, int userId) {
		JsonObject l = Store.get("logs", id);
		if (l == null || Store.intOf(l, "userId") != userId || !openLogs().contains(l)) throw new Fail("停车记录不存在");
		return l;
	}

	/** Orders/getPaySum: the fee so far of one of the user's logs; timeFrom is the leave countdown's start once paid-to-leave (status 6). */
	static JsonArray paySum(Req r) {
		JsonObject l = log(Store.intOf(r.data(), "spacesLogId"), Store.intOf(r.user(), "id")), v = new JsonObject();
		v.addProperty("totalSum", String.format("%.2f", fee(l)));
		v.addProperty("timeFrom", Store.textOf(l, Store.intOf(l, "status") == 6 ? "optTime" : "parkingTime"));
		return Store.arr(v);
	}

	/** Spaces/update: type 8 pay-to-leave, type 9 self-park in a berth by its code. */
	static JsonArray spaces(Req r) {
		JsonObject d = r.data();
		if (Store.intOf(d, "type") == 8) return leave(d);
		if (Store.intOf(d, "type") != 9) throw new Fail("参数错误");
		JsonObject user = r.user();
		String code = Store.textOf(d, "codeText").trim().toUpperCase(), number = Store.textOf(d, "carNumber");
		List<JsonObject> sp = Store.where("spaces", "codeText", code);
		if (sp.isEmpty()) throw new Fail("车位编号不存在");
		if (busy().contains(Store.intOf(sp.get(0), "id"))) throw new Fail("该车位已被占用");
		if (!number.equals("自助泊车") && openLogs().stream().anyMatch(l -> Store.textOf(l, "carNumber").equals(number)))
			throw new Fail("该车辆正在停车中");
		JsonObject l = new JsonObject();
		l.addProperty("userId", Store.intOf(user, "id"));
		l.addProperty("carNumber", number);
		l.addProperty("lotId", Store.intOf(sp.get(0), "lotId"));
		l.addProperty("spacesId", Store.intOf(sp.get(0), "id"));
		l.addProperty("parkingTime", Store.now());
		l.addProperty("optTime", Store.now());
		l.addProperty("status", 1);
		l.addProperty("isOut", 2);
		return Store.arr(logView(Store.add("logs", l)));
	}

	/** Pay-to-leave: ends the fee, starts the lot's leave time (status 6) and makes an unpaid order (once per log). */
	private static JsonArray leave(JsonObject d) {
		JsonObject l = log(Store.intOf(d, "spacesLogId"), Store.intOf(d, "userId"));
		List<JsonObject> made = Store.where("orders", "spacesLogId", Store.intOf(l, "id"));
		if (!made.isEmpty()) return Store.arr(Orders.view(made.get(0)));
		for (JsonObject c : Store.where("cars", "carNumber", Store.textOf(l, "carNumber")))
			if (Store.intOf(c, "lock") == 1) throw new Fail("车辆已锁定，请先解锁");
		String now = Store.now();
		l.addProperty("outTime", now);
		l.addProperty("optTime", now);
		l.addProperty("status", 6);
		JsonObject o = new JsonObject();
		o.addProperty("userId", Store.intOf(l, "userId"));
		o.addProperty("spacesLogId", Store.intOf(l, "id"));
		o.addProperty("lotId", Store.intOf(l, "lotId"));
		o.addProperty("spacesId", Store.intOf(l, "spacesId"));
		o.addProperty("carNumber", Store.textOf(l, "carNumber"));
		o.addProperty("orderTime", now);
		o.addProperty("timeFrom", Store.textOf(l, "parkingTime"));
		o.addProperty("timeTo", now);
		o.addProperty("totalSum", fee(l));
		o.addProperty("couponsSum", 0);
		o.addProperty("couponsName", "");
		o.addProperty("paySum", 0);
		o.addProperty("payType", 0);
		o.addProperty("payAccount", "");
		o.addProperty("status", 1);
		Store.add("orders", o);
		o.addProperty("orderNumber", "P" + now.replaceAll("\\D", "") + Store.intOf(o, "id"));
		return Store.arr(Orders.view(o));
	}
}
