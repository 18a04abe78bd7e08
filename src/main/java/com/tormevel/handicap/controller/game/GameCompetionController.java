/*
 * Holds one competition game while it is set up and scored: the chosen course and group, the game
 * settings, the players added, a seating grid of five-slot groups, and the score rows. Callers
 * share one instance through getInstance, which can restore it from a serialized file, and release
 * drops it. addUser and removeUser update the player list and then re-lay out the grid through
 * adjustGroup. createGame and the two score-saving methods turn the grid or the score rows into
 * JSON strings and pass them, with the settings, to ApiClient.
 */
package com.tormevel.handicap.controller.game;

import android.os.Bundle;
import android.text.TextUtils;

import com.tormevel.handicap.activity.BaseActivity;
import com.tormevel.handicap.activity.game.CreateGameActivity;
import com.tormevel.handicap.activity.game.GameCompetionRankListActivity;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.bean.Course;
import com.tormevel.handicap.bean.CupGroup;
import com.tormevel.handicap.bean.HoleUser;
import com.tormevel.handicap.bean.TeeInfo;
import com.tormevel.handicap.controller.IAddUserController;
import com.tormevel.handicap.utils.FileUtils;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.UIHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameCompetionController implements Serializable, IAddUserController {
    /**
     * Six hours in milliseconds (6 × 60 × 60 × 1000 = 21,600,000). getInstance(filePath) ignores a
     * file whose saveTime is older than this.
     */
    final static long V_TIME = 6 * 60 * 60 * 1000;
    final static long serialVersionUID = 42;

    public long saveTime = 0;
    public boolean needRefrsh = false;
    public int groupIndex = -1; //打比赛选择分场#
    public int groupNo = -1; //添加队员时指定组号
    public Course course;
    public String cupGroupName;
    public int openType = 0;
    public int competionType = 0;
    public String datePlayed;
    public int teamType;
    public int isDouble;
    public int scoreType;
    public String gameName;
    public String[] selectGroup;
    public String gameUrl;
    public int gameId;
    public int mLogoId;
    public String courseName;
    public int feedCount;

    /**
     * Players in the order they were added. addUser puts the same HoleUser object into the grid,
     * so removeUser can blank that grid slot through the object.
     */
    public List<HoleUser> mListItem = new ArrayList<HoleUser>();

    /**
     * Seating grid read in blocks of GROUP_COUNT slots, with blank HoleUser objects as
     * placeholders. A slot's index fixes its group and its recorder or caddie role in
     * buildDetailData.
     */
    public List<HoleUser> mGroupItem = new ArrayList<HoleUser>();

    /**
     * Rows sent by saveScore2Server and saveLiveScore2Server. The grid is not used for scores.
     */
    public List<HoleUser> mScoreUser = new ArrayList<HoleUser>();


    /**
     * The shared instance. It is static, so it is not part of the serialized object.
     */
    private static transient GameCompetionController gameController;

    public static GameCompetionController getInstance() {
        if (gameController == null) {
            gameController = new GameCompetionController();
        }
        return gameController;
    }

    /**
     * The file is read only when no instance exists yet, so filePath is ignored once one is
     * cached. A file saved seven hours ago fails the V_TIME check, and a fresh controller is used
     * instead.
     */
    public static GameCompetionController getInstance(String filePath) {

        if (gameController == null) {
            Object model = FileUtils.readObjectFromFile(filePath);
            if (model instanceof GameCompetionController && System.currentTimeMillis() - ((GameCompetionController) model).saveTime < V_TIME) {
                gameController = (GameCompetionController) model;
            } else {
                gameController = new GameCompetionController();
            }
        }
        return gameController;
    }

    public void requestData(BaseActivity activity) {
        // groupNo stays -1 unless a caller set it.
        ApiClient.gameSpecialCupLnit(activity, gameId, groupNo);
    }

    /**
     * getSelectedGroup() is dereferenced directly, so course must be set and groupIndex must be
     * non-negative before this is called. If building the detail JSON throws, the request is sent
     * without "detail".
     */
    public void createGame(BaseActivity activity) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cup_group_id", getSelectedGroup().cuGroupId);
        params.put("cup_group_name", getSelectedGroup().cupGroupName);
        params.put("course_id", course.courseId);
        params.put("course_name", course.courseName);
        params.put("date_played", datePlayed);
        params.put("game_name", gameName);
        params.put("is_open", openType);
        params.put("game_type", competionType);
        params.put("team_type", teamType);
        params.put("score_type", scoreType);
        params.put("is_bird", isDouble);
        if (mLogoId > 0) {
            params.put("logo_id", mLogoId);
        }

        try {
            String detail = buildDetailData(true);
            params.put("detail", detail);
        } catch (JSONException e) {

        }
        ApiClient.createSpecialGame(activity, params);
    }

    public void saveScore2Server(BaseActivity activity) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Only a negative id is left out, so the default 0 is still sent.
        if (gameId >= 0)
            params.put("game_id", gameId);

        try {

            String detail = buildDetailScoreData();
            params.put("detail", detail);
        } catch (JSONException e) {

        }

        ApiClient.saveSpecialCompetionScore(activity, params);
    }

    /**
     * Sends the same payload as saveScore2Server, but to the live-score endpoint.
     */
    public void saveLiveScore2Server(BaseActivity activity) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (gameId >= 0)
            params.put("game_id", gameId);

        try {

            String detail = buildDetailScoreData();
            params.put("detail", detail);
        } catch (JSONException e) {

        }

        ApiClient.saveSpecialLiveScore(activity, params);
    }


    public CupGroup getSelectedGroup() {
        if (course != null && groupIndex >= 0) {
            // groupIndex indexes course.cupGroupModelList, and -1 means no group is chosen.
            return course.cupGroupModelList.get(groupIndex);
        } else {
            return null;
        }

    }

    public List<TeeInfo> getTeeList(int sex) {
        if (getSelectedGroup() == null) {
            return null;
        }
        // A sex of 1 selects mTeeList, and any other value selects fTeeList.
        if (sex == 1) {
            return getSelectedGroup().mTeeList;
        } else {
            return getSelectedGroup().fTeeList;
        }
    }

    /**
     * Size of each group in mGroupItem. The grid grows and shrinks by whole groups of this many
     * slots.
     */
    public static final int GROUP_COUNT = 5;

    /**
     * 清理本地临时数据
     */
    public void clearLocal() {
        // Overwrites the draft read by getCompetionData with an empty string. The file written by
        // saveToLocal is left as it is.
        saveCompetionData("");
    }

    /**
     * 保存草稿
     */
    public static void saveCompetionData(String str) {
        SharedPrefHelper.getEditor().putString("CompetionController", str);
        SharedPrefHelper.getEditor().commit();
    }

    /**
     * 获取保存的草稿
     */
    public static String getCompetionData() {
        return SharedPrefHelper.getSharedPref().getString("CompetionController", "");
    }

    /**
     * 返回所有分组名
     */
    public String[] getGroups() {
        // Returns null when there is no course or it has no groups. Otherwise the names come back
        // in list order, so an index into this array matches groupIndex.
        if (course == null || course.cupGroupModelList == null) {
            return null;
        }
        List<CupGroup> list = course.cupGroupModelList;
        if (list == null || list.isEmpty()) {
            return null;
        }
        String[] groups = new String[list.size()];

        for (int i = 0; i < list.size(); i++) {
            groups[i] = list.get(i).cupGroupName;
        }
        return groups;
    }

    /**
     * 创建成绩数据
     */
    public String buildDetailScoreData() throws JSONException {
        // Each row is the user's own JSON plus its tee_name. An empty list gives "", not "[]".
        if (mScoreUser != null && !mScoreUser.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < mScoreUser.size(); i++) {

                JSONObject json = mScoreUser.get(i).buildJson();
                json.put("tee_name", mScoreUser.get(i).teeName);
                jsonArray.put(json);

            }
            return jsonArray.toString();
        } else {
            return "";
        }
    }

    /**
     * 创建player数据
     */
    public String buildDetailData(boolean isCreate) throws JSONException {
        if (mGroupItem == null || mGroupItem.isEmpty()) {
            return "";
        }
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < mGroupItem.size(); i++) {
            HoleUser user = mGroupItem.get(i);
            // Roles come from slot position, not from who is seated. Index 0 is a recorder and
            // index 4 is a caddie. Index 5 is the recorder of group 2. Empty slots get roles too,
            // before they are skipped below.
            if (i % GROUP_COUNT == 0)
                user.isRecorder = 1;
            else
                user.isRecorder = 0;

            if ((i + 1) % GROUP_COUNT == 0)
                user.isCaddie = 1;
            else
                user.isCaddie = 0;
            if (TextUtils.isEmpty(user.userName)) {
                continue;
            }
            JSONObject json = user.buildJson();
            // Group numbers start at 1. Index 7 gives 7 / 5 + 1 = 2.
            json.put("group_no", i / GROUP_COUNT + 1);
            // On create the tee is sent as name and ratings; otherwise the prebuilt teeStr is
            // sent. A player without a tee is sent with no tee data.
            if (isCreate && mGroupItem.get(i).teeInfo != null) {
                json.put("tee_name", mGroupItem.get(i).teeInfo.teeName);
                json.put("course_rating", mGroupItem.get(i).teeInfo.courseRating);
                json.put("slope_rating", mGroupItem.get(i).teeInfo.slopeRating);
            } else if (mGroupItem.get(i).teeInfo != null) {
                json.put("tee_info", mGroupItem.get(i).teeInfo.teeStr);
            }
            jsonArray.put(json);

        }
        return jsonArray.toString();
    }

    /**
     * 获取名片
     */
    public String buildCardInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("比赛名称：").append(gameName).append("\n");
        sb.append("比赛时间：").append(datePlayed).append("\n");
        sb.append("球场名称: ").append(courseName).append("\n");
        sb.append("分场名称: ").append(cupGroupName).append("\n");
        // teamType, scoreType and isDouble index CreateGameActivity arrays, so they must be in
        // range. competionType 0 picks scoreTypes1, and any other value picks scoreTypes2.
        sb.append("组队选择: ").append(CreateGameActivity.teamTypes[teamType]).append("\n");
        if (competionType == 0) {
            sb.append("计分选择: ").append(CreateGameActivity.scoreTypes1[scoreType]).append("\n");
        } else {
            sb.append("计分选择: ").append(CreateGameActivity.scoreTypes2[scoreType]).append("\n");
        }
        sb.append("计分奖励: ").append(CreateGameActivity.gameSubTypes[isDouble]);
        return sb.toString();
    }

    /**
     * 根据差点指数计算差点
     */
    public int calculateHandicap(float hi, TeeInfo mTeeInfo) {
        // Course rating plus course handicap, rounded. For example, hi 10.0, slope 130 and rating
        // 72.1 give a course handicap of 12, so round(84.1) = 84. With no tee the result is 0.
        if (mTeeInfo != null) {
            int c = calucateCourseHandicap(hi, mTeeInfo);
            return (int) Math.round(mTeeInfo.courseRating + c);
        }

        return 0;
    }

    /**
     * 根据差点指数计算course差点
     */
    public int calucateCourseHandicap(float hi, TeeInfo mTeeInfo) {
        if (mTeeInfo != null) {
            // Scales the index by slope over the standard 113 and rounds. For example, 18.2 × 120
            // / 113 ≈ 19.33, which gives 19.
            int result = Math.round(hi * mTeeInfo.slopeRating / 113);
            return result;
        }
        return 0;
    }

    /**
     * 根据杆数及点数计算NetCount
     */
    public int calculateNetCount(int count, float hi, TeeInfo mTeeInfo) {
        if (mTeeInfo != null) {
            int ch = calucateCourseHandicap(hi, mTeeInfo);
            // Gross strokes minus the course handicap. For example, 95 strokes with a course
            // handicap of 19 give 76. With no tee the result is 0.
            int result = Math.round(count - ch);
            return result;
        }
        return 0;
    }

    public static void release() {
        gameController = null;
    }

    public void gotoScoreDetail() {
        Bundle bundle = new Bundle();
        bundle.putString("url", gameUrl);
        bundle.putString("title", gameName);
        bundle.putInt("game_id", gameId);
        bundle.putInt("feed_count", feedCount);
        bundle.putString("content", "比赛时间:" + datePlayed);
        UIHelper.startActivity(GameCompetionRankListActivity.class, bundle, 0);
    }

    public void initGroupItems() {
        adjustGroup();
    }

    /**
     * Reads the last GROUP_COUNT slots through hasEmptyGroup, so the grid must hold at least one
     * full group. When an empty group follows another empty group, the later one is removed and
     * the pass restarts. For example, with 15 slots and groups 2 and 3 empty, slots 10–14 go, and
     * the rerun leaves one trailing empty group. If the last group holds anyone, five blank slots
     * are appended, so addUser always has a free slot.
     */
    public void adjustGroup() {
        boolean lastGroupEmpty = false;
        for (int i = 0; i < mGroupItem.size() / GROUP_COUNT; i++) {
            boolean arrange = ajustInner(i * GROUP_COUNT);
            if (arrange && lastGroupEmpty) {
                removeGroup(i * GROUP_COUNT);
                adjustGroup();
                return;
            }
            lastGroupEmpty = arrange;
        }

        if (!hasEmptyGroup()) {
            int len = mGroupItem.size();
            for (int i = len; i < len + GROUP_COUNT; i++) {
                mGroupItem.add(new HoleUser());
            }

        }
    }

    private void removeGroup(int groupIndex) {
        for (int i = groupIndex; i < groupIndex + GROUP_COUNT; i++) {
            // Removes the same index each time, because every removal shifts the later slots left.
            mGroupItem.remove(groupIndex);
        }
    }

    private boolean hasEmptyGroup() {
        boolean isEmptyGroup = true;
        // Returns true only when all of the last GROUP_COUNT slots have an empty userName.
        for (int i = mGroupItem.size() - GROUP_COUNT; i < mGroupItem.size(); i++) {
            if (!TextUtils.isEmpty(mGroupItem.get(i).userName)) {
                isEmptyGroup = false;
                break;
            }
        }
        return isEmptyGroup;
    }

    /**
     * 判断从begin开始的一组是否全部为空
     */
    private boolean ajustInner(int begin) {
        int end = begin + GROUP_COUNT - 1;
        // Clamps the end of a partial block at the end of the list.
        if (end >= mGroupItem.size() - 1) {
            end = mGroupItem.size() - 1;
        }

        for (int i = end; i >= begin; i--) {
            if (!TextUtils.isEmpty(mGroupItem.get(i).userName)) {
                return false;
            }
        }
        return true;
    }

    private void swapItem(int pos1, int pos2) {
        Collections.swap(mGroupItem, pos1, pos2);
    }

    public boolean hasShowScoreInputTips() {
        // Defaults to false until showScoreInputTips stores true.
        return SharedPrefHelper.getBoolValue("score_input_tips_show", false);
    }

    public void showScoreInputTips() {
        SharedPrefHelper.saveBoolValue("score_input_tips_show", true);
    }

    @Override
    public void removeUser(HoleUser user) {
        // Removing the last player clears the grid and returns, because adjustGroup cannot run on
        // an empty grid.
        if (mListItem != null && !mListItem.isEmpty()) {
            mListItem.remove(user);
            if (mListItem.isEmpty()) {
                mGroupItem.clear();
                return;
            }
        }
        if (mGroupItem != null && !mGroupItem.isEmpty()) {
            // This blanks the passed object instead of removing it. The slot holding the same
            // instance becomes empty, and adjustGroup can then drop the empty group.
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
        // The first player starts a five-slot group. After that, the grid is scanned from the end
        // for the last slot with a userId, and the new player goes into the next slot.
        fixHandicap(user);
        mListItem.add(user);

        if (mGroupItem.isEmpty()) {

            mGroupItem.add(user);
            mGroupItem.add(new HoleUser());
            mGroupItem.add(new HoleUser());
            mGroupItem.add(new HoleUser());
            mGroupItem.add(new HoleUser());
            adjustGroup();
            return;
        }

        for (int i = mGroupItem.size() - 1; i >= 0; i--) {
            // This scan checks userId, while adjustGroup checks userName. If no slot has a userId,
            // the player is added to mListItem but not to the grid.
            if (!TextUtils.isEmpty(mGroupItem.get(i).userId)) {
                // 跳过每组最后一个位置，放到下一组开头
                if ((i + 2) % GROUP_COUNT == 0) {
                    mGroupItem.set(i + 2, user);
                } else {
                    mGroupItem.set(i + 1, user);
                }
                adjustGroup();
                return;
            }

        }
    }

    private void fixHandicap(HoleUser user) {
        try {
            // A handicapT of "NH" leaves the handicap fields alone. Otherwise handicap is copied
            // first, so it stays set even if parsing the index then fails and the error is only
            // printed.
            if (user != null && !"NH".equals(user.handicapT)) {
                user.handicap = user.handicapT;
                user.handicapIndex = Double.valueOf(user.handicapT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearUsers() {
        mListItem.clear();
        mGroupItem.clear();
    }

    public void saveToLocal(String filePath) {
        // The time is stamped before writing, so getInstance(filePath) measures the file's age
        // from this save.
        saveTime = System.currentTimeMillis();
        FileUtils.writeObjectToFile(this, filePath);
    }

    public boolean hasRepeatedUsr(String userId) {
        if (mListItem == null || mListItem.isEmpty()) {
            return false;
        }
        // Players with an empty name are not counted. userId must be non-null.
        for (HoleUser hu : mListItem) {
            if (TextUtils.isEmpty(hu.userName)) {
                continue;
            }
            if (userId.equals(hu.userId)) {
                return true;
            }
        }
        return false;
    }

    public String getTitle() {
        return CreateGameActivity.gameTypes[competionType];
    }

    public int getTeamCount(){
        // Counts distinct teamNo values among the added players.
        Set<Integer> teams = new HashSet<Integer>();
        for(HoleUser user : mListItem){
            teams.add(user.teamNo);
        }
        return teams.size();
    }

    public int getPayerCount(int teamNo){
        int count = 0;
        // Counts added players whose teamNo matches.
        for(HoleUser user : mListItem){
            if(user.teamNo == teamNo){
                count++;
            }
        }
        return count;
    }
}
