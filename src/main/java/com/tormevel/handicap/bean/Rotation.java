/*
 * Turns round entries from a JSON response into Rotation beans: the JSONObject overload reads the
 * "round_list" array and hands it to the JSONArray overload, which calls prase on each element.
 */
package com.tormevel.handicap.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轮次信息
 * 
 */
public class Rotation  extends Base{
	private static final long serialVersionUID = 5750166504171228049L;
	public int roundId; // 轮次id
	public String roundName; // 轮次名称
	public int status; // 比赛成绩状态
	
	/**
	 * prase leaves this false.
	 */
	public boolean isEdit; // 是否在编辑
	
	/**
	 * Returns null for a null or empty array; elements that are not objects throw inside the loop
	 * and are skipped, so [1, {...}] yields a one-item list.
	 */
	public static List<Rotation> praseList(JSONArray rawList) {
		if (rawList == null || rawList.length() < 1) {
			return null;
		}
		List<Rotation> lists = new ArrayList<Rotation>();
		for (int i = 0; i < rawList.length(); i++) {
			try {
				JSONObject raw = rawList.getJSONObject(i);
				Rotation item = null;
				if (raw != null && (item = prase(raw)) != null) {
					lists.add(item);
				}
			} catch (JSONException e) {
				
			}
		}
		return lists;
	}

	public static Rotation prase(JSONObject raw) {
		if (raw == null) {
			return null;
		}
		Rotation bean = new Rotation();
		bean.roundId = raw.optInt("round_id"); 
		bean.roundName = raw.optString("round_name"); 
		bean.status = raw.optInt("status"); 
		return bean;
	}
	

	public static List<Rotation> praseList(JSONObject raw) {
		if (raw != null) {
			return praseList(raw.optJSONArray("round_list"));
		}
		return null;
	}
}
