/*
 * Part of the backend stand-in (see Backend): the PK game and ranking paths.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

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
	}

	private static JSONObject saveGame(Backend.Call call, boolean submit) throws Exception {
		int userId = call.userId();
		JSONObject game = call.store.find("games", "game_id", call.num("game_id"));
		if (game == null) {
			game = call.store.insert("games", "game_id", new JSONObject().put("user_id", userId));
			game.put("link_url", call.store.base + "/img/game" + game.getInt("game_id") + ".png");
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
