/*
 * Parses the users who liked a ranking entry: each has an integer user id, a real name, an avatar
 * URL and a like time. The array overload builds one per readable object, skips elements that are
 * not objects, and returns null for a null or empty array.
 */
package com.tormevel.handicap.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankLike extends Base {
	
	private static final long serialVersionUID = -2053253604616041536L;

	public int userId;
	public String realname;
	public String headUrl;
	public String likeTime;
	
	public static RankLike prase(JSONObject jsonObj){
		if(jsonObj == null)
			return null;
		
		RankLike like = new RankLike();
		// An int id, so a missing user_id reads as 0.
		like.userId   = jsonObj.optInt("user_id");
		like.realname = jsonObj.optString("real_name");
		like.headUrl  = jsonObj.optString("head_url");
		// The time is kept as the raw string from like_time.
		like.likeTime = jsonObj.optString("like_time");
		
		return like;
	}
	
	public static List<RankLike> praseList(JSONArray jsonArray){
		if(jsonArray == null || jsonArray.length() < 1)
			return null;
		
		List<RankLike> likeList = new ArrayList<RankLike>();
		for(int i = 0; i < jsonArray.length(); i++){
			RankLike like = null;
			try {
				like = prase(jsonArray.getJSONObject(i));
				if(like != null)
					likeList.add(like);
				
			} catch (JSONException e) {
				continue;
			}
		}
		
		return likeList;
	}
	
}
