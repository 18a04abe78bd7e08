/*
 * Serializable audio bean built by prase from a JSON object; null input gives null, missing
 * numbers read as 0 and a missing URL as an empty string.
 */
package com.tormevel.handicap.bean;

import org.json.JSONObject;

/**
 * 音频信息
 */
public class Audio extends Base{

	/**
	 * 音频
	 */
	private static final long serialVersionUID = -1946725725891630571L;
	public int audioId;
	public String audioUrl;
	public int duration;//音频时长
	
	/**
	 * Not filled by prase; keeps its empty default until assigned elsewhere.
	 */
	public String filePath = "";//发现的音频文件路径

	public Audio() {
	}

	/**
	 * 解析音频
	 * 
	 * @param jsonObject
	 * @return
	 */
	public static Audio prase(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		Audio audio = new Audio();
		audio.audioId = jsonObject.optInt("audio_id");
		audio.audioUrl = jsonObject.optString("audio_url");
		audio.duration = jsonObject.optInt("duration");
		return audio;
	}

}
