/*
 * Maps a team record from JSON into a TeamInfo bean and walks arrays of such records into lists.
 * Field names mostly follow the JSON keys, with a few renamed, such as "is_member" to isMember and
 * "seq_id" to seqId.
 */
package com.tormevel.handicap.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeamInfo  extends Base  {
	private static final long serialVersionUID = -6132871362994299965L;
	public int team_id;
	public String team_name;
	public String description;
	public String province;
	public String city;
	public int creator_id;
	public int team_logo_id;
	public String team_logo;
	public int background_url_id;
	public String background_url;
	public String created_date;
	/**
	 * Stored as the raw integer from "is_open"; a missing key reads as 0.
	 */
	public int is_open;  // 是否开放
	public int isMember;  // 是否是球队成员
	public int memberCount;
	/**
	 * prase never sets this, so parsed teams carry 0.
	 */
	public int newMsgCount;
	public int seqId;
	public int isTop;
	public String handicap_view;
	public int credit;
	
	public int isAdmin;
	
	
	public static TeamInfo prase(JSONObject raw) {
		if (raw == null) {
			return null;
		}
		TeamInfo bean = new TeamInfo();
		bean.team_id = raw.optInt("team_id"); 
		bean.team_name = raw.optString("team_name");
		bean.description = raw.optString("description"); 
		bean.province = raw.optString("province"); 
		bean.city = raw.optString("city"); 
		bean.creator_id = raw.optInt("creator_id"); 
		bean.team_logo_id = raw.optInt("team_logo_id"); 
		bean.team_logo = raw.optString("team_logo"); 
		bean.background_url_id = raw.optInt("background_url_id"); 
		bean.background_url = raw.optString("background_url");
		bean.created_date = raw.optString("created_date"); 
		bean.is_open = raw.optInt("is_open"); 
		bean.isMember = raw.optInt("is_member"); 
		bean.memberCount = raw.optInt("member_count");
		bean.isAdmin = raw.optInt("is_admin");
		bean.seqId = raw.optInt("seq_id");
		bean.isTop = raw.optInt("is_top");
		bean.credit = raw.optInt("credit");
		// Kept as a string from "handicap_view"; a missing key gives an empty string, not null.
		bean.handicap_view = raw.optString("handicap_view");
		return bean;
	}
	
	/**
	 * A null or empty array returns null; non-object elements are caught and skipped, so a
	 * non-empty array can still yield an empty list.
	 */
	public static List<TeamInfo> praseList(JSONArray rawList) {
		if (rawList == null || rawList.length() < 1) {
			return null;
		}
		List<TeamInfo> lists = new ArrayList<TeamInfo>();
		for (int i = 0; i < rawList.length(); i++) {
			TeamInfo item = null;
			try {
				item = prase(rawList.getJSONObject(i));
				if (item != null) {
					lists.add(item);
				}
			} catch (JSONException e) {
				
			}
		}
		return lists;
	}
	
}
