/*
 * Part of the backend stand-in (see Backend): the account paths: login, register, passwords.
 * Members are kept in table "users"; the captchas it issues in table "captchas", one per phone,
 * and are printed on the console, standing in for the SMS gateway.
 */
package backend;

import org.json.JSONObject;

import java.util.Random;

final class RowsAccount {
	private static final Random RANDOM = new Random();

	static void add(Backend b) {
		b.row("/passport/login", call -> {
			JSONObject user = call.store.find("users", "phone", call.need("account", "请输入手机号"));
			if (user == null || !user.optString("password").equals(call.str("password"))) {
				throw new Backend.Refusal("手机号或密码错误");
			}
			return loggedIn(call, user, 0);
		}, null);
		b.row("/passport/loginCaptcha", call -> captcha(call, true), null);
		b.row("/passport/captchalogin", call -> {
			String phone = call.need("account", "请输入手机号");
			checkCaptcha(call, phone);
			return loggedIn(call, registered(call, phone, true), 0);
		}, null);
		// WeChat login: the code stands for the WeChat account. Its first login makes a member
		// without a phone, who is answered first = 1 until a phone is bound (/user/bindPhone).
		b.row("/passport/wxlogin", call -> {
			String openid = call.need("code", "微信授权失败");
			JSONObject user = call.store.find("users", "wx_openid", openid);
			if (user == null) {
				user = call.store.insert("users", "user_id", new JSONObject().put("wx_openid", openid)
						.put("user_name", "微信用户").put("nickname", "微信用户").put("sex", 1)
						.put("handicap_index", 0).put("is_member", 0).put("member_type", 0));
			}
			return loggedIn(call, user, user.has("phone") ? 0 : 1);
		}, null);
		b.row("/passport/registerCaptcha", call -> captcha(call, false), null);
		b.row("/passport/register", call -> {
			String phone = call.need("account", "请输入手机号");
			registered(call, phone, false);
			checkCaptcha(call, phone);
			JSONObject user = account(call, new JSONObject(), phone);
			return loggedIn(call, call.store.insert("users", "user_id", user), 0);
		}, null);
		b.row("/user/bindPhone", call -> {
			JSONObject user = call.user();
			String phone = call.need("account", "请输入手机号");
			registered(call, phone, false);
			checkCaptcha(call, phone);
			return new JSONObject().put("user", RowsShared.publicUser(account(call, user, phone)))
					.put("access_token", call.str("access_token"));
		}, null);
		b.row("/passport/register/url", call -> new JSONObject().put("register_url",
				call.store.data.getJSONObject("start_advert").getString("register_url")), null);
		b.row("/passport/captcha", call -> captcha(call, true), null);
		b.row("/passport/password/reset", call -> {
			String phone = call.need("phone_number", "请输入手机号");
			JSONObject user = registered(call, phone, true);
			checkCaptcha(call, phone);
			user.put("password", call.need("password", "请输入新密码"));
			return new JSONObject();
		}, null);
		b.row("/passport/password/set", call -> {
			call.user().put("password", call.need("password", "请输入新密码"));
			return new JSONObject();
		}, null);
		b.row("/passport/logout", call -> {
			call.store.dropToken(call.str("access_token"));
			return new JSONObject();
		}, null);
	}

	/** The answer of a login: the member, a new token and whether a WeChat member still lacks a phone. */
	private static JSONObject loggedIn(Backend.Call call, JSONObject user, int first) throws Exception {
		return new JSONObject().put("user", RowsShared.publicUser(user)).put("first", first)
				.put("access_token", call.store.newToken(user.getInt("user_id")));
	}

	/** The member with this phone; refuses when it is not (must) or is (!must) registered. */
	private static JSONObject registered(Backend.Call call, String phone, boolean must) {
		JSONObject user = call.store.find("users", "phone", phone);
		if (must && user == null) {
			throw new Backend.Refusal("该手机号未注册");
		}
		if (!must && user != null) {
			throw new Backend.Refusal("该手机号已注册");
		}
		return user;
	}

	/** Issues a captcha for phone_number, to a registered phone (login, reset) or a new one. */
	private static JSONObject captcha(Backend.Call call, boolean registered) throws Exception {
		String phone = call.need("phone_number", "请输入手机号");
		registered(call, phone, registered);
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		call.store.table("captchas").remove(call.store.find("captchas", "phone", phone));
		call.store.table("captchas").add(new JSONObject().put("phone", phone).put("captcha", code));
		System.out.println("SMS to " + phone + ": 验证码 " + code);
		return new JSONObject();
	}

	/** Refuses a captcha that is not the one last issued to the phone; a right one is used up. */
	private static void checkCaptcha(Backend.Call call, String phone) {
		JSONObject kept = call.store.find("captchas", "phone", phone);
		if (kept == null || !kept.optString("captcha").equals(call.str("captcha").trim())) {
			throw new Backend.Refusal("验证码错误");
		}
		call.store.table("captchas").remove(kept);
	}

	/** Fills a member's account fields from a register or bind call; the inviter is the member whose code it is. */
	private static JSONObject account(Backend.Call call, JSONObject user, String phone) throws Exception {
		String name = call.need("user_name", "请输入昵称");
		JSONObject inviter = call.store.find("users", "invite_code", call.str("invite_code").trim());
		return user.put("phone", phone).put("account", phone).put("password", call.need("password", "请输入密码"))
				.put("user_name", name).put("real_name", user.optString("real_name", name)).put("nickname", name)
				.put("sex", call.num("sex")).put("handicap_index", user.optDouble("handicap_index", 0))
				.put("is_member", user.optInt("is_member")).put("member_type", user.optInt("member_type"))
				.put("inviter_id", inviter == null ? null : inviter.opt("user_id"));
	}
}
