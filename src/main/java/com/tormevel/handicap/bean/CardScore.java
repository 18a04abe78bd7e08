/*
 * Score-card parsing: praseList walks a JSON array, reading each element with getJSONObject and
 * passing it to prase, which fills four fields with 0 or an empty string for missing keys.
 */
package com.tormevel.handicap.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardScore extends Base{

	/**
	 * 记分卡
	 */
	private static final long serialVersionUID = -2166571327748438745L;
	public String datePlayed;
	public int totalScore;
	public String courseFlag;
	public int used;
	
	/**
	 * 解析对象
	 * @param jsonObject
	 * @return
	 */
	public static CardScore prase(JSONObject jsonObject){
		if(jsonObject == null){
			return null;
		}
		CardScore cardScore = new CardScore();
		cardScore.datePlayed = jsonObject.optString("date_played");
		cardScore.totalScore = jsonObject.optInt("total_score");
		cardScore.courseFlag = jsonObject.optString("course_flag");
		cardScore.used = jsonObject.optInt("used");
		return cardScore;
	}
	
	/**
	 * 解析列表集合
	 * @param jsonArray
	 * @return
	 */
	public static List<CardScore> praseList(JSONArray jsonArray){
		// Null or empty input gives null, not an empty list.
		if(jsonArray == null || jsonArray.length() < 1){
			return null;
		}
		List<CardScore> cardScores = new ArrayList<CardScore>();
		for(int i = 0;i < jsonArray.length();i++){
			try {
				CardScore cardScore = prase(jsonArray.getJSONObject(i));
				if(cardScore != null){
					cardScores.add(cardScore);
				}
			} catch (JSONException e) {
				continue;
			}
		}
		return cardScores;
	}
}
