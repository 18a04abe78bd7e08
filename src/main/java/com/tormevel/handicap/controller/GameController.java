/*
 * Holds the state of one handicap game being entered (course, chosen cup group, play date, game
 * id, sort and input modes, and the player list) in one shared, lazily created instance. Screens
 * fill the public fields. createGame, saveData2Server or saveLiveScore2Server then pack them into
 * a parameter map for ApiClient, and each serialises players through buildDetailData with the tee
 * fields flattened. saveToLocal and readLocal keep a JSON snapshot in SharedPrefHelper using the
 * unflattened form. Static helpers turn a handicap index and tee slope into course handicap and
 * net score.
 */
package com.tormevel.handicap.controller;

import android.text.TextUtils;

import com.tormevel.handicap.activity.BaseActivity;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.bean.Course;
import com.tormevel.handicap.bean.CupGroup;
import com.tormevel.handicap.bean.HoleUser;
import com.tormevel.handicap.bean.TeeInfo;
import com.tormevel.handicap.utils.SharedPrefHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameController implements IAddUserController {
    
    /**
     * Sort modes for sortType; the chosen value is written to and read back from the local
     * snapshot.
     */
    public static final int SORT_TYPE_NONE  = 0;
    public static final int SORT_TYPE_TOTAL  = 1;
    public static final int SORT_TYPE_NET  = 2;
    
    /**
     * Input modes for inputType, which is sent to the server as input_type and written to the
     * local snapshot.
     */
    public static final int NORMAL_INPUT_TYPE  = 0;
    public static final int ONE_BY_ONE_INPUT_TYPE  = 1;
    
    public Course course;
    public String[] selectGroup;
    /**
     * Index into course.cupGroupModelList; -1 means no group is chosen, and getSelectedGroup then
     * returns null.
     */
    public int groupIndex = -1;
    
    public String datePlayed;

    /**
     * Players of the game; getUser hands out this same list, so changes made by callers change the
     * controller's state.
     */
    public List<HoleUser> mListItem = new ArrayList<HoleUser>();
    public boolean needRefrsh = false;
    
    /**
     * Starts at 0, so the gameId >= 0 checks below send game_id unless a negative value has been
     * set.
     */
    public int gameId;
    public int sortType = SORT_TYPE_NONE;
    public int inputType =ONE_BY_ONE_INPUT_TYPE;
    
    private static GameController gameController;
    
    /**
     * Creates the instance on the first call and returns that same one afterwards, so every caller
     * shares the fields until they are reset or release is called.
     */
    public static GameController getInstance(){
        if(gameController == null){
            gameController = new GameController();
        
        }
        return gameController;
    }
    
    /**
     * Needs course and a valid groupIndex set first, because the cup group id is read straight
     * from getSelectedGroup().
     */
    public void requestData(BaseActivity activity){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cup_group_id", getSelectedGroup().cuGroupId);
        params.put("game_id", gameId);
        ApiClient.cupInit(activity, params );
    }
    
    /**
     * Sends the whole game: group, course, date, the game id when not negative, the input mode and
     * the players with flattened tee data.
     */
    public void saveData2Server(BaseActivity activity) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cup_group_id", getSelectedGroup().cuGroupId);
        params.put("cup_group_name", getSelectedGroup().cupGroupName);
        params.put("course_id", course.courseId);
        params.put("course_name", course.courseName);
        params.put("date_played", datePlayed);
        if(gameId >= 0){
            params.put("game_id", gameId);
        }
        
        params.put("input_type", inputType);
        
        // If building the detail throws, the error is dropped and the request goes out with no
        // detail entry.
        try {
            params.put("detail", buildDetailData(true));
        } catch (JSONException e) {
            
        }
        
        ApiClient.saveGameCompetionScore(activity, params);
            
        
    }
    
    /**
     * Sends only the game id and the flattened player details, leaving course, group and date out.
     */
    public void saveLiveScore2Server(BaseActivity activity) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if(gameId >= 0){
            params.put("game_id", gameId);
        }
        try {
            params.put("detail", buildDetailData(true));
        } catch (JSONException e) {
           
        }
        
        ApiClient.saveGameLiveScore(activity, params);
            
        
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
     * Builds the same course, group, date and detail parameters as saveData2Server, but without
     * input_type, and posts them to the game-creation call.
     */
    public void createGame(BaseActivity activity){
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cup_group_id", getSelectedGroup().cuGroupId);
        params.put("cup_group_name", getSelectedGroup().cupGroupName);
        params.put("course_id", course.courseId);
        params.put("course_name", course.courseName);
        params.put("date_played", datePlayed);
        
        if(gameId >= 0){
            params.put("game_id", gameId);
        }
        try {
            params.put("detail", buildDetailData(true));
        } catch (JSONException e) {
            
        }
       
        ApiClient.createHandicapGame(activity, params);
        
    }
    
    /**
     * Nothing is written when course is null. Unlike the server requests, detail here uses
     * buildDetailData(false), which stores each player's raw teeStr under tee_info.
     */
    public void saveToLocal(){
        if(course != null){
            JSONObject jobject = new JSONObject();
            
            try {
                jobject.put("course", course.dataStr);
                jobject.put("group_index", groupIndex);
                jobject.put("detail", buildDetailData(false));
                jobject.put("game_id", gameId);
                jobject.put("sort_type", sortType);
                jobject.put("date_played", datePlayed);
                jobject.put("input_type", inputType);
                
                
                // A JSONException from any put skips the save and leaves the earlier snapshot in
                // place.
                SharedPrefHelper.saveHandicapPartner(jobject.toString());
                
            } catch (JSONException e) {
                
            }
           
            
        }
        
    }
    
    /**
     * Restores fields from the snapshot. A missing group_index or game_id becomes 0, and a blank
     * date_played leaves datePlayed unchanged.
     */
    public void readLocal(){
        JSONArray jsonArray = null;
        String sdata = SharedPrefHelper.getHandicapPartner();
        if (TextUtils.isEmpty(sdata)) {
            return;
        }
        
        try {
            JSONObject jobject = new JSONObject(sdata);
            course = Course.prase(jobject.optJSONObject("course"));
            groupIndex = jobject.optInt("group_index");
            gameId = jobject.optInt("game_id");
            sortType = jobject.optInt("sort_type", SORT_TYPE_NONE);
            String ss = jobject.optString("date_played");
            if(!TextUtils.isEmpty(ss)){
                datePlayed = ss;
            }
            // An empty detail (buildDetailData returns "" when there are no players) makes new
            // JSONArray throw. The catch leaves jsonArray null, so no players are added.
            String sd = jobject.optString("detail");
            jsonArray = new JSONArray(sd);
            
        } catch (JSONException e) {
            
        }
        
        // Rebuilt even when parsing failed, from whatever course holds at this point.
        selectGroup = getGroups();
        if(jsonArray != null && jsonArray.length() > 0){

            // Entries are appended to mListItem as it stands, and nothing here clears earlier
            // players; an entry that is not an object is skipped.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jobject = null;
     
                    try {
                        jobject = jsonArray.getJSONObject(i);
                    } catch (JSONException e) {
                        
                    }
               

                if (jobject != null) {
                    HoleUser chart = HoleUser.prase(jobject);

                    // tee_info is attached only when it parses as a JSON object; otherwise teeInfo
                    // stays as HoleUser.prase left it.
                    JSONObject jsoncard = jobject.optJSONObject("tee_info");
                    if (jsoncard != null) {
                        TeeInfo tee = TeeInfo.prase(jsoncard);
                        chart.teeInfo = tee;
                    }

                    if (mListItem == null) {
                        mListItem = new ArrayList<HoleUser>();
                    }
                    mListItem.add(chart);

                }

            }
            }
        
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
    
    /**
     * When order is true, tee name, course rating and slope rating are written as separate fields
     * for the server; when false, the raw teeStr is stored for the local snapshot. Each player
     * needs a non-null teeInfo. Returns an empty string, not "[]", when there are no players.
     */
    public  String buildDetailData(boolean order) throws JSONException{
        if(mListItem == null || mListItem.isEmpty()){
            return "";
        }
       
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < mListItem.size(); i++) {
                JSONObject jsonObject = mListItem.get(i).buildJson();
                if(order) {
                    jsonObject.put("tee_name", mListItem.get(i).teeInfo.teeName);
                    jsonObject.put("course_rating", mListItem.get(i).teeInfo.courseRating);
                    jsonObject.put("slope_rating", mListItem.get(i).teeInfo.slopeRating);
                } else {
                    jsonObject.put("tee_info", mListItem.get(i).teeInfo.teeStr);
                }
                
                jsonArray.put(jsonObject);

            }
            
        return jsonArray.toString();
        
    }
    
    /**
     * Produces three labelled lines (play date, course name, trimmed group name) and needs course
     * and a selected group to be set.
     */
    public String buildCardInfo() {
        StringBuilder s = new StringBuilder("打球日期：");
        s.append(datePlayed).append("\n").append("球场名称：");
        s.append(course.courseName).append("\n");
        s.append("分场名称：").append(getSelectedGroup().cupGroupName.toString().trim());
        return s.toString();
    } 
    
    /**
     * Adds the course handicap to the tee's course rating and rounds the sum. For example, rating
     * 72.1 with course handicap 12 gives 84.1, which rounds to 84. Returns 0 when teeInfo is null.
     */
    public int calculateHandicap(float di, TeeInfo teeInfo){
        int result = 0;
        if (teeInfo != null) {
            int ch = calucateCourseHandicap(di, teeInfo);
            result = (int) Math.round((teeInfo.courseRating + ch));
        }
        
        return result;
    }
    
    /**
     * Subtracts the course handicap from the gross score. For example, score 90 with index 10 and
     * slope 130 gives 90 - 12 = 78. Returns 0 without tee info.
     */
    public static int calculateNetCount(int score, float di, TeeInfo teeInfo){
        int result = 0;
        if (teeInfo != null) {
            result = Math.round(score - calucateCourseHandicap(di, teeInfo)) ;
        }
        
        return result ;
    }
    
    // Course handicap = index * slope rating / 113 (standard slope)
    public static int calucateCourseHandicap(float di, TeeInfo teeInfo) {
        int result = 0;
        if (teeInfo != null) {
            // Rounded to the nearest stroke: index 10.0 and slope 130 give 1300 / 113 = 11.50,
            // which rounds to 12. A null tee gives 0.
            result =  Math.round((di * teeInfo.slopeRating) / 113.0F);
        }
        
        return result;
    }
    
    /**
     * Empties only the player list; course, group, date and game id stay set.
     */
    public  void release(){
        mListItem.clear();
    }
    
    
    /**
     * Returns false until showScoreInputTips has stored the game_input_tips_show flag.
     */
    public boolean hasShowScoreInputTips() {
    	return SharedPrefHelper.getBoolValue("game_input_tips_show", false);
	
	}
	
	public void showScoreInputTips() {
		SharedPrefHelper.saveBoolValue("game_input_tips_show", true);
	}

    @Override
    public List<HoleUser> getUser() {
        return mListItem;
        
    }

    @Override
    public void addUser(HoleUser user) {
        mListItem.add(user);
        
    }

    /**
     * Removes the first player equal to user by equals, and does nothing if there is no match.
     */
    @Override
    public void removeUser(HoleUser user) {
        mListItem.remove(user);
    }

    
}
