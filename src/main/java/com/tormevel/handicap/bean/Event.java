/*
 * Parses group event records: praseList(JSONObject) takes the "events" array and forwards it to
 * praseList(JSONArray), which parses each object element with prase. Ids and status are ints while
 * userId is read as a string, and opt getters leave 0 or an empty string for absent keys.
 */
package com.tormevel.handicap.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件
 */
public class Event extends Base {

	private static final long serialVersionUID = 5750166504171228049L;
	public int eventId;
	public int groupId;
	public String headUrl;
	public int type;
	public String text;
	public int status;
	public String userId;
	public String userName;
	public String groupName;
	public String time;

	public Event() {
	}

	/**
	 * 解析事件列表
	 * 
	 * @param jsonArray
	 * @return
	 */
	public static List<Event> praseList(JSONArray jsonArray) {
		// Null for a null, missing or empty array, not an empty list.
		if (jsonArray == null || jsonArray.length() < 1) {
			return null;
		}
		List<Event> events = new ArrayList<Event>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (jsonObject != null) {
					events.add(prase(jsonObject));
				}
			} catch (JSONException e) {
				continue;
			}
		}
		return events;
	}

	/**
	 * 解析事件
	 * 
	 * @param jsonObject
	 * @return
	 */
	public static Event prase(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		Event event = new Event();
		event.eventId = jsonObject.optInt("event_id");
		event.groupId = jsonObject.optInt("group_id");
		event.headUrl = jsonObject.optString("headurl");
		event.type = jsonObject.optInt("type");
		event.text = jsonObject.optString("text");
		event.status = jsonObject.optInt("status");
		event.userId = jsonObject.optString("user_id");
		event.userName = jsonObject.optString("user_name");
		event.groupName = jsonObject.optString(" group_name");
		event.time = jsonObject.optString("time");
		return event;
	}

	/**
	 * 解析事件列表
	 * 
	 * @param jsonObject
	 * @return
	 */
	public static List<Event> praseList(JSONObject jsonObject) {
		// optJSONArray gives null for an absent or non-array value, and the array overload then
		// returns null.
		if (jsonObject != null) {
			return praseList(jsonObject.optJSONArray("events"));
		} else {
			return null;
		}
	}
}
