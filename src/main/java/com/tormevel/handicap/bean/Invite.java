/*
 * Parses an invitation summary: invite, member and VIP counts, an invite code, and the invited
 * users. The array overload applies this to each element, skipping elements it cannot read.
 */
package com.tormevel.handicap.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Invite extends Base {
	private static final long serialVersionUID = -5805507761926421859L;
	public int inviteCount;
	public int memberCount;
	public int vipCount;
	public String inviteCode;
	public List<User> users;

	public Invite() {
		super();
	}

	public static Invite prase(JSONObject jsonObj) {
		if (jsonObj == null)
			return null;

		Invite inv = new Invite();
		inv.inviteCount = jsonObj.optInt("invite_count");
		inv.memberCount = jsonObj.optInt("member_count");
		inv.vipCount = jsonObj.optInt("vip_count");
		inv.inviteCode = jsonObj.optString("invite_code");
		// The users are parsed from the whole invite object by User.parseUsers, not from a single
		// named array.
		inv.users = User.parseUsers(jsonObj);

		return inv;
	}

	public static List<Invite> praseList(JSONArray array) {
		// A null or empty array gives null rather than an empty list.
		if (array == null || array.length() < 1)
			return null;

		List<Invite> list = new ArrayList<Invite>();
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject obj = array.getJSONObject(i);
				// A null element is skipped rather than producing an Invite, so list positions may
				// not match array indices.
				if (obj == null)
					continue;

				Invite inv = prase(obj);
				if (inv != null)
					list.add(inv);

			} catch (JSONException e) {
				continue;
			}
		}
		return list;
	}

}
