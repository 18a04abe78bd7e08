/*
 * Parses payment history entries, each with a date, price, count, status and months value. The
 * array overload builds one entry per readable object, skips the rest, and returns null for a null
 * or empty array.
 */
package com.tormevel.handicap.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayHistory extends Base {

	private static final long serialVersionUID = -6074167845790514154L;
	
	public String date;
	public double price;
	public int count;
	public int status;
	public int months;
	
	public static PayHistory prase(JSONObject jsonObj){
		if(jsonObj == null)
			return null;
		
		PayHistory Ph = new PayHistory();
		// The date comes from the "time" key.
		Ph.date = jsonObj.optString("time");
		// optDouble gives NaN when price is missing or not numeric, so the field can hold NaN
		// rather than 0.
		Ph.price = jsonObj.optDouble("price");
		Ph.count = jsonObj.optInt("count");
		Ph.status = jsonObj.optInt("status");
		Ph.months = jsonObj.optInt("months");
		
		return Ph;
	}
	
	public static List<PayHistory> praseList(JSONArray jsonArray){
		if(jsonArray == null || jsonArray.length() < 1)
			return null;
		
		List<PayHistory> list = new ArrayList<PayHistory>();
		for(int i = 0; i < jsonArray.length(); i++){
			PayHistory ph = null;
			try {
				ph = prase(jsonArray.getJSONObject(i));
				if(ph != null)
					list.add(ph);
				
			} catch (JSONException e) {
				continue;
			}
		}
		return list;
	}
}
