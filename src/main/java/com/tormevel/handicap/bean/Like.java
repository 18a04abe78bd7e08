/*
 * Parses likes, each holding the liking user's id and name and a time string. Callers can pass the
 * enclosing object, whose "likes" array is read, or the array itself; both paths end in prase for
 * each element.
 */
package com.tormevel.handicap.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Like  extends Base {
	private static final long serialVersionUID = -3051755334452193079L;
	
	/**
	 * The empty-string defaults only apply to a Like built directly. prase overwrites all three
	 * fields, also with empty text when keys are missing.
	 */
	public String userId = "";
	public String userName = "";
	public String time = "";
	
	public static List<Like> praseList(JSONObject jsonObj){
		if(jsonObj == null)
			return null;
		
		JSONArray likesArr = jsonObj.optJSONArray("likes");
		// A missing "likes" array becomes null here, and the array overload then returns null.
		return praseList(likesArr);
	}
	
	public static List<Like> praseList(JSONArray jsonArray){
		// A null or empty array yields null, not an empty list.
		if(jsonArray == null || jsonArray.length() < 1)
			return null;
		
		List<Like> list = new ArrayList<Like>();
		for(int i = 0; i < jsonArray.length(); i++){
			try {
				JSONObject obj = jsonArray.getJSONObject(i);
				if(obj == null)
					continue;
				
				Like like = prase(obj);
				if(like != null)
					list.add(like);
			
			} catch (JSONException e) {
				continue;
			}
		}
		
		return list;
	}
	
	public static Like prase(JSONObject jsonObj){
		if(jsonObj == null)
			return null;
		
		Like like = new Like();
		like.time = jsonObj.optString("time");
		like.userId = jsonObj.optString("user_id");
		like.userName = jsonObj.optString("user_name");
		
		return like;
	}
}
