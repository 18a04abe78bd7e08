/*
 * Holds one competition while it is set up and scored: the chosen course and cup group, game
 * settings, the player list mListItem, a seating layout mGroupItem in blocks of GROUP_COUNT slots,
 * and the score entries mScoreUser. addUser and removeUser change the player list and the layout
 * together, and adjustGroup leaves a blank block at the layout's end. The build methods turn the
 * layout or scores into JSON strings that createGame and the score savers send through ApiClient.
 * saveToLocal serializes the instance to a file, which getInstance(filePath) reuses only while it
 * is younger than V_TIME.
 */
package com.tormevel.handicap.controller;

import android.os.Bundle;
import android.text.TextUtils;

import com.tormevel.handicap.activity.BaseActivity;
import com.tormevel.handicap.activity.competion.CompetionRankListActivity;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.bean.Course;
import com.tormevel.handicap.bean.CupGroup;
import com.tormevel.handicap.bean.HoleUser;
import com.tormevel.handicap.bean.TeeInfo;
import com.tormevel.handicap.utils.FileUtils;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.UIHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompetionController implements Serializable,IAddUserController {
	private static transient CompetionController gameController;

	public static CompetionController getInstance() {
		if (gameController == null) {
			gameController = new CompetionController();
		}
		return gameController;
	}

	/**
	 * Consulted only when no instance exists: anything other than a CompetionController, or a copy
	 * whose saveTime is V_TIME or more in the past, e.g. one saved seven hours ago, yields a new,
	 * empty controller.
	 */
	public static CompetionController getInstance(String filePath) {
		if (gameController == null) {
			Object object = FileUtils.readObjectFromFile(filePath);
			if (object instanceof CompetionController) {
				long currentTime = System.currentTimeMillis();
				CompetionController controller = (CompetionController) object;
				if (currentTime - controller.saveTime < V_TIME) {
					gameController = controller;
					return gameController;
				}
			}
			gameController = new CompetionController();
		}
		return gameController;
	}

	public void requestData(BaseActivity a) {
		ApiClient.gameCupLnit(a, gameId,groupNo);
	}

	/**
	 * course and a selected cup group must be set, as both are read directly. rank_count and
	 * logo_id go out only when non-empty or positive, and a JSONException while building the
	 * layout leaves detail out.
	 */
	public void createGame(BaseActivity a) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("cup_group_id", getSelectedGroup().cuGroupId);
		map.put("cup_group_name", getSelectedGroup().cupGroupName);
		map.put("course_id", course.courseId);
		map.put("course_name", course.courseName);
		map.put("date_played", datePlayed);
		map.put("game_name", gameName);
		map.put("is_open", openType);
		map.put("is_teenager", isTeenager);
		map.put("is_diff_game", isDiffGame);
		map.put("rank_by", diffGameRankBy);
		map.put("game_type", competionType);
		map.put("round_type", competionSubType);
		
		if (!TextUtils.isEmpty(rankSave)) {
			map.put("rank_count", rankSave);
		}

		if (mLogoId > 0) {
			map.put("logo_id", mLogoId);
		}

		try {
			map.put("detail", buildDetailData(true));
		} catch (JSONException e) {
		}
		ApiClient.createGame(a, map);
	}

	/**
	 * game_id is left out when negative; saveLiveScore2Server sends the same payload to a
	 * different ApiClient call.
	 */
	public void saveScore2Server(BaseActivity a) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (gameId >= 0) {
			map.put("game_id", gameId);
		}

		try {
			map.put("detail", buildDetailScoreData());
		} catch (JSONException e) {
		}
		ApiClient.saveCompetionScore(a, map);
	}
	
	public void saveLiveScore2Server(BaseActivity a){
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (gameId >= 0) {
			map.put("game_id", gameId);
		}

		try {
			map.put("detail", buildDetailScoreData());
		} catch (JSONException e) {
		}
		ApiClient.saveLiveScore(a, map);
	}

	public Course course;

	/**
	 * Null until a course is set and groupIndex, which starts at -1, indexes its cup group list.
	 */
	public CupGroup getSelectedGroup() {
		if (course == null || groupIndex < 0) {
			return null;
		}
		return course.cupGroupModelList.get(groupIndex);
	}

	public List<TeeInfo> getTeeList(int sex) {
		if (getSelectedGroup() == null) {
			return null;
		}
		if (sex == 1) {
			return getSelectedGroup().mTeeList;
		} else {
			return getSelectedGroup().fTeeList;
		}
	}

	public int mLogoId;

	public int gameId;
	public String gameUrl;
	public String datePlayed;
	public String gameName;
	public int openType;
	public int competionType;
	public int competionSubType;
	public int isTeenager;
	public int isDiffGame = 1;
	public int diffGameRankBy = 1;
	public String rankSave;
	public long saveTime;


	public static void saveCompetionData(String data) {
		SharedPrefHelper.getEditor().putString("CompetionController", data);
		SharedPrefHelper.getEditor().commit();
	}

	public static String getCompetionData() {
		return SharedPrefHelper.getSharedPref().getString("CompetionController", "");
	}

	/**
	 * In mGroupItem, slots with index % GROUP_COUNT == 0 are flagged recorder and the last slot of
	 * each block caddie, e.g. slots 5 and 9 in the second block.
	 */
	public static final int GROUP_COUNT = 5;
	public int groupIndex = -1;
	public int groupNo = -1;
	
	public String courseName;
	public String cupGroupName;
	
	static final long serialVersionUID = 42L; // 唯一标识
	// Locally saved state expires after 6 hours
	static final long V_TIME = 6 * 60 * 60 * 1000l;
	
	public String[] selectGroup;

	/**
	 * Names follow list order, so entry k pairs with groupIndex k.
	 */
	public String[] getGroups() {
		if (course == null || course.cupGroupModelList == null) {
			return null;
		}

		List<CupGroup> list = course.cupGroupModelList;
		if (list == null || list.isEmpty()) {
			return null;
		}
		String[] names = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			names[i] = list.get(i).cupGroupName;
		}
		return names;
	}

	public List<HoleUser> mListItem = new ArrayList<HoleUser>();;
	public List<HoleUser> mGroupItem = new ArrayList<HoleUser>();;
	
	public List<HoleUser> mScoreUser = new ArrayList<HoleUser>();
	public String buildDetailScoreData() throws JSONException{
		if (mScoreUser == null || mScoreUser.isEmpty()) {
			return "";
		}

		JSONArray array = new JSONArray();
		for (int i = 0; i < mScoreUser.size(); i++) {
			JSONObject object = mScoreUser.get(i).buildJson();
			object.put("tee_name", mScoreUser.get(i).teeName);
			array.put(object);
		}
		return array.toString();
	}

	/**
	 * createorSave true sends the tee name and both ratings, false sends teeStr as tee_info. Blank
	 * slots get flags but are skipped, so group_no still follows slot position: index 7 is in
	 * group 7/5+1 = 2.
	 */
	public String buildDetailData(boolean createorSave) throws JSONException {

		if (mGroupItem == null || mGroupItem.isEmpty()) {
			return "";
		}

		JSONArray array = new JSONArray();
		for (int i = 0; i < mGroupItem.size(); i++) {
			HoleUser user = mGroupItem.get(i);
			if (i % GROUP_COUNT == 0) {
				user.isRecorder = 1;
			} else {
				user.isRecorder = 0;
			}

			if ((i + 1) % GROUP_COUNT == 0) {
				user.isCaddie = 1;
			} else {
				user.isCaddie = 0;
			}

			if (TextUtils.isEmpty(user.userName)) {
				continue;
			}

			JSONObject object = user.buildJson();
			object.put("group_no", i / GROUP_COUNT + 1);
			if(createorSave && mGroupItem.get(i).teeInfo != null){
				object.put("tee_name", mGroupItem.get(i).teeInfo.teeName);
				object.put("course_rating", mGroupItem.get(i).teeInfo.courseRating);
				object.put("slope_rating", mGroupItem.get(i).teeInfo.slopeRating);
			}else if(mGroupItem.get(i).teeInfo != null){
				object.put("tee_info", mGroupItem.get(i).teeInfo.teeStr);
			}
			array.put(object);
		}
		return array.toString();
	}

	public String buildCardInfo() {
		StringBuilder builder = new StringBuilder();
		builder.append("比赛名称：").append(gameName).append("\n");
		builder.append("比赛时间：").append(datePlayed).append("\n");
		builder.append("球场名称: ").append(courseName).append("\n");
		builder.append("分场名称: ").append(cupGroupName);
		return builder.toString();
	}
	
	/**
	 * Adds the course handicap to the tee's course rating and rounds, e.g. index 10.0 on slope 125
	 * gives round(1250/113) = 11, and rating 72.1 gives round(83.1) = 83; 0 without a tee.
	 */
	public int calculateHandicap(float handicap, TeeInfo info){
		if(info != null){
			int hc_handicap = calucateCourseHandicap(handicap, info);
			return (int) Math.round(info.courseRating + hc_handicap);
		}
		return 0;
	}
	
	/**
	 * Scales the index by slope over the standard slope of 113, rounded to a whole stroke.
	 */
	public int calucateCourseHandicap(float handicap, TeeInfo info){
		if(info != null){
			float HI = handicap;
			return Math.round(HI * info.slopeRating / 113);
		}
		
		return 0;
	}
	
	
	/**
	 * Gross minus course handicap, e.g. 90 with course handicap 11 gives 79; without a tee the
	 * result is 0, not the gross.
	 */
	public int calculateNetCount(int gross, float handicap, TeeInfo info){
		if(info != null){
			return Math.round(gross - calucateCourseHandicap(handicap, info));
		}
		
		return 0;
	}
	
	public int feedCount;
	public int groupId;
	public boolean needRefrsh = false;

	public static void release() {
		gameController = null;
	}

	public void gotoScoreDetail() {
		Bundle bundle = new Bundle();
		bundle.putString("url", gameUrl);
		bundle.putString("title", gameName);
		bundle.putInt("game_id", gameId);
		bundle.putInt("group_id", groupId);

		bundle.putString("content", "比赛时间:" + datePlayed);

		UIHelper.startActivity(CompetionRankListActivity.class, bundle, 0);
	}

	public void initGroupItems() {
		adjustGroup();
	}

	// Removes consecutive empty groups and keeps one trailing empty group
	public void adjustGroup() {
		boolean before = false;
		// The bound is read again each pass because a removal shrinks mGroupItem. The recursive
		// call rechecks the whole updated list, so this call stops after it.
		for (int i = 0; i < mGroupItem.size() / GROUP_COUNT; i++) {
			boolean res = ajustInner(i * GROUP_COUNT);

			// before is true when the previous block was empty, so the first block of an empty run
			// is kept and each empty block right after it is removed.
			if (res && before) {
				removeGroup(i * GROUP_COUNT);
				adjustGroup();
				return;
			}
			before = res;
		}

		if (!hasEmptyGroup()) {
			int base = mGroupItem.size();
			for (int i = base; i < base + GROUP_COUNT; i++) {
				mGroupItem.add(new HoleUser());
			}
		}

	}

	/**
	 * Each removal shifts the next item into index, so GROUP_COUNT removals delete the whole
	 * block.
	 */
	private void removeGroup(int index) {
		for (int i = index; i < index + GROUP_COUNT; i++) {
			mGroupItem.remove(index);
		}
	}

	private boolean hasEmptyGroup() {
		for (int i = mGroupItem.size() - GROUP_COUNT; i < mGroupItem.size(); i++) {
			if (!TextUtils.isEmpty(mGroupItem.get(i).userName)) {
				return false;
			}
		}
		return true;
	}

	private boolean ajustInner(int index) {
		int start = mGroupItem.size() - 1;
		int end = index + GROUP_COUNT - 1;
		if (end < mGroupItem.size() - 1) {
			start = end;
		}
		for (int i = start; i >= index; i--) {
			if (!TextUtils.isEmpty(mGroupItem.get(i).userName)) {
				return false;
			}
		}
		return true;
	}

	private void swapItem(int fromPos, int toPos) {
		Collections.swap(mGroupItem, fromPos, toPos);
	}

	public void clearUsers() {
		mListItem.clear();
		mGroupItem.clear();
	}

	public boolean hasShowScoreInputTips() {
		return SharedPrefHelper.getBoolValue("score_input_tips_show", false);
	}

	public void showScoreInputTips() {
		SharedPrefHelper.saveBoolValue("score_input_tips_show", true);
	}
	
	/**
	 * Clears only the SharedPreferences copy; the file written by saveToLocal stays.
	 */
	public void clearLocal(){
		saveCompetionData("");
	}
	
	/**
	 * saveTime is stamped before writing so getInstance(filePath) can judge the copy's age.
	 */
	public void saveToLocal(String filePath){
		saveTime = System.currentTimeMillis();
		FileUtils.writeObjectToFile(this, filePath);
	}

	/**
	 * addUser places the same object in both lists, so blanking its userId and userName frees its
	 * layout slot for adjustGroup to compact. When the last player leaves, the layout is cleared
	 * and no blank block is kept.
	 */
	@Override
	public void removeUser(HoleUser user) {
		if(mListItem != null && !mListItem.isEmpty()){
			mListItem.remove(user);
			if(mListItem.isEmpty()){
				mGroupItem.clear();
				return;
			}
		}

		if(mGroupItem != null && !mGroupItem.isEmpty()){
			user.userId = "";
			user.userName = "";
		}
		adjustGroup();
	}

	@Override
	public List<HoleUser> getUser() {
		return mListItem;
	}

	@Override
	public void addUser(HoleUser user) {
		
		fixHandicap(user);
		
		mListItem.add(user);
		
		// The first player takes the recorder slot of a new block, and adjustGroup appends a blank
		// block after it.
		if(mGroupItem.isEmpty()){
			mGroupItem.add(user);
			mGroupItem.add(new HoleUser());
			mGroupItem.add(new HoleUser());
			mGroupItem.add(new HoleUser());
			mGroupItem.add(new HoleUser());
			adjustGroup();
			return;
		}

		// Place the user after the last filled slot, skipping the caddie slot of a group
		for (int i = mGroupItem.size() - 1; i >= 0; i--) {
			if (!TextUtils.isEmpty(mGroupItem.get(i).userId)) {
				// i % 5 == 3 means the next slot is the caddie, so e.g. last filled index 3 puts
				// the player at 5 and index 1 puts them at 2; the trailing blank block keeps i+2
				// within the list. A layout with no userId anywhere places no one.
				if ((i + 2) % GROUP_COUNT == 0) {
					mGroupItem.set(i + 2, user);
				} else {
					mGroupItem.set(i + 1, user);
				}
				adjustGroup();
				break;
			}
		}
	}
	
	/**
	 * 'NH' is left as is; any other handicapT is copied to handicap and parsed into handicapIndex,
	 * and a parse failure is only logged, after handicap was already copied.
	 */
	private void fixHandicap(HoleUser user){
		try {
			if(user != null && !"NH".equals(user.handicapT)){
				user.handicap = user.handicapT;
				user.handicapIndex = Double.valueOf(user.handicapT);
			}
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}
	/**
	 * Only named players count; userId is compared with each player's id.
	 */
	public boolean hasRepeatedUsr(String userId) {
		if (mListItem == null || mListItem.isEmpty()) {
			return false;
		}
		boolean res = false;
		for (HoleUser holeUser : mListItem) {
			if (!TextUtils.isEmpty(holeUser.userName) && userId.equals(holeUser.userId)) {
				res = true;
				break;
			}
		}
		return res;
	}
}
