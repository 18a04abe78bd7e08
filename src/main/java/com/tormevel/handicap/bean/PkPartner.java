/*
 * Parses PK partners, each with an integer user id, a name, a handicap display string and sub,
 * total and net counts. The array overload casts each element to JSONObject, parses it, and skips
 * elements whose fetch throws a JSONException.
 */
package com.tormevel.handicap.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PkPartner  extends Base{
	private static final long serialVersionUID = -1064360179984669164L;

	/**
	 * Stored as an int here, read with optInt, so a missing or non-numeric user_id gives 0.
	 */
	public int userId;
	/**
	 * The empty defaults matter only for a partner built directly; prase always overwrites them.
	 */
	public String userName = "";
	public String handicapView = "";
	public int subCount;
	public int totalCount;
	public int netCount;
	
	public PkPartner(){
		super();
	}
	
	public static PkPartner prase(JSONObject jsonObj){
		if(jsonObj == null)
			return null;
		
		PkPartner partner = new PkPartner();
		partner.userId = jsonObj.optInt("user_id");
		partner.userName = jsonObj.optString("user_name");
		partner.handicapView = jsonObj.optString("handicap_view");
		partner.subCount = jsonObj.optInt("sub_count");
		partner.totalCount = jsonObj.optInt("total_count");
		partner.netCount = jsonObj.optInt("net_count");
		
		return partner;
	}
	
	public static List<PkPartner> prase(JSONArray jsonArray){
		// A null or empty array gives null rather than an empty list.
		if(jsonArray == null || jsonArray.length() < 1)
			return null;
		List<PkPartner> pList = new ArrayList<PkPartner>();
		for(int i = 0; i < jsonArray.length(); i++){
			PkPartner partner = null;
			try {
				partner = prase((JSONObject) jsonArray.get(i));
				if(partner != null)
					pList.add(partner);
			
			} catch (JSONException e) {
				continue;
			}
		}
		
		return pList;
	}
}
