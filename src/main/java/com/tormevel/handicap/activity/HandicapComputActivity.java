/*
 * Runs a setup screen where the user picks a course, one of its groups, a play date, a score entry
 * mode and the players, then creates a game on the server. Almost all setup state lives in the
 * GameController instance: the course, group index, group labels, player list, date, input type
 * and game id. Dialogs and activity results write these fields, then push the new player list,
 * selected group and input type to the list adapter through updateData. onCreate loads the
 * controller from local storage, and onDestroy saves it back and releases it. Server replies reach
 * parseResponse, which stores the returned game id and then either opens hole input or shows a
 * save message.
 */
package com.tormevel.handicap.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.competion.AddPartenerActivity;
import com.tormevel.handicap.adapter.ListViewParterAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.Course;
import com.tormevel.handicap.bean.CupGroup;
import com.tormevel.handicap.bean.HoleUser;
import com.tormevel.handicap.controller.GameController;
import com.tormevel.handicap.listener.OnListBtnClickListener;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.CommonTabLayout;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 差点计算器界面
 */
public class HandicapComputActivity extends BaseActivity implements View.OnClickListener {

    private CommonTabLayout commonTabLayout;
    /**
     * Tab titles handed to the tab layout in initView.
     */
    private String[] tabs = new String[]{"个人计算器", "PK让杆器"};
    //成绩输入方式
    private String[] inputTypes = new String[]{"总杆成绩输入", "逐洞成绩输入"};

    private ImageView mBtnBack;
    private TextView mBtnAction;
    private TextView mTVTitle;

    private ListView mListView;
    private ListViewParterAdapter mAdapter;

    private TextView tvSelectCourse,tvSelectGroup,tvSelectDate,tvInputType;

    /**
     * Starting values only: initView overwrites all three with today's date. mMonth is kept
     * 1-based (January is 1), while Calendar and DatePicker count months from 0.
     */
    private int mYear = 2016;
    private int mMonth = 1;
    private int mDay = 1;


    /**
     * Accepts a picked date only if it is not after today. It compares the year first, then the
     * month, then the day. For example, with today in month index 4, a pick in the same year with
     * monthOfYear 5 is refused even if its day is earlier. A refused pick shows a toast and leaves
     * mYear, mMonth and mDay unchanged, so the next dialog reopens on the last accepted date.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {

                    Calendar calendar = Calendar.getInstance();
                    if (year > calendar.get(Calendar.YEAR)) {
                        Toast.makeText(HandicapComputActivity.this,"不能选择将来的日期",Toast.LENGTH_SHORT).show();
                        return;
                    } else if (year == calendar.get(Calendar.YEAR) && monthOfYear > calendar.get(Calendar.MONTH)) {
                        Toast.makeText(HandicapComputActivity.this,"不能选择将来的日期",Toast.LENGTH_SHORT).show();
                        return;
                    } else if (year == calendar.get(Calendar.YEAR) && monthOfYear == calendar.get(Calendar.MONTH) && dayOfMonth > calendar.get(Calendar.DAY_OF_MONTH)) {
                        Toast.makeText(HandicapComputActivity.this,"不能选择将来的日期",Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        mYear = year;
                        // DatePicker months start at 0, so 1 is added to store the calendar month;
                        // the select_date handler subtracts it again when it reopens the dialog.
                        mMonth = monthOfYear+1;
                        mDay = dayOfMonth;
                        updateDateDisplay();
                    }
                }
            };

    /**
     * Formats the stored date as year-month-day and pads a month or day below 10 with a leading
     * zero, so month 3 and day 7 become "03" and "07". The shown text is then copied into the
     * controller, so the game uses exactly what the user sees.
     */
    private void updateDateDisplay() {
        String month = mMonth > 9 ? mMonth+"" : "0"+mMonth;
        String day = mDay > 9 ? mDay+"" : "0"+mDay;
        tvSelectDate.setText(mYear+"-"+month+"-"+day);
        mController.datePlayed = tvSelectDate.getText().toString().trim();
    }

    /**
     * Shared game setup state taken from GameController.getInstance(); this screen reads and
     * writes its public fields directly.
     */
    private GameController mController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mController = GameController.getInstance();
        setContentView(R.layout.handicap_comput_layout);
        // initView must run before updateUI, because it creates mAdapter and the text views that
        // updateUI writes to.
        initView();
        mController.readLocal();
        updateUI();
    }

    /**
     * Always refreshes the list and the date label. The course, group and input type labels are
     * set only once a course exists, so with no course they keep their layout text.
     */
    private void updateUI(){
        mAdapter.updateData(mController.mListItem, mController.getSelectedGroup(), mController.inputType);
        tvSelectDate.setText(mController.datePlayed);
        if (mController.course == null) {
            return;
        }
        tvSelectCourse.setText(mController.course.courseName);
        // A groupIndex of -1 means no group has been chosen yet, so the group label is left as it
        // is.
        if (mController.groupIndex >= 0)
        tvSelectGroup.setText(mController.selectGroup[mController.groupIndex]);
        tvInputType.setText(inputTypes[mController.inputType]);
    }

    /**
     * Looks up the views and wires every click to onClick. Adds a list footer with the
     * add-partner, clear and input buttons, creates the adapter, and seeds the date fields with
     * today.
     */
    private void initView() {

        mBtnBack = (ImageView) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);

        mTVTitle = (TextView) findViewById(R.id.tv_title);
        mTVTitle.setText("PK让杆器");

        mBtnAction = (TextView) findViewById(R.id.btn_action);
        mBtnAction.setVisibility(View.VISIBLE);
        mBtnAction.setText("成绩单");
        mBtnAction.setOnClickListener(this);

        commonTabLayout = (CommonTabLayout) findViewById(R.id.tab_layout);
        commonTabLayout.setTitles(tabs);

        findViewById(R.id.select_course).setOnClickListener(this);
        findViewById(R.id.select_group).setOnClickListener(this);
        findViewById(R.id.select_date).setOnClickListener(this);
        findViewById(R.id.input_type).setOnClickListener(this);

        tvSelectCourse = (TextView) findViewById(R.id.tv_select_course);
        tvSelectGroup = (TextView) findViewById(R.id.tv_select_group);
        tvSelectDate = (TextView) findViewById(R.id.tv_select_date);
        tvInputType = (TextView) findViewById(R.id.tv_input_type);

        mListView = (ListView) findViewById(R.id.parter_list);
        View footerView = LayoutInflater.from(this).inflate(R.layout.add_parter_footer, null);
        // The footer is added before setAdapter is called below, which older ListView versions
        // require.
        mListView.addFooterView(footerView);

        footerView.findViewById(R.id.btn_add_partner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoSelectUser();
            }
        });

        footerView.findViewById(R.id.btn_clear_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming calls clearData; the other button only closes the dialog.
                new AlertDialog.Builder(HandicapComputActivity.this)
                        .setTitle("确定要清空内容？")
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
                }).create().show();
            }
        });

        // Checks the preconditions in order: a course, a non-empty group list with a chosen group,
        // a date, and at least one player. The first check that fails shows its toast and stops.
        // The date check compares the label with the placeholder text that clearData writes.
        footerView.findViewById(R.id.btn_input).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mController.course == null) {
                    Toast.makeText(HandicapComputActivity.this, "请选择球场", Toast.LENGTH_SHORT).show();
                    return;
                }

                List<CupGroup> list = mController.course.cupGroupModelList;
                if (list == null || list.isEmpty() || mController.groupIndex < 0) {
                    Toast.makeText(HandicapComputActivity.this, "请选择球场分场", Toast.LENGTH_SHORT).show();
                    return;
                }
                if ("选择日期".equals(tvSelectDate.getText().toString().trim())) {
                    Toast.makeText(HandicapComputActivity.this, "请选择日期", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (mController.mListItem == null || mController.mListItem.isEmpty()) {
                    Toast.makeText(HandicapComputActivity.this, "请选择小伙伴", Toast.LENGTH_SHORT).show();
                    return;
                }

                mController.createGame(HandicapComputActivity.this);
            }
        });

        mAdapter = new ListViewParterAdapter(this);
        // A row button creates the game directly, without the footer's precondition checks.
        mAdapter.setOnListBtnClickListener(new OnListBtnClickListener() {
            @Override
            public void onBtnClick(int position) {
               //开始录入
                mController.createGame(HandicapComputActivity.this);
            }
        });
        mListView.setAdapter(mAdapter);

        // Fills the date fields with today and writes the same padded string into the controller,
        // so a game has a date even if the picker is never opened. The label itself is set later
        // by updateUI from the controller.
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH)+1;
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        String month = mMonth > 9 ? mMonth+"" : "0"+mMonth;
        String day = mDay > 9 ? mDay+"" : "0"+mDay;
        mController.datePlayed = mYear+"-"+month+"-"+day;
    }

    /**
     * Builds the current user from saved preferences, applies fixHandicap and appends the user to
     * the player list. Callers clear the list first, so the current user becomes the first entry.
     */
    private void addSelf() {
        HoleUser self = new HoleUser();
        self.userId = SharedPrefHelper.getUserId();
        self.userName = SharedPrefHelper.getUserName();
        self.gender = SharedPrefHelper.getGender();
        self.handicapIndex = SharedPrefHelper.getHandicapIndex();
        self.handicap = SharedPrefHelper.getHandicap();
        self.handicapT = SharedPrefHelper.getHandicapT();
        self.handicapD = SharedPrefHelper.getHandicapD();
        fixHandicap(self);
        mController.mListItem.add(self);
    }

    /**
     * When handicapT is anything other than "NH", it replaces both handicap and handicapIndex. If
     * the value is not numeric, Double.valueOf throws after handicap has already been overwritten,
     * and the exception is caught, so handicapIndex keeps its old value. A null handicapT also
     * enters the branch, and the resulting exception is caught the same way.
     */
    private void fixHandicap(HoleUser user) {

        try {
            //差点指数
            if (user != null && !"NH".equals(user.handicapT)) {
                user.handicap = user.handicapT;
                user.handicapIndex = Double.valueOf(user.handicapT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mAdapter.updateData(mController.mListItem,mController.getSelectedGroup(), mController.inputType);
    }

    @Override
    public void parseResponse(Request request) {
        JSONObject dataJSONObject = request.getDataJSONObject();
        if(dataJSONObject == null) {
            return;
        }
        int tag = request.getRequestTag();
        switch (tag) {
            // 创建比赛
            case ApiClient.GAME_CREATE:
                mController.gameId = dataJSONObject.optInt("game_id");
                UIHelper.startActivity(HoleInputActivity.class);
                break;
            // 保存成绩
            case 32:
                mController.gameId = dataJSONObject.optInt("game_id");
                Toast.makeText(this,"您的PK成绩已成功保存在成绩单中！",Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }

    }

    /**
     * Request code that onActivityResult matches to recognise the course picker's reply.
     */
    private final int SELECT_COURSE_CODE = 1001;
    /**
     * Opens the course list with action "select" and waits for the chosen course as a result.
     */
    private void selectCourse(){
        Map<String,String> paramMap = new HashMap<String,String>();
        paramMap.put("action", "select");
        UIHelper.startActivityForResult(this, QiuChangActivity.class, paramMap, SELECT_COURSE_CODE);
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.btn_back:
                AppManager.getAppManager().finishActivity(this);
                break;
            case R.id.btn_action:
                Bundle bundle = new Bundle();
                bundle.putInt("index", 1);
                UIHelper.startActivity(ScoreHistoryActivity.class, bundle, 0);
                break;
            case R.id.select_course:
                // When the saved handicap index equals 200, course selection is blocked with a
                // toast.
                if(SharedPrefHelper.getHandicapIndex() == 200f) {
                    Toast.makeText(this,"您好没有差点指数",Toast.LENGTH_SHORT).show();
                    return;
                }
                selectCourse();
                break;
            case R.id.select_group:
                if (mController.course == null) {
                    Toast.makeText(HandicapComputActivity.this,"请先选择球场",Toast.LENGTH_SHORT).show();
                    return;
                }

                // With no group labels the tap is ignored silently.
                if(mController.selectGroup == null || mController.selectGroup.length < 1){
                    return;
                }
                new AlertDialog.Builder(HandicapComputActivity.this, R.style.dialog)
                        .setTitle("请选择")
                        .setItems(mController.selectGroup, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // Picking the group that is already selected changes nothing.
                                // Picking a different one empties the player list and adds back
                                // only the current user.
                                if (which != mController.groupIndex) {
                                    tvSelectGroup.setText(mController.selectGroup[which]);
                                    mController.groupIndex = which;
                                    mController.mListItem.clear();
                                    addSelf();
                                    mAdapter.updateData(mController.mListItem, mController.getSelectedGroup(), mController.inputType);
                                }

                            }
                        }).setNegativeButton("取消", null).show();
                break;
            case R.id.select_date:
                // Opens on the last accepted date; mMonth - 1 converts back to the picker's
                // 0-based month.
                DatePickerDialog dialog = new DatePickerDialog(this,
                        mDateSetListener,
                        mYear, mMonth - 1,
                        mDay);
                dialog.show();
                break;
            case R.id.input_type:
                new AlertDialog.Builder(HandicapComputActivity.this, R.style.dialog).setTitle("请选择")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setItems(inputTypes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                tvInputType.setText(inputTypes[which]);
                                mController.inputType = which;
                                mAdapter.updateData(mController.mListItem, mController.getSelectedGroup(), mController.inputType);
                            }
                        }).setNegativeButton("取消", null).show();
                break;
        }
    }

    /**
     * Handles two kinds of result: a chosen course, and a chosen player.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // The course comes back as a JSON string extra. A parse failure leaves jo null, and the
        // result is then dropped without any message.
        if(requestCode == SELECT_COURSE_CODE && resultCode == RESULT_OK && intent != null){
            JSONObject jo = null;
            try {
                jo = new JSONObject(intent.getStringExtra("course"));
            }catch(JSONException e){
            }
            if(jo != null){
                mController.course = Course.prase(jo);
                if(mController.course != null){
                    tvSelectCourse.setText(mController.course.courseName);
                    // A new course resets the group and the players. If the course has exactly one
                    // group, that group is selected automatically and the current user is added;
                    // otherwise the list stays empty until a group is picked.
                    mController.groupIndex = -1;
                    tvSelectGroup.setText("分场选择");
                    mController.selectGroup = mController.getGroups();
                    mController.mListItem.clear();
                    if (mController.selectGroup != null && mController.selectGroup.length == 1) {
                        mController.groupIndex = 0;
                        tvSelectGroup.setText(mController.selectGroup[0]);
                        addSelf();
                    }
                    mAdapter.updateData(mController.mListItem, mController.getSelectedGroup(), mController.inputType);
                }
            }
        }

        if(requestCode == SELECT_USER_CODE && resultCode == RESULT_OK){
            if(intent == null){
                return;
            }
            Bundle b = intent.getExtras();

            // Builds a player from the returned extras. It is added only if isRepeated finds no
            // entry with the same userId; a duplicate shows a toast instead.
            HoleUser addmember = new HoleUser();
            addmember.userId = b.getString("user_id");
            addmember.userName = b.getString("user_name");
            addmember.handicapIndex = b.getFloat("handicap_index");
            addmember.handicap = b.getString("handicap");
            addmember.gender = b.getInt("gender");
            if (!isRepeated(addmember)) {
                mController.mListItem.add(addmember);
                mAdapter.updateData(mController.mListItem, mController.getSelectedGroup(), mController.inputType);
            } else {
                Toast.makeText(this,"不能重复添加同一个人！",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Linear scan that matches on userId. The incoming user's userId must not be null, because
     * equals is called on it.
     */
    private boolean isRepeated(HoleUser user){
        if(mController.mListItem == null || mController.mListItem.isEmpty()){
            return false;
        }
        for(int i = 0; i < mController.mListItem.size(); i++){
            if(user.userId.equals(mController.mListItem.get(i).userId)){
                return true;
            }
        }
        return false;
    }
    /**
     * Request code that onActivityResult compares against for returned player results.
     */
    private static final int SELECT_USER_CODE = 101;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press finishes the screen through AppManager; repeated key events fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            AppManager.getAppManager().finishActivity(this);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Opens the partner search only after a course and a group are chosen and while the list holds
     * fewer than four players. The "from" extra marks the request as coming from the handicap
     * screen.
     */
    private void gotoSelectUser(){
        if (mController.course == null) {
            Toast.makeText(HandicapComputActivity.this,"请先选择球场!",Toast.LENGTH_SHORT).show();
            return;
        }
        if (mController.groupIndex < 0) {
            Toast.makeText(HandicapComputActivity.this,"请先选择分球场!",Toast.LENGTH_SHORT).show();
            return;
        }
        if(mController.mListItem.size() == 4){
            Toast.makeText(this,"最多只能添加4位会员!",Toast.LENGTH_SHORT).show();
            return;
        }
        Bundle b = new Bundle();
        b.putString("from", "handicap");
        UIHelper.startActivity(AddPartenerActivity.class, b);
    }

    /**
     * Returns the labels and the controller to the empty state: no course, no groups, no players,
     * game id -1. It also clears the saved partner preference. The input type is kept, and its
     * label is rewritten with the current choice.
     */
    private void clearData() {
        tvSelectCourse.setText("球场选择");
        tvSelectGroup.setText("分场选择");
        mController.groupIndex = -1;
        mController.selectGroup = null;
        mController.course = null;
        tvSelectDate.setText("选择日期");
        mController.mListItem.clear();
        tvInputType.setText(inputTypes[mController.inputType]);
        mController.gameId = -1;
        mAdapter.updateData(mController.mListItem, mController.getSelectedGroup(), mController.inputType);
        SharedPrefHelper.saveHandicapPartner("");
    }

    /**
     * Runs the same preconditions as the footer's input button, in the same order, then sends the
     * game to the server through saveData2Server.
     */
    private void saveGame() {
        if (mController.course == null) {
            Toast.makeText(HandicapComputActivity.this, "请选择球场", Toast.LENGTH_SHORT).show();
            return;
        }

        List<CupGroup> list = mController.course.cupGroupModelList;
        if (list == null || list.isEmpty() || mController.groupIndex < 0) {
            Toast.makeText(HandicapComputActivity.this, "请选择球场分场", Toast.LENGTH_SHORT).show();
            return;
        }
        CupGroup group = list.get(mController.groupIndex);

        if ("选择日期".equals(tvSelectDate.getText().toString().trim())) {
            Toast.makeText(HandicapComputActivity.this, "请选择日期", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mController.mListItem == null || mController.mListItem.isEmpty()) {
            Toast.makeText(HandicapComputActivity.this, "请选择小伙伴", Toast.LENGTH_SHORT).show();
            return;
        }

        mController.saveData2Server(this);
    }

    @Override
    protected void onDestroy() {
        // The controller state is written to local storage before release is called.
        super.onDestroy();
        mController.saveToLocal();
        mController.release();
    }
}
