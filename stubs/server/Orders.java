// Backend stand-in: parking orders (lists, detail, payment by balance, voucher or card) and vouchers.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

final class Orders {
	static JsonObject view(JsonObject o) {
		JsonObject v = o.deepCopy(), lot = Store.get("lots", Store.i(o, "lotId"));
		Main.rel(v, "status", "id", Store.i(o, "status"));
		Main.rel(v, "status", "statusName", Store.name("orderStatus", Store.i(o, "status")));
		Main.rel(v, "lotId", "id", Store.i(lot, "id"));
		Main.rel(v, "lotId", "name", Store.s(lot, "name"));
		Main.rel(v, "lotId", "discountPro", Store.d(lot, "discountPro"));
		Main.rel(v, "userId", "userName", Store.s(Store.get("users", Store.i(o, "userId")), "userName"));
		Main.rel(v, "spacesId", "codeText", Store.s(Store.get("spaces", Store.i(o, "spacesId")), "codeText"));
		Main.rel(v, "payType", "id", Store.i(o, "payType"));
		Main.rel(v, "payType", "payType", Store.name("payTypes", Store.i(o, "payType")));
		long min = Duration.between(Store.time(Store.s(o, "timeFrom")), Store.time(Store.s(o, "timeTo"))).toMinutes();
		v.addProperty("timeText", (min >= 1440 ? min / 1440 + "天" : "") + (min >= 60 ? min % 1440 / 60 + "小时" : "") + min % 60 + "分钟");
		if (Store.i(o, "status") == 1) v.addProperty("paySum", due(o));
		return v;
	}

	/** What an unpaid order owes: (totalSum - couponsSum) at the lot's discountPro, to the fen. */
	private static double due(JsonObject o) {
		return Store.money((Store.d(o, "totalSum") - Store.d(o, "couponsSum")) * Store.d(Store.get("lots", Store.i(o, "lotId")), "discountPro"));
	}

	static JsonArray load(Req r) {
		return Main.list(r.page(Store.all("orders")), Orders::view);
	}

	/** Orders/pay: payType 4 voucher (payAccount = voucher id), 6 balance, 1/2 card (answers a charge, order stays unpaid). */
	static JsonArray pay(Req r) {
		JsonObject user = r.user(), d = r.data(), o = Wallet.unpaid("orders", user, Store.i(d, "id"));
		double total = Store.d(o, "totalSum");
		double due = due(o);
		switch (Store.i(d, "payType")) {
			case 4:
				JsonObject c = Store.get("coupons", Store.i(d, "payAccount"));
				if (Store.d(o, "couponsSum") > 0) throw new Fail("该订单已使用停车券");
				if (c == null || !usable(c, o)) throw new Fail("停车券不可用");
				double sum = Store.d(c, "price") == 0 ? total : Math.min(Store.d(c, "price"), total);
				c.addProperty("status", 3);
				o.addProperty("couponsSum", sum);
				o.addProperty("couponsName", Store.s(c, "couponName"));
				o.addProperty("payAccount", Store.s(c, "id"));
				if (sum >= total) paid(o, 4, 0);
				break;
			case 6:
				Wallet.spend(Store.i(user, "id"), due, "停车缴费 " + Store.s(o, "orderNumber"));
				paid(o, 6, due);
				break;
			case 1:
			case 2:
				return Store.arr(Wallet.charge(Store.s(o, "orderNumber"), due, Store.i(d, "payType")));
			default:
				throw new Fail("不支持的支付方式");
		}
		return Store.arr(view(o));
	}

	private static void paid(JsonObject o, int payType, double paySum) {
		o.addProperty("status", 2);
		o.addProperty("payType", payType);
		o.addProperty("paySum", paySum);
		o.addProperty("payTime", Store.now());
	}

	/** A voucher's status: 2 usable, 3 used, 4 expired. */
	private static int status(JsonObject c) {
		return Store.i(c, "status") == 2 && Store.s(c, "timeTo").compareTo(Store.now()) < 0 ? 4 : Store.i(c, "status");
	}

	private static boolean usable(JsonObject c, JsonObject order) {
		JsonObject lot = Store.get("lots", Store.i(order, "lotId"));
		return status(c) == 2 && Store.i(c, "userId") == Store.i(order, "userId")
				&& (Store.i(c, "lotId") == 0 || Store.i(c, "lotId") == Store.i(lot, "id"))
				&& (Store.s(c, "cityName").isEmpty() || Store.s(c, "cityName").equals(Store.s(lot, "cityName")));
	}

	/** CouponsItem/load: the user's vouchers (filter userId, status). */
	static JsonArray coupons(Req r) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : Store.all("coupons")) {
			JsonObject v = c.deepCopy();
			v.addProperty("status", status(c));
			Main.rel(v, "conID", "couponName", Store.s(c, "couponName"));
			Main.rel(v, "lotId", "name", Store.s(Store.get("lots", Store.i(c, "lotId")), "name"));
			Main.rel(v, "cityId", "text", Store.s(c, "cityName"));
			rows.add(v);
		}
		return Main.list(r.page(rows), v -> v);
	}

	/** AvailableCoupons/get {userId, orderId}: the vouchers usable for that order. */
	static JsonArray available(Req r) {
		JsonObject d = r.data(), o = Store.mine("orders", Store.i(d, "userId"), Store.i(d, "orderId"), "订单不存在");
		JsonArray a = new JsonArray();
		for (JsonObject c : Store.all("coupons")) {
			if (!usable(c, o)) continue;
			JsonObject v = new JsonObject();
			v.addProperty("id", Store.i(c, "id"));
			v.addProperty("price", Store.d(c, "price"));
			v.addProperty("lotName", Store.s(Store.get("lots", Store.i(c, "lotId")), "name"));
			v.addProperty("cityName", Store.s(c, "cityName"));
			v.addProperty("couponName", Store.s(c, "couponName"));
			v.addProperty("timeTo", Store.s(c, "timeTo"));
			a.add(v);
		}
		return a;
	}
}
