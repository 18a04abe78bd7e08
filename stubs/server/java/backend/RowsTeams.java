/*
 * Part of the backend stand-in (see Backend): the team and challenge paths.
 *
 * Tables: "teams" (what /team/create and /team/update post, plus creator_id and credit);
 * "team_members" (team_id, user_id, status: 0 applied, 1 member, 2 refused; is_top per member);
 * "team_registrations"; "challenges" (status 0 sent, 1 accepted); "challenge_comments".
 * Applications, invites and challenges leave a row in "messages" for the member they concern
 * (user_id, type 4 apply / 5 invite / 8 challenge, object_id, from_user_id, status 0 unread);
 * applications and invites also a pending event of the member who decides (see RowsProfile).
 */
package backend;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

final class RowsTeams {
	static void add(Backend b) {

		// My teams, pinned first, searched by name and paged.
		b.row("/team/myList", call -> {
			int me = call.userId();
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject m : call.store.where("team_members", "user_id", me)) {
				JSONObject team = call.store.find("teams", "team_id", m.opt("team_id"));
				if (m.optInt("status") == 1 && team != null && team.optString("team_name").contains(call.str("keyword"))) {
					out.add(view(call, team, me));
				}
			}
			out.sort(Comparator.comparingInt(t -> -t.optInt("is_top")));
			return Store.page(out, call.num("start"), call.num("count"));
		}, "team_list");
		// The plaza: every team, by credit, member count or handicap, numbered in that order.
		b.row("/team/allList", call -> {
			int me = call.userId();
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject team : call.store.table("teams")) {
				if (team.optString("team_name").contains(call.str("keyword"))) {
					out.add(view(call, team, me));
				}
			}
			String sort = call.str("sort");
			if ("credit".equals(sort)) {
				out.sort(Comparator.comparingInt(t -> -t.optInt("credit")));
			} else if ("count".equals(sort)) {
				out.sort(Comparator.comparingInt(t -> -t.optInt("member_count")));
			} else if ("handicap".equals(sort)) {
				out.sort(Comparator.comparingDouble(t -> t.optDouble("handicap", 99)));
			}
			for (int i = 0; i < out.size(); i++) {
				out.get(i).put("seq_id", i + 1);
			}
			return Store.page(out, call.num("start"), call.num("count"));
		}, "team_list");
		// Pin (op = the row's is_top now: 0 pins, 1 unpins).
		b.row("/team/setWeight", call -> {
			membership(call, call.num("team_id"), call.userId()).put("is_top", call.num("op") == 1 ? 0 : 1);
			return new JSONObject();
		}, null);
		b.row("/team/info", call -> view(call, team(call), call.userId()), null);

		b.row("/team/create", call -> {
			int me = call.userId();
			JSONObject team = call.store.insert("teams", "team_id", teamFields(call, new JSONObject())
					.put("creator_id", me).put("credit", 0));
			call.store.insert("team_members", "id", new JSONObject().put("team_id", team.get("team_id"))
					.put("user_id", me).put("status", 1).put("is_top", 0));
			return new JSONObject().put("team_id", team.get("team_id"));
		}, null);
		b.row("/team/update", call -> {
			teamFields(call, own(call));
			return new JSONObject();
		}, null);
		b.row("/team/register", call -> {
			call.user();
			call.store.insert("team_registrations", "id", new JSONObject().put("team_name", call.need("team_name", "请输入球队名称"))
					.put("contacts", call.need("contacts", "请输入联系人")).put("phone", call.need("phone", "请输入联系电话"))
					.put("member_count", call.str("member_count")));
			return new JSONObject();
		}, null);

		// Apply to join: an application the creator sees in the member list and in Messages.
		b.row("/team/apply", call -> {
			JSONObject me = call.user();
			JSONObject team = team(call);
			JSONObject m = membership(call, team.optInt("team_id"), me.optInt("user_id"));
			if (m != null && m.optInt("status") != 2) {
				throw new Backend.Refusal(m.optInt("status") == 1 ? "您已是球队成员" : "已申请，请等待审核");
			}
			if (m == null) {
				m = call.store.insert("team_members", "id", new JSONObject().put("team_id", team.get("team_id"))
						.put("user_id", me.get("user_id")).put("is_top", 0));
			}
			m.put("status", 0);
			message(call, team.optInt("creator_id"), 4, team, me, me.optString("user_name") + "申请加入" + team.optString("team_name"));
			return new JSONObject();
		}, null);
		// The creator accepts (op 1) or refuses (op 0) an applicant (sent as rom_user_id).
		b.row("/team/applyDealNew", call -> {
			JSONObject team = own(call);
			JSONObject m = membership(call, team.optInt("team_id"), call.str("rom_user_id"));
			if (m == null || m.optInt("status") != 0) {
				throw new Backend.Refusal("没有该申请");
			}
			decide(call, 4, team.optInt("team_id"), m.optInt("user_id"), call.num("op") == 1);
			return new JSONObject();
		}, null);
		b.row("/team/memberList", call -> {
			int me = call.userId();
			JSONObject team = team(call);
			boolean owner = team.optInt("creator_id") == me;
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject m : call.store.where("team_members", "team_id", team.opt("team_id"))) {
				JSONObject user = call.store.find("users", "user_id", m.opt("user_id"));
				if (user != null && (owner || m.optInt("status") == 1)
						&& (user.optString("user_name") + user.optString("real_name")).contains(call.str("keyword"))) {
					out.add(RowsShared.publicUser(user).put("member_status", m.optInt("status")));
				}
			}
			return Store.page(out, call.num("start"), call.num("count"));
		}, "users");
		b.row("/team/removeMember", call -> {
			JSONObject team = own(call);
			JSONObject m = membership(call, team.optInt("team_id"), call.str("to_user_id"));
			if (m == null || team.optInt("creator_id") == m.optInt("user_id")) {
				throw new Backend.Refusal("不能移除该成员");
			}
			call.store.table("team_members").remove(m);
			return new JSONObject();
		}, null);
		b.row("/team/quit", call -> {
			JSONObject team = team(call);
			JSONObject m = membership(call, team.optInt("team_id"), call.userId());
			if (team.optInt("creator_id") == call.userId() || m == null) {
				throw new Backend.Refusal("队长不能退出球队");
			}
			call.store.table("team_members").remove(m);
			return new JSONObject();
		}, null);
		b.row("/team/dissolve", call -> {
			JSONObject team = own(call);
			call.store.table("team_members").removeAll(call.store.where("team_members", "team_id", team.opt("team_id")));
			call.store.table("teams").remove(team);
			return new JSONObject();
		}, null);
		// Players to invite: everyone not yet in the team, searched and paged.
		b.row("/team/inviteList", call -> {
			call.user();
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject user : call.store.table("users")) {
				JSONObject m = membership(call, call.num("team_id"), user.opt("user_id"));
				if ((m == null || m.optInt("status") != 1) && (user.optString("user_name") + user.optString("real_name")
						+ user.optString("phone")).contains(call.str("keyword"))) {
					out.add(RowsShared.publicUser(user));
				}
			}
			return Store.page(out, call.num("start"), call.num("count"));
		}, "users");
		// An invite: a message (type 5) the invitee accepts from Messages (/team/inviteDeal).
		b.row("/team/invite", call -> {
			JSONObject me = call.user();
			JSONObject team = team(call);
			JSONObject to = call.store.find("users", "user_id", call.str("to_user_id"));
			JSONObject m = membership(call, team.optInt("team_id"), call.str("to_user_id"));
			if (to == null || (m != null && m.optInt("status") == 1)) {
				throw new Backend.Refusal("该球员已是球队成员");
			}
			message(call, to.optInt("user_id"), 5, team, me, me.optString("user_name") + "邀请您加入" + team.optString("team_name"));
			return new JSONObject();
		}, null);

		// Challenges: sent to a member, changed by the sender (op 0) or accepted by the other (op 1).
		b.row("/handicapGame/sendChallenge", call -> {
			JSONObject me = call.user();
			JSONObject to = call.store.find("users", "user_id", call.str("to_user_id"));
			if (to == null || to.optInt("user_id") == me.optInt("user_id")) {
				throw new Backend.Refusal("请选择挑战对象");
			}
			JSONObject c = call.store.insert("challenges", "challenge_id", challengeFields(call, new JSONObject())
					.put("from_user_id", me.get("user_id")).put("to_user_id", to.get("user_id"))
					.put("created_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date())).put("status", 0));
			message(call, to.optInt("user_id"), 8, c, me, me.optString("user_name") + "向您发起了挑战");
			return new JSONObject().put("challenge_id", c.get("challenge_id"));
		}, null);
		b.row("/handicapGame/confirmChallenge", call -> {
			int me = call.userId();
			JSONObject c = challenge(call);
			if (call.num("op") == 1) {
				if (c.optInt("to_user_id") != me) {
					throw new Backend.Refusal("只有被挑战人可以接受挑战");
				}
				c.put("status", 1);
			} else {
				if (c.optInt("from_user_id") != me) {
					throw new Backend.Refusal("只有发起人可以修改挑战");
				}
				challengeFields(call, c);
			}
			return new JSONObject();
		}, null);
		b.row("/handicapGame/challenge", call -> {
			call.user();
			return challengeView(call, challenge(call));
		}, null);
		// type 0: the challenges I sent; 1: those I received.
		b.row("/handicapGame/myChallenge", call -> {
			int me = call.userId();
			String key = call.num("type") == 1 ? "to_user_id" : "from_user_id";
			List<JSONObject> out = new ArrayList<JSONObject>();
			for (JSONObject c : call.store.where("challenges", key, me)) {
				out.add(challengeView(call, c));
			}
			return new JSONObject().put("challenge_list", Store.page(out, call.num("start"), call.num("count")));
		}, null);
		b.row("/challenge/comment/list", call -> {
			call.user();
			return Store.page(call.store.where("challenge_comments", "challenge_id", challenge(call).opt("challenge_id")),
					call.num("start"), call.num("count"));
		}, "comments");
		b.row("/challenge/comment/add", call -> {
			JSONObject me = call.user();
			JSONObject c = challenge(call);
			JSONObject comment = new JSONObject().put("challenge_id", c.get("challenge_id")).put("user_id", me.optString("user_id"))
					.put("user_name", me.optString("user_name")).put("headurl", me.optString("headurl"))
					.put("text", call.need("text", "请输入留言")).put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			JSONObject reply = call.store.find("challenge_comments", "comment_id", call.str("reply_comment_id"));
			if (reply != null) {
				comment.put("reply_comment_id", reply.optString("comment_id")).put("reply_user_id", reply.optString("user_id"))
						.put("reply_user_name", reply.optString("user_name"));
			}
			return call.store.insert("challenge_comments", "comment_id", comment);
		}, "comment");
		b.row("/challenge/comment/delete", call -> {
			JSONObject comment = call.store.find("challenge_comments", "comment_id", call.str("comment_id"));
			if (comment == null || !comment.optString("user_id").equals(String.valueOf(call.userId()))) {
				throw new Backend.Refusal("只能删除自己的留言");
			}
			call.store.table("challenge_comments").remove(comment);
			return new JSONObject();
		}, null);
	}

	private static JSONObject team(Backend.Call call) {
		JSONObject team = call.store.find("teams", "team_id", call.num("team_id"));
		if (team == null) {
			throw new Backend.Refusal("球队不存在");
		}
		return team;
	}

	/** The team of the call, which the caller must have created. */
	private static JSONObject own(Backend.Call call) {
		JSONObject team = team(call);
		if (team.optInt("creator_id") != call.userId()) {
			throw new Backend.Refusal("只有队长可以操作");
		}
		return team;
	}

	private static JSONObject membership(Backend.Call call, Object teamId, Object userId) {
		for (JSONObject m : call.store.where("team_members", "team_id", teamId)) {
			if (m.optString("user_id").equals(String.valueOf(userId))) {
				return m;
			}
		}
		return null;
	}

	private static JSONObject teamFields(Backend.Call call, JSONObject team) throws Exception {
		team.put("team_name", call.need("team_name", "请输入名字")).put("description", call.str("description"))
				.put("province", call.str("province")).put("city", call.str("city"))
				.put("created_date", call.str("created_date")).put("is_open", call.num("is_open"))
				.put("team_logo_id", call.num("team_logo_id")).put("background_url_id", call.num("background_url_id"));
		return team;
	}

	/** A team as the member asking sees it: counts, average handicap, pictures, own flags. */
	private static JSONObject view(Backend.Call call, JSONObject team, int me) throws Exception {
		JSONObject out = new JSONObject(team.toString());
		int count = 0;
		double sum = 0;
		for (JSONObject m : call.store.where("team_members", "team_id", team.opt("team_id"))) {
			JSONObject user = call.store.find("users", "user_id", m.opt("user_id"));
			if (m.optInt("status") == 1 && user != null) {
				count++;
				sum += user.optDouble("handicap_index", 0);
			}
		}
		JSONObject mine = membership(call, team.opt("team_id"), me);
		boolean member = mine != null && mine.optInt("status") == 1;
		out.put("member_count", count).put("is_member", member ? 1 : 0)
				.put("is_admin", team.optInt("creator_id") == me ? 1 : 0).put("is_top", member ? mine.optInt("is_top") : 0)
				.put("team_logo", picture(call, team.optInt("team_logo_id")))
				.put("background_url", picture(call, team.optInt("background_url_id")));
		if (count > 0) {
			out.put("handicap", sum / count).put("handicap_view", String.format("%.1f", sum / count));
		}
		return out;
	}

	private static String picture(Backend.Call call, int id) {
		return id > 0 ? call.store.fileUrl(id) : "";
	}

	private static JSONObject challenge(Backend.Call call) {
		JSONObject c = call.store.find("challenges", "challenge_id", call.num("challenge_id"));
		if (c == null) {
			throw new Backend.Refusal("挑战不存在");
		}
		return c;
	}

	private static JSONObject challengeFields(Backend.Call call, JSONObject c) throws Exception {
		return c.put("challenge_date", call.need("challenge_date", "请选择挑战日期")).put("address", call.need("address", "请选择挑战球场"))
				.put("price", call.need("price", "请输入挑战费用")).put("description", call.need("description", "请输入挑战信息"));
	}

	/** A challenge with both names, the comment count and the other side's city and handicap. */
	private static JSONObject challengeView(Backend.Call call, JSONObject c) throws Exception {
		JSONObject from = call.store.find("users", "user_id", c.opt("from_user_id"));
		JSONObject to = call.store.find("users", "user_id", c.opt("to_user_id"));
		boolean sent = c.optInt("from_user_id") == call.userId();
		JSONObject other = sent ? to : from;
		return new JSONObject(c.toString()).put("from_user_name", from == null ? "" : from.optString("user_name"))
				.put("to_user_name", to == null ? "" : to.optString("user_name"))
				.put("feed_count", call.store.where("challenge_comments", "challenge_id", c.opt("challenge_id")).size())
				.put("city", other == null ? "" : other.optString("city")).put("headurl", other == null ? "" : other.optString("headurl"))
				.put("handicap_view", other == null ? "" : other.optString("handicap_index"));
	}

	private static void message(Backend.Call call, int to, int type, JSONObject object, JSONObject from, String content) throws Exception {
		call.store.insert("messages", "message_id", new JSONObject().put("user_id", to).put("type", type)
				.put("object_id", object.has("team_id") ? object.opt("team_id") : object.opt("challenge_id"))
				.put("from_user_id", from.get("user_id")).put("title", content).put("content", content).put("status", 0)
				.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
		if (object.has("team_id")) {
			call.store.insert("events", "event_id", new JSONObject().put("owner_id", to).put("type", type)
					.put("user_id", from.get("user_id")).put("user_name", from.optString("user_name")).put("headurl", from.optString("headurl"))
					.put("group_id", object.get("team_id")).put(" group_name", object.optString("team_name")).put("text", content)
					.put("status", 0).put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
		}
	}

	/**
	 * A member's application to a team (type 4) or a team's invitation of him (5), decided wherever it
	 * is (Messages, 待处理事项 or the member list): he joins with his one membership row, or his
	 * application is refused; the request's messages and pending events are marked decided.
	 */
	static void decide(Backend.Call call, int type, int teamId, int userId, boolean agree) throws Exception {
		JSONObject m = membership(call, teamId, userId);
		if (agree && m == null) {
			m = call.store.insert("team_members", "id", new JSONObject().put("team_id", teamId).put("user_id", userId).put("is_top", 0));
		}
		if (agree || (type == 4 && m != null && m.optInt("status") == 0)) {
			m.put("status", agree ? 1 : 2);
		}
		for (JSONObject msg : call.store.where("messages", "object_id", teamId)) {
			if (msg.optInt("type") == type && msg.optInt(type == 4 ? "from_user_id" : "user_id") == userId && msg.optInt("status") < 2) {
				msg.put("status", agree ? 2 : 3);
			}
		}
		for (JSONObject e : call.store.where("events", "group_id", teamId)) {
			if (e.optInt("type") == type && e.optInt(type == 4 ? "user_id" : "owner_id") == userId && e.optInt("status") == 0) {
				e.put("status", agree ? 1 : 2);
			}
		}
	}
}
