/*
 * Converts score records from JSON into Score beans, one per object in an array; the list method
 * passes each element to prase and keeps only the results it returns.
 */
package com.tormevel.handicap.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Score extends Base {
	private static final long serialVersionUID = -4339722544855912462L;
	public int scoreId;
	
    public String datePlayed;
    public int totalScore;
    /**
     * Kept as the raw string from "handicap_diff", not as a number.
     */
    public String handicapDiff;
    public String courseName;
    public String linkUrl;
    public int used;
    public int observerId;

    public String photoUrl;
    public String scoreType;
    
	public static Score prase(JSONObject raw) {
		if (raw == null) {
			return null;
		}
		Score bean = new Score();
		bean.scoreId =  raw.optInt("score_id"); 
		bean.datePlayed = raw.optString("date_played");
		bean.totalScore = raw.optInt("total_score"); 
		bean.handicapDiff = raw.optString("handicap_diff");
		bean.courseName = raw.optString("course_name");
		bean.linkUrl = raw.optString("link_url");
		bean.used = raw.optInt("used");
		bean.observerId = raw.optInt("observer_id");
		bean.photoUrl = raw.optString("photo_url");
		bean.scoreType = raw.optString("score_type");
		return bean;
	}
	
	/**
	 * Null or empty arrays give null. getJSONObject throws for a non-object element, which is
	 * caught and skipped, so the list can be shorter than the array or even empty.
	 */
	public static List<Score> praseList(JSONArray rawList) {
		if (rawList == null || rawList.length() < 1) {
			return null;
		}
		List<Score> lists = new ArrayList<Score>();
		for (int i = 0; i < rawList.length(); i++) {
			Score item = null;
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
