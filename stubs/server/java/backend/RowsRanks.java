/*
 * Part of the backend stand-in (see Backend): the PK game and ranking paths.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

final class RowsRanks {
	static void add(Backend b) {
		// A PK game (HandicapComputActivity through GameController): kept in "games" with its
		// creator (user_id), the member ids and the fields the PK list (PKRecord) reads; a game_id
		// the caller already holds is updated in place.
		b.row("/game/create", call -> saveGame(call, false), null);
		b.row("/game/liveScoreSave", call -> saveGame(call, false), null);
		b.row("/game/scoreSubmit", call -> saveGame(call, true), null);
		// The holes of the chosen group of the course (par and yards), and the game's page.
		b.row("/game/cupInit", call -> {
			call.user();
			JSONObject game = call.store.find("games", "game_id", call.num("game_id"));
			return new JSONObject().put("score_cup_list", cups(call.store, call.num("cup_group_id")))
					.put("game_url", game == null ? "" : game.optString("link_url"));
		}, null);
		// One game as HoleDetailActivity shows it: the players with their holes and the pars.
		b.row("/game/detail", call -> {
			JSONObject game = call.store.find("games", "game_id", call.num("game_id"));
			if (game == null) {
				throw new Backend.Refusal("比赛不存在");
			}
			JSONArray pars = new JSONArray();
			JSONArray cups = cups(call.store, game.optInt("cup_group_id"));
			for (int i = 0; i < cups.length(); i++) {
				pars.put(cups.getJSONObject(i).optInt("par"));
			}
			return new JSONObject(game.toString()).put("par_list", pars);
		}, null);
		// Rankings, computed from the members ("users") and their rounds ("scores"): handicap
		// rankings one row per member, net score rankings one row per round of the period.
		// sub_type (or the path) names the scope: 0 nation, 1 province, 2 club, 3 team, 4 youth,
		// 5 women, 6 men.
		b.row("/user/rankAll", call -> ranking(call, false, call.num("sub_type")), null);
		b.row("/score/rankAll", call -> ranking(call, true, call.num("sub_type")), null);
		b.row("/score/rankByProvince", call -> ranking(call, true, 1), null);
		b.row("/score/rankByCourse", call -> ranking(call, true, 2), null);
		// A like of a member's handicap rank (op = the state being left: 1 takes it back).
		b.row("/rank/like", call -> like(call, "rank_likes", "user_id", call.num("user_id"), call.num("user_id")), null);
		b.row("/scoreRank/like", call -> {
			JSONObject score = call.store.find("scores", "score_id", call.num("score_id"));
			return like(call, "score_likes", "score_id", call.num("score_id"), score == null ? 0 : score.optInt("user_id"));
		}, null);
		// Who liked a member (handicap rank) or a member's rounds (score rank), newest first.
		b.row("/rank/likeList", call -> likeList(call, "rank_likes"), "like_list");
		b.row("/scoreRank/likeList", call -> likeList(call, "score_likes"), "like_list");
	}

	private static final String TIME = "yyyy-MM-dd HH:mm:ss";

	private static JSONObject like(Backend.Call call, String table, String key, int id, int owner) throws Exception {
		int me = call.userId();
		List<JSONObject> likes = call.store.table(table);
		for (JSONObject l : new ArrayList<JSONObject>(likes)) {
			if (l.optInt(key) == id && l.optInt("liker_id") == me) {
				likes.remove(l);
			}
		}
		if (call.num("op") != 1) {
			likes.add(new JSONObject().put(key, id).put("owner_id", owner).put("liker_id", me)
					.put("like_time", new SimpleDateFormat(TIME).format(new Date())));
		}
		return new JSONObject();
	}

	private static JSONArray likeList(Backend.Call call, String table) throws Exception {
		call.user();
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject l : call.store.where(table, "owner_id", call.num("user_id"))) {
			JSONObject u = call.store.find("users", "user_id", l.optInt("liker_id"));
			out.add(0, new JSONObject().put("user_id", l.optInt("liker_id")).put("like_time", l.optString("like_time"))
					.put("real_name", u == null ? "" : u.optString("real_name")).put("head_url", u == null ? "" : u.optString("headurl")));
		}
		return Store.page(out, call.num("start"), call.num("count"));
	}

	private static JSONObject ranking(Backend.Call call, boolean byScore, int scope) throws Exception {
		Store store = call.store;
		JSONObject me = call.user();
		JSONObject answer = new JSONObject().put("link_url", store.data.getJSONObject("config").optString("rank_url"))
				.put("is_admin", me.optInt("admin")).put("page_title", byScore ? "净杆成绩排行榜" : "排行榜");
		String province = call.str("province").isEmpty() ? me.optString("province") : call.str("province");
		int courseId = call.num("course_id") > 0 ? call.num("course_id") : me.optInt("course_id1");
		int teamId = call.body.has("team_id") ? call.num("team_id") : -1;
		JSONArray homeCourses = new JSONArray();
		for (int id : new int[] { me.optInt("course_id1"), me.optInt("course_id2") }) {
			if (store.find("courses", "course_id", id) != null) {
				JSONObject c = new JSONObject(store.find("courses", "course_id", id).toString());
				c.remove("cup_group_list");
				homeCourses.put(c);
			}
		}
		JSONArray homeTeams = new JSONArray();
		for (JSONObject m : store.where("team_members", "user_id", me.optInt("user_id"))) {
			JSONObject t = store.find("teams", "team_id", m.optInt("team_id"));
			if (t != null && m.optInt("status") == 1) {
				homeTeams.put(t);
				teamId = teamId < 0 ? t.optInt("team_id") : teamId;
			}
		}
		if (scope == 1) {
			if (province.isEmpty()) {
				answer.put("message", "请先完善所在省市");
			}
			answer.put("province", province);
		} else if (scope == 2) {
			JSONObject course = store.find("courses", "course_id", courseId);
			if (course == null) {
				answer.put("message", "请先设置主场球场");
			}
			answer.put("course_name", course == null ? "" : course.optString("course_name")).put("home_course_list", homeCourses);
		} else if (scope == 3) {
			JSONObject team = store.find("teams", "team_id", teamId);
			if (team == null) {
				answer.put("message", "请先加入球队");
			}
			answer.put("team_name", team == null ? "" : team.optString("team_name")).put("home_team_list", homeTeams);
		}
		int maxAge = new int[] { store.data.getJSONObject("config").optInt("teenager_max_age", 18), 12, 9 }[Math.min(2, Math.max(0, call.num("young_type")))];
		List<JSONObject> entries = new ArrayList<JSONObject>();
		for (JSONObject u : store.table("users")) {
			boolean in = (scope != 1 || province.equals(u.optString("province")))
					&& (scope != 2 || courseId == u.optInt("course_id1") || courseId == u.optInt("course_id2"))
					&& (scope != 3 || isMember(store, teamId, u.optInt("user_id")))
					&& (call.num("is_young") != 1 && scope != 4 || age(u.optString("birthday")) <= maxAge)
					&& (call.num("is_female") != 1 && scope != 5 || u.optInt("sex") != 1)
					&& (call.num("is_female") != 2 && scope != 6 || u.optInt("sex") == 1);
			if (!in || !u.has("handicap_index")) {
				continue;
			}
			if (!byScore) {
				entries.add(entry(store, me, u, null));
				continue;
			}
			for (JSONObject score : store.where("scores", "user_id", u.optInt("user_id"))) {
				if (inPeriod(score.optString("date_played"), call.num("type"))) {
					entries.add(entry(store, me, u, score));
				}
			}
		}
		final String by = byScore ? (call.num("rank_by") == 1 ? "handicap_diff" : "net_score")
				: (call.num("type") == 3 ? "handicap_diff" : "handicap_view");
		entries.sort(Comparator.comparingDouble(e -> e.optDouble(by, 999)));
		List<JSONObject> hits = new ArrayList<JSONObject>();
		JSONObject self = null;
		for (int i = 0; i < entries.size(); i++) {
			JSONObject e = entries.get(i).put("rank", i + 1);
			if (self == null && e.optInt("user_id") == me.optInt("user_id")) {
				self = new JSONObject(e.toString()).put("self_rank", "我的排名：第" + (i + 1) + "名")
						.put("percent", (entries.size() - i - 1) * 100 / entries.size() + "%");
			}
			if (e.optString("real_name").contains(call.str("keyword"))) {
				hits.add(e);
			}
		}
		return answer.put("total_count", entries.size()).put("self_rank_info", self == null ? entry(store, me, me, null).put("self_rank", "我的排名：暂无") : self)
				.put("rank_list", Store.page(hits, call.num("start"), call.num("count")));
	}

	/**
	 * One ranked row: the member (with his handicaps as member rows show them), the likes, and the
	 * round for a score ranking, or for a handicap ranking the challenge that the caller last sent
	 * to the member.
	 */
	private static JSONObject entry(Store store, JSONObject me, JSONObject u, JSONObject score) throws Exception {
		int id = u.optInt("user_id");
		JSONObject pub = RowsShared.publicUser(u);
		JSONObject e = new JSONObject().put("user_id", id).put("real_name", u.optString("real_name"))
				.put("head_url", u.optString("headurl")).put("province", u.optString("province")).put("sex", u.optInt("sex"))
				.put("handicap", pub.optString("handicap")).put("handicap_t", pub.optString("handicap_t"))
				.put("handicap_d", pub.optString("handicap_d")).put("duan_level", u.optString("duan_level"))
				.put("handicap_view", String.valueOf(u.optDouble("handicap_index")))
				.put("handicap_diff", u.optString("handicap_d", String.valueOf(u.optDouble("handicap_index"))));
		String table = score == null ? "rank_likes" : "score_likes";
		String key = score == null ? "user_id" : "score_id";
		int target = score == null ? id : score.optInt("score_id");
		int count = 0;
		int liked = 0;
		for (JSONObject l : store.where(table, key, target)) {
			count++;
			liked |= l.optInt("liker_id") == me.optInt("user_id") ? 1 : 0;
		}
		e.put("like_count", count).put("liked", liked);
		for (JSONObject c : score == null ? store.where("challenges", "from_user_id", me.optInt("user_id")) : new ArrayList<JSONObject>()) {
			if (c.optInt("to_user_id") == id) {
				e.put("has_challenge", 1).put("challenge_id", c.optInt("challenge_id"));
			}
		}
		if (score != null) {
			e.put("score_id", target).put("net_score", score.optInt("net_score"))
					.put("handicap_diff", score.optString("handicap_diff")).put("link_url", score.optString("link_url"));
		}
		return e;
	}

	private static boolean isMember(Store store, int teamId, int userId) {
		for (JSONObject m : store.where("team_members", "team_id", teamId)) {
			if (m.optInt("user_id") == userId && m.optInt("status") == 1) {
				return true;
			}
		}
		return false;
	}

	private static int age(String birthday) {
		if (birthday.length() < 4) {
			return 999;
		}
		return Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4));
	}

	/** type: 0 today, 1 yesterday, 2 this week, 3 this month, 4 this year. */
	private static boolean inPeriod(String date, int type) throws Exception {
		if (date.length() < 10) {
			return false;
		}
		Calendar day = Calendar.getInstance();
		day.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date.substring(0, 10)));
		Calendar now = Calendar.getInstance();
		if (type == 1) {
			now.add(Calendar.DAY_OF_YEAR, -1);
		}
		boolean year = day.get(Calendar.YEAR) == now.get(Calendar.YEAR);
		switch (type) {
		case 2:
			return year && day.get(Calendar.WEEK_OF_YEAR) == now.get(Calendar.WEEK_OF_YEAR);
		case 3:
			return year && day.get(Calendar.MONTH) == now.get(Calendar.MONTH);
		case 4:
			return year;
		default:
			return year && day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
		}
	}

	private static JSONObject saveGame(Backend.Call call, boolean submit) throws Exception {
		int userId = call.userId();
		JSONObject game = call.store.find("games", "game_id", call.num("game_id"));
		if (game == null) {
			game = call.store.insert("games", "game_id", new JSONObject().put("user_id", userId));
			game.put("link_url", Pages.url(call.store, "pk", game.getInt("game_id")));
		}
		for (String key : new String[] { "course_id", "cup_group_id", "input_type" }) {
			if (call.body.has(key)) {
				game.put(key, call.num(key));
			}
		}
		for (String key : new String[] { "course_name", "cup_group_name", "date_played" }) {
			if (call.body.has(key)) {
				game.put(key, call.str(key));
			}
		}
		game.put("play_date", game.optString("date_played"));
		String detail = call.str("detail");
		if (!detail.isEmpty()) {
			JSONArray players = new JSONArray(detail);
			JSONArray members = new JSONArray();
			for (int i = 0; i < players.length(); i++) {
				members.put(players.getJSONObject(i).optInt("user_id"));
			}
			game.put("detail", players).put("member_ids", members).put("member_count", players.length());
		}
		if (submit) {
			game.put("submitted", 1);
		}
		return new JSONObject().put("game_id", game.getInt("game_id"));
	}

	/** The holes of a group of holes of any course, as ScoreCup reads them. */
	static JSONArray cups(Store store, int cupGroupId) throws Exception {
		for (JSONObject course : store.table("courses")) {
			JSONArray groups = course.optJSONArray("cup_group_list");
			for (int i = 0; groups != null && i < groups.length(); i++) {
				if (groups.getJSONObject(i).optInt("cup_group_id") == cupGroupId) {
					return groups.getJSONObject(i).getJSONArray("cups");
				}
			}
		}
		return new JSONArray();
	}
}
