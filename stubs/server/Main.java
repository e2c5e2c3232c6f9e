// Backend stand-in: the parking service's server, reached through the JVM proxy setting and served by
// Host: the API (api.parkpay.example/app/service), web pages, images, uploads, the APK, the SMS outbox
// and the weather API.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class Main {
	static final String WEB = "http://m.parking-app.example/";
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Map<String, Function<Req, JsonArray>> API = new HashMap<>();
	private static final Map<String, String> OUTBOX = new HashMap<>();
	private static final Random RANDOM = new Random();
	private static HttpServer server;

	static {
		API.put("Users/login", Users::login);
		API.put("Users/reg", Users::reg);
		API.put("Users/update", Users::update);
		API.put("VerifyCode/load", Users::loginCode);
		API.put("VerifyCode/login", Users::resetCode);
		API.put("Upload/upload", Users::upload);
		API.put("MyCar/load", Parking::cars);
		API.put("MyCar/add", Parking::addCar);
		API.put("MyCar/del", Parking::delCar);
		API.put("MyCar/update", Parking::lock);
		API.put("ParkingLot/load", Parking::lots);
		API.put("SpacesLog/load", Parking::logs);
		API.put("Orders/getPaySum", Parking::paySum);
		API.put("Spaces/update", Parking::spaces);
		API.put("Orders/load", Orders::load);
		API.put("Orders/pay", Orders::pay);
		API.put("CouponsItem/load", Orders::coupons);
		API.put("AvailableCoupons/get", Orders::available);
		API.put("Accounts/load", Wallet::accounts);
		API.put("AccountsItem/load", Wallet::items);
		API.put("RechargeOrder/add", Wallet::addRecharge);
		API.put("RechargeOrder/pay", Wallet::payRecharge);
		API.put("ParkingCards/load", Wallet::cards);
		API.put("ParkingCardsSpaces/load", Wallet::cardSpaces);
		API.put("ParkingCardRemainNum/get", Wallet::remainNum);
		API.put("Goods_Orders/add", Wallet::addGoods);
		API.put("Goods_Orders/pay", Wallet::payGoods);
		API.put("Advert/load", Content::adverts);
		API.put("Notice/load", Content::notices);
		API.put("Version/load", Content::version);
	}

	public static void main(String[] args) {
		System.out.println("server on port " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8765));
	}

	/** Starts the server once per JVM (port 0 = a free port) and returns its port. */
	public static synchronized int start(int port) {
		if (server == null) {
			Store.load();
			try {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			server.createContext("/", Main::handle);
			server.start();
		}
		return server.getAddress().getPort();
	}

	/** Reloads the data file and clears the SMS outbox and uploads. */
	public static synchronized void reset() {
		Store.load();
		OUTBOX.clear();
	}

	/** The newest SMS code sent to a phone, or null. */
	public static synchronized String lastCode(String phone) {
		return OUTBOX.get(phone);
	}

	/** "Sends" a new 6-digit code: kept in the outbox and valid until used. */
	static void sms(String phone) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		OUTBOX.put(phone, code);
		Store.codes.put(phone, code);
		System.out.println("SMS to " + phone + ": " + code);
	}

	/** Checks and uses up the code sent to a phone. */
	static void useCode(String phone, String code) {
		if (code.isEmpty() || !code.equals(Store.codes.get(phone))) throw new Fail("验证码错误");
		Store.codes.remove(phone);
	}

	/** Puts a related object's field under both spellings, "rel.field" and "relfield" (all dots dropped). */
	static void rel(JsonObject o, String rel, String field, Object v) {
		JsonElement e = v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v));
		o.add(rel + "." + field, e);
		o.add((rel + field).replace(".", ""), e);
	}

	/** A copy of a record (car, advert) with its img as img_attachment.attachmentPath. */
	static JsonObject imgView(JsonObject o) {
		JsonObject v = o.deepCopy();
		rel(v, "img_attachment", "attachmentPath", Store.textOf(o, "img"));
		return v;
	}

	static JsonArray list(List<JsonObject> rows, Function<JsonObject, JsonObject> view) {
		JsonArray a = new JsonArray();
		for (JsonObject o : rows) a.add(view.apply(o));
		return a;
	}

	private static synchronized void handle(HttpExchange ex) throws IOException {
		byte[] body;
		String type = "text/html;charset=UTF-8";
		int code = 200;
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = (host != null ? host : String.valueOf(ex.getRequestURI().getHost())).replaceFirst(":\\d+$", "");
			String path = ex.getRequestURI().getPath();
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			boolean web = host.equals("m.parking-app.example");
			JsonObject page = web && path.equals("/notice.html") ? Content.notice(q.get("id"))
					: Store.cfg.getAsJsonObject("pages").getAsJsonObject(host + path);
			if (host.equals("api.parkpay.example") && path.equals("/app/service")) {
				type = "application/json;charset=UTF-8";
				body = api(ex, q).getBytes(StandardCharsets.UTF_8);
			} else if (host.equals("apicloud.mob.com") && path.equals("/v1/weather/query")) {
				type = "application/json;charset=UTF-8";
				body = GSON.toJson(Content.weather(q.getOrDefault("city", ""))).getBytes(StandardCharsets.UTF_8);
			} else if (web && path.matches("/images/[^/]+\\.png")) {
				type = "image/png";
				body = png(path.substring(8, path.length() - 4));
			} else if (web && path.startsWith("/upload/") && Store.uploads.containsKey(path.substring(8))) {
				type = "image/jpeg";
				body = Store.uploads.get(path.substring(8));
			} else if (web && path.equals("/app/customer.apk")) {
				type = "application/vnd.android.package-archive";
				body = new byte[64 * 1024];
			} else if (web && path.equals("/sms") && OUTBOX.containsKey(q.get("phone"))) {
				type = "text/plain;charset=UTF-8";
				body = OUTBOX.get(q.get("phone")).getBytes(StandardCharsets.UTF_8);
			} else if (page != null) {
				body = html(Store.textOf(page, "title"), Store.textOf(page, "content"));
			} else {
				code = 404;
				body = html("404", "页面不存在");
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			code = 500;
			body = html("500", String.valueOf(e));
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static String api(HttpExchange ex, Map<String, String> p) throws IOException {
		byte[] in = ex.getRequestBody().readAllBytes();
		String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		byte[] file = null;
		if (ct.startsWith("multipart/")) {
			// the upload: its fields are in the query, the body holds the part "file"
			String boundary = "--" + ct.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
			for (String part : new String(in, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
				int split = part.indexOf("\r\n\r\n");
				if (split >= 0 && part.substring(0, split).matches("(?s).*\\bname=\"file\".*"))
					file = part.substring(split + 4, Math.max(split + 4, part.length() - 2)).getBytes(StandardCharsets.ISO_8859_1);
			}
		} else if (in.length > 0) {
			p.putAll(form(new String(in, StandardCharsets.UTF_8)));
		}
		String opt = p.getOrDefault("opt", ""), hdr = p.getOrDefault("hdr", ""), json = p.getOrDefault("_json", "");
		String key = "opt=" + opt + "&hdr=" + hdr + "&v=" + p.getOrDefault("v", "") + "&client=" + p.getOrDefault("client", "")
				+ (json.isEmpty() ? "" : "&_json=" + json);
		JsonObject out = new JsonObject();
		try {
			if (!md5(key + Store.textOf(Store.cfg, "signKey")).equalsIgnoreCase(p.getOrDefault("sign", ""))) throw new Fail("签名错误");
			Function<Req, JsonArray> h = API.get(hdr + "/" + opt);
			if (h == null) throw new Fail("不支持的请求");
			Req r = new Req(json);
			r.file = file;
			JsonArray data = h.apply(r);
			out.addProperty("success", "true");
			out.add("data", data);
		} catch (RuntimeException e) {
			if (!(e instanceof Fail)) e.printStackTrace();
			out = new JsonObject();
			out.addProperty("success", "false");
			out.addProperty("exception", e instanceof Fail ? e.getMessage() : "服务器内部错误");
		}
		return GSON.toJson(out);
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s == null) return m;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	private static String md5(String s) {
		try {
			return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] html(String title, String text) {
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
				+ "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
	}

	/** A solid 240x160 PNG whose colour comes from the name. */
	private static byte[] png(String name) throws IOException {
		BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
		Color c = Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
		for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
