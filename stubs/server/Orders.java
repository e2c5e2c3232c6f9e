// Backend stand-in: parking orders (lists, detail, payment by balance, voucher or card) and vouchers.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

final class Orders {
	static JsonObject view(JsonObject o) {
		JsonObject v = o.deepCopy(), lot = Store.get("lots", Store.intOf(o, "lotId"));
		Main.rel(v, "status", "id", Store.intOf(o, "status"));
		Main.rel(v, "status", "statusName", Store.name("orderStatus", Store.intOf(o, "status")));
		Main.rel(v, "lotId", "id", Store.intOf(lot, "id"));
		Main.rel(v, "lotId", "name", Store.textOf(lot, "name"));
		Main.rel(v, "lotId", "discountPro", Store.numberOf(lot, "discountPro"));
		Main.rel(v, "userId", "userName", Store.textOf(Store.get("users", Store.intOf(o, "userId")), "userName"));
		Main.rel(v, "spacesId", "codeText", Store.textOf(Store.get("spaces", Store.intOf(o, "spacesId")), "codeText"));
		Main.rel(v, "payType", "id", Store.intOf(o, "payType"));
		Main.rel(v, "payType", "payType", Store.name("payTypes", Store.intOf(o, "payType")));
		long min = Duration.between(Store.time(Store.textOf(o, "timeFrom")), Store.time(Store.textOf(o, "timeTo"))).toMinutes();
		v.addProperty("timeText", (min >= 1440 ? min / 1440 + "天" : "") + (min >= 60 ? min % 1440 / 60 + "小时" : "") + min % 60 + "分钟");
		if (Store.intOf(o, "status") == 1) v.addProperty("paySum", due(o));
		return v;
	}

	/** What an unpaid order owes: (totalSum - couponsSum) at the lot's discountPro, to the fen. */
	private static double due(JsonObject o) {
		return Store.money((Store.numberOf(o, "totalSum") - Store.numberOf(o, "couponsSum")) * Store.numberOf(Store.get("lots", Store.intOf(o, "lotId")), "discountPro"));
	}

	static JsonArray load(Req r) {
		return Main.list(r.page(Store.all("orders")), Orders::view);
	}

	/** Orders/pay: payType 4 voucher (payAccount = voucher id), 6 balance, 1/2 card (answers a charge, order stays unpaid). */
	static JsonArray pay(Req r) {
		JsonObject user = r.user(), d = r.data(), o = Wallet.unpaid("orders", user, Store.intOf(d, "id"));
		double total = Store.numberOf(o, "totalSum");
		double due = due(o);
		switch (Store.intOf(d, "payType")) {
			case 4:
				JsonObject c = Store.get("coupons", Store.intOf(d, "payAccount"));
				if (Store.numberOf(o, "couponsSum") > 0) throw new Fail("该订单已使用停车券");
				if (c == null || !usable(c, o)) throw new Fail("停车券不可用");
				double sum = Store.numberOf(c, "price") == 0 ? total : Math.min(Store.numberOf(c, "price"), total);
				c.addProperty("status", 3);
				o.addProperty("couponsSum", sum);
				o.addProperty("couponsName", Store.textOf(c, "couponName"));
				o.addProperty("payAccount", Store.textOf(c, "id"));
				if (sum >= total) paid(o, 4, 0);
				break;
			case 6:
				Wallet.spend(Store.intOf(user, "id"), due, "停车缴费 " + Store.textOf(o, "orderNumber"));
				paid(o, 6, due);
				break;
			case 1:
			case 2:
				return Store.arr(Wallet.charge(Store.textOf(o, "orderNumber"), due, Store.intOf(d, "payType")));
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
		return Store.intOf(c, "status") == 2 && Store.textOf(c, "timeTo").compareTo(Store.now()) < 0 ? 4 : Store.intOf(c, "status");
	}

	private static boolean usable(JsonObject c, JsonObject order) {
		JsonObject lot = Store.get("lots", Store.intOf(order, "lotId"));
		return status(c) == 2 && Store.intOf(c, "userId") == Store.intOf(order, "userId")
				&& (Store.intOf(c, "lotId") == 0 || Store.intOf(c, "lotId") == Store.intOf(lot, "id"))
				&& (Store.textOf(c, "cityName").isEmpty() || Store.textOf(c, "cityName").equals(Store.textOf(lot, "cityName")));
	}

	/** CouponsItem/load: the user's vouchers (filter userId, status). */
	static JsonArray coupons(Req r) {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject c : Store.all("coupons")) {
			JsonObject v = c.deepCopy();
			v.addProperty("status", status(c));
			Main.rel(v, "conID", "couponName", Store.textOf(c, "couponName"));
			Main.rel(v, "lotId", "name", Store.textOf(Store.get("lots", Store.intOf(c, "lotId")), "name"));
			Main.rel(v, "cityId", "text", Store.textOf(c, "cityName"));
			rows.add(v);
		}
		return Main.list(r.page(rows), v -> v);
	}

	/** AvailableCoupons/get {userId, orderId}: the vouchers usable for that order. */
	static JsonArray available(Req r) {
		JsonObject d = r.data(), o = Store.mine("orders", Store.intOf(d, "userId"), Store.intOf(d, "orderId"), "订单不存在");
		JsonArray a = new JsonArray();
		for (JsonObject c : Store.all("coupons")) {
			if (!usable(c, o)) continue;
			JsonObject v = new JsonObject();
			v.addProperty("id", Store.intOf(c, "id"));
			v.addProperty("price", Store.numberOf(c, "price"));
			v.addProperty("lotName", Store.textOf(Store.get("lots", Store.intOf(c, "lotId")), "name"));
			v.addProperty("cityName", Store.textOf(c, "cityName"));
			v.addProperty("couponName", Store.textOf(c, "couponName"));
			v.addProperty("timeTo", Store.textOf(c, "timeTo"));
			a.add(v);
		}
		return a;
	}
}
