/*
 * Part of the backend stand-in (see Backend): the web pages that the app opens in its WebViews, at
 * the links the stand-in hands out ({base}/web/..., and a side game's /special/rank?game_id=).
 * Each GET builds a plain HTML page with a <title> from the store. Table-driven: the part of the
 * path after /web/ names a content page of the data file ("pages"); else its first part names the
 * page below and the next part (or the query's game_id) the row that it shows.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Pages {
	/** The page of one row: its title and body, or null when there is no such row. */
	private interface Page {
		String[] build(Store store, String id);
	}

	private static final Map<String, Page> PAGES = new HashMap<String, Page>();
	static {
		PAGES.put("score", Pages::score);
		PAGES.put("pk", Pages::pk);
		PAGES.put("competition", Pages::competition);
		PAGES.put("special", Pages::special);
		PAGES.put("rule", Pages::rule);
		PAGES.put("course", Pages::course);
		PAGES.put("news", (store, id) -> {
			JSONObject n = store.find("news", "id", id);
			return n == null ? null : new String[] { n.optString("title"), p(n.optString("time")) + images(n.optJSONArray("photos")) };
		});
		PAGES.put("adv", (store, id) -> {
			JSONObject a = store.find("adverts", "id", id);
			return a == null ? null : new String[] { a.optString("title"), images(new JSONArray().put(a.optString("photo_url"))) };
		});
		PAGES.put("rank", (store, id) -> {
			List<JSONObject> users = new ArrayList<JSONObject>();
			for (JSONObject u : store.table("users")) {
				if (u.has("handicap_index")) {
					users.add(u);
				}
			}
			users.sort(Comparator.comparingDouble(u -> u.optDouble("handicap_index")));
			List<String[]> rows = new ArrayList<String[]>();
			rows.add(new String[] { "名次", "球员", "差点指数" });
			for (JSONObject u : users) {
				rows.add(new String[] { String.valueOf(rows.size()), u.optString("real_name"), String.valueOf(u.optDouble("handicap_index")) });
			}
			return new String[] { "差点排行榜", table(rows) };
		});
	}

	/** The words of a side game's set-up, as CreateGameActivity offers them. */
	private static final String[][] RULES = { { "斗地主", "拉斯" }, { "固定组队", "成绩组队" },
			{ "斗地主1分", "斗地主2分", "斗地主3分" }, { "拉斯1分", "拉斯2分", "拉斯2分(相加)", "拉斯3分" },
			{ "不加倍", "鸟2倍,鹰4倍,金鹰8倍", "鸟3倍,鹰6倍,金鹰9倍", "鸟4倍,鹰8倍,金鹰16倍" } };

	/** The link to the page of a row, as the rows hand it out. */
	static String url(Store store, String page, int id) {
		return store.base + "/web/" + page + "/" + id;
	}

	/** The page at a path (after /v1) with its query, or null when there is none. */
	static byte[] html(Store store, String path, String query) {
		String rest = path.equals("/special/rank") ? "special" : path.substring("/web/".length());
		String[] parts = rest.split("/");
		String id = parts.length > 1 ? parts[1] : query != null && query.startsWith("game_id=") ? query.substring(8) : "";
		JSONObject content = store.data.optJSONObject("pages").optJSONObject(rest);
		Page page = PAGES.get(parts[0]);
		String[] built = content != null ? new String[] { content.optString("title"), p(content.optString("text")) }
				: page == null ? null : page.build(store, id);
		if (built == null) {
			return null;
		}
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(built[0]) + "</title></head><body><h1>" + esc(built[0]) + "</h1>" + built[1] + "</body></html>")
				.getBytes(StandardCharsets.UTF_8);
	}

	/** A kept round (RowsScores): date, course, tee, each hole, front and back nine, total, differential. */
	private static String[] score(Store store, String id) {
		JSONObject s = store.find("scores", "score_id", id);
		if (s == null || s.optInt("status") != 1) {
			return null;
		}
		JSONObject u = store.find("users", "user_id", s.optInt("user_id"));
		String body = p("日期：" + s.optString("date_played")) + p("球场：" + s.optString("course_name") + " " + s.optString("cup_group_name"))
				+ p("T台：" + s.optString("tee_name"));
		JSONArray cups = s.optJSONArray("cup_scores");
		if (cups != null) {
			String[] hole = new String[cups.length() + 1], par = new String[cups.length() + 1], score = new String[cups.length() + 1];
			hole[0] = "洞";
			par[0] = "标准杆";
			score[0] = "杆数";
			for (int i = 0; i < cups.length(); i++) {
				hole[i + 1] = cups.optJSONObject(i).optString("cup");
				par[i + 1] = cups.optJSONObject(i).optString("par");
				score[i + 1] = cups.optJSONObject(i).optString("score");
			}
			List<String[]> rows = new ArrayList<String[]>();
			rows.add(hole);
			rows.add(par);
			rows.add(score);
			body += table(rows) + p("前九：" + s.optInt("out") + " 后九：" + s.optInt("in"));
		}
		body += p("总杆：" + s.optInt("total_score")) + p("差点微分：" + s.optString("handicap_diff"));
		return new String[] { (u == null ? "" : u.optString("real_name")) + " " + s.optString("date_played") + " 成绩卡", body };
	}

	/** A PK game (RowsRanks): its players' holes, total, handicap strokes and net, in standing order. */
	private static String[] pk(Store store, String id) {
		JSONObject g = store.find("games", "game_id", id);
		if (g == null) {
			return null;
		}
		List<JSONObject> players = list(g.optJSONArray("detail"));
		return new String[] { "PK成绩 " + g.optString("course_name") + " " + g.optString("date_played"),
				p("日期：" + g.optString("date_played")) + p("球场：" + g.optString("course_name") + " " + g.optString("cup_group_name"))
						+ standings(store, g, players, new String[] { "T台", "让杆" }, new String[] { "tee_name", "sub_count" }) };
	}

	/** A competition, or a round of a multi-round one (RowsGames, RowsMulti): its players in standing order. */
	private static String[] competition(Store store, String id) {
		JSONObject g = store.find("handicap_games", "game_id", id);
		if (g == null) {
			return null;
		}
		List<JSONObject> players = new ArrayList<JSONObject>();
		for (JSONObject m : store.where("handicap_game_members", "game_id", id)) {
			if (m.optInt("is_caddie") != 1) {
				players.add(m);
			}
		}
		return new String[] { g.optString("game_name") + " 成绩排名",
				p("日期：" + g.optString("date_played")) + p("球场：" + g.optString("course_name") + " " + g.optString("cup_group_name"))
						+ standings(store, g, players, new String[] { "组" }, new String[] { "group_no" }) };
	}

	/** A side game's rank (RowsMulti): its members by their summed game points, most first. */
	private static String[] special(Store store, String id) {
		JSONObject g = store.find("special_games", "game_id", id);
		if (g == null) {
			return null;
		}
		List<JSONObject> members = list(g.optJSONArray("member_list"));
		Map<JSONObject, Integer> points = new HashMap<JSONObject, Integer>();
		for (JSONObject m : members) {
			int sum = 0;
			for (JSONObject cup : list(m.optJSONArray("cup_list"))) {
				sum += cup.optInt("game_score");
			}
			points.put(m, sum);
		}
		members.sort((x, y) -> points.get(y) - points.get(x));
		List<String[]> rows = new ArrayList<String[]>();
		rows.add(new String[] { "名次", "球员", "总杆", "点数" });
		for (JSONObject m : members) {
			rows.add(new String[] { String.valueOf(rows.size()), m.optString("user_name"), m.optString("total_count", "0"), String.valueOf(points.get(m)) });
		}
		return new String[] { g.optString("game_name") + " 排名", p("日期：" + g.optString("play_date"))
				+ p("球场：" + g.optString("course_name") + " " + g.optString("cup_group_name")) + table(rows) };
	}

	/** A side game's rules (RowsMulti): the game, teams, scoring and bonus it was set up with. */
	private static String[] rule(Store store, String id) {
		JSONObject g = store.find("special_games", "game_id", id);
		if (g == null) {
			return null;
		}
		int type = g.optInt("game_type");
		return new String[] { g.optString("game_name") + " 游戏规则", p("游戏：" + word(RULES[0], type))
				+ p("组队：" + word(RULES[1], g.optInt("team_type"))) + p("计分：" + word(RULES[type == 0 ? 2 : 3], g.optInt("score_type")))
				+ p("计分奖励：" + word(RULES[4], g.optInt("is_bird"))) };
	}

	/** A course of the data file: place, price, rating, and each group's holes and tees. */
	private static String[] course(Store store, String id) {
		JSONObject c = store.find("courses", "course_id", id);
		if (c == null) {
			return null;
		}
		String body = p(c.optString("province") + " " + c.optString("city")) + p("价格：" + c.optString("sell_price") + "元（原价"
				+ c.optString("price") + "元）") + p("评分：" + c.optString("course_rating"));
		for (JSONObject group : list(c.optJSONArray("cup_group_list"))) {
			List<String[]> rows = new ArrayList<String[]>();
			rows.add(new String[] { "洞", "标准杆", "码数" });
			for (JSONObject cup : list(group.optJSONArray("cups"))) {
				rows.add(new String[] { cup.optString("cup"), cup.optString("par"), cup.optString("yards") });
			}
			String tees = "";
			for (JSONObject tee : list(group.optJSONArray("tee_info_list_m"))) {
				tees += " " + tee.optString("tee_name") + " " + tee.optString("course_rating") + "/" + tee.optString("slope_rating");
			}
			for (JSONObject tee : list(group.optJSONArray("tee_info_list_f"))) {
				tees += " " + tee.optString("tee_name") + "(女) " + tee.optString("course_rating") + "/" + tee.optString("slope_rating");
			}
			body += "<h2>" + esc(group.optString("cup_group_name")) + "</h2>" + p("T台：" + tees.trim()) + table(rows);
		}
		return new String[] { c.optString("course_name"), body };
	}

	/**
	 * Players in standing order (net, then total; those without strokes yet last), a row each:
	 * place, name, the extra keys, each hole of the game's group of holes, total and net.
	 */
	private static String standings(Store store, JSONObject game, List<JSONObject> players, String[] heads, String[] keys) {
		List<JSONObject> cups;
		try {
			cups = list(RowsRanks.cups(store, game.optInt("cup_group_id")));
		} catch (Exception e) {
			cups = new ArrayList<JSONObject>();
		}
		players.sort(Comparator.comparing((JSONObject m) -> m.optInt("total_count") == 0)
				.thenComparingInt(m -> m.optInt("net_count")).thenComparingInt(m -> m.optInt("total_count")));
		List<String[]> rows = new ArrayList<String[]>();
		int width = 4 + heads.length + cups.size();
		String[] head = new String[width], par = new String[width];
		head[0] = "名次";
		head[1] = "球员";
		par[0] = "";
		par[1] = "标准杆";
		int parSum = 0;
		for (int k = 0; k < heads.length; k++) {
			head[2 + k] = heads[k];
			par[2 + k] = "";
		}
		for (int c = 0; c < cups.size(); c++) {
			head[2 + heads.length + c] = cups.get(c).optString("cup");
			par[2 + heads.length + c] = cups.get(c).optString("par");
			parSum += cups.get(c).optInt("par");
		}
		head[width - 2] = "总杆";
		head[width - 1] = "净杆";
		par[width - 2] = String.valueOf(parSum);
		par[width - 1] = "";
		rows.add(head);
		rows.add(par);
		for (JSONObject m : players) {
			String[] row = new String[width];
			row[0] = String.valueOf(rows.size() - 1);
			row[1] = m.optString("user_name");
			for (int k = 0; k < keys.length; k++) {
				row[2 + k] = m.optString(keys[k]);
			}
			for (int c = 0; c < cups.size(); c++) {
				row[2 + heads.length + c] = "";
				for (JSONObject hole : list(m.optJSONArray("cup_list"))) {
					if (hole.optInt("cup") == cups.get(c).optInt("cup") && hole.optInt("score") > 0) {
						row[2 + heads.length + c] = hole.optString("score");
					}
				}
			}
			row[width - 2] = m.optString("total_count", "0");
			row[width - 1] = m.optString("net_count", "0");
			rows.add(row);
		}
		return table(rows);
	}

	private static List<JSONObject> list(JSONArray array) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; array != null && i < array.length(); i++) {
			if (array.optJSONObject(i) != null) {
				out.add(array.optJSONObject(i));
			}
		}
		return out;
	}

	private static String word(String[] words, int i) {
		return i >= 0 && i < words.length ? words[i] : "";
	}

	private static String p(String text) {
		return "<p>" + esc(text) + "</p>";
	}

	private static String images(JSONArray urls) {
		String out = "";
		for (int i = 0; urls != null && i < urls.length(); i++) {
			out += "<p><img src=\"" + esc(urls.optString(i)) + "\" width=\"100%\"></p>";
		}
		return out;
	}

	/** A table; its first row is the heading. */
	private static String table(List<String[]> rows) {
		StringBuilder out = new StringBuilder("<table border=\"1\" cellspacing=\"0\" cellpadding=\"2\">");
		for (int r = 0; r < rows.size(); r++) {
			out.append("<tr>");
			for (String cell : rows.get(r)) {
				out.append(r == 0 ? "<th>" : "<td>").append(esc(cell)).append(r == 0 ? "</th>" : "</td>");
			}
			out.append("</tr>");
		}
		return out.append("</table>").toString();
	}

	private static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
