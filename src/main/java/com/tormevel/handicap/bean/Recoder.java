/*
 * Parses scoring assignments: game id, game name, round name, group number and play date. Callers
 * can pass the response object, whose "events" array is read, or the array itself. Both paths
 * return null when no usable array is present and skip elements that are not objects.
 */
package com.tormevel.handicap.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recoder extends Base {

	private static final long serialVersionUID = 5750166504171228049L;

	/**
	 * Field names keep the JSON's snake_case, unlike the camelCase fields of the other beans.
	 */
	public int game_id;
	public String game_name;
	public String round_name;
	public int group_no;
	public String date_played;
	
	public static List<Recoder> praseList(JSONArray jsonArray) {
		// A null or empty array gives null rather than an empty list.
		if (jsonArray == null || jsonArray.length() < 1)
			return null;

		List<Recoder> recoderlist = new ArrayList<Recoder>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject obj = jsonArray.getJSONObject(i);
				if (obj != null) {
					// obj is checked non-null first, so prase always returns a record here and
					// nothing null is added.
					Recoder recoder = prase(obj);
					recoderlist.add(recoder);
				}
			} catch (JSONException e) {
				continue;
			}
		}
		return recoderlist;
	}
	
	public static Recoder prase(JSONObject jsonObj) {
		if (jsonObj == null)
			return null;

		Recoder recorder = new Recoder();
		recorder.game_id = jsonObj.optInt("game_id");
		recorder.game_name = jsonObj.optString("game_name");
		recorder.round_name = jsonObj.optString("round_name");
		recorder.group_no = jsonObj.optInt("group_no");
		recorder.date_played = jsonObj.optString("date_played");

		return recorder;
	}
	
	/**
	 * Reads the "events" array; a null object or a missing array both end in null.
	 */
	public static List<Recoder> praseList(JSONObject jsonObj) {
		if (jsonObj != null)
			return praseList(jsonObj.optJSONArray("events"));
		return null;
	}
}
