/*
 * Builds UserDetail beans, a profile summary with score statistics, from a user JSON object or
 * from the "users" array of a response. parse mirrors User.parse: it never returns null, keeps
 * field defaults only for null input, and copies the "badges_new" array into a String array.
 */
package com.tormevel.handicap.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserDetail extends Base {
    private static final long serialVersionUID = 2227740084434583061L;
    public int score_count;
    public int lowest_score;
    public String headurl;
    public String city="";
    public int is_friend;
    public String province="";
    /**
     * The default 1 remains only when parse gets null; an object lacking "user_id" sets 0. Unlike
     * User, the id is an int here.
     */
    public int user_id=1;
    public String large_headurl="";
    public String card_no="";
    public String user_name;
    public String real_name;
    public int handicap_index;
    public String course_name;
    public String handicap;
    public String handicapT;
    public String handicapD;
    public String  duanLevel="";
    public String duanUrl="";
    public String[] badgesNew;

    public static UserDetail parse(JSONObject jsonObject){
    	UserDetail user = new UserDetail();
        if(jsonObject !=null){
            user.score_count = jsonObject.optInt("score_count");
            user.lowest_score = jsonObject.optInt("lowest_score");
            user.headurl = jsonObject.optString("headurl");
            user.city = jsonObject.optString("city");
            user.is_friend = jsonObject.optInt("is_friend");
            user.province = jsonObject.optString("province");
            user.user_id = jsonObject.optInt("user_id");
            user.large_headurl = jsonObject.optString("large_headurl");
            user.card_no = jsonObject.optString("card_no");
            user.user_name = jsonObject.optString("user_name");
            user.real_name = jsonObject.optString("real_name");
            // optInt truncates a fractional value, so an index of 16.8 is stored as 16.
            user.handicap_index = jsonObject.optInt("handicap_index");
            user.course_name = jsonObject.optString("course_name");
            user.handicap = jsonObject.optString("handicap");
            user.handicapT = jsonObject.optString("handicap_t");
            user.handicapD = jsonObject.optString("handicap_d");
            user.duanLevel = jsonObject.optString("duan_level");
            user.duanUrl = jsonObject.optString("duan_url");
            // Stays null for a missing or empty array; otherwise it holds one string per element,
            // in array order.
            JSONArray jsonArray = jsonObject.optJSONArray("badges_new");
            if(jsonArray != null && jsonArray.length() > 0){
            	user.badgesNew = new String[jsonArray.length()];
            	for(int i=0;i< jsonArray.length();i++){
            		user.badgesNew[i] = jsonArray.optString(i);
            	}	
            }
        }
        return user;
    }

    /**
     * Returns an empty list, not null, for missing input; non-object elements still add a default
     * UserDetail from parse(null), keeping the list as long as the array.
     */
    public static List<UserDetail> parseUsers(JSONObject jsonObject){
       List<UserDetail> users = new ArrayList<UserDetail>();
        if(jsonObject != null && jsonObject.has("users")){
            JSONArray jsonArray = jsonObject.optJSONArray("users");
                if(jsonArray !=null && jsonArray.length() > 0){
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject userJson = jsonArray.optJSONObject(i);
                        users.add(UserDetail.parse(userJson));
                    }
            }
        }
        return users;
    }
}
