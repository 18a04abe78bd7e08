/*
 * Parses challenge records from a server reply: praseList takes the wrapper object, finds its
 * "challenge_list" array and feeds each object element to prase, which copies fourteen fields. All
 * reads use opt getters, so missing keys become 0 for ints and an empty string for text, and prase
 * itself never throws. The list parser returns null when the wrapper is null or the array is
 * missing or empty, so callers see null rather than an empty list in those cases.
 */
package com.tormevel.handicap.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Challenge extends Entity implements Serializable {

	/**
	 * 约战
	 */
	private static final long serialVersionUID = 4594152975087291837L;
	public int challengeId;
	public int toUserId;
	public int fromUserId;
	public String challengeDate;
	public String fromUserName;
	public String toUserName;
	public String price;
	public String address;
	public int feedCount;
	public String description;
	public String createdDate;
	public String handicapView;
	public String city;
	public String headUrl;

	public Challenge() {
	}

	/**
	 * 解析约战列表
	 * 
	 * @param json
	 * @return
	 */
	public static List<Challenge> praseList(JSONObject json) {
		if (json == null) {
			return null;
		}
		JSONArray jsonArray = json.optJSONArray("challenge_list");
		if (jsonArray == null || jsonArray.length() < 1) {
			return null;
		}
		List<Challenge> challenges = new ArrayList<Challenge>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				// Each element is cast to JSONObject; a lookup that throws JSONException is caught
				// below and that entry skipped.
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				if (jsonObject == null) {
					continue;
				}
				Challenge challenge = prase(jsonObject);
				if (challenge != null) {
					challenges.add(challenge);
				}
			} catch (JSONException e) {
				continue;
			}
		}
		return challenges;
	}

	/**
	 * 解析约战
	 * 
	 * @param jsonObject
	 * @return
	 */
	public static Challenge prase(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		Challenge challenge = new Challenge();
		challenge.challengeId = jsonObject.optInt("challenge_id");
		challenge.toUserId = jsonObject.optInt("to_user_id");
		challenge.fromUserId = jsonObject.optInt("from_user_id");
		challenge.fromUserName = jsonObject.optString("from_user_name");
		challenge.toUserName = jsonObject.optString("to_user_name");
		challenge.price = jsonObject.optString("price");
		challenge.address = jsonObject.optString("address");
		challenge.feedCount = jsonObject.optInt("feed_count");
		challenge.description = jsonObject.optString("description");
		challenge.challengeDate = jsonObject.optString("challenge_date");
		challenge.createdDate = jsonObject.optString("created_date");
		challenge.handicapView = jsonObject.optString("handicap_view");
		challenge.city = jsonObject.optString("city");
		// The key is "headurl" with no underscore, unlike the other keys here.
		challenge.headUrl = jsonObject.optString("headurl");
		return challenge;
	}
}
