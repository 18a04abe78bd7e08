/*
 * Parses news items: id, title, time and url from each object, plus every entry of its photos
 * array as a string. The array overload maps each element and drops those it cannot fetch.
 */
package com.tormevel.handicap.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News extends Base {
	private static final long serialVersionUID = 4730196756864017280L;
	
	public int id;
	public String title;
	public String time;
	/**
	 * Starts empty so an item without photos keeps an empty list rather than null.
	 */
	public List<String> photos = new ArrayList<String>();
	public String url;
	
	public static News prase(JSONObject jsonObj){
		if(jsonObj == null)
			return null;
		
		News news = new News();
		news.id = jsonObj.optInt("id");
		news.title = jsonObj.optString("title");
		news.time  =  jsonObj.optString("time");
		news.url = jsonObj.optString("url");
		JSONArray photosArr = jsonObj.optJSONArray("photos");
		// A missing photos array leaves the list empty. optString turns each entry into text, and
		// a null entry becomes empty text.
		if(photosArr != null){
			for(int i = 0; i < photosArr.length(); i++){
				news.photos.add(photosArr.optString(i));
			}
		}
		
		return news;
	}
	
	public static List<News> prase(JSONArray jsonArray){
		// A null or empty array yields null rather than an empty list.
		if(jsonArray == null || jsonArray.length() < 1)
			return null;
		
		List<News> list = new ArrayList<News>();
		for(int i = 0; i < jsonArray.length(); i++){
			News news = null;
			try {
				// Each element is cast straight to JSONObject; only a JSONException from get is
				// caught and skipped.
				news = prase((JSONObject) jsonArray.get(i));
				if(news != null)
					list.add(news);
				
			} catch (JSONException e) {
				continue;
			}
		}
		return list;
	}

}
