// Backend stand-in: accounts (password and SMS-code sign-in, registration, password reset, profile
// updates, avatar upload) and the SMS codes they use.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.util.List;

final class Users {
	static JsonObject view(JsonObject u) {
		JsonObject v = new JsonObject();
		v.addProperty("id", Store.intOf(u, "id"));
		v.addProperty("userName", Store.textOf(u, "userName"));
		v.addProperty("pwd", Store.textOf(u, "pwd"));
		v.addProperty("phone", Store.textOf(u, "phone"));
		Main.rel(v, "headImg_attachment", "attachmentPath", Store.textOf(u, "headImg"));
		return v;
	}

	static JsonObject byPhone(String phone) {
		List<JsonObject> l = Store.where("users", "phone", phone);
		return l.isEmpty() ? null : l.get(0);
	}

	private static String phone(String phone) {
		if (!phone.matches("1\\d{10}")) throw new Fail("手机号码格式不正确");
		return phone;
	}

	private static void checkPwd(String pwd) {
		if (pwd.length() < 6) throw new Fail("密码长度不能少于6位");
	}

	/** Password sign-in {userName, pwd} (user name or phone), or code sign-in {phone, signText}, which opens an account with no password. */
	static JsonArray login(Req r) {
		JsonObject u = r.sentUser();
		if (u.has("signText")) {
			String phone = phone(Store.textOf(u, "phone"));
			Main.useCode(phone, Store.textOf(u, "signText"));
			JsonObject user = byPhone(phone);
			if (user == null) user = create(phone, "");
			return Store.arr(view(user));
		}
		String name = Store.textOf(u, "userName"), pwd = Store.textOf(u, "pwd");
		for (JsonObject user : Store.all("users")) {
			if ((Store.textOf(user, "userName").equals(name) || Store.textOf(user, "phone").equals(name)) && !pwd.isEmpty() && Store.textOf(user, "pwd").equals(pwd))
				return Store.arr(view(user));
		}
		throw new Fail("用户名或密码错误");
	}

	private static JsonObject create(String phone, String pwd) {
		JsonObject user = new JsonObject();
		user.addProperty("userName", phone);
		user.addProperty("pwd", pwd);
		user.addProperty("phone", phone);
		user.addProperty("headImg", "");
		return Store.add("users", user);
	}

	/** Users/reg: registration SMS (pwd -1, signText -1), rebind SMS (pwd -3), password reset (userName -1), else register. */
	static JsonArray reg(Req r) {
		JsonObject u = r.sentUser();
		String phone = phone(Store.textOf(u, "phone")), pwd = Store.textOf(u, "pwd"), code = Store.textOf(u, "signText");
		JsonObject user = byPhone(phone);
		if (Store.textOf(u, "userName").equals("-1")) {
			if (user == null) throw new Fail("该手机号未注册");
			checkPwd(pwd);
			Main.useCode(phone, code);
			user.addProperty("pwd", pwd);
			return Store.arr(view(user));
		}
		if (code.equals("-1") && (pwd.equals("-1") || pwd.equals("-3"))) {
			if (user != null) throw new Fail("该手机号已注册");
			Main.sms(phone);
			return new JsonArray();
		}
		if (user != null) throw new Fail("该手机号已注册");
		checkPwd(pwd);
		Main.useCode(phone, code);
		return Store.arr(view(create(phone, pwd)));
	}

	/** Users/update by the keys of data[0]: channel, userName, phone + signText, or pwd. */
	static JsonArray update(Req r) {
		JsonObject user = r.user(), d = r.data();
		if (d.has("channel")) {
			user.addProperty("channel", Store.textOf(d, "channel"));
		} else if (d.has("userName")) {
			if (Store.textOf(d, "userName").trim().isEmpty()) throw new Fail("用户名不能为空");
			user.addProperty("userName", Store.textOf(d, "userName"));
		} else if (d.has("phone") && d.has("signText")) {
			String phone = phone(Store.textOf(d, "phone"));
			if (byPhone(phone) != null) throw new Fail("该手机号已注册");
			Main.useCode(phone, Store.textOf(d, "signText"));
			user.addProperty("phone", phone);
		} else if (d.has("pwd")) {
			checkPwd(Store.textOf(d, "pwd"));
			user.addProperty("pwd", Store.textOf(d, "pwd"));
		} else {
			throw new Fail("参数错误");
		}
		return Store.arr(view(user));
	}

	/** VerifyCode/load {phone, type 1}: code for code sign-in. */
	static JsonArray loginCode(Req r) {
		Main.sms(phone(Store.textOf(r.data(), "phone")));
		return new JsonArray();
	}

	/** VerifyCode/login {phone}: code for a password reset. */
	static JsonArray resetCode(Req r) {
		String phone = phone(Store.textOf(r.data(), "phone"));
		if (byPhone(phone) == null) throw new Fail("该手机号未注册");
		Main.sms(phone);
		return new JsonArray();
	}

	/** Upload/upload: stores the multipart "file" as the user's avatar. */
	static JsonArray upload(Req r) {
		JsonObject user = r.user();
		if (r.file == null || r.file.length == 0) throw new Fail("请选择上传的文件");
		String name = System.currentTimeMillis() + "_" + Store.textOf(r.data(), "fileName").replaceAll("[^\\w.]", "");
		Store.uploads.put(name, r.file);
		user.addProperty("headImg", Main.WEB + "upload/" + name);
		JsonObject v = new JsonObject();
		v.addProperty("attachmentPath", Main.WEB + "upload/" + name);
		return Store.arr(v);
	}
}
