/*
 * Parses golf course data: praseList walks a JSON array and builds one Course per object element
 * through prase. prase copies the scalar fields, keeps the raw "cup_group_list" array and the
 * whole source object, and passes that array to CupGroup.praseList for the nested hole groups,
 * which in turn parse their tee lists.
 */
package com.tormevel.handicap.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 球场
 */
public class Course extends Base {

	/**
	 * 球场
	 */
	private static final long serialVersionUID = -6167812069298396095L;
	public int courseId;
	public int assessCupNumber = 0;/* 球洞个数 */
	public String largeLogoUrl = "";/* 大图标地址 */
	public String linkUrl = "";/* 球场链接 */
	public String courseName = "";/* 球场名称 */
	public double longitude = 0;/* 经度 */
	public double latitude = 0;/* 纬度 */
	public int isHome;
	public String logoUrl = "";/* 小图标地址 */
	public String distance;/* 球场距离 */
	public String advUrl;/* 广告图片地址 */
	public String shareUrl;/* 分享地址 */
	public int hasPromotions;/* 是否有优惠 */
	public String price;/* 约战价格 */
	public String sellPrice;/* 我要卖地价格 */
	public int courseRating;/* 球场星级 */
	public List<CupGroup> cupGroupModelList;/* 球场球洞信息 */
	/**
	 * Transient because org.json types do not implement Serializable; only the parsed
	 * cupGroupModelList travels with a serialized Course.
	 */
	public transient JSONArray cupGroupJsonArray;
	public transient JSONObject dataStr;/* 原始球场数据 */
	public String description;//是否计分
	

	public Course() {
	}

	/**
	 * 解析球场
	 * 
	 * @param jsonObject
	 * @return
	 */
	public static Course prase(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		Course course = new Course();
		course.distance = jsonObject.optString("distance");
		course.largeLogoUrl = jsonObject.optString("large_logo_url");
		course.linkUrl = jsonObject.optString("link_url");
		course.courseName = jsonObject.optString("course_name");
		course.assessCupNumber = jsonObject.optInt("assess_cup_number");
		// optDouble yields NaN for a missing or non-numeric value, replacing the 0 default.
		course.longitude = jsonObject.optDouble("longitude");
		course.latitude = jsonObject.optDouble("latitude");
		course.courseId = jsonObject.optInt("course_id");
		course.isHome = jsonObject.optInt("is_home");
		course.advUrl = jsonObject.optString("adv_url");
		course.logoUrl = jsonObject.optString("logo_url");
		course.shareUrl = jsonObject.optString("share_url");
		course.hasPromotions = jsonObject.optInt("has_promotions");
		course.courseRating = jsonObject.optInt("course_rating");
		course.price = jsonObject.optString("price");
		course.sellPrice = jsonObject.optString("sell_price");
		course.cupGroupJsonArray = jsonObject.optJSONArray("cup_group_list");
		// Gets null when the array is missing or empty.
		course.cupGroupModelList = CupGroup.praseList(course.cupGroupJsonArray);
		// Keeps a reference to the whole source object, not a copy.
		course.dataStr = jsonObject;
		// The description field is read from "score_description".
		course.description = jsonObject.optString("score_description");
		return course;
	}

	/**
	 * 解析球场
	 * 
	 * @param jsonArray
	 * @return
	 */
	public static List<Course> praseList(JSONArray jsonArray) {
		if (jsonArray == null || jsonArray.length() < 1) {
			return null;
		}
		List<Course> courses = new ArrayList<Course>();
		for (int i = 0; i < jsonArray.length(); i++) {
			Course course;
			try {
				course = prase(jsonArray.getJSONObject(i));
				if (course != null) {
					courses.add(course);
				}
			} catch (JSONException e) {
				continue;
			}
		}
		return courses;
	}
}
