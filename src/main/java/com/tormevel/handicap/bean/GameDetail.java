/*
 * Parses scoring detail for a game: the array overload casts each element to an object and calls
 * the object overload, which copies the header fields, hands the "detail" array to
 * HoleUser.praseList and copies "par_list" into a list of Integers.
 */
package com.tormevel.handicap.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameDetail extends Base{

	/**
	 * 记分
	 */
	private static final long serialVersionUID = 5581035697023350630L;
	public int result;
	public int gameId;
	public int courseId;
	public int cupGroupId;
	public String cupGroupName;
	public String courseName;
	public int memberCount;
	public int userId;
	public String datePlayed;
	public List<HoleUser> holeUsers;
	public List<Integer> parList;
	
	/**
	 * 解析记分对象
	 * @param jsonObject
	 * @return
	 */
	public static GameDetail prase(JSONObject jsonObject){
		if(jsonObject == null){
			return null;
		}
		GameDetail gameDetail = new GameDetail();
		gameDetail.result = jsonObject.optInt("result");
		gameDetail.gameId = jsonObject.optInt("game_id");
		gameDetail.userId = jsonObject.optInt("user_id");
		gameDetail.courseId = jsonObject.optInt("course_id");
		gameDetail.cupGroupId = jsonObject.optInt("cup_group_id");
		gameDetail.courseName = jsonObject.optString("course_name");
		gameDetail.cupGroupName = jsonObject.optString("cup_group_name");
		gameDetail.memberCount = jsonObject.optInt("member_count");
		gameDetail.datePlayed = jsonObject.optString("date_played");
		gameDetail.holeUsers  = HoleUser.praseList(jsonObject.optJSONArray("detail"));
		JSONArray parJsonArray = jsonObject.optJSONArray("par_list");
		// parList stays null when the array is missing or empty, instead of becoming an empty
		// list.
		if(parJsonArray != null && parJsonArray.length() > 0 ){
			gameDetail.parList = new ArrayList<Integer>();
			for(int i = 0;i < parJsonArray.length(); i++){
				// optInt gives 0 for a non-numeric entry, so the list keeps one value per index;
				// [4, 3, 5] becomes 4, 3, 5 in order.
				gameDetail.parList.add(parJsonArray.optInt(i));
			}
		}
		return gameDetail;
	}
	
	/**
	 * 解析比赛记分信息
	 * @param jsonArray
	 * @return
	 */
	public static List<GameDetail> prase(JSONArray jsonArray) {
		// Null or empty input returns null; elements whose lookup throws are skipped by the catch.
		if (jsonArray == null || jsonArray.length() < 1) {
			return null;
		}
		List<GameDetail> gameDetails = new ArrayList<GameDetail>();
		for (int i = 0; i < jsonArray.length(); i++) {
			GameDetail gameDetail;
			try {
				gameDetail = prase((JSONObject) jsonArray.get(i));
				if (gameDetail != null) {
					gameDetails.add(gameDetail);
				}
			} catch (JSONException e) {
				continue;
			}
		}
		return gameDetails;
	}
}
