/*
 * Parses saved-link records: praseList pulls the "link_url_list" array from a wrapper object and
 * passes each object element to prase, which fills title, link, photo URL, id and time. The
 * empty-string field defaults are replaced by optString results, which are themselves empty
 * strings when a key is absent.
 */
package com.tormevel.handicap.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Collect extends Entity implements Serializable {

	/**
	 * 收藏
	 */
	private static final long serialVersionUID = -7483111139066919865L;
	public String title = "";
	public String link = "";
	public String photoUrl = "";
	public String time = "";
	public int linkId;

	/**
	 * 解析收藏列表
	 * 
	 * @param json
	 * @return
	 */
	public static List<Collect> praseList(JSONObject json) {
		// A null wrapper, an absent array or an empty array all return null instead of an empty
		// list.
		if (json == null) {
			return null;
		}
		JSONArray jsonArray = json.optJSONArray("link_url_list");
		if (jsonArray == null || jsonArray.length() < 1) {
			return null;
		}
		List<Collect> collects = new ArrayList<Collect>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				if (jsonObject == null) {
					continue;
				}
				Collect collect = prase(jsonObject);
				if (collect != null) {
					collects.add(collect);
				}
			} catch (JSONException e) {
				continue;
			}
		}
		return collects;
	}

	/**
	 * 解析收藏对象
	 * 
	 * @param jsonObject
	 * @return
	 */
	public static Collect prase(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		Collect collect = new Collect();
		collect.title = jsonObject.optString("title");
		collect.link = jsonObject.optString("link");
		collect.photoUrl = jsonObject.optString("photo_url");
		collect.linkId = jsonObject.optInt("link_id");
		// Stored under "collected_time" in the JSON but kept as time here.
		collect.time = jsonObject.optString("collected_time");
		return collect;
	}
}
