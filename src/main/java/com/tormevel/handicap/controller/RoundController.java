/*
 * Holds the setup and scoring state of one competition round as a process-wide singleton, which
 * can be reloaded from a serialized file, and turns that state into request maps for the ApiClient
 * calls. Players are kept twice: mListItem holds them in join order, while mGroupItem lays the
 * same HoleUser objects out in groups of GROUP_COUNT slots, with empty HoleUser placeholders
 * filling the gaps. addUser, removeUser and adjustPosition change both lists, and adjustGroup then
 * collapses adjacent empty groups and keeps one empty group at the end. buildDetailData reads that
 * grid to set each player's row, column and recorder or caddie role before serializing it for
 * createGame and autoGroup.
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

public class RoundController implements Serializable, IAddUserController {

	/**
	 * Static and transient, so it is never part of the serialized state; release() clears it, and
	 * the next getInstance call then builds or reloads a fresh controller.
	 */
	private static transient RoundController gameController;
	public List<HoleUser> mListItem;
	public List<HoleUser> mGroupItem;
	public int gameId;
	public int cupGroupId, roundId;
	public String cupGroupName;
	public int groupNo, gameType;
	public String gameName;
	public Course course;
	/**
	 * Index into course.cupGroupModelList; -1 means no group is selected, and getSelectedGroup
	 * then returns null.
	 */
	public int groupIndex = -1;

	public String datePlayed;
	public String courseName;

	public String gameUrl;
	public String roundName;
	public String rankSave;
	public int feedCount;

	/**
	 * Slots per group in mGroupItem; when the detail JSON is built, column 0 is marked as recorder
	 * and column 4 as caddie.
	 */
	public static final int GROUP_COUNT = 5;

	public int openType = 0;

	public int competionType = 0;
	public int competionSubType = 0;
	public int mLogoId;
	public String[] selectGroup;

	public ArrayList<String> teamNameSet = new ArrayList<String>();

	static final long serialVersionUID = 42L;

	public List<HoleUser> mScoreUser;

	public static RoundController getInstance() {
		if (gameController == null) {
			gameController = new RoundController();
		}
		return gameController;
	}

	/**
	 * Reads the file only while no instance exists; a null result falls back to an empty
	 * controller, otherwise the deserialized object is used as it is.
	 */
	public static RoundController getInstance(String LocalPath) {
		if (gameController == null) {
			Object ob = FileUtils.readObjectFromFile(LocalPath);
			if (ob == null) {
				gameController = new RoundController();
			} else {
				gameController = (RoundController) ob;
			}
		}
		return gameController;
	}

	public RoundController() {
		mListItem = new ArrayList<HoleUser>();
		mGroupItem = new ArrayList<HoleUser>();
		mScoreUser = new ArrayList<HoleUser>();
		groupNo = -1;
	}

	public void requestData(BaseActivity activity) {
		ApiClient.gameCupLnit(activity, gameId, groupNo);
	}

	/**
	 * course must be set before this call. If building the detail JSON throws, the exception is
	 * swallowed and the request is sent without a "detail" key.
	 */
	public void createGame(BaseActivity activity) {
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.put("cup_group_id", cupGroupId);
		maps.put("cup_group_name", cupGroupName);
		maps.put("course_id", course.courseId);
		maps.put("course_name", course.courseName);
		maps.put("date_played", datePlayed);
		maps.put("game_name", gameName);
		maps.put("is_open", openType);
		maps.put("round_id", roundId);
		maps.put("game_type", competionType);
		maps.put("round_type", competionSubType);
		if (!TextUtils.isEmpty(rankSave)) {
			maps.put("rank_count", rankSave);
		}
		if (mLogoId > 0) {
			maps.put("logo_id", mLogoId);
		}
		try {
			String detail = buildDetailData(true);
			maps.put("detail", detail);
		} catch (JSONException e) {
		}

		ApiClient.createOrUpdateRound(activity, maps);
	}

	public void autoGroup(BaseActivity activity) {
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.put("round_id", roundId);
		maps.put("round_type", competionSubType);
		try {
			String detail = buildDetailData(true);
			maps.put("detail", detail);
		} catch (JSONException e) {
		}

		ApiClient.autoGroup(activity, maps);
	}

	public void saveScore2Server(BaseActivity activity) {
		HashMap<String, Object> maps = new HashMap<String, Object>();
		// A negative gameId leaves game_id out of the request.
		if (gameId >= 0) {
			maps.put("game_id", gameId);
		}

		try {
			String detail = buildDetailScoreData();
			maps.put("detail", detail);
		} catch (JSONException e) {
		}

		ApiClient.saveCompetionScore(activity, maps);
	}

	public void saveLiveScore2Server(BaseActivity activity) {
		HashMap<String, Object> maps = new HashMap<String, Object>();
		if (gameId >= 0) {
			maps.put("game_id", gameId);
		}
		try {
			String detail = buildDetailScoreData();
			maps.put("detail", detail);
		} catch (JSONException e) {
		}

		ApiClient.saveLiveScore(activity, maps);
	}

	public CupGroup getSelectedGroup() {
		if (course != null && groupIndex >= 0) {
			return course.cupGroupModelList.get(groupIndex);
		}
		return null;
	}

	/**
	 * sex 1 selects the male tee list and any other value selects the female list; returns null
	 * when no group is selected.
	 */
	public List<TeeInfo> getTeeList(int sex) {
		if (getSelectedGroup() == null) {
			return null;
		}
		if (sex == 1) {
			return getSelectedGroup().mTeeList;
		}
		return getSelectedGroup().fTeeList;
	}

	public void clearLocal() {
		// Overwrites the stored JSON with an empty string, which getCompetionData also returns
		// when nothing is stored.
		saveCompetionData("");
	}

	public static void saveCompetionData(String json) {
		SharedPrefHelper.getEditor().putString("CompetionController", json);
		SharedPrefHelper.getEditor().commit();
	}

	public static String getCompetionData() {
		return SharedPrefHelper.getSharedPref().getString("CompetionController",
				"");
	}

	/**
	 * 获取组名
	 * 
	 * @return
	 */
	public String[] getGroups() {
		if (course == null || course.cupGroupModelList == null) {
			return null;
		}
		List<CupGroup> groups = course.cupGroupModelList;
		if (groups != null && !groups.isEmpty()) {
			String[] rel = new String[groups.size()];
			for (int i = 0; i < groups.size(); i++) {
				rel[i] = groups.get(i).cupGroupName;
			}
			return rel;
		}
		return null;
	}

	/**
	 * 创建成绩信息列表
	 * 
	 * @return
	 * @throws JSONException
	 */
	public String buildDetailScoreData() throws JSONException {
		if (mScoreUser == null || mScoreUser.isEmpty()) {
			return "";
		}
		JSONArray arr = new JSONArray();
		for (int i = 0; i < mScoreUser.size(); i++) {
			JSONObject js = mScoreUser.get(i).buildJson();
			js.put("tee_name", mScoreUser.get(i).teeName);
			arr.put(js);
		}
		return arr.toString();
	}

	/**
	 * Slots whose userName is empty still get their recorder and caddie flags reset, but they are
	 * left out of the array. Row is 1-based and column 0-based: slot 7 becomes group 2, column 2,
	 * with neither role; slot 9 becomes group 2, column 4, caddie. With isShowInfo true and a tee
	 * set, the tee name and ratings are sent; otherwise only the tee string is sent, and only when
	 * a tee exists.
	 */
	public String buildDetailData(boolean isShowInfo) throws JSONException {
		if (mGroupItem == null || mGroupItem.isEmpty()) {
			return "";
		}
		JSONArray grp = new JSONArray();
		for (int i = 0; i < mGroupItem.size(); i++) {
			HoleUser user = mGroupItem.get(i);
			int index = i % GROUP_COUNT;
			if (index == 0) {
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

			int row = i / GROUP_COUNT + 1;
			user.row = row;
			user.column = index;

			JSONObject js = user.buildJson();
			js.put("group_no", row);
			if (!isShowInfo || mGroupItem.get(i).teeInfo == null) {
				if (mGroupItem.get(i).teeInfo != null) {
					js.put("tee_info", mGroupItem.get(i).teeInfo.teeStr);
				}
			} else {
				js.put("tee_name", mGroupItem.get(i).teeInfo.teeName);
				js.put("course_rating", mGroupItem.get(i).teeInfo.courseRating);
				js.put("slope_rating", mGroupItem.get(i).teeInfo.slopeRating);
			}
			grp.put(js);
		}
		return grp.toString();
	}

	public String buildCardInfo() {
		StringBuilder sb = new StringBuilder();
		sb.append("比赛名称：");
		sb.append(this.gameName);
		sb.append("\n");

		sb.append("比赛时间：");
		sb.append(this.datePlayed);
		sb.append("\n");

		sb.append("球场名称: ");
		sb.append(this.courseName);
		sb.append("\n");

		sb.append("分场名称: ");
		sb.append(this.cupGroupName);
		return sb.toString();
	}

	/**
	 * Adds the course handicap to the tee's course rating and rounds the sum: index 10 on slope
	 * 130 gives round(1300 / 113 = 11.50) = 12, and with a course rating of 72.1 the result is 84.
	 */
	public int calculateHandicap(float hindex, TeeInfo teeInfo) {
		if (teeInfo != null) {
			int courseHandicap = calucateCourseHandicap(hindex, teeInfo);
			return (int) Math.round(teeInfo.courseRating + courseHandicap);
		}
		return 0;
	}

	/**
	 * Scales the handicap index by slope over the standard slope of 113 and rounds to the nearest
	 * whole stroke; returns 0 when no tee is given.
	 */
	public int calucateCourseHandicap(float hindex, TeeInfo teeInfo) {
		if (teeInfo != null) {
			return Math.round((hindex * teeInfo.slopeRating / 113));
		}
		return 0;
	}

	/**
	 * Net score is gross minus course handicap; for example, 90 gross with a course handicap of 12
	 * gives 78.
	 */
	public int calculateNetCount(int grossCount, float hindex, TeeInfo teeInfo) {
		if (teeInfo != null) {
			int hc = calucateCourseHandicap(hindex, teeInfo);
			return Math.round((grossCount - hc));
		}
		return 0;
	}

	public static void release() {
		gameController = null;
	}

	public void gotoScoreDetail() {
		Bundle b = new Bundle();
		b.putString("url", gameUrl);
		b.putString("title", gameName);
		b.putInt("game_id", gameId);
		b.putInt("feed_count", feedCount);
		b.putString("content", "比赛时间:" + datePlayed);
		UIHelper.startActivity(CompetionRankListActivity.class, b, 0);
	}

	public void initGroupItems() {
		adjustGroup();
	}

	/**
	 * Walks each complete group. When a group is empty and the group before it was empty too, it
	 * removes the later one and starts over, so runs of empty groups shrink to one. Afterwards, if
	 * the last GROUP_COUNT slots hold any player, a new empty group is appended, which keeps a
	 * free group at the end for addUser to fill. Expects at least GROUP_COUNT slots.
	 */
	public void adjustGroup() {
		boolean checkFilsrt = false;
		for (int i = 0; i < mGroupItem.size() / GROUP_COUNT; i++) {
			int start = i * GROUP_COUNT;
			boolean isFree = ajustInner(start);

			if (isFree && checkFilsrt) {
				removeGroup(start);
				// 历遍下一组, 删除前面的空组
				adjustGroup();
				return;
			}
			checkFilsrt = isFree;
		}
		boolean hasFreeGroup = hasEmptyGroup();
		if (!hasFreeGroup) {
			int size = mGroupItem.size();
			for (int i = size; i < size + GROUP_COUNT; i++) {
				mGroupItem.add(new HoleUser());
			}
		}
	}

	/**
	 * Removes at the same index GROUP_COUNT times, because each removal shifts the following slots
	 * down.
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

	/**
	 * 检查同一组是否为空
	 * 
	 * @return 组内没有球员返回true
	 */
	private boolean ajustInner(int groupStart) {
		int start = mGroupItem.size() - 1;
		int groupEnd = groupStart + GROUP_COUNT - 1;
		if (groupEnd < mGroupItem.size() - 1) {
			start = groupEnd;
		}
		for (int i = start; i >= groupStart; i--) {
			if (!TextUtils.isEmpty(mGroupItem.get(i).userName)) {
				return false;
			}
		}
		return true;
	}

	private void swapItem(int index1, int index2) {
		Collections.swap(mGroupItem, index1, index2);
	}

	/**
	 * A stored preference flag, set by showScoreInputTips, that records whether the score input
	 * tips were shown.
	 */
	public boolean hasShowScoreInputTips() {
		return SharedPrefHelper.getBoolValue("score_input_tips_show", false);
	}

	public void showScoreInputTips() {
		SharedPrefHelper.saveBoolValue("score_input_tips_show", true);
	}

	@Override
	public void removeUser(HoleUser u) {
		// Removes u from the join list; once no players remain, the grid is emptied too and
		// adjustGroup is skipped.
		if (mListItem != null && !mListItem.isEmpty()) {
			mListItem.remove(u);
			if (mListItem.isEmpty()) {
				mGroupItem.clear();
				return;
			}
		}

		// Blanking u in place empties its grid slot, because addUser put the same object into both
		// lists.
		if (mGroupItem != null && !mGroupItem.isEmpty()) {
			u.userId = "";
			u.userName = "";
		}
		adjustGroup();
	}

	@Override
	public List<HoleUser> getUser() {
		return mListItem;
	}

	/**
	 * Team numbers are 1-based positions in teamNameSet, and an unseen name is appended: with "A"
	 * and "B" known, "B" gives 2 and a new "C" gives 3. teamName must be non-null.
	 */
	private int getTeamNo(HoleUser user) {
		for (int i = 0; i < teamNameSet.size(); i++) {
			if (user.teamName.equals(teamNameSet.get(i))) {
				return i + 1;
			}
		}
		teamNameSet.add(user.teamName);
		return teamNameSet.size();
	}

	@Override
	public void addUser(HoleUser u) {
		fixHandicap(u);
		// Team numbers are assigned only when competionType is 2.
		if (this.competionType == 2) {
			u.teamNo = getTeamNo(u);
		}
		mListItem.add(u);
		// The first player takes slot 0 of a new group; adjustGroup then appends a second, empty
		// group because this one is occupied.
		if (this.mGroupItem.isEmpty()) {
			this.mGroupItem.add(u);
			this.mGroupItem.add(new HoleUser());
			this.mGroupItem.add(new HoleUser());
			this.mGroupItem.add(new HoleUser());
			this.mGroupItem.add(new HoleUser());
			adjustGroup();
			return;
		}
		// Finds the last slot with a userId and places u after it. When that slot is column 3, u
		// skips column 4 and goes to column 0 of the next group: a last filled slot of 3 puts u at
		// 5, while slot 1 puts u at 2. The trailing empty group keeps the target index inside the
		// list. If no slot has a userId, u is added only to mListItem.
		for (int i = this.mGroupItem.size() - 1; i >= 0; i--) {
			if (!TextUtils.isEmpty(this.mGroupItem.get(i).userId)) {
				if ((i + 2) % GROUP_COUNT == 0) {
					this.mGroupItem.set(i + 2, u);
				} else {
					this.mGroupItem.set(i + 1, u);
				}
				adjustGroup();
				return;
			}
		}
	}

	/**
	 * Any handicapT other than "NH" is copied to handicap and parsed into handicapIndex; if
	 * parsing fails, the exception is printed and handicap keeps the copied text.
	 */
	private void fixHandicap(HoleUser user) {
		try {
		if (user != null && user.handicapT != null
				&& !"NH".equals(user.handicapT)) {
			user.handicap = user.handicapT;
			user.handicapIndex = Double.valueOf(user.handicapT);
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按已有分组分组
	 * 
	 * @param list
	 */
	public void adjustPosition(List<HoleUser> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		// A row of 0 marks a player that was never placed, and in that case the whole list goes
		// through addUser instead.
		boolean isCompetionSetup = false;
		for (HoleUser user : list) {
			if (user.row == 0) {
				isCompetionSetup = true;
			}
		}

		if (isCompetionSetup) {
			for (HoleUser user : list) {
				addUser(user);
			}
			return;
		}

		// Assumes the list is ordered by row: the last player's row plus one sets how many groups
		// are created, which leaves an empty group at the end, so a last row of 3 gives 4 groups
		// and 20 slots. Slots are appended to the existing grid, so the grid should be empty
		// before the call.
		this.mListItem = list;
		int rowCount = list.get(list.size() - 1).row + 1;
		for (int i = 0; i < rowCount * GROUP_COUNT; i++) {
			this.mGroupItem.add(new HoleUser());
		}

		for (HoleUser user : list) {
			// Maps row and column back to a slot; row 2, column 1 lands in slot 6.
			mGroupItem.set((user.row - 1) * GROUP_COUNT + user.column, user);
		}
	}

	public void clearUsers() {
		this.mListItem.clear();
		this.mGroupItem.clear();
	}

	public void saveToLocal(String path) {
		FileUtils.writeObjectToFile(this, path);
	}

	/**
	 * Players whose userName is empty are ignored; userId must be non-null.
	 */
	public boolean hasRepeatedUsr(String userId) {
		if (mListItem != null && !mListItem.isEmpty()) {
			for (HoleUser user : mListItem) {
				if (TextUtils.isEmpty(user.userName)) {
					continue;
				}
				if (userId.equals(user.userId)) {
					return true;
				}
			}
		}
		return false;
	}
}
