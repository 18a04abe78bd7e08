/*
 * Parses game records: praseList(JSONObject) takes the "record_list" array and forwards it to
 * praseList(JSONArray), which reads each object element and appends the bean built by prase. prase
 * fills eighteen fields with opt getters, so absent keys give 0 or an empty string, and flags such
 * as isRecorder, canDelete, isTop and isAdmin stay as raw ints.
 */
package com.tormevel.handicap.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Competion extends Base{

	/**
	 * 比赛
	 */
	private static final long serialVersionUID = -2167768548586765950L;
	public int gameId;
	public String courseName;
	public int memberCount;
	public int viewCount;
	public String linkUrl;
	public String playDate;
	public String gameName;
	public int isRecorder;
	public int status;
	public int canDelete;
	public int feedCount;
	public int recordType;
	public int groupId;
	public String gameLogo;
	public int isTop;
	public int isAdmin;
	public int parentId;
	public String  record_password;
	public Competion(){
		
	}
	/**
	 * 解析多分对象
	 * @param jsonArray
	 * @return
	 */
	public static List<Competion> praseList(JSONArray jsonArray){
		// A null or empty array, including a missing "record_list", returns null rather than an
		// empty list.
		if(jsonArray == null || jsonArray.length() < 1){
			return null;
		}
		List<Competion> competions = new ArrayList<Competion>();
		for(int i = 0 ;i < jsonArray.length();i++){
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				// prase returns null only for null input, so with this check no null bean is
				// added.
				if(jsonObject != null){
					competions.add(prase(jsonObject));
				}
			} catch (JSONException e) {
				continue;
			}
		}
		return competions;
	}
	
	public static Competion prase(JSONObject jsonObject){
		if(jsonObject == null){
			return null;
		}
		Competion competion = new Competion();
		competion.gameId = jsonObject.optInt("game_id");
		competion.courseName = jsonObject.optString("course_name");
		competion.memberCount = jsonObject.optInt("member_count");
		competion.viewCount = jsonObject.optInt("view_count");
		competion.linkUrl = jsonObject.optString("link_url");
		competion.playDate = jsonObject.optString("play_date");
		competion.gameName = jsonObject.optString("game_name");
		competion.isRecorder = jsonObject.optInt("is_recorder");
		competion.status = jsonObject.optInt("status");
		competion.canDelete = jsonObject.optInt("can_delete");
		competion.feedCount = jsonObject.optInt("feed_count");
		competion.recordType = jsonObject.optInt("record_type");
		competion.groupId = jsonObject.optInt("group_id");
		competion.gameLogo = jsonObject.optString("game_logo");
		competion.isTop = jsonObject.optInt("is_top");
		competion.isAdmin = jsonObject.optInt("is_admin");
		competion.parentId = jsonObject.optInt("parent_id");
		competion.record_password = jsonObject.optString("record_password");

		return competion;
	}
	
	public static List<Competion> praseList(JSONObject json){
		// optJSONArray returns null when the key is missing or not an array, which the array
		// overload turns into a null result.
		if(json != null){
			return praseList(json.optJSONArray("record_list"));
		}else{
			return null;
		}
	}
}
