/*
 * Reads tee ratings and name from JSON into TeeInfo beans, keeps the source object, and offers a
 * list parser and a copy.
 */
package com.tormevel.handicap.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeeInfo extends Base {
	private static final long serialVersionUID = -4194126735909119560L;
	public int tee_id;
	public String teeName;
	public double courseRating;
	public int slopeRating;
	/**
	 * Marked transient so Java serialization skips it; prase stores the very object it read.
	 */
	public transient JSONObject teeStr; // 原始JSON数据
	
	public static TeeInfo prase(JSONObject raw) {
		if (raw == null) {
			return null;
		}
		TeeInfo bean = new TeeInfo();
		// An absent "course_rating" gives NaN from optDouble.
		bean.courseRating = raw.optDouble("course_rating"); 
		bean.slopeRating = raw.optInt("slope_rating"); 
		bean.tee_id = raw.optInt("tee_id"); 
		bean.teeName = raw.optString("tee_name"); 
		bean.teeStr = raw;
		return bean;
	}
	
	public static List<TeeInfo> praseList(JSONArray rawList) {
		if (rawList == null || rawList.length() < 1) {
			return null;
		}
		List<TeeInfo> lists = new ArrayList<TeeInfo>();
		for (int i = 0; i < rawList.length(); i++) {
			TeeInfo item = null;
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

	@Override
	public TeeInfo clone() {
		TeeInfo bean = new TeeInfo();
		bean.courseRating = courseRating; 
		bean.slopeRating = slopeRating; 
		bean.tee_id = tee_id; 
		bean.teeName = teeName; 
		bean.teeStr = teeStr;
		return bean;
	}
}
