/*
 * Builds Round beans from a round list response, each with its scalar fields, its members and its
 * cup groups. praseList(JSONObject) pulls "round_list", praseList(JSONArray) walks it, and prase
 * delegates members to RoundUser.praseList and groups to CupGroup.praseList.
 */
package com.tormevel.handicap.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记分赛程信息
 * 
 */
public class Round  extends Base{
	private static final long serialVersionUID = 5750166504171228049L;
	public int game_id;
	public String game_name;
	public int course_id;
	public String course_name;
	public int cup_group_id;
	public String cup_group_name;
	public String play_date;
	public int game_type; // 赛程类型
	public int round_type; // 轮次类别
	public int rank_count; // 排行榜显示人数
	/**
	 * Starts as an empty list so it is non-null even when the response has no members; prase
	 * replaces it only for a non-empty array.
	 */
	public List<HoleUser> member_list = new ArrayList<HoleUser>(); // 参赛者列表
	public List<CupGroup> cup_group_list; //分组列表
	
	/**
	 * Null or empty input gives null; non-object elements are dropped without notice.
	 */
	public static List<Round> praseList(JSONArray rawList) {
		if (rawList == null || rawList.length() < 1) {
			return null;
		}
		List<Round> lists = new ArrayList<Round>();
		for (int i = 0; i < rawList.length(); i++) {
			try {
				JSONObject raw = rawList.getJSONObject(i);
				Round item = null;
				if (raw != null && (item = prase(raw)) != null) {
					lists.add(item);
				}
			} catch (JSONException e) {
				
			}
		}
		return lists;
	}

	public static Round prase(JSONObject raw) {
		if (raw == null) {
			return null;
		}
		Round bean = new Round();
		bean.game_id = raw.optInt("game_id"); 
		bean.game_name = raw.optString("game_name"); 
		bean.course_id = raw.optInt("course_id"); 
		bean.course_name = raw.optString("course_name"); 
		bean.cup_group_id = raw.optInt("cup_group_id"); 
		bean.cup_group_name = raw.optString("cup_group_name"); 
		bean.play_date = raw.optString("play_date"); 
		bean.game_type = raw.optInt("game_type"); 
		bean.round_type = raw.optInt("round_type");
		bean.rank_count = raw.optInt("rank_count");
		JSONArray member = raw.optJSONArray("member_list");
		if (member != null && member.length() > 0) {
			bean.member_list = RoundUser.praseList(member);
		} 
		// Unlike member_list, this is assigned without a check, so it holds whatever
		// CupGroup.praseList returns, including for a missing array.
		bean.cup_group_list = CupGroup.praseList(raw.optJSONArray("cup_group_list"));
		return bean;
	}
	
	public static List<Round> praseList(JSONObject raw) {
		if (raw != null) {
			return praseList(raw.optJSONArray("round_list"));
		}
		return null;
	}
}
