// Backend stand-in: wallet (balance = sum of ledger items), recharge orders, card charges and month cards with renewal.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

public final class Wallet {
	static double balance(int userId) {
		double sum = 0;
		for (JsonObject i : Store.where("accountItems", "userId", userId)) sum += Store.numberOf(i, "changeSum");
		return Store.money(sum);
	}

	/** Pays from the balance: refused when it is short, else a payment item (type 2). */
	static void spend(int userId, double sum, String remark) {
		if (balance(userId) < sum) throw new Fail("余额不足");
		item(userId, 2, -sum, remark);
	}

	/** The user's unpaid (status 1) record of orders, recharges or goodsOrders. */
	static JsonObject unpaid(String table, JsonObject user, int id) {
		JsonObject o = Store.mine(table, Store.intOf(user, "id"), id, "订单不存在");
		if (Store.intOf(o, "status") != 1) throw new Fail("订单已支付");
		return o;
	}

	/** Writes a ledger item; type 1 recharge, 2 payment (negative), 5 gift. */
	static void item(int userId, int type, double change, String remark) {
		JsonObject i = new JsonObject();
		i.addProperty("userId", userId);
		i.addProperty("type", type);
		i.addProperty("changeSum", Store.money(change));
		i.addProperty("time", Store.now());
		i.addProperty("remark", remark);
		Store.add("accountItems", i);
	}

	/** A Ping++ charge (amount in fen) for payType 1 (alipay) or 2 (wx); nothing is marked paid. */
	static JsonObject charge(String orderNo, double yuan, int payType) {
		// Only channel, order_no and amount are set here, whereas a charge created through Ping++
		// also carries fields such as its own id, the currency and the credential the client needs
		// to start the payment; this object has none of those.
		JsonObject c = new JsonObject();
		c.addProperty("channel", payType == 1 ? "alipay" : "wx");
		c.addProperty("order_no", orderNo);
		c.addProperty("amount", Math.round(yuan * 100));
		return c;
	}

	static JsonArray accounts(Req r) {
		JsonObject v = new JsonObject();
		v.addProperty("balance", balance(Store.intOf(r.user(), "id")));
		return Store.arr(v);
	}

	static JsonArray items(Req r) {
		return Main.list(r.page(Store.where("accountItems", "userId", Store.intOf(r.user(), "id"))), i -> {
			JsonObject v = i.deepCopy();
			Main.rel(v, "type", "id", Store.intOf(i, "type"));
			Main.rel(v, "type", "typeName", Store.name("accountTypes", Store.intOf(i, "type")));
			v.addProperty("changeSum", String.format("%.2f", Store.numberOf(i, "changeSum")));
			return v;
		});
	}

	static JsonArray addRecharge(Req r) {
		JsonObject user = r.user();
		double sum = Store.money(Store.numberOf(r.data(), "sum"));
		if (sum <= 0) throw new Fail("充值金额错误");
		JsonObject o = new JsonObject();
		o.addProperty("userId", Store.intOf(user, "id"));
		o.addProperty("sum", sum);
		o.addProperty("status", 1);
		o.addProperty("time", Store.now());
		return Store.arr(Store.add("recharges", o));
	}

	static JsonArray payRecharge(Req r) {
		JsonObject d = r.data(), o = unpaid("recharges", r.user(), Store.intOf(d, "id"));
		int type = Store.intOf(d, "payType");
		if (type != 1 && type != 2) throw new Fail("不支持的支付方式");
		return Store.arr(charge("R" + Store.intOf(o, "id"), Store.numberOf(o, "sum"), type));
	}

	/** Ping++'s notice that charge "R<id>" was paid (the payment stand-in pays nothing; only tests send it): credits the recharge. */
	public static void paid(String orderNo) {
		synchronized (Main.class) {
			JsonObject o = Store.get("recharges", Integer.parseInt(orderNo.substring(1)));
			if (o == null || Store.intOf(o, "status") != 1) throw new Fail("订单不存在");
			o.addProperty("status", 2);
			item(Store.intOf(o, "userId"), 1, Store.numberOf(o, "sum"), "账户充值");
		}
	}

	static JsonArray cards(Req r) {
		return Main.list(r.page(Store.where("cards", "userId", Store.intOf(r.user(), "id"))), c -> {
			JsonObject v = c.deepCopy(), p = Store.get("products", Store.intOf(c, "productId"));
			Main.rel(v, "lotId", "id", Store.intOf(p, "lotId"));
			Main.rel(v, "lotId", "name", Store.textOf(Store.get("lots", Store.intOf(p, "lotId")), "name"));
			v.addProperty("monthPrice", Store.numberOf(p, "monthPrice"));
			v.addProperty("yearPrice", Store.numberOf(p, "yearPrice"));
			return v;
		});
	}

	static JsonArray cardSpaces(Req r) {
		JsonObject user = r.user();
		List<JsonObject> rows = new ArrayList<>();
		for (JsonObject cs : Store.all("cardSpaces"))
			if (Store.intOf(Store.get("cards", Store.intOf(cs, "cardsId")), "userId") == Store.intOf(user, "id")) rows.add(cs);
		return Main.list(r.page(rows), cs -> {
			JsonObject v = cs.deepCopy(), sp = Store.get("spaces", Store.intOf(cs, "spacesId"));
			Main.rel(v, "spacesId", "codeText", Store.textOf(sp, "codeText"));
			Main.rel(v, "spacesId", "lotId.name", Store.textOf(Store.get("lots", Store.intOf(sp, "lotId")), "name"));
			return v;
		});
	}

	/** ParkingCardRemainNum/get {lotId}: the lot's month-card product total less the cards sold. */
	static JsonArray remainNum(Req r) {
		int lotId = Store.intOf(r.data(), "lotId");
		List<JsonObject> p = Store.where("products", "lotId", lotId);
		if (p.isEmpty()) throw new Fail("该停车场未开通月卡");
		JsonObject v = new JsonObject();
		v.addProperty("remainNum", Store.intOf(p.get(0), "total") - Store.where("cards", "productId", Store.intOf(p.get(0), "id")).size());
		return Store.arr(v);
	}

	/** Goods_Orders/add {goodsId: card, goodsType 2 (num months) or 3 (a year)}. */
	static JsonArray addGoods(Req r) {
		JsonObject user = r.user(), d = r.data(), card = Store.mine("cards", Store.intOf(user, "id"), Store.intOf(d, "goodsId"), "月卡不存在");
		if (Store.intOf(card, "isRenewal") != 1) throw new Fail("此月卡未开通在线续费");
		JsonObject p = Store.get("products", Store.intOf(card, "productId"));
		int type = Store.intOf(d, "goodsType"), num = Store.intOf(d, "num");
		if (type == 3) num = 12;
		else if (type != 2 || num < 1 || num > 11) throw new Fail("续费时长错误");
		JsonObject o = new JsonObject();
		o.addProperty("userId", Store.intOf(user, "id"));
		o.addProperty("goodsId", Store.intOf(card, "id"));
		o.addProperty("goodsType", type);
		o.addProperty("num", num);
		o.addProperty("sum", Store.money(type == 3 ? Store.numberOf(p, "yearPrice") : Store.numberOf(p, "monthPrice") * num));
		o.addProperty("status", 1);
		o.addProperty("time", Store.now());
		return Store.arr(Store.add("goodsOrders", o));
	}

	/** Goods_Orders/pay {id, payType 6}: pays from the balance and extends the card; remark "yy-MM-dd~yy-MM-dd". */
	static JsonArray payGoods(Req r) {
		JsonObject user = r.user(), d = r.data(), o = unpaid("goodsOrders", user, Store.intOf(d, "id"));
		if (Store.intOf(d, "payType") != 6) throw new Fail("不支持的支付方式");
		JsonObject card = Store.get("cards", Store.intOf(o, "goodsId"));
		spend(Store.intOf(user, "id"), Store.numberOf(o, "sum"), "月卡续费 " + Store.textOf(card, "carNumber"));
		LocalDateTime from = Store.time(Store.textOf(card, "timeTo")).plusSeconds(1), to = from.plusMonths(Store.intOf(o, "num")).minusSeconds(1);
		card.addProperty("timeTo", to.format(Store.TIME));
		DateTimeFormatter yy = DateTimeFormatter.ofPattern("yy-MM-dd");
		o.addProperty("status", 2);
		o.addProperty("remark", from.format(yy) + "~" + to.format(yy));
		return Store.arr(o);
	}
}
