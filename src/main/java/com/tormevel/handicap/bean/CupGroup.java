/*
 * Parses one group of holes and its tee data: praseList walks an array and calls prase per object
 * element, and prase reads the name and id, then three tee arrays, handing each to
 * TeeInfo.praseList. The general "tee_info_list" array is also kept raw in a transient field so
 * the bean stays serializable.
 */
package com.tormevel.handicap.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 球洞信息
 */
public class CupGroup extends Base {

	/**
	 * 球洞信息
	 */
	private static final long serialVersionUID = 3603008455576956360L;
	public int cuGroupId;
	public String cupGroupName = "";/* 球洞名称 */
	public List<TeeInfo> teeInfoList;/* 发千球洞信息集合 */
	public transient JSONArray teeInfoJsonArray;
	public List<TeeInfo> fTeeList;/* 发千球洞信息 */
	public List<TeeInfo> mTeeList;

	public CupGroup() {
	}

	/**
	 * 解析CupGroupModel
	 * 
	 * @param jsonObject
	 * @return
	 */
	public static CupGroup prase(JSONObject jsonObject) {
		if (jsonObject == null) {
			return null;
		}
		CupGroup cupGroupModel = new CupGroup();
		cupGroupModel.cupGroupName = jsonObject.optString("cup_group_name");
		cupGroupModel.cuGroupId = jsonObject.optInt("cup_group_id");
		// Stored before parsing so callers can reach the raw array; it is not written when the
		// bean is serialized.
		cupGroupModel.teeInfoJsonArray = jsonObject
				.optJSONArray("tee_info_list");
		cupGroupModel.teeInfoList = TeeInfo
				.praseList(cupGroupModel.teeInfoJsonArray);
		// The "_f" and "_m" arrays are parsed independently of the general list, so the three
		// lists need not match.
		cupGroupModel.fTeeList = TeeInfo.praseList(jsonObject
				.optJSONArray("tee_info_list_f"));
		cupGroupModel.mTeeList = TeeInfo.praseList(jsonObject
				.optJSONArray("tee_info_list_m"));
		return cupGroupModel;
	}

	/**
	 * 解析球洞信息集合
	 * 
	 * @param jsonArray
	 * @return
	 */
	public static List<CupGroup> praseList(JSONArray jsonArray) {
		if (jsonArray == null || jsonArray.length() < 1) {
			return null;
		}
		List<CupGroup> cupGroupModelList = new ArrayList<CupGroup>();
		for (int i = 0; i < jsonArray.length(); i++) {
			CupGroup cupGroupModel;
			try {
				cupGroupModel = prase(jsonArray.getJSONObject(i));
				if (cupGroupModel != null) {
					cupGroupModelList.add(cupGroupModel);
				}
			} catch (JSONException e) {
				continue;
			}

		}
		return cupGroupModelList;
	}
}
