/*
 * Part of the backend stand-in (see Backend): the multi-round competition and side-game paths.
 * Tables: "multi_games" (a multi-round competition), "rounds" (its rounds, each with its course,
 * group and seated members; a round's id is also the id its scoring goes under) and
 * "special_games" (side games: 斗地主, 拉斯, with their members and scores).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class RowsMulti {
	private static final String[] GAME_KEYS = { "game_name", "course_id", "course_name", "cup_group_id",
			"cup_group_name", "round_type", "rank_count", "game_type", "round_count", "is_open", "game_status",
			"is_teenager", "is_diff_game", "rank_by", "logo_id" };

	static void add(Backend b) {
		// Create or edit a multi-round competition (CreateMultiCompetionActivity); a new one gets
		// round_count rounds, an edit adds rounds up to a larger round_count.
		b.row("/handicapGame/createOrUpdate", call -> {
			int userId = call.userId();
			JSONObject game = call.store.find("multi_games", "game_id", call.num("game_id"));
			if (call.num("game_id") > 0 && game == null) {
				throw new Backend.Refusal("比赛不存在");
			}
			if (game == null) {
				game = call.store.insert("multi_games", "game_id", new JSONObject().put("creator_id", userId));
			} else if (game.getInt("creator_id") != userId) {
				throw new Backend.Refusal("无权修改该比赛");
			}
			for (String key : GAME_KEYS) {
				if (call.body.has(key)) {
					game.put(key, call.body.get(key));
				}
			}
			game.put("play_date", call.str("date_played")).put("status", game.optInt("game_status"))
					.put("parent_id", game.getInt("game_id")).put("can_delete", 1);
			if (game.has("logo_id")) {
				game.put("logo_url", call.store.fileUrl(game.getInt("logo_id")));
			}
			int rounds = call.store.where("rounds", "game_id", game.getInt("game_id")).size();
			for (int i = rounds + 1; i <= game.optInt("round_count"); i++) {
				call.store.insert("rounds", "round_id", new JSONObject().put("game_id", game.getInt("game_id"))
						.put("round_name", "第" + i + "轮").put("status", 0));
			}
			return new JSONObject().put("game_id", game.getInt("game_id"));
		}, null);
		// A competition as its edit form reads it, with the groups of its course.
		b.row("/handicapGame/gameInit", call -> {
			JSONObject game = new JSONObject(multiGame(call).toString());
			return game.put("cup_group_list", groups(call, game.optInt("course_id")));
		}, null);
		b.row("/handicapGame/roundListInit", call -> {
			multiGame(call);
			return new JSONArray(call.store.where("rounds", "game_id", call.num("game_id")));
		}, "round_list");
		b.row("/handicapGame/changeRoundStatus", call -> {
			JSONObject round = round(call);
			owner(call, round);
			round.put("status", call.num("status"));
			JSONObject game = call.store.find("handicap_games", "game_id", round.getInt("round_id"));
			if (game != null) {
				game.put("status", round.getInt("status"));
			}
			return new JSONObject();
		}, null);
		// One round as CreateRoundActivity reads it: its own set-up once made, else the
		// competition's course, group and date; members keep their seats (row, column).
		b.row("/handicapGame/roundInit", call -> {
			JSONObject round = round(call);
			JSONObject game = call.store.find("multi_games", "game_id", round.getInt("game_id"));
			JSONObject out = new JSONObject(game.toString());
			for (String key : Store.keys(round)) {
				out.put(key, round.get(key));
			}
			return out.put("cup_group_list", groups(call, out.optInt("course_id")));
		}, null);
		// Server grouping of a round's players: by handicap index, lowest first; the app seats
		// them four to a group in this order.
		b.row("/handicapGame/autoGroup", call -> {
			owner(call, round(call));
			List<JSONObject> members = detail(call);
			members.sort((x, y) -> Double.compare(x.optDouble("handicap_index", 0), y.optDouble("handicap_index", 0)));
			return new JSONArray(members);
		}, "member_list");
		// A round's set-up and grouping; its scoring goes under the round's id.
		b.row("/handicapGame/createOrUpdateRound", call -> {
			JSONObject round = round(call);
			owner(call, round);
			for (String key : new String[] { "cup_group_id", "cup_group_name", "course_id", "course_name", "game_name",
					"is_open", "game_type", "round_type", "rank_count", "logo_id" }) {
				if (call.body.has(key)) {
					round.put(key, call.body.get(key));
				}
			}
			round.put("play_date", call.str("date_played")).put("member_list", new JSONArray(detail(call)));
			// The round is scored as a game of its own, under the round's id (RowsGames' cupInit and saves),
			// and listed with its competition as parent.
			int id = round.getInt("round_id");
			JSONObject game = call.store.find("handicap_games", "game_id", id);
			if (game == null) {
				game = new JSONObject().put("game_id", id).put("group_id", id).put("creator_id", call.userId())
						.put("status", round.optInt("status"));
				call.store.table("handicap_games").add(game);
			}
			for (String key : new String[] { "course_id", "course_name", "cup_group_id", "cup_group_name", "game_name", "is_open" }) {
				game.put(key, round.opt(key));
			}
			JSONObject parent = call.store.find("multi_games", "game_id", round.getInt("game_id"));
			game.put("parent_id", parent.getInt("game_id")).put("is_diff_game", parent.optInt("is_diff_game"))
					.put("is_teenager", parent.optInt("is_teenager"));
			game.put("date_played", call.str("date_played")).put("link_url", Pages.url(call.store, "competition", id));
			call.store.table("handicap_game_members").removeIf(m -> m.optInt("game_id") == id);
			for (JSONObject m : detail(call)) {
				call.store.table("handicap_game_members").add(new JSONObject(m.toString()).put("game_id", id));
			}
			return new JSONObject().put("game_id", id).put("has_auth", RowsGames.recorderGroup(call, id, call.userId()) > 0 ? 1 : 0);
		}, null);

		// Side games (CreateGameActivity): members with their teams, groups and tees.
		b.row("/handicapGame/special/create", call -> {
			int userId = call.userId();
			List<JSONObject> members = detail(call);
			if (members.isEmpty()) {
				throw new Backend.Refusal("请选择小伙伴");
			}
			JSONObject game = new JSONObject().put("creator_id", userId).put("play_date", call.str("date_played"))
					.put("status", 0).put("member_list", new JSONArray(members));
			for (String key : new String[] { "cup_group_id", "cup_group_name", "course_id", "course_name", "game_name",
					"is_open", "game_type", "team_type", "score_type", "is_bird", "logo_id" }) {
				if (call.body.has(key)) {
					game.put(key, call.body.get(key));
				}
			}
			call.store.insert("special_games", "game_id", game);
			boolean recorder = false;
			for (JSONObject m : members) {
				recorder |= m.optInt("user_id") == userId && m.optInt("is_recorder") == 1;
			}
			return new JSONObject().put("game_id", game.getInt("game_id")).put("has_auth", recorder ? 1 : 0);
		}, null);
		b.row("/handicapGame/special/list", call -> specialList(call, true), "record_list");
		b.row("/handicapGame/special/allList", call -> specialList(call, false), "record_list");
		b.row("/handicapGame/special/delete", call -> {
			JSONObject game = special(call);
			owner(call, game);
			call.store.table("special_games").remove(game);
			return new JSONObject();
		}, null);
		b.row("/handicapGame/special/uploadLogo", call -> {
			JSONObject game = special(call);
			owner(call, game);
			game.put("logo_id", call.num("logo_id"));
			return new JSONObject();
		}, null);
		// The posts of a side game's live feed circle (its group_id is the game's id).
		b.row("/handicapGame/special/getFeedCount", call -> new JSONObject().put("feed_count", RowsGames.feedCount(call, call.num("game_id"))), null);
		// The scorecard: the group's holes, and each member with the scores kept so far.
		b.row("/handicapGame/special/cupInit", call -> {
			JSONObject game = special(call);
			JSONArray cups = new JSONArray();
			JSONArray groups = groups(call, game.optInt("course_id"));
			for (int g = 0; g < groups.length(); g++) {
				if (groups.getJSONObject(g).optInt("cup_group_id") == game.optInt("cup_group_id")) {
					cups = groups.getJSONObject(g).getJSONArray("cups");
				}
			}
			JSONArray members = new JSONArray();
			JSONArray kept = game.getJSONArray("member_list");
			for (int i = 0; i < kept.length(); i++) {
				JSONObject member = new JSONObject(kept.getJSONObject(i).toString());
				JSONArray scores = member.optJSONArray("cup_list");
				JSONArray cupList = new JSONArray();
				for (int c = 0; c < cups.length(); c++) {
					JSONObject cup = new JSONObject(cups.getJSONObject(c).toString());
					for (int s = 0; scores != null && s < scores.length(); s++) {
						if (scores.getJSONObject(s).optInt("cup") == cup.getInt("cup")) {
							cup.put("score", scores.getJSONObject(s).optInt("score"))
									.put("game_score", scores.getJSONObject(s).optInt("game_score"));
						}
					}
					cupList.put(cup);
				}
				members.put(member.put("cup_list", cupList));
			}
			JSONObject out = new JSONObject().put("score_cup_list", cups).put("member_list", members)
					.put("game_url", rankUrl(call, game)).put("played_date", game.optString("play_date"))
					.put("rule_url", Pages.url(call.store, "rule", game.getInt("game_id")))
					.put("feed_count", RowsGames.feedCount(call, game.getInt("game_id")));
			for (String key : new String[] { "game_name", "course_name", "cup_group_name", "is_bird", "game_type",
					"team_type", "score_type" }) {
				out.put(key, game.opt(key));
			}
			return out;
		}, null);
		// Live save and save: each member's holes, totals and game points.
		b.row("/handicapGame/special/liveScoreSave", call -> {
			JSONObject game = special(call);
			JSONArray kept = game.getJSONArray("member_list");
			for (JSONObject sent : detail(call)) {
				for (int i = 0; i < kept.length(); i++) {
					JSONObject member = kept.getJSONObject(i);
					if (member.optString("user_id").equals(sent.optString("user_id"))) {
						for (String key : new String[] { "cup_list", "total_count", "net_count", "team_no" }) {
							member.put(key, sent.opt(key));
						}
					}
				}
			}
			return new JSONObject();
		}, null);
	}

	private static JSONObject multiGame(Backend.Call call) {
		JSONObject game = call.store.find("multi_games", "game_id", call.num("game_id"));
		if (game == null) {
			throw new Backend.Refusal("比赛不存在");
		}
		return game;
	}

	private static JSONObject round(Backend.Call call) {
		JSONObject round = call.store.find("rounds", "round_id", call.num("round_id"));
		if (round == null) {
			throw new Backend.Refusal("轮次不存在");
		}
		return round;
	}

	private static JSONObject special(Backend.Call call) {
		JSONObject game = call.store.find("special_games", "game_id", call.num("game_id"));
		if (game == null) {
			throw new Backend.Refusal("游戏不存在");
		}
		return game;
	}

	/** Refuses a change by anyone but the creator (of the round's competition, for a round). */
	private static void owner(Backend.Call call, JSONObject row) {
		JSONObject game = row.has("creator_id") ? row : call.store.find("multi_games", "game_id", row.optInt("game_id"));
		if (game == null || game.optInt("creator_id") != call.userId()) {
			throw new Backend.Refusal("无权操作");
		}
	}

	private static JSONArray groups(Backend.Call call, int courseId) {
		JSONObject course = call.store.find("courses", "course_id", courseId);
		return course == null ? new JSONArray() : course.optJSONArray("cup_group_list");
	}

	/** The players the app posts as "detail" (a JSON array in a string). */
	private static List<JSONObject> detail(Backend.Call call) throws org.json.JSONException {
		List<JSONObject> out = new ArrayList<JSONObject>();
		String detail = call.str("detail").trim();
		JSONArray array = detail.isEmpty() ? new JSONArray() : new JSONArray(detail);
		for (int i = 0; i < array.length(); i++) {
			out.add(array.getJSONObject(i));
		}
		return out;
	}

	private static String rankUrl(Backend.Call call, JSONObject game) throws org.json.JSONException {
		return call.store.base + "/special/rank?game_id=" + game.getInt("game_id");
	}

	/** Side games as list rows: mine (created or played) or all open ones, by keyword, paged. */
	private static JSONArray specialList(Backend.Call call, boolean mine) throws org.json.JSONException {
		String me = String.valueOf(call.userId());
		String keyword = call.str("keyword").trim();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject game : call.store.table("special_games")) {
			boolean creator = me.equals(game.optString("creator_id"));
			boolean player = creator;
			int recorder = 0;
			JSONArray members = game.getJSONArray("member_list");
			for (int i = 0; i < members.length(); i++) {
				if (me.equals(members.getJSONObject(i).optString("user_id"))) {
					player = true;
					recorder = Math.max(recorder, members.getJSONObject(i).optInt("is_recorder"));
				}
			}
			if ((mine ? !player : game.optInt("is_open") == 0 && !player)
					|| !(game.optString("game_name") + game.optString("course_name")).contains(keyword)) {
				continue;
			}
			rows.add(0, new JSONObject().put("game_id", game.getInt("game_id")).put("group_id", game.getInt("game_id"))
					.put("game_name", game.optString("game_name")).put("course_name", game.optString("course_name"))
					.put("play_date", game.optString("play_date")).put("status", game.optInt("status"))
					.put("member_count", members.length()).put("is_recorder", recorder).put("record_type", 0)
					.put("can_delete", me.equals(game.optString("creator_id")) ? 1 : 0).put("link_url", rankUrl(call, game))
					.put("game_logo", game.has("logo_id") ? call.store.fileUrl(game.getInt("logo_id")) : ""));
		}
		return Store.page(rows, call.num("start"), call.num("count"));
	}
}
