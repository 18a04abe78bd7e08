/*
 * Holds the settings of a multi-round competition being created or edited, and createGame sends
 * them to the server through ApiClient. The class implements Serializable with a fixed version id.
 * The static saveCompetionData and getCompetionData keep one string copy in shared preferences
 * under the key CompetionController, and clearLocal blanks it. getSelectedGroup and getGroups read
 * the cup groups of the loaded course.
 */
package com.tormevel.handicap.controller;

import android.text.TextUtils;

import com.tormevel.handicap.activity.BaseActivity;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.bean.Course;
import com.tormevel.handicap.bean.CupGroup;
import com.tormevel.handicap.utils.SharedPrefHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class MultiCompetionController implements Serializable {
    static final long serialVersionUID = 42L;
    
    public String courseName;
    public String cupGroupName;
    public int cupGroupId;

    public int groupIndex = -1;
    public Course course;
    public String[] selectGroup;
    public int feedCount;
    public int mLogoId;
    public int gameStatus = 0;
    public String gameName;
    public int groupNo = -1;
    public String gameUrl;
    public String rankSave;
    public String datePlayed;
    /**
     * -1 marks a new competition; createGame sends game_id only when the value is above 0.
     */
    public int gameId = -1;
    public String mLogoUrl;
    public int openType = 0;
    public int competionType = 0;
    public int competionSubType = 0;
    public int roundCount = 2;
    public int isTeenager = 0;
    public int isDiffGame = 0;
    public int diffGameRankBy = 0;
    
    /**
     * Required fields are always sent. logo_id goes only for a positive logo, rank_count only for
     * a non-empty rankSave, and game_id only for a positive id. Needs course set, since its id and
     * name are read directly.
     */
    public void createGame(BaseActivity activity) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("course_id", course.courseId);
        params.put("course_name", course.courseName);
        params.put("cup_group_id", cupGroupId);
        params.put("cup_group_name", cupGroupName);
        params.put("date_played", datePlayed);
        params.put("round_count", roundCount);
        params.put("game_name", gameName);
        params.put("game_type", competionType);
        if (mLogoId > 0) {
            params.put("logo_id", mLogoId);
        }

        if (!TextUtils.isEmpty(rankSave)) {
            params.put("rank_count", rankSave);
        }
        params.put("round_type", competionSubType);
        params.put("is_open", openType);
        params.put("is_teenager", isTeenager);
        params.put("is_diff_game", isDiffGame);
        params.put("rank_by", diffGameRankBy);
        params.put("game_status", gameStatus);
        if(gameId > 0){
            params.put("game_id", gameId);
        }

        ApiClient.createOrUpdateCompetion(activity, params);
    }
    
    /**
     * Returns null when no course is loaded or groupIndex is negative.
     */
    public CupGroup getSelectedGroup(){
        if(course != null && groupIndex >=  0){
            return course.cupGroupModelList.get(groupIndex);
        }
        return null;
    }
    
    /**
     * Writes an empty string rather than removing the key, so getCompetionData returns "" in both
     * cases.
     */
    public void clearLocal(){
     
        saveCompetionData("");
        
    }
    
    
    
    /**
     * commit writes synchronously and returns whether it succeeded; that result is not used here.
     */
    public static void saveCompetionData(String data){
        SharedPrefHelper.getEditor().putString("CompetionController", data);
        SharedPrefHelper.getEditor().commit();
    }
    
    
    
    /**
     * Returns "" when nothing has been stored.
     */
    public static  String getCompetionData(){
        String data =  SharedPrefHelper.getSharedPref().getString("CompetionController", "");
        return data;
    }
    
    
    /**
     * Returns the cup group names in list order, or null when there is no course or the group list
     * is null or empty.
     */
    public String[] getGroups(){
        List<CupGroup> cups;
        if (course == null || course.cupGroupModelList == null) {
            return null;
        }
        cups = course.cupGroupModelList;
         
        if (cups == null || cups.isEmpty()) {
            return null;
        }
        int size = cups.size();
        String[] result = new String[size];
        for (int i = 0; i < size; i++) {
            CupGroup cupGroup = cups.get(i);
            result[i] = cupGroup.cupGroupName;
        }
        return result;
    
    }
    
    
}
