/*
 * Holds a photo's main URL, id and large URL. It parses them from JSON objects, singly or from an
 * array, returning null for a null or empty array and skipping elements that are not objects.
 */
package com.tormevel.handicap.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike most beans here it extends no base class, so it has no Base behaviour.
 */
public class Photo{
	
	public String mainUrl;
	public String photoId;
	public String largeUrl;
	
	/**
	 * Builds a photo directly from known values, without JSON.
	 */
	public Photo(String mainUrl, String photoId, String largeUrl){
		this.mainUrl = mainUrl;
		this.photoId = photoId;
		this.largeUrl = largeUrl;
	}
	
	public Photo(){
		
	}
	
	public static List<Photo> praseList(JSONArray jsonArray){
		if(jsonArray == null || jsonArray.length() < 1)
			return null;
		List<Photo> list = new ArrayList<Photo>();
		for(int i = 0; i < jsonArray.length(); i++){
			Photo photo = null;
			try {
				photo = prase(jsonArray.getJSONObject(i));
				if(photo != null)
					list.add(photo);
				
			} catch (JSONException e) {
				continue;
			}
		}
		
		return list;
	}
	
	public static Photo prase(JSONObject jsonObj){
		if(jsonObj == null)
			return null;
		Photo photo = new Photo();
		photo.mainUrl  = jsonObj.optString("main_url");
		photo.photoId  = jsonObj.optString("photo_id");
		photo.largeUrl = jsonObj.optString("large_url");
		
		return photo;
	}

}
