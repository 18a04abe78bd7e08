/*
 * Builds User beans from user JSON, both single records and the "users" array of a response. parse
 * always returns a User: with null input it keeps the field defaults, otherwise it overwrites
 * nearly every field from its JSON key and copies the two badge arrays into String arrays.
 * parseUsers walks the array and adds one parsed User per element.
 */
package com.tormevel.handicap.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class User extends Base {
    private static final long serialVersionUID = -5472252486549170912L;
    /**
     * These initial values only survive a null input to parse; given an object, optString turns
     * missing keys into empty strings and optInt turns them into 0.
     */
    public String userId="";
    public String nickname="";
    public String realName="";
    public String englishName;
    public String face="";
    public String largeFace="";
    /**
     * Defaults to 1, but parse sets it from "sex", which becomes 0 when the key is absent.
     */
    public int gender=1;
    public String phone="";
    public String city="";
    public String province;
    public int isMember;
    public String idType;
    public String idNumber;
    public String address;
    public String zipCode;
    public String birthday;
    public int memberType=0;
    public double handicapIndex;
    public String cardNo;
    public String invalidDate;
    public String updateDate;
    public String inviteCode;
    public String handicap;
    public String handicapT;
    public String handicapD;
    public int isFriend;
    /**
     * Stays -1 only when parse gets null; an object without "course_id1" gives 0.
     */
    public int courseId1=-1;
    public int courseId2=-1;
    public String courseName1;
    public String courseName2;
    public int admin;
    public int fullInfo;
    public String profession;
    public String duanLevel="";
    public String duanUrl;
    public int subCount;
    public int totalCount;
    public int net_count;
    public TeeInfo teeInfo;
    public String photoUrl;
    public String clothesSize;
    public String shoeSize;
    public int member_status;
    public String[] badgesNew;
    public String[] badges;
    /**
     * parse sets neither this nor teeInfo, subCount, totalCount or net_count.
     */
    public String teeStr;

    public static User parse(JSONObject jsonObject){
        User user = new User();
        if(jsonObject !=null){
            user.userId = jsonObject.optString("user_id");
            // The display name is read from "user_name" into nickname.
            user.nickname = jsonObject.optString("user_name");
            user.realName = jsonObject.optString("real_name");
            user.englishName = jsonObject.optString("english_name");
            user.gender = jsonObject.optInt("sex");
            user.city = jsonObject.optString("city");
            user.province = jsonObject.optString("province");
            user.phone = jsonObject.optString("phone");
            // Avatar URLs come from "headurl" and "large_headurl", not from keys named face.
            user.face = jsonObject.optString("headurl");
            user.largeFace = jsonObject.optString("large_headurl");
            user.idType = jsonObject.optString("identity_type");
            user.idNumber = jsonObject.optString("identity_number");
            user.address = jsonObject.optString("address");
            user.zipCode = jsonObject.optString("zip_code");
            user.isMember = jsonObject.optInt("is_member");
            user.birthday = jsonObject.optString("birthday");
            user.memberType = jsonObject.optInt("member_type");
            // optDouble returns NaN when "handicap_index" is absent.
            user.handicapIndex = jsonObject.optDouble("handicap_index");
            user.cardNo = jsonObject.optString("card_no");
            user.invalidDate = jsonObject.optString("invalid_date");
            user.updateDate = jsonObject.optString("update_date");
            user.inviteCode = jsonObject.optString("invite_code");
            user.handicap = jsonObject.optString("handicap");
            user.handicapT = jsonObject.optString("handicap_t");
            user.handicapD = jsonObject.optString("handicap_d");
            user.isFriend = jsonObject.optInt("is_friend");
            user.courseId1 = jsonObject.optInt("course_id1");
            user.courseId2 = jsonObject.optInt("course_id2");
            user.courseName1 = jsonObject.optString("course_name1");
            user.courseName2 = jsonObject.optString("course_name2");
            user.admin = jsonObject.optInt("admin");
            user.photoUrl = jsonObject.optString("photo_url");
            user.fullInfo = jsonObject.optInt("full_info");
            user.clothesSize = jsonObject.optString("clothes_size");
            user.shoeSize = jsonObject.optString("shoe_size");
            user.duanLevel = jsonObject.optString("duan_level");
            user.profession = jsonObject.optString("profession");
            user.duanUrl = jsonObject.optString("duan_url");
            user.member_status = jsonObject.optInt("member_status");

            // Each badge array stays null when absent or empty; otherwise every element is copied
            // with optString, so a numeric badge 5 becomes "5".
            JSONArray jsonArray = jsonObject.optJSONArray("badges_new");
            if(jsonArray != null && jsonArray.length() > 0){
            	user.badgesNew = new String[jsonArray.length()];
            	for(int i=0;i< jsonArray.length();i++){
            		user.badgesNew[i] = jsonArray.optString(i);
            	}	
            }
            
            jsonArray = jsonObject.optJSONArray("badges");
            if(jsonArray != null && jsonArray.length() > 0){
            	user.badges = new String[jsonArray.length()];
            	for(int i=0;i< jsonArray.length();i++){
            		user.badges[i] = jsonArray.optString(i);
            	}	
            }
        }
        return user;
    }

    /**
     * Returns an empty list, never null, when the object, key or array is missing. An element that
     * is not an object goes through parse as null and still adds a default User, so the list
     * length matches the array.
     */
    public static List<User> parseUsers(JSONObject jsonObject){
        List<User> users = new ArrayList<User>();
        if(jsonObject != null && jsonObject.has("users")){
            JSONArray jsonArray = jsonObject.optJSONArray("users");
                if(jsonArray !=null && jsonArray.length() > 0){
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject userJson = jsonArray.optJSONObject(i);
                        users.add(User.parse(userJson));
                    }
            }
        }
        return users;
    }
}
