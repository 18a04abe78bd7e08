/*
 * Part of the backend stand-in (see Backend): paths that several areas of the app call.
 */
package backend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class RowsShared {
	static void add(Backend b) {
		// Search members by name, phone or card number (SearchUserActivity, AddPartenerActivity,
		// AddFriendActivity), paged by start and count.
		b.row("/user/allList", call -> {
			String keyword = call.str("keyword").trim();
			List<JSONObject> hits = new ArrayList<JSONObject>();
			// add_friend=1 (AddFriendActivity): not the caller, nor their friends.
			JSONObject me = call.num("add_friend") == 1 ? call.user() : null;
			for (JSONObject user : call.store.table("users")) {
				if (me != null && (user == me || RowsFeeds.friends(call.store, me.opt("user_id"), user.opt("user_id")))) {
					continue;
				}
				if (keyword.isEmpty() || (user.optString("user_name") + user.optString("real_name")
						+ user.optString("phone") + user.optString("card_no")).contains(keyword)) {
					hits.add(publicUser(user));
				}
			}
			return Store.page(hits, call.num("start"), call.num("count"));
		}, "users");
		// A player registered on the spot by a game's organiser (CreateUserDialog): a member
		// without a password, answered as the member itself.
		b.row("/passport/fastRegister", call -> {
			call.user();
			String account = call.need("account", "请输入手机号");
			if (call.store.find("users", "phone", account) != null) {
				throw new Backend.Refusal("该手机号已注册");
			}
			String name = call.need("user_name", "请输入姓名");
			return publicUser(call.store.insert("users", "user_id", new JSONObject().put("phone", account)
					.put("account", account).put("user_name", name).put("real_name", name).put("nickname", name)
					.put("sex", call.num("sex")).put("handicap_index", 0)));
		}, null);
	}

	/**
	 * A member as other members see it: everything but the password, with the handicap index as
	 * text (handicap, shown by member rows; handicap_t, read when adding a player; handicap_d,
	 * shown beside them), NH without one.
	 */
	static JSONObject publicUser(JSONObject user) throws org.json.JSONException {
		JSONObject out = new JSONObject(user.toString());
		out.remove("password");
		return out.put("handicap", out.optString("handicap", user.optString("handicap_index", "NH")))
				.put("handicap_t", out.optString("handicap_t", user.optString("handicap_index", "NH")))
				.put("handicap_d", out.optString("handicap_d", user.optString("handicap_index", "NH")));
	}
}
