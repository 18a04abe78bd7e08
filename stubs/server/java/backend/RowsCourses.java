/*
 * Part of the backend stand-in (see Backend): the course paths: directory, ratings, bookings.
 * Courses come from courses.json; each course's booking secretary (a member, by phone) from
 * course-extra.json. Ratings with their likes and comments, uploads and bookings with their
 * message boards are kept from what the app posts.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

final class RowsCourses {
	/** Sort keys of the course lists that order by the members' ratings: key -> rating field. */
	private static final String[][] RATING_SORTS = { { "user_score", "total_score" }, { "club_score", "club_score" },
			{ "caddie_score", "caddie_score" }, { "bunker_score", "bunker_score" },
			{ "guoling_score", "guoling_surface_score" }, { "fairway_score", "fairway_score" } };
	/** Sort keys that order by one tee's difficulty: key -> tee name. */
	private static final String[][] TEE_SORTS = { { "red", "红T" }, { "white", "白T" }, { "blue", "蓝T" },
			{ "gold", "金T" }, { "black", "黑T" } };

	static void add(Backend b) {
		// Course directory (QiuChangActivity, CourseActivity): by keyword, home courses first, then
		// by the sort key; distance from the sent location.
		b.row("/course/listpage", call -> {
			JSONObject me = call.store.userByToken(call.str("access_token"));
			String keyword = call.str("keyword").trim();
			String sort = call.str("sort");
			boolean located = call.body.has("latitude") && call.body.has("longitude");
			List<JSONObject> hits = new ArrayList<JSONObject>();
			for (JSONObject course : call.store.table("courses")) {
				if (!course.optString("course_name").contains(keyword)) {
					continue;
				}
				JSONObject out = new JSONObject(course.toString());
				out.put("is_home", isHome(me, course.optInt("course_id")) ? 1 : 0);
				double km = located ? km(call.body.optDouble("latitude"), call.body.optDouble("longitude"),
						course.optDouble("latitude"), course.optDouble("longitude")) : 0;
				out.put("km", km).put("distance", located ? String.format("%.1f", km) : "");
				out.put("sort_value", sortValue(call.store, course, sort));
				hits.add(out);
			}
			Collections.sort(hits, Comparator.comparingInt((JSONObject c) -> -c.optInt("is_home"))
					.thenComparing(byKey(sort, located)));
			JSONArray page = Store.page(hits, call.num("start"), call.num("count"));
			for (int i = 0; i < page.length(); i++) {
				page.getJSONObject(i).remove("km");
				page.getJSONObject(i).remove("sort_value");
			}
			return new JSONObject().put("course_list", page).put("course_count", hits.size());
		}, null);
		// Home course on or off (op 1/0), kept on the member's row as User.parse reads it
		// (course_id1/course_name1, then course_id2/course_name2).
		b.row("/course/homeSet", call -> {
			JSONObject me = call.user();
			JSONObject course = course(call.store, call.num("course_id"));
			int id = course.getInt("course_id");
			if (call.num("op") == 1) {
				if (!isHome(me, id)) {
					String slot = me.optInt("course_id1") > 0 ? "2" : "1";
					me.put("course_id" + slot, id).put("course_name" + slot, course.optString("course_name"));
				}
			} else {
				for (String slot : new String[] { "1", "2" }) {
					if (me.optInt("course_id" + slot) == id) {
						me.remove("course_id" + slot);
						me.remove("course_name" + slot);
					}
				}
			}
			return new JSONObject();
		}, null);

		// A rating of a course (CourseCommentActivity): scores, text, photo ids or a video id.
		b.row("/course/rating", call -> {
			JSONObject me = call.user();
			JSONObject course = course(call.store, call.num("course_id"));
			if (call.body.optDouble("total_score", 0) <= 0) {
				throw new Backend.Refusal("请给球场综合打分");
			}
			JSONArray photos = new JSONArray();
			for (String id : call.str("photo_ids").split(",")) {
				if (!id.trim().isEmpty()) {
					String url = call.store.fileUrl(Integer.parseInt(id.trim()));
					photos.put(new JSONObject().put("photo_id", id.trim()).put("main_url", url).put("large_url", url));
				}
			}
			JSONObject feed = new JSONObject().put("user_id", me.optString("user_id"))
					.put("user_name", me.optString("user_name")).put("headurl", me.optString("headurl"))
					.put("time", now()).put("text", call.str("content")).put("photos", photos)
					.put("photo_ids", call.str("photo_ids"))
					.put("course_id", course.getInt("course_id")).put("course_name", course.optString("course_name"))
					.put("likes", new JSONArray()).put("comments", new JSONArray());
			for (String key : new String[] { "total_score", "club_score", "caddie_score", "course_rating_score",
					"fairway_score", "guoling_surface_score", "bunker_score" }) {
				feed.put(key, call.body.optDouble(key, 0));
			}
			if (!call.str("video_id").isEmpty()) {
				String url = call.store.fileUrl(call.num("video_id"));
				feed.put("video", new JSONObject().put("video_id", call.num("video_id")).put("mp4_url", url)
						.put("jpg_url", call.store.base + "/img/video.png"));
			}
			call.store.insert("course_ratings", "feed_id", feed);
			return new JSONObject();
		}, null);
		// The ratings feeds: all, one course's, one member's; newest first, by key_word, paged.
		b.row("/course/allRatingList", call -> feeds(call, null, null), "feeds");
		b.row("/course/ratingList", call -> feeds(call, "course_id", call.str("course_id")), "feeds");
		b.row("/course/myRatingList", call -> feeds(call, "user_id", call.str("user_id")), "feeds");
		// Like: op is the caller's state before the tap (1 = it liked, so the like goes).
		b.row("/course/feed/like", call -> {
			JSONObject me = call.user();
			JSONObject feed = feed(call);
			JSONArray likes = feed.getJSONArray("likes");
			for (int i = likes.length() - 1; i >= 0; i--) {
				if (likes.getJSONObject(i).optString("user_id").equals(me.optString("user_id"))) {
					likes.remove(i);
				}
			}
			if (call.num("op") == 0) {
				likes.put(new JSONObject().put("user_id", me.optString("user_id"))
						.put("user_name", me.optString("user_name")).put("time", now()));
			}
			return new JSONObject();
		}, null);
		b.row("/course/feed/comment/add", call -> comment(call, feed(call).getJSONArray("comments")), "comment");
		b.row("/course/feed/comment/delete", call -> uncomment(call, feed(call).getJSONArray("comments")), null);

		// Booking (BookCourseActivity): the course's secretary and the member's own details.
		b.row("/course/initBooking", call -> {
			JSONObject me = call.user();
			JSONObject secretary = secretary(call.store, course(call.store, call.num("course_id")));
			return new JSONObject().put("secretary_id", secretary.optInt("user_id"))
					.put("secretary_phone", secretary.optString("phone")).put("user_name", me.optString("user_name"))
					.put("user_level", me.optString("duan_level"));
		}, null);
		b.row("/course/sendBooking", call -> {
			JSONObject me = call.user();
			JSONObject course = course(call.store, call.num("course_id"));
			JSONObject secretary = secretary(call.store, course);
			String time = call.need("booking_time", "请选择订场时间");
			String description = call.need("description", "请输入订场留言！");
			if (time.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0) {
				throw new Backend.Refusal("不能选择过去的日期");
			}
			call.store.insert("bookings", "book_id", new JSONObject().put("user_id", me.optInt("user_id"))
					.put("user_name", me.optString("user_name")).put("user_level", me.optString("duan_level"))
					.put("secretary_id", secretary.optInt("user_id")).put("secretary_phone", secretary.optString("phone"))
					.put("course_id", course.getInt("course_id")).put("course_name", course.optString("course_name"))
					.put("book_time", time).put("created_time", now()).put("description", description)
					.put("status", 0).put("comments", new JSONArray()));
			return new JSONObject();
		}, null);
		// Sent (type 0) or received by the secretary (type 1), newest first, paged.
		b.row("/course/myBookingList", call -> {
			String who = call.num("type") == 1 ? "secretary_id" : "user_id";
			List<JSONObject> rows = new ArrayList<JSONObject>(call.store.where("bookings", who, call.userId()));
			Collections.reverse(rows);
			return Store.page(rows, call.num("start"), call.num("count"));
		}, "booking_list");
		b.row("/course/booking", call -> booking(call), null);
		b.row("/course/confirmBooking", call -> {
			JSONObject booking = booking(call);
			if (booking.optInt("secretary_id") != call.userId()) {
				throw new Backend.Refusal("只有球场秘书可以接受订场");
			}
			if (booking.optInt("status") != 0) {
				throw new Backend.Refusal("该订场已处理");
			}
			booking.put("status", 1);
			return new JSONObject();
		}, null);
		b.row("/booking/comment/list", call -> new JSONObject().put("comments", booking(call).getJSONArray("comments")), null);
		b.row("/booking/comment/add", call -> comment(call, booking(call).getJSONArray("comments")), "comment");
		b.row("/booking/comment/delete", call -> uncomment(call, booking(call).getJSONArray("comments")), null);
	}

	static JSONObject course(Store store, int id) {
		JSONObject course = store.find("courses", "course_id", id);
		if (course == null) {
			throw new Backend.Refusal("请先选择球场");
		}
		return course;
	}

	private static boolean isHome(JSONObject user, int courseId) {
		return user != null && (user.optInt("course_id1") == courseId || user.optInt("course_id2") == courseId);
	}

	private static Comparator<JSONObject> byKey(String sort, boolean located) {
		if ("name".equals(sort)) {
			return Comparator.comparing((JSONObject c) -> c.optString("course_name"), java.text.Collator.getInstance(java.util.Locale.CHINA));
		}
		if ("distance".equals(sort) && located) {
			return Comparator.comparingDouble((JSONObject c) -> c.optDouble("km"));
		}
		if (sort.isEmpty() || "id".equals(sort) || "distance".equals(sort)) {
			return Comparator.comparingInt((JSONObject c) -> c.optInt("course_id"));
		}
		return Comparator.comparingDouble((JSONObject c) -> -c.optDouble("sort_value"));
	}

	/** The value a course is ordered by (larger first): its hardest tee, one tee, or its members' ratings. */
	private static double sortValue(Store store, JSONObject course, String sort) throws org.json.JSONException {
		double best = 0;
		JSONArray groups = course.optJSONArray("cup_group_list");
		for (int g = 0; groups != null && g < groups.length(); g++) {
			JSONArray tees = groups.getJSONObject(g).optJSONArray("tee_info_list");
			for (int t = 0; tees != null && t < tees.length(); t++) {
				JSONObject tee = tees.getJSONObject(t);
				if ("course_rating".equals(sort) || "slope_rating".equals(sort)) {
					best = Math.max(best, tee.optDouble(sort));
				}
				for (String[] s : TEE_SORTS) {
					if (s[0].equals(sort) && s[1].equals(tee.optString("tee_name"))) {
						best = Math.max(best, tee.optDouble("slope_rating"));
					}
				}
			}
		}
		for (String[] s : RATING_SORTS) {
			if (s[0].equals(sort)) {
				double sum = 0;
				List<JSONObject> ratings = store.where("course_ratings", "course_id", course.optInt("course_id"));
				for (JSONObject r : ratings) {
					sum += r.optDouble(s[1]);
				}
				best = ratings.isEmpty() ? 0 : sum / ratings.size();
			}
		}
		return best;
	}

	private static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static JSONArray feeds(Backend.Call call, String key, String value) throws Exception {
		JSONObject me = call.store.userByToken(call.str("access_token"));
		String myId = me == null ? "" : me.optString("user_id");
		String word = call.str("key_word").trim();
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject feed : call.store.table("course_ratings")) {
			if ((key == null || feed.optString(key).equals(value))
					&& (feed.optString("course_name") + feed.optString("text")).contains(word)) {
				JSONObject out = new JSONObject(feed.toString());
				JSONArray likes = feed.getJSONArray("likes");
				out.put("like_count", likes.length()).put("comment_count", feed.getJSONArray("comments").length());
				out.put("liked", likes.toString().contains("\"user_id\":\"" + myId + "\"") ? 1 : 0);
				hits.add(0, out);
			}
		}
		return Store.page(hits, call.num("start"), call.num("count"));
	}

	private static JSONObject feed(Backend.Call call) {
		JSONObject feed = call.store.find("course_ratings", "feed_id", call.str("feed_id"));
		if (feed == null) {
			throw new Backend.Refusal("该点评已删除");
		}
		return feed;
	}

	/** A booking that the caller sent or, as the course's secretary, received. */
	private static JSONObject booking(Backend.Call call) {
		int me = call.userId();
		JSONObject booking = call.store.find("bookings", "book_id", call.num("book_id"));
		if (booking == null || (booking.optInt("user_id") != me && booking.optInt("secretary_id") != me)) {
			throw new Backend.Refusal("订场不存在");
		}
		return booking;
	}

	private static JSONObject secretary(Store store, JSONObject course) {
		JSONObject extra = store.find("course_secretaries", "course_id", course.optInt("course_id"));
		JSONObject secretary = extra == null ? null : store.find("users", "phone", extra.optString("secretary_phone"));
		if (secretary == null) {
			throw new Backend.Refusal("该球场暂未开通订场");
		}
		return secretary;
	}

	/** A comment by the caller, as a reply when reply_comment_id names one of the list. */
	private static JSONObject comment(Backend.Call call, JSONArray comments) throws Exception {
		JSONObject me = call.user();
		String text = call.need("text", "请输入评论内容");
		JSONObject comment = new JSONObject().put("comment_id", String.valueOf(call.store.newId()))
				.put("user_id", me.optString("user_id")).put("user_name", me.optString("user_name"))
				.put("headurl", me.optString("headurl")).put("time", now()).put("text", text);
		for (int i = 0; i < comments.length(); i++) {
			JSONObject to = comments.getJSONObject(i);
			if (to.optString("comment_id").equals(call.str("reply_comment_id"))) {
				comment.put("reply_comment_id", to.optString("comment_id")).put("reply_user_id", to.optString("user_id"))
						.put("reply_user_name", to.optString("user_name"));
			}
		}
		comments.put(comment);
		return comment;
	}

	/** Deletes one of the caller's own comments. */
	private static JSONObject uncomment(Backend.Call call, JSONArray comments) throws Exception {
		String me = String.valueOf(call.userId());
		for (int i = 0; i < comments.length(); i++) {
			JSONObject c = comments.getJSONObject(i);
			if (c.optString("comment_id").equals(call.str("comment_id"))) {
				if (!c.optString("user_id").equals(me)) {
					throw new Backend.Refusal("只能删除自己的评论");
				}
				comments.remove(i);
				return new JSONObject();
			}
		}
		throw new Backend.Refusal("评论不存在");
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
