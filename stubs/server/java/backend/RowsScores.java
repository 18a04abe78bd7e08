/*
 * Part of the backend stand-in (see Backend): the score paths. A round is a row of table
 * "scores": created as a draft by /score/create (status 0), kept with its strokes by
 * /score/submit or straight away by /score/createTotal (status 1). PK games are rows of table
 * "games" (made by /game/create, with the creator's user_id and the fields PKRecord reads).
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class RowsScores {
	static void add(Backend b) {
		// A round hole by hole: the chosen group's holes, each with the new round's id.
		b.row("/score/create", call -> {
			JSONObject score = newScore(call);
			JSONArray cups = group(call).getJSONArray("cups");
			JSONArray out = new JSONArray();
			for (int i = 0; i < cups.length(); i++) {
				out.put(new JSONObject(cups.getJSONObject(i).toString()).put("score", 0).put("score_id", score.getInt("score_id")));
			}
			return new JSONObject().put("score_id", score.getInt("score_id")).put("score_cup_list", out);
		}, null);
		// The strokes of a created round: hole scores, out and in, and the witness.
		b.row("/score/submit", call -> {
			JSONObject score = call.store.find("scores", "score_id", call.num("score_id"));
			if (score == null || score.getInt("user_id") != call.userId()) {
				throw new Backend.Refusal("成绩不存在");
			}
			score.put("cup_scores", new JSONArray(call.str("cup_scores"))).put("out", call.num("out")).put("in", call.num("in"));
			return keep(call, score, call.num("out") + call.num("in"), "逐洞");
		}, null);
		// A round by its total strokes, kept at once.
		b.row("/score/createTotal", call -> {
			int total = call.num("total_score");
			if (total <= 0) {
				throw new Backend.Refusal("请输入正确的总杆数");
			}
			return keep(call, newScore(call), total, "总杆");
		}, null);
		// The member's kept rounds, sorted by date (newest first), total or differential (lowest
		// first), paged; total_count is the number of rounds.
		b.row("/score/list", call -> {
			String userId = call.str("user_id").isEmpty() ? String.valueOf(call.userId()) : call.str("user_id");
			List<JSONObject> rounds = rounds(call.store, userId);
			String sort = call.str("sort");
			if ("total".equals(sort)) {
				rounds.sort(Comparator.comparingInt(s -> s.optInt("total_score")));
			} else if ("diff".equals(sort)) {
				rounds.sort(Comparator.comparingDouble(s -> s.optDouble("handicap_diff")));
			}
			return new JSONObject().put("total_count", rounds.size())
					.put("score_list", Store.page(rounds, call.num("start"), call.num("count")));
		}, null);
		// A photo of a round's card (multipart: score_id and the file "photo").
		b.row("/score/photo", call -> {
			JSONObject score = call.store.find("scores", "score_id", call.num("score_id"));
			if (score == null || call.files.get("photo") == null) {
				throw new Backend.Refusal("上传失败");
			}
			score.put("photo_url", call.store.fileUrl(call.store.saveFile(call.files.get("photo"))));
			return new JSONObject();
		}, null);
		// The member card: the member's handicap and the last 20 rounds, "*" (used) on the best 8.
		b.row("/user/handicap/get", call -> {
			JSONObject user = call.user();
			JSONObject handicap = new JSONObject().put("real_name", user.optString("real_name"))
					.put("english_name", user.optString("english_name")).put("duan_level", user.optString("duan_level"))
					.put("card_no", user.optString("card_no")).put("update_date", user.optString("update_date"))
					.put("invalid_date", user.optString("invalid_date"))
					.put("handicap", user.optString("handicap", String.valueOf(user.optDouble("handicap_index"))));
			JSONArray list = new JSONArray();
			for (JSONObject s : rounds(call.store, user.getString("user_id"))) {
				int course = s.optInt("course_id");
				boolean home = course > 0 && (course == user.optInt("course_id1") || course == user.optInt("course_id2"));
				list.put(new JSONObject().put("date_played", s.optString("date_played")).put("total_score", s.optInt("total_score"))
						.put("used", s.optInt("used")).put("course_flag", home ? "H" : "A"));
			}
			return new JSONObject().put("handicap", handicap).put("score_list", list);
		}, null);
		// The PK games the member made or played in, newest first, paged.
		b.row("/game/list", call -> {
			String userId = call.str("user_id").isEmpty() ? String.valueOf(call.userId()) : call.str("user_id");
			List<JSONObject> games = new ArrayList<JSONObject>();
			for (JSONObject g : call.store.table("games")) {
				JSONArray members = g.optJSONArray("member_ids");
				boolean in = userId.equals(g.optString("user_id"));
				for (int i = 0; members != null && i < members.length(); i++) {
					in |= userId.equals(members.optString(i));
				}
				if (in) {
					games.add(0, g);
				}
			}
			return new JSONObject().put("total_count", games.size())
					.put("record_list", Store.page(games, call.num("start"), call.num("count")));
		}, null);
		// Deletes a PK game that the member made.
		b.row("/game/delete", call -> {
			JSONObject game = call.store.find("games", "game_id", call.num("game_id"));
			if (game == null || game.optInt("user_id") != call.userId()) {
				throw new Backend.Refusal("只能删除自己创建的PK");
			}
			call.store.table("games").remove(game);
			return new JSONObject();
		}, null);
	}

	/** The posted course's posted group, from the course data. */
	private static JSONObject group(Backend.Call call) throws Exception {
		JSONObject course = call.store.find("courses", "course_id", call.num("course_id"));
		JSONArray groups = course == null ? new JSONArray() : course.getJSONArray("cup_group_list");
		for (int i = 0; i < groups.length(); i++) {
			if (groups.getJSONObject(i).getInt("cup_group_id") == call.num("cup_group_id")) {
				return groups.getJSONObject(i);
			}
		}
		throw new Backend.Refusal("请选择球场和分场");
	}

	/** A draft round of the caller with the posted course, group, tee and date. */
	private static JSONObject newScore(Backend.Call call) throws Exception {
		JSONObject group = group(call);
		return call.store.insert("scores", "score_id", new JSONObject().put("user_id", call.userId())
				.put("date_played", call.need("date_played", "请选择日期")).put("course_id", call.num("course_id"))
				.put("course_name", call.store.find("courses", "course_id", call.num("course_id")).getString("course_name")).put("cup_group_id", call.num("cup_group_id"))
				.put("cup_group_name", group.getString("cup_group_name")).put("tee_name", call.str("tee_name"))
				.put("slope_rating", call.num("slope_rating")).put("course_rating", call.body.optDouble("course_rating"))
				.put("status", 0));
	}

	/**
	 * Keeps a round with its total: the differential (113 / slope x (total - rating), one
	 * decimal), the net score (total less the course handicap, index x slope / 113 rounded, as the
	 * app counts it), its card's address and witness; then marks the best 8 of the member's last
	 * 20 as used, and the member's handicap index becomes their mean (one decimal). Answers the
	 * card's address, the id and the date played.
	 */
	private static JSONObject keep(Backend.Call call, JSONObject score, int total, String type) throws Exception {
		int id = score.getInt("score_id");
		double diff = Math.round(113.0 / score.getInt("slope_rating") * (total - score.getDouble("course_rating")) * 10) / 10.0;
		JSONObject user = call.store.find("users", "user_id", score.get("user_id"));
		double index = user.optDouble("handicap_index", 0);
		score.put("net_score", total - Math.round(index * score.getInt("slope_rating") / 113.0F));
		score.put("total_score", total).put("handicap_diff", String.valueOf(diff)).put("score_type", type)
				.put("observer_id", call.num("observer_id")).put("link_url", call.store.base + "/web/score/" + id)
				.put("photo_url", "").put("status", 1);
		List<JSONObject> last = rounds(call.store, score.getString("user_id"));
		for (JSONObject s : last) {
			s.put("used", 0);
		}
		last = new ArrayList<JSONObject>(last.subList(0, Math.min(20, last.size())));
		last.sort(Comparator.comparingDouble(s -> s.optDouble("handicap_diff")));
		double sum = 0;
		for (int i = 0; i < last.size(); i++) {
			last.get(i).put("used", i < 8 ? 1 : 0);
			sum += i < 8 ? last.get(i).optDouble("handicap_diff") : 0;
		}
		user.put("handicap_index", Math.round(sum / Math.min(8, last.size()) * 10) / 10.0);
		return new JSONObject().put("score_url", score.getString("link_url")).put("score_id", id)
				.put("date_played", score.getString("date_played"));
	}

	/** A member's kept rounds, newest played first. */
	static List<JSONObject> rounds(Store store, String userId) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject s : store.where("scores", "user_id", userId)) {
			if (s.optInt("status") == 1) {
				out.add(s);
			}
		}
		out.sort((x, y) -> y.optString("date_played").compareTo(x.optString("date_played")) != 0
				? y.optString("date_played").compareTo(x.optString("date_played")) : y.optInt("score_id") - x.optInt("score_id"));
		return out;
	}
}
