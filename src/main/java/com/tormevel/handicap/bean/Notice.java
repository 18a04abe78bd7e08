/*
 * Parses system messages from the "message_list" array of a response object. Each entry becomes a
 * Notice carrying a title, content, link, time, message id, status, type, two object ids and a
 * sender id. An absent or empty array gives null, and unreadable entries are skipped.
 */
package com.tormevel.handicap.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Entity and declares Serializable itself, unlike the other beans here, which extend Base.
 */
public class Notice extends Entity implements Serializable {
	private static final long serialVersionUID = 7878092620026261522L;

	/**
	 * These defaults hold only for a Notice built directly; prase assigns every field, using empty
	 * text or 0 for missing keys.
	 */
	public String title = "";
	public String content = "";
	public String linkUrl = "";
	public String time = "";
	public int messageId = 0;
	public int status = 0;
	public int type = 0;
	public int objectid;
	public int objectid2;
	public int fromUserId;

	public static List<Notice> praseList(JSONObject jsonObj) {
		if (jsonObj == null)
			return null;

		JSONArray meArr = jsonObj.optJSONArray("message_list");
		// Both a missing and an empty message_list give null, so callers cannot tell the two
		// apart.
		if (meArr == null || meArr.length() < 1)
			return null;

		List<Notice> list = new ArrayList<Notice>();
		for (int i = 0; i < meArr.length(); i++) {
			try {
				JSONObject obj = (JSONObject) meArr.get(i);
				// A null element is passed over and produces no Notice.
				if (obj == null)
					continue;

				Notice notice = prase(obj);
				if (notice != null)
					list.add(notice);

			} catch (JSONException e) {
				continue;
			}
		}

		return list;
	}

	public static Notice prase(JSONObject jsonObj) {
		if (jsonObj == null)
			return null;

		Notice notice = new Notice();
		notice.title = jsonObj.optString("title");
		notice.content = jsonObj.optString("content");
		notice.linkUrl = jsonObj.optString("link_url");
		notice.messageId = jsonObj.optInt("message_id");
		notice.status = jsonObj.optInt("status");
		notice.type = jsonObj.optInt("type");
		notice.time = jsonObj.optString("time");
		// object_id and object_id2 go into objectid and objectid2, and their meaning is not
		// interpreted here; missing keys give 0.
		notice.objectid = jsonObj.optInt("object_id");
		notice.objectid2 = jsonObj.optInt("object_id2");
		notice.fromUserId = jsonObj.optInt("from_user_id");

		return notice;
	}

}
