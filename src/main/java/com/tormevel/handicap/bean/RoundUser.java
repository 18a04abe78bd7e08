/*
 * Maps member JSON into HoleUser beans and lays members out in fixed seat slots for scoring
 * groups. praseGroupList walks the groups, adjustPosition orders each group's members into a
 * padded row, and prase does the per-member field mapping used by both list methods. Returned
 * items are plain HoleUser instances, not RoundUser.
 */
package com.tormevel.handicap.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoundUser extends HoleUser{

	public static List<HoleUser> praseList(JSONArray rawList) {
		if (rawList == null || rawList.length() < 1) {
			return null;
		}
		List<HoleUser> lists = new ArrayList<HoleUser>();
		for (int i = 0; i < rawList.length(); i++) {
			try {
				JSONObject raw = rawList.getJSONObject(i);
				HoleUser item = null;
				if (raw != null && (item = prase(raw)) != null) {
					lists.add(item);
				}
			} catch (JSONException e) {
				
			}
		}
		return lists;
	}
	
	/**
	 * Flattens all groups into one list, each group adding its adjusted, padded row in order;
	 * groups without members add nothing, so adjustPosition never returns null here.
	 */
	public static List<HoleUser> praseGroupList(JSONArray rawList) {
        if (rawList == null || rawList.length() < 1) {
            return null;
        }
        List<HoleUser> lists = new ArrayList<HoleUser>();
        for (int i = 0; i < rawList.length(); i++) {
            try {
                JSONObject raw = rawList.getJSONObject(i);
                if (raw != null) {
                	JSONArray member_list = raw.optJSONArray("member_list");
                	if (member_list != null && member_list.length() > 0) {
	                	lists.addAll(adjustPosition(member_list));
                	}

                }
            } catch (JSONException e) {
                
            }
        }
        return lists;
    }
	
	
	/**
	 * Leaves slot zero blank when the first member is not the recorder, holds the caddie aside,
	 * then pads with blank HoleUsers to five slots, or to four with the caddie placed last.
	 * Example: A (not recorder), B, C (caddie) gives [blank, A, B], count 3, one pad, then [blank,
	 * A, B, blank, C]. With four or more non-caddie entries, neither padding nor the caddie is
	 * appended.
	 */
	public static List<HoleUser> adjustPosition(JSONArray member_list) {
		if (member_list == null || member_list.length() < 1) {
			return null;
		}
		List<HoleUser> lists = new ArrayList<HoleUser>();
		HoleUser caddie = null;
		for (int i = 0; i < member_list.length(); i++) {
			try {
				JSONObject raw = member_list.getJSONObject(i);
				HoleUser item = null;
				if (raw != null && (item = prase(raw)) != null) {
					if (i == 0) {
						if (item.isRecorder != 1) {
							lists.add(new HoleUser());
						}
					}
					// Only the last caddie seen is kept.
					if (item.isCaddie == 1) {
						caddie = item;
					} else {
						lists.add(item);
					}
				}
			} catch (JSONException e) {

			}
		}
		int count = lists.size();
		if (caddie == null) {
			if (lists.size() < 5) {
				for (int i = 0; i < 5-count; i++) {
					lists.add(new HoleUser());
				}
			}
		} else {
			if (lists.size() < 4) {
				for (int i = 0; i < 4-count; i++) {
					lists.add(new HoleUser());
				}
				lists.add(caddie);
			}
		}
		
		return lists;
	}
	
	
	public static HoleUser prase(JSONObject raw) {
		if (raw == null) {
			return null;
		}
		HoleUser bean = new HoleUser();
		bean.userId = raw.optString("user_id"); 
		bean.userName = raw.optString("user_name");
		// optDouble yields NaN when the key is absent, so handicapIndex is NaN in that case.
		bean.handicapIndex = (float) raw.optDouble("handicap_index"); 
		bean.handicap = raw.optString("handicap"); 

		bean.gender = raw.optInt("sex"); 
		bean.isRecorder = raw.optInt("is_recorder"); 
		bean.groupIndex = raw.optInt("group_no"); 
		bean.teamNo =  raw.optInt("team_no", 0); 
		bean.isCaddie = raw.optInt("is_caddie");
		bean.teeInfo = TeeInfo.prase(raw);

		bean.subCount =  raw.optInt("sub_count"); 
		bean.totalCount = raw.optInt("total_count"); 
		bean.netCount = raw.optInt("net_count"); 
		bean.teeName = raw.optString("tee_name"); 
		bean.scoreCupList =ScoreCup.praseList(raw.optJSONArray("cup_list")); 
		bean.city =  raw.optString("city"); 
		bean.cardNo = raw.optString("card_no"); 
		bean.face = raw.optString("face");
		bean.groupName = raw.optString("group_name");
		bean.column = raw.optInt("column"); 
		bean.row = raw.optInt("row");
		bean.teamId = raw.optInt("team_id");
		bean.teamName = raw.optString("team_name");
		return bean;
	}
	
	
}
