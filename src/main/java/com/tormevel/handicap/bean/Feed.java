/*
 * Parses feed posts and everything nested in them. praseList(JSONObject) takes the "feeds" array
 * and forwards it to praseList(JSONArray), which calls prase for each object element. prase copies
 * the post fields, delegates photos, likes, comments, audio, video and link to their own parsers,
 * and also reads a set of float rating scores plus a course name and id.
 */
package com.tormevel.handicap.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Feed extends Base {

	/**
	 * 广播信息
	 */
	private static final long serialVersionUID = 822830926900376528L;
	public String feedId = "";
	public String time = "";
	public String userId = "";
	public String userName = "";
	public String headurl = "";
	public String text = "";
	public List<Photo> photos = new ArrayList<Photo>();
	public int likeCount;
	public int commentCount;
	public int isTop;
	public int liked;
	public List<Like> likes = new ArrayList<Like>();
	public List<Comment> comments = new ArrayList<Comment>();
	public Audio audio;// 音频
	public Video video;// 视频
	public LinkUrl linkUrl;// 链接
	
	//自定义信息
	public int isMeasure = 0;//判断发现是否为量杆
	
	//量杆信息
	public float total_score;
	public String course_name;
	public float club_score;
	public float caddie_score;
	public float course_rating_score;
	public float fairway_score;
	public float guoling_surface_score;
	public float bunker_score;
	public int course_id;

	/**
	 * 解析广播列表
	 * 
	 * @param jsonObject
	 */
	public static List<Feed> praseList(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		return praseList(jsonObject.optJSONArray("feeds"));
	}

	/**
	 * 解析广播列表
	 * 
	 * @param jsonArray
	 * @return
	 */
	public static List<Feed> praseList(JSONArray jsonArray) {
		// Null or empty input returns null, not an empty list.
		if (jsonArray == null || jsonArray.length() < 1) {
			return null;
		}
		List<Feed> feeds = new ArrayList<Feed>();
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject;
			try {
				jsonObject = jsonArray.getJSONObject(i);
				// Non-object elements throw in getJSONObject and are skipped.
				if (jsonObject == null) {
					continue;
				}
			} catch (JSONException e) {
				continue;
			}
			Feed feed = prase(jsonObject);
			if (feed != null) {
				feeds.add(feed);
			}
		}
		return feeds;
	}

	/**
	 * 解析广播
	 * 
	 * @param jsonObject
	 * @return
	 */
	public static Feed prase(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		Feed feed = new Feed();
		feed.feedId = jsonObject.optString("feed_id");
		feed.time = jsonObject.optString("time");
		feed.userId = jsonObject.optString("user_id");
		feed.userName = jsonObject.optString("user_name");
		feed.headurl = jsonObject.optString("headurl");
		feed.text = jsonObject.optString("text");
		// The empty-list field defaults are replaced by these parser results; Comment.praseList
		// returns null for a missing or empty array, so comments can be null after parsing.
		feed.photos = Photo.praseList(jsonObject.optJSONArray("photos"));
		feed.likeCount = jsonObject.optInt("like_count");
		feed.commentCount = jsonObject.optInt("comment_count");
		// The key here is camelCase "isTop", unlike the snake_case keys around it.
		feed.isTop = jsonObject.optInt("isTop");
		feed.liked = jsonObject.optInt("liked");
		feed.likes = Like.praseList(jsonObject.optJSONArray("likes"));
		feed.comments = Comment.praseList(jsonObject.optJSONArray("comments"));
		// Audio.prase and LinkUrl.prase return null for a null argument, so audio and linkUrl stay
		// null when their keys are absent.
		feed.audio = Audio.prase(jsonObject.optJSONObject("audio"));
		feed.video = Video.prase(jsonObject.optJSONObject("video"));
		feed.linkUrl = LinkUrl.prase(jsonObject.optJSONObject("linkUrl"));
		
		// optDouble yields NaN for a missing score and the float cast keeps it, so a missing score
		// becomes Float.NaN rather than 0.
		feed.total_score = (float) jsonObject.optDouble("total_score");
		feed.course_name = jsonObject.optString("course_name");
		feed.club_score = (float) jsonObject.optDouble("club_score");
		feed.caddie_score = (float) jsonObject.optDouble("caddie_score");
		feed.course_rating_score = (float) jsonObject.optDouble("course_rating_score");
		feed.fairway_score = (float) jsonObject.optDouble("fairway_score");
		feed.guoling_surface_score = (float) jsonObject.optDouble("guoling_surface_score");
		feed.bunker_score = (float) jsonObject.optDouble("bunker_score");
		feed.course_id = jsonObject.optInt("course_id");
		
		return feed;
	}

	/**
	 * Link链接
	 */
	public static class LinkUrl {
		public String title;
		public String photoUrl;
		public String link;
		public String text;

		public static LinkUrl prase(JSONObject jsonObject) {
			if (jsonObject == null) {
				return null;
			}
			LinkUrl linkUrl = new LinkUrl();
			linkUrl.title = jsonObject.optString("title");
			linkUrl.photoUrl = jsonObject.optString("photo_url");
			linkUrl.link = jsonObject.optString("link");
			linkUrl.text = jsonObject.optString("text");
			return linkUrl;
		}
	}
}
