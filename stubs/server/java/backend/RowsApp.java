/*
 * Part of the backend stand-in (see Backend): the app's start, home and config paths.
 */
package backend;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

final class RowsApp {
	static void add(Backend b) {
		// LogoActivity: the whole answer is the start advert.
		b.row("/app/start", call -> call.store.data.getJSONObject("start_advert"), null);
		// NavigateActivity: links, teenager age and size options.
		b.row("/app/config", call -> call.store.data.getJSONObject("config"), null);
		b.row("/app/msgCount", call -> {
			JSONObject user = call.store.userByToken(call.str("access_token"));
			Object id = user == null ? null : user.opt("user_id");
			return new JSONObject().put("msg_count", unread(call.store, "messages", "user_id", id))
					.put("undo_event_count", unread(call.store, "events", "owner_id", id));
		}, null);
		b.row("/app/advertise", call -> Backend.array(call.store.table("adverts")), "advertisement");
		b.row("/app/news", call -> Store.page(call.store.table("news"), call.num("start"), call.num("count")), "news");
		// The app's version against the latest one of the data file.
		b.row("/app/version", call -> {
			JSONObject latest = call.store.data.getJSONObject("app_version");
			boolean newer = compare(latest.getString("version"), call.str("version")) > 0;
			return new JSONObject().put("update", newer ? 1 : 0).put("version", latest.getString("version"))
					.put("download_url", latest.getString("download_url"));
		}, null);
		// A collect record as /user/collectList lists it: title, link, photo_url, link_id, collected_time.
		b.row("/user/collect", call -> {
			int userId = call.userId();
			String link = call.need("link_url", "链接为空");
			for (JSONObject c : call.store.where("collects", "user_id", userId)) {
				if (link.equals(c.optString("link"))) {
					return new JSONObject();
				}
			}
			String title = link;
			String photo = "";
			for (JSONObject n : call.store.table("news")) {
				if (link.equals(n.optString("url"))) {
					title = n.optString("title");
					photo = n.getJSONArray("photos").optString(0, "");
				}
			}
			for (JSONObject a : call.store.table("adverts")) {
				if (link.equals(a.optString("link_url"))) {
					title = a.optString("title");
					photo = a.optString("photo_url");
				}
			}
			call.store.insert("collects", "link_id", new JSONObject().put("user_id", userId).put("title", title)
					.put("link", link).put("photo_url", photo)
					.put("collected_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
			return new JSONObject();
		}, null);
	}

	/** Rows of a table for this user (under key) whose status is 0 (not yet read or dealt with). */
	private static int unread(Store store, String table, String key, Object userId) {
		int n = 0;
		for (JSONObject row : store.where(table, key, userId)) {
			if (row.optInt("status") == 0) {
				n++;
			}
		}
		return n;
	}

	/** Compares dotted versions part by part, as numbers: "1.10" is newer than "1.9". */
	private static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = num(x, i) - num(y, i);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static int num(String[] parts, int i) {
		try {
			return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
