/*
 * Keeps the signed-in user's profile, access token and the current scoring session in one private
 * preferences file, and reads them back with fixed defaults. Every method goes through the lazily
 * created shared instance and its single cached editor, so all writers share the same pending
 * edits. Save methods commit at once, while logout queues several resets and then writes them with
 * one commit. Getters return "" for strings, 0 for flags and counters, and -1 for the score and
 * course ids when a key was never written.
 */
package com.tormevel.handicap.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tormevel.handicap.app.AppApplication;
import com.tormevel.handicap.bean.User;

public class SharedPrefHelper {

    public static final String APP_SHARD = "ShareCloud_shared";


    /**
     * Created on first use, then reused for the life of the process.
     */
    private static SharedPreferences mSharedPreferences = null;

    /**
     * One editor is shared by every caller, so a put that has not been committed yet is written by
     * whichever method commits next.
     */
    private static SharedPreferences.Editor mEditor = null;


    /**
     * Needs the AppApplication instance to exist before the first call, because it opens the
     * preferences file from it in private mode.
     */
    public static SharedPreferences getSharedPref(){
        if(mSharedPreferences == null){
            mSharedPreferences = AppApplication.getInstance().getSharedPreferences(APP_SHARD, Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    /**
     * Reuses the first editor for all later edits instead of calling edit() each time.
     */
    public static SharedPreferences.Editor getEditor(){
        if(mEditor == null){
            mEditor = getSharedPref().edit();
        }
        return mEditor;
    }


    /**
     * Queues every profile field and sets has_login to true, then writes them all with one
     * synchronous commit.
     */
    public static void saveLogInInfo(User user){
        SharedPreferences.Editor ed = getEditor();

        ed.putString("userId", user.userId);
        ed.putString("userName", user.realName);
        ed.putString("nickName", user.nickname);
        ed.putInt("gender", user.gender);
        ed.putBoolean("has_login", true);
        // The double handicap index is narrowed to float because preferences only store floats, so
        // a value such as 12.345678901 keeps only about seven significant digits.
        ed.putFloat("handicap_index", (float)user.handicapIndex);
        ed.putString("handicap", user.handicap);
        ed.putString("handicap_t", user.handicapT);
        ed.putString("handicap_d", user.handicapD);
        ed.putString("invite_code", user.inviteCode);
        ed.putString("city", user.city);
        ed.putString("face", user.face);
        ed.putString("card_no", user.cardNo);
        ed.putInt("is_member", user.isMember);
        ed.putInt("member_type", user.memberType);
        ed.putInt("admin", user.admin);
        ed.putString("phone", user.phone);
        ed.putInt("full_info", user.fullInfo);
        ed.putString("invalid_date", user.invalidDate);
        ed.commit();

    }


    /**
     * Returns defaultVale when the key is absent, the same contract the int and boolean variants
     * follow.
     */
    public static String getStringValue(String key, String defaultVale){
        return getSharedPref().getString(key, defaultVale);
    }


    /**
     * Commits right after the put, so the value is on disk when the method returns.
     */
    public static void saveStringValue(String key, String value){
        getEditor().putString(key, value);
        getEditor().commit();
    }

    public static int getIntValue(String key, int defaultVale){
        return getSharedPref().getInt(key, defaultVale);
    }

    public static void saveIntValue(String key, int value){
        getEditor().putInt(key, value);
        getEditor().commit();
    }

    public static boolean getBoolValue(String key, boolean defaultVale){
        return getSharedPref().getBoolean(key, defaultVale);
    }

    public static void saveBoolValue(String key, boolean value){
        getEditor().putBoolean(key, value);
        getEditor().commit();
    }

    /**
     * Reads any string key with "" as the default, for example "city" or "face" as written at
     * login.
     */
    public static String getUserInfo(String key) {
        return (getSharedPref().getString(key, ""));
    }

    public static void saveUserFace(String url) {
        getEditor().putString("user_face", url);
        getEditor().commit();
    }

    public static int isFullInfo(){
        return getSharedPref().getInt("full_info", 0);
    }

    public static String getInviteCode(){
        return (getSharedPref().getString("invite_code", ""));
    }

    public static String getPhone(){
        return (getSharedPref().getString("phone", ""));
    }

    public static int getIsMember(){
        return getSharedPref().getInt("is_member", 0);
    }

    public static int getMemberType(){
        return getSharedPref().getInt("member_type", 0);
    }

    public static String getInvalidDate(){
        return (getSharedPref().getString("invalid_date", ""));
    }

    public static int getGender(){
        return getSharedPref().getInt("gender", 0);
    }

    public static int getAdmin(){
        return getSharedPref().getInt("admin", 0);
    }


    /**
     * Stores the value under "password", a key that saveLogInInfo does not write.
     */
    public static void resetPassword(String password){
        getEditor().putString("password", password);
        getEditor().commit();
    }

    /**
     * Stays false until saveLogInInfo runs, and logout sets it back to false.
     */
    public static boolean hasLogin(){
        return getSharedPref().getBoolean("has_login", false);
    }

    /**
     * Raises the refresh flag first, then queues the score and partner resets on the shared
     * editor, and sets has_login to false so that one commit writes them all together.
     */
    public static void logout(){
        NeedRefresh.setNeedRefresh(true);
        SharedPreferences.Editor ed = getEditor();
        // clearAll leaves its last two puts uncommitted, and the commit below writes them.
        clearAll();
        ed.putBoolean("has_login", false);
        ed.commit();
    }


    public static String getUserId(){
        return (getSharedPref().getString("userId", ""));
    }

    public static String getNickName(){
        return (getSharedPref().getString("nickName", ""));
    }

    public static String getUserName() {
        return (getSharedPref().getString("userName", ""));
    }

    /**
     * The token has its own key and is written only by setUserToken, not by saveLogInInfo.
     */
    public static String getUserToken(){
        return (getSharedPref().getString("access_token", ""));
    }

    public static void setUserToken(String token){
        getEditor().putString("access_token", token);
        getEditor().commit();
    }


    public static float getHandicapIndex(){
        return (getSharedPref().getFloat("handicap_index", 0.0f));
    }

    public static String getHandicap(){
        return (getSharedPref().getString("handicap", ""));
    }

    public static String getHandicapT(){
        return (getSharedPref().getString("handicap_t", ""));
    }

    public static String getHandicapD(){
        return (getSharedPref().getString("handicap_d", ""));
    }




    public static void saveScore(String score){
        getEditor().putString("scores", score);
        getEditor().commit();
    }

    /**
     * -1 is the default that marks no score id, the same value clearScoreDetail writes back.
     */
    public static int getScoreId(){
        return getSharedPref().getInt("score_id", -1);
    }

    public static void saveScoreId(int score_id){
        getEditor().putInt("score_id", score_id);
        getEditor().commit();
    }

    public static String getScore(){
        return (getSharedPref().getString("scores", ""));
    }

    public static String getCourseName(){
        return (getSharedPref().getString("course_name", ""));
    }

    /**
     * Also defaults to -1 when no course has been saved.
     */
    public static int getCourseId(){
        return (getSharedPref().getInt("course_id", -1));
    }

    public static void saveCourseName(String courseName){
        getEditor().putString("course_name", courseName);
        getEditor().commit();
    }

    public static void saveCourseId(int courseId){
        getEditor().putInt("course_id", courseId);
        getEditor().commit();
    }

    public static void saveGlobalScore(int globalScore){
        getEditor().putInt("global_score", globalScore);
        getEditor().commit();
    }

    public static int getGlobalScore(){
        return (getSharedPref().getInt("global_score", 0));
    }

    public static String getCardInfo(){
        return (getSharedPref().getString("card_info", ""));
    }

    public static void saveCardInfo(String cardInfo){
        getEditor().putString("card_info", cardInfo);
        getEditor().commit();
    }

    public static void saveHandicapPartner(String partner){
        getEditor().putString("handicap_partner", partner);
        getEditor().commit();
    }

    public static String getHandicapPartner(){
        return (getSharedPref().getString("handicap_partner", ""));
    }


    /**
     * Puts each scoring key back to its getter's default, with each save committing on its own;
     * course_id and handicap_partner are left untouched here.
     */
    public static void clearScoreDetail() {

        saveScore("");
        saveScoreId(-1);
        saveCardInfo("");
        saveGlobalScore(0);
        saveCourseName("");
        saveScoreId(-1);

    }

    /**
     * Unlike the save methods, the two puts below are not committed here, so the caller has to
     * commit, as logout does.
     */
    private static void clearAll() {
        clearScoreDetail();
        getEditor().putString("handicap_partner", "");
        getEditor().putString("card_info", "");
    }



}
