/*
 * Holds per-cup scoring values (par, stroke count, score, yards) parsed from JSON, with a list
 * parser over an array and a static copy helper.
 */
package com.tormevel.handicap.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreCup extends Base{
	private static final long serialVersionUID = -4938934921065071768L;
    public int score;
    public int par;
    public int cup;
    public int scoreId;
    public int yards;
    public int gameScore;
    public int is_host;
    /**
     * Builds an entry with only cup and par set; the other fields stay zero.
     */
    public ScoreCup(int cup, int par) {
		super();
		this.cup = cup;
		this.par = par;
	}
 
	public ScoreCup() {
		super();
	}

	/**
	 * is_host is never read from JSON and stays zero here.
	 */
	public static ScoreCup prase(JSONObject raw) {
		if (raw == null) {
			return null;
		}
		ScoreCup bean = new ScoreCup();
		bean.par = raw.optInt("par"); // 标准杆
		bean.cup = raw.optInt("cup"); // 杆数
		bean.score = raw.optInt("score");
		bean.scoreId = raw.optInt("score_id"); 
		bean.yards = raw.optInt("yards"); 
		bean.gameScore = raw.optInt("game_score"); 
		return bean;
	}
	
	public static List<ScoreCup> praseList(JSONArray rawList) {
		if (rawList == null || rawList.length() < 1) {
			return null;
		}
		List<ScoreCup> lists = new ArrayList<ScoreCup>();
		for (int i = 0; i < rawList.length(); i++) {
			ScoreCup item = null;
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
	
	/**
	 * Copies score, par, cup, scoreId and yards into a new object; gameScore and is_host stay zero
	 * in the copy.
	 */
	public static ScoreCup clone(ScoreCup tmp) {
		ScoreCup cup = new ScoreCup();
		cup.score = tmp.score;
		cup.par = tmp.par;
		cup.cup = tmp.cup;
		cup.scoreId = tmp.scoreId;
		cup.yards = tmp.yards;
		return cup;
	}
	
}
