/*
 * Turns a server JSON reply into Advertisement beans: parse reads the "advertisement" array and
 * hands each element to parseSingle, which copies the five fields with org.json opt getters, so
 * absent keys become 0 or an empty string.
 */
package com.tormevel.handicap.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Advertisement extends Base {

	/**
	 * 广告
	 */
	private static final long serialVersionUID = 1622756556602573356L;
	public int id;
	public int photoId;
	public String photoUrl;
	public String linkUrl;
	public String title;

	public Advertisement() {
	}

	/**
	 * 解析广告
	 * 
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public static List<Advertisement> parse(JSONObject json)
			throws JSONException {
		List<Advertisement> advertisements = new ArrayList<Advertisement>();
		// Three outcomes: a null object or one without the key gives an empty list, a present but
		// empty array gives null, and otherwise a list of the parsed entries comes back, so
		// callers must handle both null and empty.
		if (json != null && json.has("advertisement")) {
			JSONArray jsonArray = json.getJSONArray("advertisement");
			if (jsonArray == null || jsonArray.length() < 1) {
				return null;
			}
			for (int i = 0; i < jsonArray.length(); i++) {
				Advertisement advertisement = parseSingle(jsonArray
						.getJSONObject(i));
				if (advertisement != null) {
					advertisements.add(advertisement);
				}
			}
		}
		return advertisements;
	}

	private static Advertisement parseSingle(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		Advertisement advertisement = new Advertisement();
		advertisement.id = jsonObject.optInt("id");
		advertisement.photoId = jsonObject.optInt("photo_id");
		advertisement.photoUrl = jsonObject.optString("photo_url");
		advertisement.linkUrl = jsonObject.optString("link_url");
		advertisement.title = jsonObject.optString("title");
		return advertisement;
	}
}
