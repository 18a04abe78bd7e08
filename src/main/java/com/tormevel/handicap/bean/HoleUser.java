/*
 * Holds one player's seat on a scorecard and converts it to and from JSON. prase fills the fields
 * from one object. praseList maps a member array one to one. praseGroupList walks a group array
 * and joins each group's members, laid out by adjustPosition into a fixed run of seats padded with
 * blank users. buildJson and buildScoreArray write a user back out, and cloneUser copies the
 * fields a copy needs.
 */
package com.tormevel.handicap.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HoleUser extends Base {

	private static final long serialVersionUID = 3553532645572900515L;

	public String userId;
	public String userName;
	public String userName2;
	public String cardNo;
	public String handicap;
	public double handicapIndex;
	public String handicapT;
	public String handicapD;
	public String teeName;
	/**
	 * Parsed from the same user object as the other fields, not from a nested key.
	 */
	public TeeInfo teeInfo;
	public int subCount;
	public int totalCount;
	public int netCount;
	public int gender;
	public String face;
	public String city;
	public int isRecorder;
	public int groupIndex;
	public int isCaddie;
	public String groupName;
	/**
	 * The empty list only lasts until prase, which replaces it with ScoreCup.praseList's result;
	 * that can be null when cup_list is absent or empty.
	 */
	public List<ScoreCup> scoreCupList = new ArrayList<ScoreCup>();
	public int teamId;
	public String teamName;
	public int teamNo = 0;
	/**
	 * row and column are written by buildJson but never read by prase, so a parsed user keeps 0 in
	 * both.
	 */
	public int row;
	public int column;

	public static List<HoleUser> praseList(JSONArray jsonArry) {
		// A null or empty array gives null rather than an empty list.
		if (jsonArry == null || jsonArry.length() < 1)
			return null;
		List<HoleUser> userList = new ArrayList<HoleUser>();
		for (int i = 0; i < jsonArry.length(); i++) {
			try {
				JSONObject obj = jsonArry.getJSONObject(i);
				if (obj != null) {
					// obj is non-null here, so prase always returns a user and no null is added.
					userList.add(prase(obj));
				}
			} catch (JSONException e) {
				continue;
			}
		}
		return userList;
	}

	/**
	 * Flattens every group's seats into one list in group order, so each group takes a consecutive
	 * run of entries. Groups with no members add nothing.
	 */
	public static List<HoleUser> praseGroupList(JSONArray jsonArry) {
		if (jsonArry == null || jsonArry.length() < 1)
			return null;
		List<HoleUser> userList = new ArrayList<HoleUser>();
		for (int i = 0; i < jsonArry.length(); i++) {
			try {
				JSONObject groupObj = jsonArry.getJSONObject(i);
				if (groupObj != null) {
					JSONArray memArray = groupObj.optJSONArray("member_list");
					// adjustPosition returns null on an empty array, so this length check keeps
					// addAll from receiving null.
					if (memArray != null && memArray.length() > 0) {
						userList.addAll(adjustPosition(memArray));
					}
				}
			} catch (JSONException e) {
				continue;
			}
		}
		return userList;
	}

	// Fills empty seats with blank users; a caddie is placed after the padded players
	public static List<HoleUser> adjustPosition(JSONArray jsonArry) {
		if (jsonArry == null || jsonArry.length() < 1)
			return null;
		List<HoleUser> userList = new ArrayList<HoleUser>();
		HoleUser cTmp = null;
		for (int i = 0; i < jsonArry.length(); i++) {
			try {
				JSONObject obj = jsonArry.getJSONObject(i);
				if (obj != null) {
					HoleUser user = prase(obj);
					// Only the first member is tested: if it is not the recorder, a blank seat
					// goes in front, so the recorder's seat stays first.
					if (i == 0 && user.isRecorder != 1) {
						userList.add(new HoleUser());
					}
					// A caddie is held aside instead of listed. If several members are caddies,
					// the last one read is the one placed.
					if (user.isCaddie == 1) {
						cTmp = user;
					} else {
						userList.add(user);
					}
				}
			} catch (JSONException e) {
				continue;
			}
		}

		// Size is taken before padding because the loops below grow the list. Example: first
		// member not recorder, 3 players, no caddie gives 1 blank + 3 = 4, padded with 1 to reach
		// 5. A recorder first, 2 players and a caddie gives 3, padded with 1 to 4, then the caddie
		// makes 5; a full group (recorder, 3 players, caddie) keeps its caddie in seat 5.
		int size = userList.size();
		if(cTmp == null){
			// No padding is added once five or more players are already listed; the loop bound
			// uses the size taken before padding.
			if (userList.size() < 5) {
				for (int i = 0; i < 5 - size; i++) {
					userList.add(new HoleUser());
				}
			}
		} else {
			// The caddie takes the group's last seat, after the padded players.
			if(userList.size() < 4){
				for(int i = 0; i < 4 - size; i++){
					userList.add(new HoleUser());
				}
			}
			userList.add(cTmp);
		}

		return userList;
	}

	/**
	 * Returns null only for a null object. Otherwise every field gets a value, with 0 or empty
	 * text where a key is missing.
	 */
	public static HoleUser prase(JSONObject jsonObj) {
		if (jsonObj == null)
			return null;

		HoleUser hUser = new HoleUser();
		hUser.userId = jsonObj.optString("user_id");
		hUser.userName = jsonObj.optString("user_name");
		hUser.userName2 = jsonObj.optString("user_name2");
		hUser.handicap = jsonObj.optString("handicap");
		hUser.subCount = jsonObj.optInt("sub_count");
		hUser.totalCount = jsonObj.optInt("total_count");
		hUser.netCount = jsonObj.optInt("net_count");
		hUser.teeName = jsonObj.optString("tee_name");
		// The tee details are read from this same user object.
		hUser.teeInfo = TeeInfo.prase(jsonObj);
		// optDouble yields NaN for a missing or non-numeric key. The float cast keeps NaN and
		// narrows other values before they are stored as double.
		hUser.handicapIndex = (float) jsonObj.optDouble("handicap_index");
		hUser.scoreCupList = ScoreCup.praseList(jsonObj.optJSONArray("cup_list"));
		hUser.city = jsonObj.optString("city");
		hUser.cardNo = jsonObj.optString("card_no");
		hUser.face = jsonObj.optString("face");
		hUser.isRecorder = jsonObj.optInt("is_recorder");
		hUser.isCaddie = jsonObj.optInt("is_caddie");
		hUser.groupIndex = jsonObj.optInt("group_index");
		// Falls back to 0 explicitly, matching the field's initial value.
		hUser.teamNo = jsonObj.optInt("team_no", 0);
		hUser.groupName = jsonObj.optString("group_name");
		hUser.teamId = jsonObj.optInt("team_id");
		hUser.teamName = jsonObj.optString("team_name");
		return hUser;
	}
	
	/**
	 * Writes a subset of the fields: user_name2, gender, group_name and the tee details are not
	 * included. With org.json, putting a null String value removes the key, so unset string fields
	 * are simply absent.
	 */
	public JSONObject buildJson() throws JSONException{
		JSONObject jObj = new JSONObject();
		jObj.put("user_id", userId);
		jObj.put("user_name", userName);
		jObj.put("handicap", handicap);
		jObj.put("handicap_index", handicapIndex);
		jObj.put("sub_count", subCount);
		jObj.put("total_count", totalCount);
		jObj.put("net_count", netCount);
		jObj.put("tee_name", teeName);
		jObj.put("city", city);
		jObj.put("card_no", cardNo);
		jObj.put("face", face);
		jObj.put("is_recorder", isRecorder);
		jObj.put("is_caddie", isCaddie);
		jObj.put("group_index", groupIndex);
		jObj.put("team_no", teamNo);
		jObj.put("row", row);
		jObj.put("column", column);
		jObj.put("team_id", teamId);
		jObj.put("team_name", teamName);
		// cup_list is written only when the cup list is non-null and non-empty.
		if(buildScoreArray() != null)
			jObj.put("cup_list", buildScoreArray());
		
		return jObj;
	}
	
	public JSONArray buildScoreArray() throws JSONException{
		// Returns null for an empty list so buildJson can leave the key out.
		if(scoreCupList == null || scoreCupList.isEmpty())
			return null;
		JSONArray jArray = new JSONArray();
		for(int i = 0; i < scoreCupList.size(); i++){
			JSONObject obj = new JSONObject();
			obj.put("cup", scoreCupList.get(i).cup);
			obj.put("score", scoreCupList.get(i).score);
			obj.put("game_score", scoreCupList.get(i).gameScore);
			obj.put("is_host", scoreCupList.get(i).is_host);
			jArray.put(obj);
		}
		return jArray;
	}
	
	/**
	 * Copies identity, handicap, score and seat fields. The copy gets a new empty scoreCupList,
	 * and isCaddie, team and name2 fields keep their defaults. teeInfo must be non-null, because
	 * it is cloned unconditionally.
	 */
	public HoleUser cloneUser(){
		HoleUser user = new HoleUser();
		user.userId = userId;
		user.userName = userName;
		user.cardNo = cardNo;
		user.handicap = handicap;
		user.handicapIndex = handicapIndex;
		user.subCount = subCount;
		user.totalCount = totalCount;
		user.netCount = netCount;
		user.teeName = teeName;
		user.gender = gender;
		user.face = face;
		user.city = city;
		user.isRecorder = isRecorder;
		user.groupIndex = groupIndex;
		user.teamNo = teamNo;
		user.teeInfo = teeInfo.clone();
		
		return user;
	}

}
