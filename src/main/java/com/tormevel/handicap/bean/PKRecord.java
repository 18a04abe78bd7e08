/*
 * Parses game records, each holding a game id, a play date, a member count, a course name and a
 * link. The array overload maps every element through prase. It skips entries that are not JSON
 * objects and returns null for a null or empty array.
 */
package com.tormevel.handicap.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PKRecord extends Base {

	private static final long serialVersionUID = 4385119628805250835L;
	
	public int gameId;
	public String datePlayed;
	public int memberCount;
	public String courseName;
	public String linkUrl;

	public static PKRecord prase(JSONObject jsonObj){
		if(jsonObj == null)
			return null;
		
		PKRecord pkRecord = new PKRecord();
		pkRecord.gameId = jsonObj.optInt("game_id");
		// The JSON key is play_date, stored in datePlayed.
		pkRecord.datePlayed = jsonObj.optString("play_date");
		pkRecord.memberCount = jsonObj.optInt("member_count");
		pkRecord.courseName = jsonObj.optString("course_name");
		pkRecord.linkUrl = jsonObj.optString("link_url");
		
		return pkRecord;
	}
	
	public static List<PKRecord> praseList(JSONArray jsonArray){
		if(jsonArray == null || jsonArray.length() < 1)
			return null;
		List<PKRecord> recordList = new ArrayList<PKRecord>();
		for(int i = 0; i < jsonArray.length(); i++){
			PKRecord recode = null;
			try {
				// getJSONObject throws a JSONException for a non-object element, so such entries
				// are skipped by the catch below.
				recode = prase(jsonArray.getJSONObject(i));
				if(recode != null)
					recordList.add(recode);
				
			} catch (JSONException e) {
				continue;
			}
		}
		
		return recordList;
	}
}
