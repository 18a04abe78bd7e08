/*
 * Part of the backend stand-in (see Backend): the Me tab and profile paths. Tables: "users",
 * "messages" (user_id = recipient, from_user_id, type, status 0 unread / 1 read / 2 accepted /
 * 3 declined, object_id), "events" (owner_id = who decides, user_id = the other member, type 4
 * apply / 5 invite, group_id = the team, status 0 pending / 1 / 2), "collects", "friends"
 * (user_id, friend_id), "team_members" (team_id, user_id, status), "orders" (payment stays unpaid).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

final class RowsProfile {
	/** The profile fields that /user/info/update keeps as sent. */
	private static final String[] PROFILE = { "user_name", "real_name", "english_name", "sex", "city", "province",
			"identity_type", "identity_number", "zip_code", "address", "birthday", "profession", "clothes_size",
			"shoe_size" };

	static void add(Backend b) {
		// The Me tab and the profile editor: the member asked for, or the caller.
		b.row("/user/info/get", call -> RowsShared.publicUser(member(call, call.str("user_id"))), null);
		b.row("/user/info/update", call -> {
			JSONObject user = call.user();
			for (String key : PROFILE) {
				if (call.body.has(key)) {
					user.put(key, call.body.get(key));
				}
			}
			user.put("nickname", user.optString("user_name"));
			for (int i = 1; i <= 2; i++) {
				JSONObject course = call.store.find("courses", "course_id", call.num("course_id" + i));
				if (course != null) {
					user.put("course_id" + i, course.getInt("course_id")).put("course_name" + i, course.optString("course_name"));
				}
			}
			user.put("full_info", user.optString("real_name").isEmpty() || user.optString("birthday").isEmpty() ? 0 : 1);
			return new JSONObject();
		}, null);
		// Uploads (multipart, part "portrait"): type 1 is the youth ID photo, else the avatar.
		b.row("/user/info/portrait", call -> {
			JSONObject user = call.user();
			byte[] file = call.files.get("portrait");
			if (file == null || file.length == 0) {
				throw new Backend.Refusal("请选择图片");
			}
			int id = call.store.saveFile(file);
			String url = call.store.fileUrl(id);
			if ("1".equals(call.str("type"))) {
				user.put("photo_url", url);
			} else {
				user.put("headurl", url).put("large_headurl", url);
			}
			return new JSONObject().put("user_id", user.getInt("user_id")).put("photo_id", id).put("photo_url", url);
		}, null);
		// Another member's profile as UserInfoActivity shows it: their kept rounds' count and lowest total.
		b.row("/user/detail", call -> {
			int me = call.userId();
			JSONObject user = RowsShared.publicUser(member(call, call.str("user_id")));
			int id = user.getInt("user_id");
			user.put("is_friend", friend(call.store, me, id) ? 1 : 0);
			List<JSONObject> rounds = RowsScores.rounds(call.store, String.valueOf(id));
			user.put("score_count", rounds.size()).put("lowest_score", rounds.stream().mapToInt(s -> s.optInt("total_score")).min().orElse(0));
			return user.put("course_name", user.optString("course_name1"));
		}, null);
		b.row("/relation/apply", call -> {
			JSONObject me = call.user();
			JSONObject to = call.store.find("users", "user_id", call.need("to_user_id", "用户不存在"));
			if (to == null) {
				throw new Backend.Refusal("用户不存在");
			}
			message(call.store, to.getInt("user_id"), me.getInt("user_id"), 3, 0, "好友申请",
					me.optString("user_name") + "请求添加您为好友");
			return new JSONObject();
		}, null);
		// Answers to the requests of the messages tab: op 1 accepts, 0 declines.
		b.row("/relation/deal", call -> {
			JSONObject m = deal(call);
			if (call.num("op") == 1 && !friend(call.store, m.getInt("user_id"), m.getInt("from_user_id"))) {
				call.store.table("friends").add(new JSONObject().put("user_id", m.getInt("user_id")).put("friend_id", m.getInt("from_user_id")));
				call.store.table("friends").add(new JSONObject().put("user_id", m.getInt("from_user_id")).put("friend_id", m.getInt("user_id")));
			}
			return new JSONObject();
		}, null);
		// A member's application to a team (to its leader): the applicant joins it.
		b.row("/team/applyDeal", call -> teamDeal(call, 4, "from_user_id"), null);
		// A team's invitation to the caller: the caller joins it.
		b.row("/team/inviteDeal", call -> teamDeal(call, 5, "user_id"), null);
		b.row("/game/scoreConfirm", call -> {
			deal(call);
			return new JSONObject();
		}, null);

		// The messages tab, newest first.
		b.row("/app/message", call -> {
			List<JSONObject> mine = new ArrayList<JSONObject>(call.store.where("messages", "user_id", call.userId()));
			Collections.reverse(mine);
			return Store.page(mine, call.num("start"), call.num("count"));
		}, "message_list");
		b.row("/app/message/read", call -> {
			JSONObject m = mine(call, "messages", "message_id", "消息不存在");
			if (m.optInt("status") == 0) {
				m.put("status", 1);
			}
			return new JSONObject();
		}, null);
		b.row("/app/message/readAll", call -> {
			for (JSONObject m : call.store.where("messages", "user_id", call.userId())) {
				if (m.optInt("status") == 0) {
					m.put("status", 1);
				}
			}
			return new JSONObject();
		}, null);
		b.row("/app/message/delete", call -> {
			call.store.table("messages").remove(mine(call, "messages", "message_id", "消息不存在"));
			return new JSONObject();
		}, null);

		// Pending events: op 0 agrees (status 1), else ignores (status 2), as the screen marks them.
		// A team application or invitation is decided as from Messages (RowsTeams.decide).
		b.row("/notice/event/list", call -> {
			List<JSONObject> mine = new ArrayList<JSONObject>(call.store.where("events", "owner_id", call.userId()));
			Collections.reverse(mine);
			return Store.page(mine, call.num("start"), call.num("count"));
		}, "events");
		b.row("/notice/event/deal", call -> {
			JSONObject e = event(call);
			if (e.optInt("status") != 0) {
				throw new Backend.Refusal("已处理过");
			}
			e.put("status", call.num("op") == 0 ? 1 : 2);
			if (e.optInt("type") == 4 || e.optInt("type") == 5) {
				RowsTeams.decide(call, e.optInt("type"), e.optInt("group_id"), e.optInt(e.optInt("type") == 4 ? "user_id" : "owner_id"), call.num("op") == 0);
			}
			return new JSONObject();
		}, null);
		b.row("/notice/event/delete", call -> {
			call.store.table("events").remove(event(call));
			return new JSONObject();
		}, null);

		// Invitees: members whose inviter_id is the caller, searched by name or phone; the counts are
		// of all of them (vip_count: silver badge, member_count: membership opened).
		b.row("/user/inviteList", call -> {
			JSONObject me = call.user();
			String keyword = call.str("keyword").trim();
			List<JSONObject> hits = new ArrayList<JSONObject>();
			int vip = 0;
			int members = 0;
			List<JSONObject> invitees = call.store.where("users", "inviter_id", me.getInt("user_id"));
			for (JSONObject u : invitees) {
				vip += String.valueOf(u.optJSONArray("badges_new")).contains("\"银\"") ? 1 : 0;
				members += u.optInt("is_member") == 1 ? 1 : 0;
				if ((u.optString("user_name") + u.optString("real_name") + u.optString("phone")).contains(keyword)) {
					hits.add(RowsShared.publicUser(u));
				}
			}
			return new JSONObject().put("invite_code", inviteCode(me)).put("invite_count", invitees.size())
					.put("vip_count", vip).put("member_count", members)
					.put("users", Store.page(hits, call.num("start"), call.num("count")));
		}, null);
		b.row("/user/collectList", call -> {
			List<JSONObject> mine = new ArrayList<JSONObject>(call.store.where("collects", "user_id", call.userId()));
			Collections.reverse(mine);
			return Store.page(mine, call.num("start"), call.num("count"));
		}, "link_url_list");

		// Payments: the billing stand-in never confirms a payment, so orders stay unpaid (status 0).
		b.row("/pay/order/free", call -> {
			call.user();
			return new JSONObject().put("message", "");
		}, null);
		b.row("/v2/pay/order/create", call -> {
			JSONObject order = call.store.insert("orders", "order_id", new JSONObject().put("user_id", call.userId())
					.put("price", 200.0).put("count", 1).put("months", 12).put("status", 0).put("time", now()));
			return new JSONObject().put("order_id", order.getInt("order_id")).put("price", order.getDouble("price"))
					.put("description", "差点会员年费（12个月）").put("wx_pay", new JSONObject().put("appid", "YOUR_WX_APP_ID")
							.put("partnerid", "").put("prepayid", "wx" + order.getInt("order_id")).put("package", "Sign=WXPay")
							.put("noncestr", "").put("timestamp", "").put("sign", ""));
		}, null);
		b.row("/pay/order/get", call -> new JSONObject().put("status",
				mine(call, "orders", "order_id", "订单不存在").optInt("status")), null);
		b.row("/pay/order/history", call -> Backend.array(call.store.where("orders", "user_id", call.userId())), "order_list");
	}

	/** The member of this id, or the caller when none is given. */
	private static JSONObject member(Backend.Call call, String id) {
		JSONObject me = call.user();
		if (id.isEmpty()) {
			return withCode(me);
		}
		JSONObject user = call.store.find("users", "user_id", id);
		if (user == null) {
			throw new Backend.Refusal("用户不存在");
		}
		return withCode(user);
	}

	private static JSONObject withCode(JSONObject user) {
		inviteCode(user);
		return user;
	}

	/** A member's invite code, made on first use from the id. */
	private static String inviteCode(JSONObject user) {
		try {
			if (user.optString("invite_code").isEmpty()) {
				user.put("invite_code", "HC" + user.getInt("user_id"));
			}
		} catch (org.json.JSONException e) {
			throw new IllegalStateException(e);
		}
		return user.optString("invite_code");
	}

	private static boolean friend(Store store, int a, int b) {
		for (JSONObject f : store.where("friends", "user_id", a)) {
			if (f.optInt("friend_id") == b) {
				return true;
			}
		}
		return false;
	}

	/** A row of the caller's (user_id) in a table, by the id the call sends. */
	private static JSONObject mine(Backend.Call call, String table, String idKey, String missing) {
		JSONObject row = call.store.find(table, idKey, call.num(idKey));
		if (row == null || row.optInt("user_id") != call.userId()) {
			throw new Backend.Refusal(missing);
		}
		return row;
	}

	/** One of the caller's own events (owner_id), by the event_id the call sends. */
	private static JSONObject event(Backend.Call call) {
		JSONObject e = call.store.find("events", "event_id", call.num("event_id"));
		if (e == null || e.optInt("owner_id") != call.userId()) {
			throw new Backend.Refusal("事项不存在");
		}
		return e;
	}

	/** Marks the caller's request message accepted (2) or declined (3) and returns it. */
	private static JSONObject deal(Backend.Call call) throws org.json.JSONException {
		JSONObject m = mine(call, "messages", "message_id", "消息不存在");
		if (m.optInt("status") >= 2) {
			throw new Backend.Refusal("已处理过");
		}
		return m.put("status", call.num("op") == 1 ? 2 : 3);
	}

	/** A team application (type 4, from from_user_id) or invitation (5, to user_id) decided from Messages. */
	private static JSONObject teamDeal(Backend.Call call, int type, String who) throws Exception {
		JSONObject m = deal(call);
		RowsTeams.decide(call, type, m.optInt("object_id"), m.optInt(who), call.num("op") == 1);
		return new JSONObject();
	}

	static JSONObject message(Store store, int to, int from, int type, int objectId, String title, String content)
			throws org.json.JSONException {
		return store.insert("messages", "message_id", new JSONObject().put("user_id", to).put("from_user_id", from)
				.put("type", type).put("object_id", objectId).put("title", title).put("content", content)
				.put("link_url", "").put("status", 0).put("time", now()));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
