/*
 * Maps a video record from JSON into a Video bean; videoUrl is read from "mp4_url".
 */
package com.tormevel.handicap.bean;

import org.json.JSONObject;

public class Video  extends Base  {
	
	private static final long serialVersionUID = 6443702291416227533L;
	public int videoId;
	public String jpgUrl;
	public String videoUrl;
	/**
	 * prase does not set this, so parsed videos keep the empty string.
	 */
	public String filePath = ""; // 本地全路径包含名称
	public int duration;
	
	public static Video prase(JSONObject raw) {
		if (raw == null) {
			return null;
		}
		Video bean = new Video();
		bean.videoId = raw.optInt("video_id"); 
		bean.jpgUrl = raw.optString("jpg_url"); 
		bean.duration = raw.optInt("duration"); 
		bean.videoUrl = raw.optString("mp4_url"); 
		return bean;
	}
	
	

}
