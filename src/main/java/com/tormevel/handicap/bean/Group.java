/*
 * Turns server JSON into tee-time groups. Each object fills a group's number, name, tee time and
 * background colour, and hands its member_list array to HoleUser.praseList. The array overload
 * applies that to every element. Missing keys fall back to org.json defaults: 0 for numbers and
 * empty text for strings.
 */
package com.tormevel.handicap.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Group extends Base {
	private static final long serialVersionUID = -6909148148878066993L;

	public int groupNo;
	public String groupName;
	public String teeTime;
	public String bgColor;
	/**
	 * Null when member_list is absent or empty, because HoleUser.praseList returns null in both
	 * cases.
	 */
	public List<HoleUser> membleList;

	public Group() {
		super();
	}

	public static Group prase(JSONObject jsonObj) {
		if (jsonObj == null)
			return null;

		Group group = new Group();
		group.groupNo = jsonObj.optInt("group_no");
		group.groupName = jsonObj.optString("group_name");
		group.teeTime = jsonObj.optString("tee_time");
		group.bgColor  = jsonObj.optString("bg_color");
		group.membleList = HoleUser.praseList(jsonObj
				.optJSONArray("member_list"));
		return group;
	}

	public static List<Group> prase(JSONArray jsonArr) {
		// A null or empty array gives null, not an empty list, so callers see null for "no
		// groups".
		if (jsonArr == null || jsonArr.length() < 1)
			return null;
		List<Group> list = new ArrayList<Group>();
		for (int i = 0; i < jsonArr.length(); i++) {
			Group group = null;
			try {
				JSONObject obj = (JSONObject) jsonArr.get(i);
				if (obj != null) {
					group = prase(obj);
					if (group != null)
						list.add(group);
				}
			} catch (JSONException e) {
				// An element that cannot be fetched is skipped, so the list can be shorter than
				// the array.
				continue;
			}
		}
		return list;
	}

}
