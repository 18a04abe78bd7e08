/*
 * Parses leaderboard entries. They carry the rank and user details, like and challenge flags,
 * membership type, badge list, the score behind the entry and handicap and level strings. Each
 * object is read field by field with org.json defaults for missing keys. praseList applies this to
 * every element of an array, skips elements that are not objects, and returns null for a null or
 * empty array.
 */
package com.tormevel.handicap.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Rank extends Base {
	private static final long serialVersionUID = -8188591309947675736L;

	public int userId;
	public int rank;
	public String realname;
	public String headUrl;
	public String province;
	public String handicapView;
	public String handicapDiff;
	public int likeCount;
	/**
	 * The caller's own rank comes as text, unlike rank, which is an int.
	 */
	public String selfRank;
	/**
	 * liked and hasChallenge are plain ints read with optInt, so a missing key reads as 0.
	 */
	public int liked;
	public int hasChallenge;
	public int challengeId;
	public int sex;

	public String memberType;
	public int memberTypeInt;
	/**
	 * Stays null unless badges_new is a non-empty array, so callers must check for null before
	 * reading it.
	 */
	public String[] badgesNew;

	public int scoreId;
	public int netScore;
	public String linkUrl;

	public String handicap;
	public String handicapT;
	public String handicapD;
	public String duanLevel;
	public String duanUrl;

	public static Rank prase(JSONObject jsonObj) {
		if (jsonObj == null)
			return null;

		Rank rank = new Rank();
		rank.userId = jsonObj.optInt("user_id");
		rank.rank = jsonObj.optInt("rank");
		rank.realname = jsonObj.optString("real_name");
		rank.headUrl = jsonObj.optString("head_url");
		rank.province = jsonObj.optString("province");
		rank.handicapView = jsonObj.optString("handicap_view");
		rank.handicapDiff = jsonObj.optString("handicap_diff");
		rank.likeCount = jsonObj.optInt("like_count");
		rank.selfRank = jsonObj.optString("self_rank");
		rank.liked = jsonObj.optInt("liked");
		rank.hasChallenge = jsonObj.optInt("has_challenge");
		rank.challengeId = jsonObj.optInt("challenge_id");
		rank.sex = jsonObj.optInt("sex");

		rank.memberType = jsonObj.optString("member_type");
		rank.memberTypeInt = jsonObj.optInt("member_type_int");

		JSONArray badgesArr = jsonObj.optJSONArray("badges_new");

		if (badgesArr != null && badgesArr.length() > 0) {
			// Sized to the array length, so every badge has a slot. optString turns a null or
			// missing entry into empty text, so no slot stays null.
			rank.badgesNew = new String[badgesArr.length()];
			for (int i = 0; i < badgesArr.length(); i++) {
				rank.badgesNew[i] = badgesArr.optString(i);
			}
		}

		rank.scoreId = jsonObj.optInt("score_id");
		rank.netScore = jsonObj.optInt("net_score");
		rank.linkUrl = jsonObj.optString("link_url");

		// handicap, handicapT and handicapD are kept as separate strings, each empty when its key
		// is missing.
		rank.handicap = jsonObj.optString("handicap");
		rank.handicapT = jsonObj.optString("handicap_t");
		rank.handicapD = jsonObj.optString("handicap_d");
		rank.duanLevel = jsonObj.optString("duan_level");
		rank.duanUrl = jsonObj.optString("duan_url");

		return rank;
	}

	public static List<Rank> praseList(JSONArray jsonArray) {
		// A null or empty array gives null, not an empty list.
		if (jsonArray == null || jsonArray.length() < 1)
			return null;

		List<Rank> rankList = new ArrayList<Rank>();
		for (int i = 0; i < jsonArray.length(); i++) {
			Rank rk = null;
			try {
				// getJSONObject throws for a non-object element, and the catch below skips it.
				rk = prase(jsonArray.getJSONObject(i));
				if (rk != null)
					rankList.add(rk);

			} catch (JSONException e) {
				continue;
			}
		}

		return rankList;
	}
}
