/*
 * Extends HttpConnect with readers that parse its response body as JSON and take out the "code"
 * and "message" fields, giving "" when the body is missing or is not valid JSON.
 */
package com.tormevel.handicap.network;

import com.tormevel.handicap.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class BZHttpConnect extends HttpConnect {
	private static final String CODE = "code";
	private static final String MESSAGE = "message";

	public String getMessage() {
		JSONObject json = getJSONObject();
		if (json == null) {
			return "";
		} else {
			return json.optString(MESSAGE);
		}
	}

	public String getCode() {
		JSONObject json = getJSONObject();
		if (json == null) {
			return "";
		} else {
			return json.optString(CODE);
		}
	}

	/**
	 * Parses afresh on every call and logs the body first; returns null for a null or non-JSON
	 * body, which getCode and getMessage turn into "". optString also gives "" for a missing key.
	 */
	public JSONObject getJSONObject() {
		String content = getResponseBody();
		JSONObject json = null;
		try {
			DebugLog.logd(content);
			if (content != null) {
				json = new JSONObject(content);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
