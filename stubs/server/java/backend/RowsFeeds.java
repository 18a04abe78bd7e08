/*
 * Part of the backend stand-in (see Backend): the feed, friend and member paths.
 *
 * Group posts are rows of table "feeds" (group_id, group_type, user_id, text, photos, audio,
 * video, likes, comments); course reviews are RowsCourses' "course_ratings". Friendships are rows of "friends" (user_id, friend_id), one each way;
 * friend requests are messages of type 3 in "messages"; stars are rows of "stars".
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

final class RowsFeeds {
	static void add(Backend b) {
		// Uploads (multipart through the app's NetworkTool): the file is kept, its id answered.
		b.row("/res/photo", call -> upload(call, "photo", "photo_id"), null);
		b.row("/res/video", call -> upload(call, "video", "video_id"), null);
		b.row("/res/audio", call -> upload(call, "audio", "audio_id"), null);

		// A group's feed, newest first, searched by text and paged.
		b.row("/group/feed/list", call -> {
			JSONObject user = call.user();
			List<JSONObject> hits = new ArrayList<JSONObject>();
			for (JSONObject f : call.store.where("feeds", "group_id", call.num("group_id"))) {
				if (f.optInt("group_type") == call.num("group_type") && f.optString("text").contains(call.str("key_word"))) {
					hits.add(0, f);
				}
			}
			return new JSONObject().put("admin", user.optInt("admin")).put("feeds", shown(hits, call, user));
		}, null);
		b.row("/group/feed/publish", call -> {
			JSONObject user = call.user();
			JSONObject feed = new JSONObject().put("group_id", call.num("group_id")).put("group_type", call.num("group_type"))
					.put("user_id", user.getInt("user_id")).put("user_name", user.optString("user_name"))
					.put("headurl", user.optString("headurl")).put("time", now()).put("likes", new JSONArray())
					.put("comments", new JSONArray());
			media(call, feed);
			call.store.insert("feeds", "feed_id", feed);
			return new JSONObject();
		}, null);
		b.row("/group/feed/edit", call -> {
			media(call, own(call, "feeds"));
			return new JSONObject();
		}, null);
		b.row("/group/feed/delete", call -> {
			call.store.table("feeds").remove(own(call, "feeds"));
			return new JSONObject();
		}, null);
		for (String[] t : new String[][] { { "/group/feed", "feeds" } }) {
			String table = t[1];
			// op is whether the caller liked it before: 1 takes the like back, 0 gives it.
			b.row(t[0] + "/like", call -> {
				JSONObject user = call.user();
				JSONObject feed = feed(call, table);
				JSONArray likes = without(feed.getJSONArray("likes"), "user_id", user.optString("user_id"));
				if (call.num("op") != 1) {
					likes.put(new JSONObject().put("user_id", user.getInt("user_id"))
							.put("user_name", user.optString("nickname")).put("time", now()));
				}
				feed.put("likes", likes);
				return new JSONObject();
			}, null);
			b.row(t[0] + "/comment/add", call -> {
				JSONObject user = call.user();
				JSONObject feed = feed(call, table);
				String text = call.need("text", "请输入评论内容");
				JSONObject comment = new JSONObject().put("comment_id", call.store.newId()).put("user_id", user.getInt("user_id"))
						.put("user_name", user.optString("user_name")).put("headurl", user.optString("headurl"))
						.put("time", now()).put("text", text);
				String reply = call.str("reply_comment_id");
				if (!reply.isEmpty()) {
					JSONObject to = find(feed.getJSONArray("comments"), "comment_id", reply);
					if (to == null) {
						throw new Backend.Refusal("评论不存在");
					}
					comment.put("reply_comment_id", reply).put("reply_user_id", to.opt("user_id"))
							.put("reply_user_name", to.optString("user_name"));
				}
				feed.getJSONArray("comments").put(comment);
				return comment;
			}, "comment");
			// The comment's author, the post's author or an admin may delete it.
			b.row(t[0] + "/comment/delete", call -> {
				JSONObject user = call.user();
				JSONObject feed = feed(call, table);
				JSONObject comment = find(feed.getJSONArray("comments"), "comment_id", call.str("comment_id"));
				if (comment == null) {
					throw new Backend.Refusal("评论不存在");
				}
				String me = user.optString("user_id");
				if (!me.equals(comment.optString("user_id")) && !me.equals(feed.optString("user_id")) && user.optInt("admin") != 1) {
					throw new Backend.Refusal("无权删除该评论");
				}
				feed.put("comments", without(feed.getJSONArray("comments"), "comment_id", call.str("comment_id")));
				return new JSONObject();
			}, null);
		}

		// Friends: the caller's, searched by name or phone, paged.
		b.row("/relation/list", call -> {
			List<JSONObject> hits = new ArrayList<JSONObject>();
			for (JSONObject f : call.store.where("friends", "user_id", call.userId())) {
				JSONObject u = call.store.find("users", "user_id", f.opt("friend_id"));
				if (u != null && matches(u, call.str("keyword"))) {
					hits.add(RowsShared.publicUser(u));
				}
			}
			return new JSONObject().put("users", Store.page(hits, call.num("start"), call.num("count")));
		}, null);
		b.row("/relation/delete", call -> {
			String me = String.valueOf(call.userId());
			String other = call.str("to_user_id");
			call.store.table("friends").removeIf(f -> f.optString("user_id").equals(me) && f.optString("friend_id").equals(other)
					|| f.optString("user_id").equals(other) && f.optString("friend_id").equals(me));
			return new JSONObject();
		}, null);

		// All members and the silver-card ones (member_type 3), starred first, with both counts.
		b.row("/user/allUsers", call -> members(call, false), null);
		b.row("/user/allVipUsers", call -> members(call, true), null);
		// op 1 stars the member, 0 takes the star back.
		b.row("/user/addStar", call -> {
			int me = call.userId();
			String friend = call.str("friend_id");
			call.store.table("stars").removeIf(s -> s.optInt("user_id") == me && s.optString("friend_id").equals(friend));
			if (call.num("op") == 1) {
				call.store.table("stars").add(new JSONObject().put("user_id", me).put("friend_id", friend));
			}
			return new JSONObject();
		}, null);
	}

	private static JSONObject upload(Backend.Call call, String part, String idKey) throws Exception {
		byte[] file = call.files.get(part);
		if (file == null || file.length == 0) {
			throw new Backend.Refusal("上传文件为空");
		}
		int id = call.store.saveFile(file);
		call.store.table("uploads").add(new JSONObject().put("id", id).put("duration", call.str("duration")));
		// Screens read the URL as photo_url (profile, portrait) or main_url (game logos).
		return new JSONObject().put(idKey, id).put(part + "_url", call.store.fileUrl(id)).put("main_url", call.store.fileUrl(id));
	}

	/** Text, photos (photo_ids "a,b"), audio and video of a post, as the app sends them. */
	private static void media(Backend.Call call, JSONObject feed) throws Exception {
		String text = call.str("text");
		JSONArray photos = new JSONArray();
		if (!call.str("photo_ids").isEmpty()) {
			for (String id : call.str("photo_ids").split(",", -1)) {
				String url = file(call, id.trim(), "图片不存在");
				photos.put(new JSONObject().put("photo_id", id.trim()).put("main_url", url).put("large_url", url));
			}
		}
		JSONObject audio = null;
		JSONObject video = null;
		if (!call.str("audio_id").isEmpty()) {
			audio = new JSONObject().put("audio_id", call.num("audio_id")).put("duration", duration(call, call.str("audio_id")))
					.put("audio_url", file(call, call.str("audio_id"), "语音不存在"));
		}
		if (!call.str("video_id").isEmpty()) {
			video = new JSONObject().put("video_id", call.num("video_id")).put("duration", duration(call, call.str("video_id")))
					.put("mp4_url", file(call, call.str("video_id"), "视频不存在")).put("jpg_url", call.store.base + "/img/video.png");
		}
		if (text.trim().isEmpty() && photos.length() == 0 && audio == null && video == null) {
			throw new Backend.Refusal("请输入内容");
		}
		feed.put("text", text).put("photos", photos).put("audio", audio == null ? JSONObject.NULL : audio)
				.put("video", video == null ? JSONObject.NULL : video);
		if (call.body.has("is_open")) {
			feed.put("is_open", call.num("is_open"));
		}
	}

	private static String file(Backend.Call call, String id, String refusal) {
		if (!id.matches("\\d+") || call.store.file(id) == null) {
			throw new Backend.Refusal(refusal);
		}
		return call.store.fileUrl(Integer.parseInt(id));
	}

	private static int duration(Backend.Call call, String id) {
		JSONObject u = call.store.find("uploads", "id", id);
		return u == null ? 0 : (int) Math.round(u.optDouble("duration", 0));
	}

	private static JSONObject feed(Backend.Call call, String table) {
		JSONObject feed = call.store.find(table, "feed_id", call.str("feed_id"));
		if (feed == null) {
			throw new Backend.Refusal("该动态不存在");
		}
		return feed;
	}

	/** A post that the caller may change: their own, or any for an admin. */
	private static JSONObject own(Backend.Call call, String table) {
		JSONObject user = call.user();
		JSONObject feed = feed(call, table);
		if (!feed.optString("user_id").equals(user.optString("user_id")) && user.optInt("admin") != 1) {
			throw new Backend.Refusal("只能修改自己的动态");
		}
		return feed;
	}

	/** A page of posts as the caller sees them: counts and whether the caller liked each. */
	private static JSONArray shown(List<JSONObject> rows, Backend.Call call, JSONObject user) throws Exception {
		JSONArray page = Store.page(rows, call.num("start"), call.num("count"));
		JSONArray out = new JSONArray();
		for (int i = 0; i < page.length(); i++) {
			JSONObject f = new JSONObject(page.getJSONObject(i).toString());
			JSONArray likes = f.getJSONArray("likes");
			f.put("like_count", likes.length()).put("comment_count", f.getJSONArray("comments").length())
					.put("liked", find(likes, "user_id", user.optString("user_id")) == null ? 0 : 1);
			out.put(f);
		}
		return out;
	}

	private static JSONObject members(Backend.Call call, boolean silver) throws Exception {
		int me = call.userId();
		List<JSONObject> starred = new ArrayList<JSONObject>();
		List<JSONObject> others = new ArrayList<JSONObject>();
		int vip = 0;
		List<JSONObject> users = call.store.table("users");
		for (JSONObject u : users) {
			vip += u.optInt("member_type") == 3 ? 1 : 0;
			if ((silver && u.optInt("member_type") != 3) || !matches(u, call.str("keyword"))) {
				continue;
			}
			boolean star = false;
			for (JSONObject s : call.store.where("stars", "user_id", me)) {
				star |= s.optString("friend_id").equals(u.optString("user_id"));
			}
			(star ? starred : others).add(RowsShared.publicUser(u).put("is_friend", star ? 1 : 0));
		}
		starred.addAll(others);
		return new JSONObject().put("total_count", users.size()).put("vip_count", vip)
				.put("users", Store.page(starred, call.num("start"), call.num("count")));
	}

	static boolean matches(JSONObject user, String keyword) {
		return (user.optString("user_name") + user.optString("real_name") + user.optString("phone")
				+ user.optString("card_no")).contains(keyword.trim());
	}

	static boolean friends(Store store, Object a, Object b) {
		for (JSONObject f : store.where("friends", "user_id", a)) {
			if (f.optString("friend_id").equals(String.valueOf(b))) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject find(JSONArray rows, String key, String value) {
		for (int i = 0; i < rows.length(); i++) {
			if (rows.optJSONObject(i).optString(key).equals(value)) {
				return rows.optJSONObject(i);
			}
		}
		return null;
	}

	private static JSONArray without(JSONArray rows, String key, String value) {
		JSONArray out = new JSONArray();
		for (int i = 0; i < rows.length(); i++) {
			if (!rows.optJSONObject(i).optString(key).equals(value)) {
				out.put(rows.optJSONObject(i));
			}
		}
		return out;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
