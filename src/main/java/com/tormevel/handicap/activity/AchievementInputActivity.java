/*
 * Screen for starting a score entry: the user picks a play date, a course (returned by a separate
 * course-picker screen), a group within that course and a tee, and sees a target score and course
 * handicap worked out from the stored handicap index. Course, groupIndex and teamIndex are shared
 * state that every action checks before use, and choosing a course resets both indexes. "Begin"
 * sends the selection to the server through ApiClient, and a successful SCORE_CREATE reply opens
 * ScoreDetailActivity, which then closes this screen. On creation it can also restore an
 * unsubmitted score kept in SharedPrefHelper.
 */
package com.tormevel.handicap.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.Course;
import com.tormevel.handicap.bean.CupGroup;
import com.tormevel.handicap.bean.TeeInfo;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.UIHelper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AchievementInputActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBtnBack;
    private TextView mBtnAction, mTVTitle, btnSubTotal;


    private TextView tvSelectDate, tvSelectCourse, tvSelectGroup, tvSelectTeam, tvGlobalScore, tvCourseHandicap;
    private String[] selectGroup, selectTeam;
    /**
     * Target score set by updateGlobalScore and passed on to the score detail screen; it is only
     * meaningful once a course, group and tee are chosen.
     */
    private int globalScore;
    private Course course;
    /**
     * -1 means nothing is chosen. Otherwise groupIndex indexes course.cupGroupModelList and
     * teamIndex indexes that group's teeInfoList, in the same order as selectGroup and selectTeam.
     */
    private int groupIndex = -1, teamIndex = -1;
    /**
     * mMonth is 1-based for display, while DatePicker and Calendar use 0-based months. These
     * starting values are replaced with today's date in initView.
     */
    private int mYear = 2016, mMonth = 1, mDay = 1;
    /**
     * Loaded once in initView and used only in the course handicap formula.
     */
    private float handicapIndex; //我的分差

    private final int SELECT_COURSE_CODE = 1001;

    /**
     * Rejects future dates by comparing year, then month, then day with the current calendar. The
     * picker's month is 0-based like Calendar.MONTH, so the two compare directly. If today is the
     * 10th, picking the 11th of the same month shows a toast and keeps the previous date.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            Calendar mCal = Calendar.getInstance();
            if (year > mCal.get(Calendar.YEAR)) {
                Toast.makeText(AchievementInputActivity.this, "不能选择将来的日期", Toast.LENGTH_SHORT).show();
                return;
            }
            if (year == mCal.get(Calendar.YEAR)) {
                if (month > mCal.get(Calendar.MONTH)) {
                    Toast.makeText(AchievementInputActivity.this, "不能选择将来的日期", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (month == mCal.get(Calendar.MONTH)) {
                    if (dayOfMonth > mCal.get(Calendar.DAY_OF_MONTH)) {
                        Toast.makeText(AchievementInputActivity.this, "不能选择将来的日期", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

            }
            mYear = year;
            // Stored 1-based to match updateDateDisplay and the "- 1" applied when the picker is
            // reopened.
            mMonth = month + 1;
            mDay = dayOfMonth;
            updateDateDisplay();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.achievement_input_layout);
        initView();

        // Offers recovery only when a positive score id and a non-empty stored score both exist.
        // The "re-enter" button clears the stored details. The "restore" button rebuilds the
        // detail screen from the saved values without any network call.
        final int scoreId = SharedPrefHelper.getScoreId();
        final String score = SharedPrefHelper.getScore();
        if (scoreId > 0 && !TextUtils.isEmpty(score)) {
            new AlertDialog.Builder(AchievementInputActivity.this)
                    .setTitle("您有尚未提交的成绩，是否恢复上次录入？")
                    .setPositiveButton("重新录入", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            SharedPrefHelper.clearScoreDetail();
                        }
                    })
                    .setNegativeButton("恢复", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // If the stored score is not valid JSON, the error is swallowed and
                            // the user simply stays on this screen.
                            try {
                                gotoScoreDetail(new JSONArray(score), scoreId,
                                        SharedPrefHelper.getCourseName(),
                                        SharedPrefHelper.getGlobalScore(),
                                        SharedPrefHelper.getCardInfo(),
                                        SharedPrefHelper.getCourseId());
                            } catch (JSONException e) {

                            }
                        }
                    }).create().show();
        }
    }

    private void initView() {
        mBtnBack = (ImageView) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
        mTVTitle = (TextView) findViewById(R.id.tv_title);
        mTVTitle.setText("成绩录入");
        mBtnAction = (TextView) findViewById(R.id.btn_action);
        mBtnAction.setText("成绩单");
        mBtnAction.setVisibility(View.VISIBLE);
        mBtnAction.setOnClickListener(this);
        findViewById(R.id.select_date).setOnClickListener(this);
        findViewById(R.id.select_course).setOnClickListener(this);
        findViewById(R.id.select_group).setOnClickListener(this);
        findViewById(R.id.select_team).setOnClickListener(this);
        tvSelectCourse = (TextView) findViewById(R.id.tv_select_course);
        tvSelectGroup = (TextView) findViewById(R.id.tv_select_group);
        tvSelectTeam = (TextView) findViewById(R.id.tv_select_team);
        tvSelectDate = (TextView) findViewById(R.id.tv_select_date);

        // Read once, so a handicap change made while this screen is open is not reflected here.
        handicapIndex = SharedPrefHelper.getHandicapIndex();

        // Defaults the play date to today.
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH) + 1;
        mDay = c.get(Calendar.DAY_OF_MONTH);
        updateDateDisplay();

        findViewById(R.id.btn_begin).setOnClickListener(this);
        tvGlobalScore = (TextView) findViewById(R.id.tv_global_score);
        tvCourseHandicap = (TextView) findViewById(R.id.tv_course_handicap);
        // With an "NH" handicap both labels show NH, and updateGlobalScore returns early, so they
        // keep that text.
        if ("NH".equals(SharedPrefHelper.getHandicap())) {
            tvGlobalScore.setText("目标成绩： NH");
            tvCourseHandicap.setText("球场差点: NH");
        }
        btnSubTotal = (TextView) findViewById(R.id.btn_submit_total);
        btnSubTotal.setOnClickListener(this);

        findViewById(R.id.btn_comment_course).setOnClickListener(this);
    }

    /**
     * Zero-pads month and day to two digits, so month 3 and day 7 give "yyyy-03-07". This text is
     * also what gets sent as date_played.
     */
    private void updateDateDisplay() {
        String month, day;
        if (mMonth > 9) {
            month = mMonth + "";
        } else {
            month = "0" + mMonth;
        }
        if (mDay > 9) {
            day = mDay + "";
        } else {
            day = "0" + mDay;
        }
        tvSelectDate.setText(new StringBuilder().append(mYear)
                .append("-").append(month).append("-").append(day));
    }

    /**
     * Names are in list order, so an index picked in the dialog is also an index into
     * cupGroupModelList. Returns null when there is no course or the list is empty.
     */
    private String[] getGroups() {
        if (course == null || course.cupGroupModelList == null) {
            return null;
        }
        List<CupGroup> cupGroups = course.cupGroupModelList;
        if (cupGroups == null || cupGroups.isEmpty()) {
            return null;
        }
        String[] groupNames = new String[cupGroups.size()];
        for (int i = 0; i < cupGroups.size(); i++) {
            groupNames[i] = cupGroups.get(i).cupGroupName;
        }
        return groupNames;
    }

    /**
     * groupIndex is expected to come from the group dialog, so it lies within the group list.
     * Returns null when that group has no tees, which showDefaultTee treats as nothing to
     * preselect.
     */
    private String[] getTeams(int groupIndex) {
        if (course == null || course.cupGroupModelList == null) {
            return null;
        }
        List<CupGroup> cupGroups = course.cupGroupModelList;
        if (cupGroups == null || cupGroups.isEmpty() || groupIndex < 0) {
            return null;
        }
        List<TeeInfo> teeInfos = cupGroups.get(groupIndex).teeInfoList;
        if (teeInfos == null || teeInfos.isEmpty()) {
            return null;
        }
        String[] teamNames = new String[teeInfos.size()];
        for (int i = 0; i < teeInfos.size(); i++) {
            teamNames[i] = teeInfos.get(i).teeName;
        }
        return teamNames;
    }


    /**
     * Course handicap = round(handicapIndex × slopeRating / 113), and target = round(courseRating
     * + courseHandicap). For example, index 10.4 and slope 125 give 1300/113 ≈ 11.50, which rounds
     * to 12; course rating 71.5 + 12 = 83.5, which rounds to 84.
     */
    private void updateGlobalScore() {
        if ("NH".equals(SharedPrefHelper.getHandicap())) {
            return;
        }
        // An incomplete selection shows "--" placeholders instead of leaving stale numbers on
        // screen.
        if (course == null || groupIndex < 0 || teamIndex < 0) {
            tvGlobalScore.setText("目标成绩：  --");
            tvCourseHandicap.setText("球场差点:  --");
            return;
        }
        if (course.cupGroupModelList == null) {
            return;
        }

        List<CupGroup> cupGroups = course.cupGroupModelList;
        if (cupGroups == null || cupGroups.isEmpty() || groupIndex < 0) {
            return;
        }
        List<TeeInfo> teeInfos = cupGroups.get(groupIndex).teeInfoList;
        if (teeInfos == null || teeInfos.isEmpty()) {
            return;
        }
        // Guards against a tee index left over from a group with more tees.
        if (teamIndex >= teeInfos.size()) {
            return;
        }
        TeeInfo teeInfo = teeInfos.get(teamIndex);
        if (teeInfo != null) {
            int courseHandicap = Math.round(handicapIndex * teeInfo.slopeRating / 113.0F);
            // Math.round on the double sum returns a long, hence the cast.
            globalScore = (int) Math.round(teeInfo.courseRating + courseHandicap);
            tvGlobalScore.setText("目标成绩:  " + String.valueOf(globalScore));
            tvCourseHandicap.setText("球场差点:  " + String.valueOf(courseHandicap));

        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Replies with no data object are ignored. For SCORE_CREATE, only result 1 leads on to the
     * detail screen, and any other result does nothing visible. Tag 603 only shows a success
     * toast.
     */
    @Override
    public void parseResponse(Request request) {
        final JSONObject jsonObject = request.getDataJSONObject();
        if (jsonObject == null) {
            return;
        }
        switch (request.getRequestTag()) {
            case ApiClient.SCORE_CREATE:
                final int result = jsonObject.optInt("result");
                if (result == 1) {
                    // course is non-null here because createScore refuses to send a request
                    // without one.
                    gotoScoreDetail(jsonObject.optJSONArray("score_cup_list"), jsonObject.optInt("score_id"), course.courseName,
                            globalScore, buildCardInfo(), course.courseId);
                }
                break;
            case 603:
                Toast.makeText(AchievementInputActivity.this, "录入成功!", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Packs everything ScoreDetailActivity reads under fixed keys, then finishes this activity so
     * that going back does not return to this form.
     */
    private void gotoScoreDetail(JSONArray jsonArray, int scoreId, String courseName, int globalScore, String cardInfo, int courseId) {
        final Bundle bundle = new Bundle();
        bundle.putString("data", jsonArray.toString());
        bundle.putInt("score_id", scoreId);
        bundle.putString("course_name", courseName);
        bundle.putInt("course_id", courseId);
        bundle.putInt("global_score", globalScore);
        bundle.putString("card_info", cardInfo);
        UIHelper.startActivity(ScoreDetailActivity.class, bundle, 0);
        AppManager.getAppManager().finishActivity(AchievementInputActivity.this);
    }

    /**
     * Builds a four-line label/value summary from the on-screen date, group and tee text plus the
     * course name, so it reflects whatever the labels currently show.
     */
    private String buildCardInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("打球日期：").append(tvSelectDate.getText().toString().trim()).append("\n")
                .append("球场名称：").append(course.courseName).append("\n")
                .append("分场名称：").append(tvSelectGroup.getText().toString().trim()).append("\n")
                .append("发球台：").append(tvSelectTeam.getText().toString().trim());
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                AppManager.getAppManager().finishActivity(AchievementInputActivity.this);
                break;
            case R.id.select_date:
                // The picker expects a 0-based month.
                new DatePickerDialog(this, mDateSetListener, mYear,
                        mMonth - 1, mDay).show();
                break;
            case R.id.select_course:
                selectCourse();
                break;
            case R.id.select_group:
                if (course == null) {
                    Toast.makeText(this, "请先选择球场", Toast.LENGTH_SHORT).show();
                    return;
                }
                // selectGroup is filled when a course is picked. A course with no groups is
                // rejected there, so reaching this point without names does nothing.
                if (selectGroup == null || selectGroup.length < 1) {
                    return;
                }
                AlertDialog.Builder builderD = new AlertDialog.Builder(this, R.style.dialog);
                builderD
                        .setTitle("请选择")
                        .setItems(selectGroup, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Picking the current group again is a no-op, so the chosen tee is
                                // kept.
                                if (which == groupIndex) {
                                    return;
                                }
                                tvSelectGroup.setText(selectGroup[which]);
                                groupIndex = which;

                                // A new group means a new tee list. If no default tee matches, the
                                // tee is cleared and the figures revert to placeholders.
                                selectTeam = getTeams(groupIndex);
                                if (!showDefaultTee()) {
                                    tvSelectTeam.setText("发球台");
                                    teamIndex = -1;
                                    updateGlobalScore();
                                }
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            case R.id.select_team:
                if (course == null) {
                    Toast.makeText(this, "请先选择球场", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Tees belong to a group, so a group must be chosen first.
                if (groupIndex < 0) {
                    Toast.makeText(this, "请先选择分球场", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (selectTeam == null || selectTeam.length < 1) {
                    return;
                }
                AlertDialog.Builder builderT = new AlertDialog.Builder(this, R.style.dialog);
                builderT
                        .setTitle("请选择")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setItems(selectTeam, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Re-picking the same tee skips the recalculation.
                                if (teamIndex == which) {
                                    return;
                                }
                                tvSelectTeam.setText(selectTeam[which]);
                                teamIndex = which;
                                updateGlobalScore();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            case R.id.btn_begin:
                createScore();
                break;
            // Runs the same three checks as createScore and passes the same fields, but opens
            // TotalScoreActivity locally instead of calling the server.
            case R.id.btn_submit_total:
                if (course == null) {
                    Toast.makeText(this, "请选择球场", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (groupIndex < 0) {
                    Toast.makeText(this, "请选择分场", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (teamIndex < 0) {
                    Toast.makeText(this, "请选择发球台", Toast.LENGTH_SHORT).show();
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("date_played", tvSelectDate.getText().toString().trim());
                bundle.putInt("course_id", course.courseId);
                // Both get() calls rely on groupIndex and teamIndex having been set from these
                // same lists.
                bundle.putInt("cup_group_id", course.cupGroupModelList.get(groupIndex).cuGroupId);
                TeeInfo teeInfo = course.cupGroupModelList.get(groupIndex).teeInfoList.get(teamIndex);
                bundle.putString("tee_name", teeInfo.teeName);
                bundle.putInt("slope_rating", teeInfo.slopeRating);
                bundle.putDouble("course_rating", teeInfo.courseRating);
                UIHelper.startActivity(TotalScoreActivity.class, bundle);
                break;
            case R.id.btn_action:
                UIHelper.startActivity(ScoreHistoryActivity.class);
                break;
            case R.id.btn_comment_course:
                if (course == null) {
                    showToast("请选择球场!");
                    return;
                }
                Bundle bundleC = new Bundle();
                bundleC.putInt("course_id", course.courseId);
                bundleC.putString("course_name", course.courseName);
                UIHelper.startActivity(CourseCommentActivity.class, bundleC);
                break;
            default:
                break;

        }
    }

    /**
     * Preselects the first tee whose name starts with "蓝" when the stored gender is 1, or with "红"
     * when it is 0. On success it updates the label and figures and returns true. For any other
     * gender value, no match or no tees, it returns false and changes nothing.
     */
    private boolean showDefaultTee() {
        // a group without tees leaves nothing to preselect
        if (selectTeam == null) {
            return false;
        }
        for (int i = 0; i < selectTeam.length; i++) {
            if (selectTeam[i].startsWith("蓝") && SharedPrefHelper.getGender() == 1) {
                teamIndex = i;
                tvSelectTeam.setText(selectTeam[i]);
                updateGlobalScore();
                return true;
            } else if (selectTeam[i].startsWith("红") && SharedPrefHelper.getGender() == 0) {
                teamIndex = i;
                tvSelectTeam.setText(selectTeam[i]);
                updateGlobalScore();
                return true;
            }
        }
        return false;
    }


    /**
     * Opens the course list in "select" mode. The chosen course comes back in onActivityResult
     * under SELECT_COURSE_CODE.
     */
    private void selectCourse() {
        Map<String, String> map = new HashMap<>();
        map.put("action", "select");
        UIHelper.startActivityForResult(this, QiuChangActivity.class, map, SELECT_COURSE_CODE);
    }

    /**
     * Validates course, group and tee in that order and stops at the first missing one with a
     * toast. The server's reply arrives in parseResponse tagged SCORE_CREATE.
     */
    private void createScore() {
        if (course == null) {
            Toast.makeText(AchievementInputActivity.this, "请选择球场", Toast.LENGTH_SHORT).show();
            return;
        }
        if (groupIndex < 0) {
            Toast.makeText(AchievementInputActivity.this, "请选择分场", Toast.LENGTH_SHORT).show();
            return;
        }
        if (teamIndex < 0) {
            Toast.makeText(AchievementInputActivity.this, "请选择发球台", Toast.LENGTH_SHORT).show();
            return;
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("date_played", tvSelectDate.getText().toString().trim());
        map.put("course_id", course.courseId);
        map.put("cup_group_id", course.cupGroupModelList.get(groupIndex).cuGroupId);
        TeeInfo teeInfo = course.cupGroupModelList.get(groupIndex).teeInfoList.get(teamIndex);
        map.put("tee_name", teeInfo.teeName);
        map.put("slope_rating", teeInfo.slopeRating);
        map.put("course_rating", teeInfo.courseRating);
        ApiClient.createScore(AchievementInputActivity.this, map);
    }

    /**
     * Only the first back-key event finishes the screen through AppManager and is consumed.
     * Repeats and other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppManager.getAppManager().finishActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Only an OK result for the course request that carries data is handled. The course arrives as
     * a JSON string in the "course" extra, and a parse failure leaves the current selection
     * untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SELECT_COURSE_CODE && resultCode == RESULT_OK && data != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(data.getStringExtra("course"));
            } catch (JSONException ignored) {
            }
            if (jsonObject == null) {
                return;
            }
            Course picked = Course.prase(jsonObject);
            // A course without groups leaves the current selection unchanged.
            if (picked == null || picked.cupGroupModelList == null || picked.cupGroupModelList.isEmpty()) {
                return;
            }
            // Adopting a new course resets group, tee and their labels, so no index from the
            // previous course survives.
            course = picked;
            selectGroup = getGroups();
            tvSelectCourse.setText(course.courseName);
            tvSelectGroup.setText("分场选择");
            tvSelectTeam.setText("发球台");
            groupIndex = -1;
            teamIndex = -1;

            // A course with a single group selects it automatically and tries the default tee,
            // saving the user a dialog.
            if (selectGroup.length == 1) {
                groupIndex = 0;
                tvSelectGroup.setText(selectGroup[0]);
                selectTeam = getTeams(groupIndex);
                if (!showDefaultTee()) {
                    tvSelectTeam.setText("发球台");
                    teamIndex = -1;
                    updateGlobalScore();
                }
            }
            // Shows placeholders when no tee was chosen. If a default tee was found, this
            // recomputes the same values.
            updateGlobalScore();
        }
    }
}
