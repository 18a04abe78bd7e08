/*
 * Runs the setup form for a game scored within one playing group, and keeps every choice in the
 * shared CompetionController singleton instead of in this activity. The user picks a course, then
 * a sub-course, a date, a visibility option, a game name and the players. The start button checks
 * these in order and then hands off to the controller's initGroupItems and createGame.
 * parseResponse handles the GAME_CREATE reply: it stores the new game id in preferences and moves
 * on to score entry. On the next launch, onCreate finds that stored id and offers to resume the
 * game instead of creating a new one.
 */
package com.tormevel.handicap.activity.competion;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.BaseActivity;
import com.tormevel.handicap.activity.PickHeadPhotoActivity;
import com.tormevel.handicap.activity.QiuChangActivity;
import com.tormevel.handicap.adapter.competion.CompetionPlayerAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.Course;
import com.tormevel.handicap.bean.CupGroup;
import com.tormevel.handicap.bean.HoleUser;
import com.tormevel.handicap.controller.CompetionController;
import com.tormevel.handicap.listener.OnListBtnClickListener;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.NeedRefresh;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.UIHelper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同组队友PK页
 */
public class TeamCompetionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Preference key for the id of the last created game. onCreate treats only values above zero
     * as a game to resume, and -1 marks that there is none.
     */
    private static final String GAME_ID_KEY = "last_team_competion_id";
    
    private ImageView mBtnBack;
    private TextView mTVTitle;
    private TextView mBtnAction;
    private ListView mListView;
    
    private CompetionPlayerAdapter mAdapter;
    
    private TextView tvSelectCourse;
    private TextView tvSelectGroup;
    private TextView tvSelectDate;
    private TextView tvOpenType;
    private EditText etGameName;
    
    private CompetionController mController;
    
    /**
     * Visibility labels, where the chosen index is stored as mController.openType. Index 1 is the
     * default set by initView, updateUI and clearData.
     */
    private String[] openTypes = new String[] { "不公开", "公开", "好友可见" };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Keeps the soft keyboard hidden on entry, so the game-name field does not open it
        // straight away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        // The controller is a singleton, so course, group, players and date picked earlier are
        // still there when this screen is recreated; updateUI redraws from them.
        mController = CompetionController.getInstance();
        
        setContentView(R.layout.create_competion_layout);
        // initView must run before updateUI. updateUI relies on mAdapter and the text views
        // created here, and initView also writes today's date into mController.datePlayed, which
        // updateUI then shows.
        initView();
        updateUI();
        
        // Defaults to -1 when nothing is saved, so the resume prompt appears only after a
        // successful create has stored a real id.
        final int gameid = SharedPrefHelper.getIntValue(GAME_ID_KEY, -1);
        if(gameid > 0){
            AlertDialog dlg = new AlertDialog.Builder(this).setTitle("创建新的比赛还是继续对上一场记分？")
                    .setPositiveButton("创建新比赛", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // Choosing a new game clears the saved id, so this prompt does not come back
                    // on later launches.
                    SharedPrefHelper.saveIntValue(GAME_ID_KEY, -1);
                }
            }).setNegativeButton("继续记分", new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The saved id is set on the instance returned after release. This screen is
                    // then finished, so going back from score entry does not land on the setup
                    // form.
                    CompetionController.release();
                    CompetionController.getInstance().gameId = gameid;
                    UIHelper.startActivity(CompetionInputActivity.class);
                    AppManager.getAppManager().finishActivity(TeamCompetionActivity.this);
                }
            }).create();
            dlg.show();
        }
    }
    
    /**
     * Redraws the form from controller state. When no course is chosen it stops after the player
     * list and date; the group label is written only when groupIndex is 0 or above, because -1
     * means no sub-course is chosen.
     */
    private void updateUI() {
        mAdapter.updateData(mController.mListItem, mController.getSelectedGroup());
        tvSelectDate.setText(mController.datePlayed);
        
        if (mController.course == null) {
            return;
        }
        
        tvSelectCourse.setText(mController.course.courseName);
        if (mController.groupIndex >= 0) {
            tvSelectGroup.setText(mController.selectGroup[mController.groupIndex]);
        }
        
        tvOpenType.setText(openTypes[1]);
    }
    
    private void initView() {
        mBtnBack = (ImageView) this.findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
        mTVTitle = (TextView) this.findViewById(R.id.tv_title);
        mTVTitle.setText("同组计分");
        mBtnAction = (TextView) this.findViewById(R.id.btn_action);
        mBtnAction.setVisibility(View.VISIBLE);
        mBtnAction.setText("我的比赛");
        mBtnAction.setOnClickListener(this);
        
        mListView = (ListView) this.findViewById(R.id.parter_list);
        // The header and footer are added before setAdapter further down, which older Android
        // versions require for ListView headers and footers.
        View v = LayoutInflater.from(this).inflate(R.layout.team_competion_header, null);
        mListView.addHeaderView(v);
        
        findViewById(R.id.select_course).setOnClickListener(this);
        findViewById(R.id.select_group).setOnClickListener(this);
        findViewById(R.id.select_date).setOnClickListener(this);
        findViewById(R.id.open_type).setOnClickListener(this);
        
        etGameName = (EditText) findViewById(R.id.et_game_name);
        
        tvSelectCourse = (TextView) findViewById(R.id.tv_select_course);
        tvSelectGroup = (TextView) findViewById(R.id.tv_select_group);
        tvSelectDate = (TextView) findViewById(R.id.tv_select_date);
        
        tvOpenType = (TextView) findViewById(R.id.tv_open_type);
        tvOpenType.setText(openTypes[1]);
        // Keeps the stored visibility in step with the label just set, with index 1 of openTypes
        // as the default.
        mController.openType = 1;
        
        View footer = LayoutInflater.from(this).inflate(R.layout.add_parter_footer, null);
        mListView.addFooterView(footer);
        
        TextView btnAddParter = (TextView) footer.findViewById(R.id.btn_add_partner);
        btnAddParter.setText("+添加球员");
        btnAddParter.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                gotoSelectUser();
                
            }
        });
        
        // The confirm dialog maps its positive button to cancel and its negative button to
        // confirm. Only the negative button calls clearData.
        TextView btnClear = (TextView) footer.findViewById(R.id.btn_clear_data);
        btnClear.setText("新建比赛");
        btnClear.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                
                AlertDialog dlg = new AlertDialog.Builder(TeamCompetionActivity.this).setTitle("确定要新建比赛？")
                        .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearData();
                    }
                }).create();
                dlg.show();
            }
        });
        
        TextView btnInput = (TextView) footer.findViewById(R.id.btn_input);
        btnInput.setText("开始计分");
        btnInput.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                
                // The checks run in order: course, a non-empty sub-course list with groupIndex at
                // 0 or above, a date, and at least one player. The first check that fails shows a
                // toast and stops the handler.
                if(mController.course == null){
                    Toast.makeText(TeamCompetionActivity.this, "请选择球场", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                List<CupGroup> groups = mController.course.cupGroupModelList;
                if(groups == null || groups.isEmpty() || mController.groupIndex < 0){
                    Toast.makeText(TeamCompetionActivity.this, "请选择球场分场", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                // The date check reads the label, not datePlayed. clearData writes this
                // placeholder text into the label, so after a reset the user must pick a date
                // again.
                if("选择日期".equals(tvSelectDate.getText().toString().trim())){
                    Toast.makeText(TeamCompetionActivity.this, "请选择日期", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                if(mController.mListItem == null || mController.mListItem.isEmpty()){
                    
                    Toast.makeText(TeamCompetionActivity.this, "请选择小伙伴", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                // The typed name is copied into the controller first, because the user may have
                // edited the generated one; initGroupItems then runs before createGame. The server
                // reply arrives in parseResponse.
                mController.gameName = etGameName.getText().toString().trim();
                mController.initGroupItems();
                mController.createGame(TeamCompetionActivity.this);
            }
        });
        
        mAdapter = new CompetionPlayerAdapter(this, mController);
        // List-button clicks are accepted but do nothing on this screen.
        mAdapter.setOnListBtnClickListener(new OnListBtnClickListener() {
            
            @Override
            public void onBtnClick(int position) {
            }
        });
        mListView.setAdapter(mAdapter);
        
        // Fills in today's date. Calendar.MONTH is zero-based, so 1 is added, and one-digit values
        // are padded: month index 2 becomes 3 and then "03", and day 7 becomes "07", giving the
        // yyyy-MM-dd form.
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH) + 1;
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        String month = mMonth > 9 ? mMonth + "" : "0" + mMonth;
        String day = mDay > 9 ? mDay + "" : "0" + mDay;
        mController.datePlayed = mYear + "-" + month + "-" + day;
    }
    
    /**
     * Request code for the course picker, matched in onActivityResult.
     */
    private final int SELECT_COURSE_CODE = 1001;
    
    // 日期选择框处理
    private int mYear = 2016;
    
    /**
     * Holds a 1-based month. It is turned back into a zero-based month when handed to
     * DatePickerDialog and is set to 1-based again in onDateSet.
     */
    private int mMonth = 1;
    
    private int mDay = 1;
    
    /**
     * Stores the picked date, turning the picker's zero-based month into 1-based, then updates the
     * label, the controller and the generated name.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            Calendar c = Calendar.getInstance();
            mYear = year;
            mMonth = monthOfYear + 1;
            mDay = dayOfMonth;
            updateDateDisplay();
        }
    };
    
    /**
     * Formats the stored date as yyyy-MM-dd with zero padding. It copies the label text into
     * datePlayed, so the two always match, and then rebuilds the game name.
     */
    private void updateDateDisplay() {
        String month = mMonth > 9 ? mMonth + "" : "0" + mMonth;
        String day = mDay > 9 ? mDay + "" : "0" + mDay;
        tvSelectDate.setText(mYear + "-" + month + "-" + day);
        mController.datePlayed = tvSelectDate.getText().toString().trim();
        updateGameName();
    }
    
    /**
     * Builds a player entry for the logged-in user entirely from stored preferences and appends it
     * through the controller.
     */
    private void addSelf() {
        HoleUser user = new HoleUser();
        user.userId = SharedPrefHelper.getUserId();
        user.userName = SharedPrefHelper.getUserName();
        user.gender = SharedPrefHelper.getGender();
        user.handicapIndex = SharedPrefHelper.getHandicapIndex();
        user.handicap = SharedPrefHelper.getHandicap();
        user.handicapT = SharedPrefHelper.getHandicapT();
        user.handicapD = SharedPrefHelper.getHandicapD();
        user.face = SharedPrefHelper.getUserInfo("face");
        user.cardNo = SharedPrefHelper.getUserInfo("card_no");
        user.city = SharedPrefHelper.getUserInfo("city");
        mController.addUser(user);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the player list from the controller each time the screen comes back to the
        // front, so players added on other screens appear here.
        mAdapter.updateData(mController.mListItem, mController.getSelectedGroup());
        mListView.setSelection(mListView.getBottom());
    }
    
    @Override
    public void parseResponse(Request request) {
        // Replies without a data object are ignored.
        JSONObject result = request.getDataJSONObject();
        if (result == null) {
            return;
        }
        final int tag = request.getRequestTag();
        switch (tag) {
            case ApiClient.GAME_CREATE:
                mController.gameId = result.optInt("game_id");
                // Saving the id here is what makes the next onCreate offer to resume this game.
                SharedPrefHelper.saveIntValue(GAME_ID_KEY, mController.gameId);
                NeedRefresh.setNeedRefresh(true);
                // When has_auth is 1, score entry opens and both this screen and
                // MainCompetionActivity are finished. Otherwise a success toast is shown and this
                // screen plus the current top page are closed.
                if (result.optInt("has_auth") == 1) {
                    UIHelper.startActivity(CompetionInputActivity.class);
                    AppManager.getAppManager().finishActivity(this);
                    AppManager.getAppManager().finishActivityByName(MainCompetionActivity.class.getSimpleName());
                } else {
                    Toast.makeText(this, "比赛创建成功!", Toast.LENGTH_SHORT).show();
                    AppManager.getAppManager().finishActivity(this);
                    AppManager.getAppManager().finishTopPage();
                }
                break;
            case 32:
                // This tag only records the returned game id and shows the saved-result toast; it
                // does not navigate.
                mController.gameId = result.optInt("game_id");
                Toast.makeText(this, "您的PK成绩已成功保存在成绩单中！", Toast.LENGTH_LONG).show();
                break;
        }
    }
    
    // 选择球场
    private void selectCourse() {
        // Opens the course list with action "select". The chosen course comes back through
        // onActivityResult under SELECT_COURSE_CODE.
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "select");
        UIHelper.startActivityForResult(this, QiuChangActivity.class, params, SELECT_COURSE_CODE);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                AppManager.getAppManager().finishActivity(this);
                break;
            
            case R.id.btn_action:
                // 我的比赛列表
                Bundle bundle = new Bundle();
                // Opens the competition list on tab index 4.
                bundle.putInt("tab_index", 4);
                UIHelper.startActivity(CompetionListActivity.class, bundle);
                break;
            case R.id.game_logo:
                // Camera maps to pickApp 2 and album to pickApp 1, both with cropping turned on.
                new AlertDialog.Builder(this, R.style.dialog).setTitle("请选择").setItems(new String[] { "相机", "相册" },
                        new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            pickHeadPhoto(2, true);
                        }
                        if (which == 1) {
                            pickHeadPhoto(1, true);
                        }
                        dismissAlertDialog();
                    }
                }).setNegativeButton("取消", null).show();
                break;
            case R.id.select_course:
                // 200 表示没有差点指数
                if(SharedPrefHelper.getHandicapIndex() == 200.0F){
                    Toast.makeText(this, "您好没有差点指数", Toast.LENGTH_SHORT).show();
                    return;
                }
                selectCourse();
                break;
            
            case R.id.select_group:
                
                // A sub-course can be picked only after a course has filled selectGroup. Choosing
                // the entry that is already selected changes nothing; any other choice updates the
                // label and groupIndex and redraws the list for that sub-course.
                if (mController.course == null) {
                    Toast.makeText(this, "请先选择球场", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                if (mController.selectGroup == null || mController.selectGroup.length < 1) {
                    return;
                }
                
                new AlertDialog.Builder(this, R.style.dialog).setTitle("请选择")
                        .setItems(mController.selectGroup, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == mController.groupIndex) {
                            return;
                        }
                        
                        tvSelectGroup.setText(mController.selectGroup[which]);
                        mController.groupIndex = which;
                        
                        mAdapter.updateData(mController.mListItem, mController.getSelectedGroup());
                    }
                }).setNegativeButton("取消", null).show();
                break;
            
            case R.id.select_date:
                // 选择日期
                DatePickerDialog d = new DatePickerDialog(this, mDateSetListener, mYear, mMonth - 1, mDay);
                d.show();
                break;
            
            case R.id.open_type:
                
                AlertDialog dialog = new AlertDialog.Builder(this, R.style.dialog).setTitle("请选择")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setItems(openTypes, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                        
                        // The list position is stored directly as the visibility code: 0, 1 or 2,
                        // matching the order of openTypes.
                        mController.openType = arg1;
                        tvOpenType.setText(openTypes[arg1]);
                        mAdapter.updateData(mController.mListItem, mController.getSelectedGroup());
                    }
                }).setNegativeButton("取消", null).create();
                dialog.show();
                
                break;
        }
    }
    
    /**
     * Request code passed to PickHeadPhotoActivity with startActivityForResult.
     */
    public static final int PHOTO_CROP_DATA = 3;
    
    /*
     * 相册和照相机
     * */
    public void pickHeadPhoto(int pickApp, boolean isCrop) {
        Intent it = new Intent(this, PickHeadPhotoActivity.class);
        it.putExtra("pick_app", pickApp);
        it.putExtra("is_crop", isCrop);
        startActivityForResult(it, PHOTO_CROP_DATA);
    }
    
    /**
     * When competionType is 1, the header shows the team-flag column and hides the handicap
     * column; any other value does the reverse.
     */
    private void updateHeader() {
        if (mController.competionType == 1) {
            findViewById(R.id.team_flag).setVisibility(View.VISIBLE);
            findViewById(R.id.flag_line).setVisibility(View.VISIBLE);
            
            findViewById(R.id.header_tv_handicap).setVisibility(View.GONE);
            findViewById(R.id.header_handicap_line).setVisibility(View.GONE);
        } else {
            findViewById(R.id.team_flag).setVisibility(View.GONE);
            findViewById(R.id.flag_line).setVisibility(View.GONE);
            
            findViewById(R.id.header_tv_handicap).setVisibility(View.VISIBLE);
            findViewById(R.id.header_handicap_line).setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reads the chosen course as a JSON string. Bad JSON leaves obj null, and the result is
        // then dropped without any message.
        if (requestCode == SELECT_COURSE_CODE) {
            // 如果返回数据
            if (resultCode == RESULT_OK && data != null) {
                String userdate = data.getStringExtra("course");
                JSONObject obj = null;
                try {
                    obj = new JSONObject(userdate);
                } catch (JSONException e) {
                }
                if (obj != null) {
                    mController.course = Course.prase(obj);
                    // Runs before the null check, which is fine because updateGameName returns
                    // early when there is no course.
                    updateGameName();
                    
                    if(mController.course == null || mController.getGroups() == null) return;
                    tvSelectCourse.setText(mController.course.courseName);
                    tvSelectGroup.setText("分场选择");
                    // The new course's sub-courses replace the old list. The index is reset to -1
                    // so the user has to pick again, unless the course has only one sub-course.
                    mController.groupIndex = -1;
                    mController.selectGroup = mController.getGroups();
                    
                    // 只有一个场地，直接使用
                    if (mController.selectGroup.length == 1) {
                        mController.groupIndex = 0;
                        tvSelectGroup.setText(mController.selectGroup[0]);
                        
                        // 如果没有选择小伙伴，默认加入自己
                        if (mController.mListItem.isEmpty()) {
                            addSelf();
                        }
                    }
                    
                    mAdapter.updateData(mController.mListItem, mController.getSelectedGroup());
                }
            }
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // The first press of the back key closes this screen through AppManager; repeated key
        // events go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppManager.getAppManager().finishActivity(this);
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    // 跳转到选择球员页面
    private void gotoSelectUser() {
        // Players can be added only once a course and a sub-course are chosen. The next screen
        // gets "competion" as its source and 4 as its limit.
        if (mController.course == null) {
            Toast.makeText(this, "请先选择球场", Toast.LENGTH_SHORT).show();
            return;
        }
        
        if (mController.groupIndex < 0) {
            Toast.makeText(this, "请先选择分球场", Toast.LENGTH_SHORT).show();
            return;
        }
        
        Bundle bundle = new Bundle();
        bundle.putString("from", "competion");
        bundle.putInt("limit", 4);// 同组PK的数量限制
        UIHelper.startActivity(AddPartenerActivity.class, bundle);
    }
    
    /**
     * Puts every form field back to its placeholder and resets the controller: no course or
     * sub-course, no players, empty name, visibility 1 and gameId -1. The saved GAME_ID_KEY
     * preference is not touched here.
     */
    private void clearData() {
        tvSelectCourse.setText("球场选择");
        tvSelectGroup.setText("分场选择");
        mController.groupIndex = -1;
        mController.selectGroup = null;
        
        mController.course = null;
        
        tvSelectDate.setText("选择日期");
        
        etGameName.setText("");
        mController.gameName = "";
        mController.clearUsers();
        
        tvOpenType.setText(openTypes[1]);
        mController.openType = 1;
        
        mController.gameId = -1;
        mAdapter.updateData(mController.mListItem, mController.getSelectedGroup());
        mController.clearLocal();
    }
    
    /**
     * Builds the default name by joining user name, course name and datePlayed with no separators.
     * It overwrites any typed name whenever the course or date changes and does nothing until both
     * are set.
     */
    private void updateGameName(){
        if(mController.course == null ||
                TextUtils.isEmpty(mController.datePlayed))
            return;
        
        mController.gameName = SharedPrefHelper.getUserName() + mController.course.courseName + mController.datePlayed;
        etGameName.setText(mController.gameName);
        
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
}
