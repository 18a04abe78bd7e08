/*
 * Keeps one shared, in-memory seating list for a game, laid out in blocks of five HoleUser slots,
 * and turns it into the JSON detail that commit posts. setListItem adopts a list and runs
 * adjustGroup, which drops every empty block that directly follows another empty block and can add
 * a blank block at the end. init reads the game id from the launching Intent; until it finds one,
 * gameId stays -1 and is sent as such.
 */
package com.tormevel.handicap.controller;

import android.content.Intent;
import android.text.TextUtils;

import com.tormevel.handicap.activity.BaseActivity;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.bean.HoleUser;
import com.tormevel.handicap.bean.TeeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AjustGroupConroller {
	private List<HoleUser> mListItem = new ArrayList<HoleUser>();

	private static AjustGroupConroller INSTANCE;

	/**
	 * When 1, group_no is the 1-based block number; otherwise it comes from groupNos by block
	 * index and is left out past the array's end.
	 */
	public int isCreator;
	public String[] groupNos;
	private int gameId = -1;

	private AjustGroupConroller() {

	}

	public static AjustGroupConroller getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new AjustGroupConroller();
		}
		return INSTANCE;
	}

	public List<HoleUser> getListItem() {
		return mListItem;
	}

	/**
	 * The caller's list is adopted by reference, so the adjustment also changes the caller's list.
	 */
	public void setListItem(List<HoleUser> listItem, boolean fillGroup) {
		this.mListItem = listItem;
		adjustGroup(fillGroup);
	}

	// Removes consecutive empty groups of 5 and, if requested, appends a trailing empty group
	public void adjustGroup(boolean fillGroup) {
		if (mListItem == null || mListItem.isEmpty()) {
			return;
		}
		boolean before = false;
		// The bound is read again on every pass because removeGroup shrinks the list. After a
		// removal the recursive call redoes the whole scan, including the trailing fill, and this
		// call returns.
		for (int i = 0; i < mListItem.size() / 5; i++) {
			boolean res = ajustInner(i * 5);

			// before is true when the previous block was empty, so the first block of an empty run
			// stays and each empty block right after it is removed.
			if (res && before) {
				removeGroup(i * 5);
				adjustGroup(fillGroup);
				return;
			}
			before = res;
		}

		if (fillGroup && !hasEmptyGroup()) {
			int base = mListItem.size();
			for (int i = base; i < base + 5; i++) {
				mListItem.add(new HoleUser());
			}
		}

	}

	/**
	 * Each removal at index shifts the next item down, so five removals there delete the whole
	 * block.
	 */
	private void removeGroup(int index) {
		for (int i = index; i < index + 5; i++) {
			mListItem.remove(index);
		}
	}

	private boolean hasEmptyGroup() {
		for (int i = mListItem.size() - 5; i < mListItem.size(); i++) {
			if (!TextUtils.isEmpty(mListItem.get(i).userName)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when no slot from index to the block end has a userName; the end is clipped to the last
	 * item, e.g. with 12 items and index 10 only slots 11 and 10 are checked.
	 */
	private boolean ajustInner(int index) {
		int start = mListItem.size() - 1;
		int end = index + 5 - 1;
		if (end < mListItem.size() - 1) {
			start = end;
		}
		boolean res = true;
		for (int i = start; i >= index; i--) {
			if (!TextUtils.isEmpty(mListItem.get(i).userName)) {
				res = false;
			}
		}
		return res;
	}

	private void swapItem(int fromPos, int toPos) {
		Collections.swap(mListItem, fromPos, toPos);
	}

	/**
	 * The next getInstance builds a fresh controller with an empty list and gameId -1.
	 */
	public void release() {
		INSTANCE = null;
	}

	public boolean init(BaseActivity a) {
		Intent i = a.getIntent();
		if (i != null) {
			gameId = i.getIntExtra("game_id", -1);
		}

		if (gameId >= 0) {
			ApiClient.memberInit(a, gameId);
			return true;
		}

		return false;
	}

	public void commit(BaseActivity a) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("detail", buildDetailData());
		ApiClient.setRecoder(a, map);
	}

	/**
	 * Flags are set by position on every slot, blank or not: block position 0 is the recorder and
	 * 4 the caddie, e.g. index 9 gets is_caddie 1 and, for a creator, group_no 9/5+1 = 2. Blank
	 * slots are skipped, and after a JSONException the partly filled object is still appended.
	 */
	public String buildDetailData() {

		if (mListItem == null || mListItem.isEmpty()) {
			return "";
		}

		JSONArray array = new JSONArray();
		for (int i = 0; i < mListItem.size(); i++) {
			HoleUser user = mListItem.get(i);
			if (i % 5 == 0) {
				user.isRecorder = 1;
			} else {
				user.isRecorder = 0;
			}

			if ((i + 1) % 5 == 0) {
				user.isCaddie = 1;
			} else {
				user.isCaddie = 0;
			}

			if (TextUtils.isEmpty(user.userName)) {
				continue;
			}

			JSONObject object = new JSONObject();
			try {
				object.put("is_recorder", user.isRecorder);
				object.put("is_caddie", user.isCaddie);
				object.put("user_id", user.userId);
				if (isCreator == 1) {
					object.put("group_no", i / 5 + 1);
				} else {
					if(groupNos != null && groupNos.length > (i / 5)){
						object.put("group_no", groupNos[i / 5]);
					}
				}

				object.put("game_id", gameId);
				object.put("handicap", user.handicap);
				object.put("handicap_index", user.handicapIndex);
				if (user.teeInfo != null) {
					object.put("tee_name", user.teeInfo.teeName);
					object.put("course_rating", user.teeInfo.courseRating);
					object.put("slope_rating", user.teeInfo.slopeRating);
				}
			} catch (JSONException e) {
			}
			array.put(object);
		}
		return array.toString();
	}

	public List<TeeInfo> mTeeList;
	public List<TeeInfo> fTeeList;

	/**
	 * getTeeList returns the list from tee_info_list_m for sex 1 and the one from tee_info_list_f
	 * for any other value.
	 */
	public void praseTeeInfo(JSONObject jObj) {
		fTeeList = TeeInfo.praseList(jObj.optJSONArray("tee_info_list_f"));
		mTeeList = TeeInfo.praseList(jObj.optJSONArray("tee_info_list_m"));
	}

	public List<TeeInfo> getTeeList(int sex) {
		if (sex == 1) {
			return mTeeList;
		} else {
			return fTeeList;
		}
	}

	/**
	 * Only slots with a userName count, so a blanked slot that still holds an id does not match.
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
