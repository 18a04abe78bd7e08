/*
 * Builds BookInfo beans from JSON: the array overload casts each element to an object and
 * delegates to the single-object prase, whose opt getters turn absent keys into 0 or empty
 * strings.
 */
package com.tormevel.handicap.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookInfo extends Base{

	/**
	 * 包场
	 */
	private static final long serialVersionUID = -4709837885943333971L;
	public int bookId;
	public String userName;
	public String userLevel;
	public String courseName;
	public String bookTime;
	public int status;
	
	public BookInfo(){
	}
	
	public static BookInfo prase(JSONObject jsonObject){
		if(jsonObject == null){
			return null;
		}
		BookInfo bookInfo = new BookInfo();
		bookInfo.bookId = jsonObject.optInt("book_id");
		bookInfo.userName = jsonObject.optString("user_name");
		bookInfo.userLevel = jsonObject.optString("user_level");
		bookInfo.courseName = jsonObject.optString("course_name");
		bookInfo.bookTime = jsonObject.optString("book_time");
		bookInfo.status = jsonObject.optInt("status");
		return bookInfo;
	}
	
	public static List<BookInfo> prase(JSONArray jsonArray){
		// A null or empty array yields null rather than an empty list, so callers must null-check.
		if(jsonArray == null || jsonArray.length() < 1){
			return null;
		}
		List<BookInfo> bookInfos = new ArrayList<BookInfo>();
		for(int i = 0;i < jsonArray.length();i++){
			try {
				BookInfo bookInfo = prase((JSONObject) jsonArray.get(i));
				if(bookInfo != null){
					bookInfos.add(bookInfo);
				}
			} catch (JSONException e) {
				continue;
			}
		}
		return bookInfos;
	}
}
