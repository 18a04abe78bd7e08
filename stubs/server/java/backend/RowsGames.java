/*
 * Part of the backend stand-in (see Backend): the competition paths. A game (table
 * "handicap_games") keeps what its creator posted; its seats (table "handicap_game_members") keep
 * each player's group, role, tee and the live scores the recorders post. Groups are numbered 1 to
 * the highest group_no a seat was given, so a group left empty between two others is answered
 * without members. A game's live feed is the feed circle with the game's own id (group_id).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class RowsGames {
	static void add(Backend b) {
		// Create a game from the grouping screens: the seats come in "detail", one object a player.
		b.row("/handicapGame/create", call -> {
			int me = call.userId();
			JSONObject game = call.store.insert("handicap_games", "game_id", new JSONObject()
					.put("creator_id", me).put("course_id", call.num("course_id")).put("course_name", call.str("course_name"))
					.put("cup_group_id", call.num("cup_group_id")).put("cup_group_name", call.str("cup_group_name"))
					.put("date_played", call.str("date_played")).put("game_name", call.str("game_name"))
					.put("is_open", call.num("is_open")).put("is_teenager", call.num("is_teenager"))
					.put("is_diff_game", call.num("is_diff_game")).put("rank_by", call.num("rank_by"))
					.put("game_type", call.num("game_type")).put("round_type", call.num("round_type"))
					.put("rank_count", call.str("rank_count")).put("status", 1));
			int id = game.getInt("game_id");
			game.put("group_id", id).put("record_password", String.valueOf(100000 + id))
					.put("link_url", Pages.url(call.store, "competition", id));
			if (call.num("logo_id") > 0) {
				game.put("game_logo", call.store.fileUrl(call.num("logo_id")));
			}
			JSONArray detail = call.str("detail").isEmpty() ? new JSONArray() : new JSONArray(call.str("detail"));
			for (int i = 0; i < detail.length(); i++) {
				call.store.table("handicap_game_members").add(detail.getJSONObject(i).put("game_id", id));
			}
			return new JSONObject().put("game_id", id).put("has_auth", recorderGroup(call, id, me) > 0 ? 1 : 0);
		}, null);
		// The scorecard of one group: the holes of the game's course group and the group's players.
		b.row("/handicapGame/cupInit", call -> {
			JSONObject game = game(call, call.num("game_id"));
			int groupNo = call.body.has("group_no") ? call.num("group_no") : recorderGroup(call, game.getInt("game_id"), call.userId());
			JSONArray members = new JSONArray();
			for (JSONObject m : members(call, game.getInt("game_id"), Math.max(groupNo, 1))) {
				if (m.optInt("is_caddie") != 1) {
					members.put(m);
				}
			}
			return new JSONObject().put("score_cup_list", cups(call, game)).put("member_list", members)
					.put("game_url", game.optString("link_url")).put("game_name", game.optString("game_name"))
					.put("played_date", game.optString("date_played")).put("course_name", game.optString("course_name"))
					.put("cup_group_name", game.optString("cup_group_name")).put("feed_count", feedCount(call, game.getInt("group_id")))
					.put("group_id", game.getInt("group_id"));
		}, null);
		// Live save and save: each player's holes and totals as posted.
		b.row("/handicapGame/liveScoreSave", call -> {
			int gameId = game(call, call.num("game_id")).getInt("game_id");
			JSONArray detail = call.str("detail").isEmpty() ? new JSONArray() : new JSONArray(call.str("detail"));
			for (int i = 0; i < detail.length(); i++) {
				JSONObject posted = detail.getJSONObject(i);
				for (JSONObject m : members(call, gameId, 0)) {
					if (m.optString("user_id").equals(posted.optString("user_id"))) {
						m.put("cup_list", posted.optJSONArray("cup_list")).put("total_count", posted.optInt("total_count"))
								.put("net_count", posted.optInt("net_count"));
					}
				}
			}
			return new JSONObject();
		}, null);
		// Every player's holes, with the name of his group (GroupScoreActivity).
		b.row("/handicapGame/scoreList", call -> {
			JSONObject game = game(call, call.num("game_id"));
			JSONArray members = new JSONArray();
			for (JSONObject m : members(call, game.getInt("game_id"), 0)) {
				if (m.optInt("is_caddie") != 1) {
					members.put(new JSONObject(m.toString()).put("group_name", "第" + m.optInt("group_no") + "组"));
				}
			}
			return new JSONObject().put("score_cup_list", cups(call, game)).put("member_list", members);
		}, null);
		Backend.Handler groups = call -> groups(call, game(call, call.num("game_id")));
		b.row("/handicapGame/groupList", groups, "group_list");
		b.row("/handicapGame/allGroupList", groups, "group_list");
		b.row("/handicapGame/setGameAdmin", call -> {
			JSONObject game = ownGame(call);
			game.put("admin_id", call.need("user_id", "请选择管理员"));
			return new JSONObject();
		}, null);
		// The seats for adjusting recorders, with the tees of the game's course group.
		b.row("/handicapGame/memberInit", call -> {
			JSONObject game = game(call, call.num("game_id"));
			JSONObject group = cupGroup(call, game);
			return new JSONObject().put("is_creator", game.optInt("creator_id") == call.userId() ? 1 : 0)
					.put("tee_info_list_m", group.optJSONArray("tee_info_list_m"))
					.put("tee_info_list_f", group.optJSONArray("tee_info_list_f")).put("group_list", groups(call, game));
		}, null);
		// New seats of a game: a player keeps his name and scores; group_no left out keeps his group.
		b.row("/handicapGame/setRecorder", call -> {
			call.userId();
			JSONArray detail = new JSONArray(call.need("detail", "请选择球员"));
			List<JSONObject> seats = new ArrayList<JSONObject>();
			int gameId = 0;
			for (int i = 0; i < detail.length(); i++) {
				JSONObject posted = detail.getJSONObject(i);
				gameId = posted.optInt("game_id");
				JSONObject seat = null;
				for (JSONObject m : members(call, gameId, 0)) {
					if (m.optString("user_id").equals(posted.optString("user_id"))) {
						seat = new JSONObject(m.toString());
					}
				}
				if (seat == null) {
					JSONObject user = call.store.find("users", "user_id", posted.optString("user_id"));
					seat = new JSONObject().put("game_id", gameId).put("user_name", user == null ? "" : user.optString("real_name"));
				}
				for (String k : Store.keys(posted)) {
					seat.put(k, posted.get(k));
				}
				seats.add(seat);
			}
			call.store.table("handicap_game_members").removeAll(members(call, gameId, 0));
			call.store.table("handicap_game_members").addAll(seats);
			return new JSONObject();
		}, null);
		// The groups the member records (CheckPwdActivity), and a scoring password.
		b.row("/handicapGame/pwdInit", call -> {
			JSONArray out = new JSONArray();
			for (JSONObject m : call.store.where("handicap_game_members", "user_id", call.userId())) {
				JSONObject game = call.store.find("handicap_games", "game_id", m.optInt("game_id"));
				if (m.optInt("is_recorder") == 1 && game != null) {
					out.put(new JSONObject().put("game_id", game.getInt("game_id")).put("game_name", game.optString("game_name"))
							.put("round_name", "").put("group_no", m.optInt("group_no")).put("date_played", game.optString("date_played")));
				}
			}
			return out;
		}, "recorder_list");
		b.row("/handicapGame/checkPwd", call -> {
			call.userId();
			JSONObject game = call.store.find("handicap_games", "record_password", call.need("password", "请输入口令!"));
			if (game == null) {
				throw new Backend.Refusal("口令错误");
			}
			return new JSONObject().put("game_id", game.getInt("game_id"));
		}, null);
		// The lists: type 0 all, 3 handicap-differential games (sub_type 0 all, 1 multi-round
		// competitions and their rounds, 2 the other games, 3 mine) or, sent without sub_type by
		// the youth list, youth games; 4 mine; keyword on game or course. A multi-round competition
		// (RowsMulti) is listed with its players of all rounds; a round's parent_id is it.
		// /handicapGame/list (the youth list's 我的比赛, sent without type) lists mine.
		Backend.Handler lists = call -> {
			int me = call.userId();
			String keyword = call.str("keyword").trim();
			int type = call.path.equals("/handicapGame/list") ? 4 : call.num("type");
			int sub = call.body.has("sub_type") ? call.num("sub_type") : -1;
			List<JSONObject> rows = new ArrayList<JSONObject>();
			List<JSONObject> games = new ArrayList<JSONObject>(call.store.table("handicap_games"));
			games.addAll(call.store.table("multi_games"));
			for (JSONObject game : games) {
				int id = game.getInt("game_id");
				List<JSONObject> seats = members(call, id, 0);
				for (JSONObject round : call.store.where("handicap_games", "parent_id", id)) {
					seats.addAll(members(call, round.getInt("game_id"), 0));
				}
				boolean mine = game.optInt("creator_id") == me;
				for (JSONObject m : seats) {
					mine |= m.optInt("user_id") == me;
				}
				int parent = game.optInt("parent_id");
				if ((game.optInt("is_open") == 0 && !mine) || (type == 4 && !mine)
						|| (type == 3 && game.optInt(sub < 0 ? "is_teenager" : "is_diff_game") != 1)
						|| (type == 3 && (sub == 1 && parent == 0 || sub == 2 && parent != 0 || sub == 3 && !mine))
						|| ((type == 1 || type == 2) && game.optInt("type") != type)
						|| !(game.optString("game_name") + game.optString("course_name")).contains(keyword)) {
					continue;
				}
				boolean owner = game.optInt("creator_id") == me;
				int groupId = game.optInt("group_id", id);
				rows.add(new JSONObject().put("game_id", id).put("game_name", game.optString("game_name"))
						.put("course_name", game.optString("course_name")).put("play_date", game.optString("date_played", game.optString("play_date")))
						.put("member_count", seats.stream().map(m -> m.optString("user_id")).distinct().count()).put("view_count", 0)
						.put("link_url", game.optString("link_url")).put("status", game.optInt("status"))
						.put("is_recorder", recorderGroup(call, id, me) > 0 ? 1 : 0).put("record_type", game.optInt("record_type"))
						.put("can_delete", owner ? 1 : 0).put("is_admin", owner || game.optString("admin_id").equals(String.valueOf(me)) ? 1 : 0)
						.put("group_id", groupId).put("feed_count", feedCount(call, groupId))
						.put("game_logo", game.optString("game_logo", game.optString("logo_url"))).put("is_top", game.optInt("is_top"))
						.put("parent_id", parent).put("record_password", owner ? game.optString("record_password") : ""));
			}
			return Store.page(rows, call.num("start"), call.num("count"));
		};
		b.row("/handicapGame/allList", lists, "record_list");
		b.row("/handicapGame/list", lists, "record_list");
		b.row("/handicapGame/delete", call -> {
			JSONObject multi = call.store.find("multi_games", "game_id", call.num("game_id"));
			if (multi != null && multi.optInt("creator_id") == call.userId()) {
				// a multi-round competition, as the list shows it, goes with its rounds' games
				call.store.table("multi_games").remove(multi);
				call.store.table("handicap_games").removeIf(g -> g.optInt("parent_id") == multi.optInt("game_id"));
				return new JSONObject();
			}
			JSONObject game = ownGame(call);
			call.store.table("handicap_games").remove(game);
			call.store.table("handicap_game_members").removeAll(members(call, game.getInt("game_id"), 0));
			return new JSONObject();
		}, null);
		// A listed competition's logo; the lists send the row's group_id (a multi-round
		// competition is listed under its own game_id).
		b.row("/handicapGame/uploadLogo", call -> {
			JSONObject game = call.store.find("handicap_games", "group_id", call.num("game_id"));
			game = game != null ? game : call.store.find("multi_games", "game_id", call.num("game_id"));
			if (game == null || game.optInt("creator_id") != call.userId()) {
				throw new Backend.Refusal("您没有权限");
			}
			String url = call.store.fileUrl(call.num("logo_id"));
			game.put("logo_id", call.num("logo_id")).put("game_logo", url).put("logo_url", url);
			return new JSONObject();
		}, null);
		// The posts of a game's live feed circle (game_id carries the circle's id).
		b.row("/handicapGame/getFeedCount", call -> new JSONObject().put("feed_count", feedCount(call, call.num("game_id"))), null);
	}

	private static JSONObject game(Backend.Call call, int gameId) {
		JSONObject game = call.store.find("handicap_games", "game_id", gameId);
		if (game == null) {
			throw new Backend.Refusal("比赛不存在");
		}
		return game;
	}

	/** The caller's own game, for the creator's changes. */
	private static JSONObject ownGame(Backend.Call call) {
		JSONObject game = game(call, call.num("game_id"));
		if (game.optInt("creator_id") != call.userId()) {
			throw new Backend.Refusal("您没有权限");
		}
		return game;
	}

	/** Seats of a game, of one group (0 = all). */
	private static List<JSONObject> members(Backend.Call call, int gameId, int groupNo) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject m : call.store.where("handicap_game_members", "game_id", gameId)) {
			if (groupNo == 0 || m.optInt("group_no") == groupNo) {
				out.add(m);
			}
		}
		return out;
	}

	/** The group the user records in a game, or 0. */
	static int recorderGroup(Backend.Call call, int gameId, int userId) {
		for (JSONObject m : members(call, gameId, 0)) {
			if (m.optInt("user_id") == userId && m.optInt("is_recorder") == 1) {
				return m.optInt("group_no");
			}
		}
		return 0;
	}

	/** Groups 1 to the highest group_no, each with its seats (none for an empty group). */
	private static JSONArray groups(Backend.Call call, JSONObject game) throws org.json.JSONException {
		int gameId = game.getInt("game_id");
		int count = 0;
		for (JSONObject m : members(call, gameId, 0)) {
			count = Math.max(count, m.optInt("group_no"));
		}
		JSONArray out = new JSONArray();
		for (int no = 1; no <= count; no++) {
			JSONObject group = new JSONObject().put("group_no", no).put("group_name", "第" + no + "组").put("tee_time", game.optString("date_played"));
			if (!members(call, gameId, no).isEmpty()) {
				group.put("member_list", Backend.array(members(call, gameId, no)));
			}
			out.put(group);
		}
		return out;
	}

	private static JSONObject cupGroup(Backend.Call call, JSONObject game) throws org.json.JSONException {
		JSONObject course = call.store.find("courses", "course_id", game.optInt("course_id"));
		JSONArray list = course == null ? new JSONArray() : course.optJSONArray("cup_group_list");
		for (int i = 0; list != null && i < list.length(); i++) {
			if (list.getJSONObject(i).optInt("cup_group_id") == game.optInt("cup_group_id")) {
				return list.getJSONObject(i);
			}
		}
		return new JSONObject();
	}

	private static JSONArray cups(Backend.Call call, JSONObject game) throws org.json.JSONException {
		JSONArray cups = cupGroup(call, game).optJSONArray("cups");
		return cups == null ? new JSONArray() : cups;
	}

	static int feedCount(Backend.Call call, int groupId) {
		return call.store.where("feeds", "group_id", groupId).size();
	}
}
