/*
 * Runs a form for sending a challenge to another user or, when opened with is_edit, loading an
 * existing challenge so its conditions can be changed or accepted, together with a comment board
 * shown as a list under a header. onCreate reads the intent extras, builds the views and, in edit
 * mode, asks ApiClient for the challenge detail and its comments. Server results come back through
 * parseResponse, keyed by request tag, which fills the form, replaces or edits mCommentList and
 * refreshes the adapter. The fields deleteId and replyId carry context from a dialog or item tap
 * over to the later response. The mYear to mMin fields feed the date text, and the date picker
 * chains into the time picker.
 */
package com.tormevel.handicap.activity.golf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.BaseActivity;
import com.tormevel.handicap.activity.QiuChangActivity;
import com.tormevel.handicap.adapter.ListViewCommentAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.Comment;
import com.tormevel.handicap.bean.Course;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.UIHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起挑战 修改条件 ，挂单
 *
 */
public class CreateChallengeActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView mBtnComment; //留言
    private LinearLayout mLlBtns;
    private ListView mCommentListView;
    private Button btnSubmitComment; // 发出留言

    private RelativeLayout mInputLayout; // 写评论布局
    private EditText etComment;

    /**
     * Adapter for the comment rows; it is handed mCommentList again through setData each time
     * updateDataList runs.
     */
    private ListViewCommentAdapter mComemntAdapter;
    /**
     * Attached only while the input bar is open; it detaches itself after the first scroll-state
     * change, so every path that opens the input bar attaches it again.
     */
    AbsListView.OnScrollListener onScrollListener;
    /**
     * Stays null until the comment list arrives or a first comment is added; entry i is shown at
     * list position i + 1 because the header view takes position 0.
     */
    private List<Comment> mCommentList;

    private TextView mTVTitle, mRightButton;
    private ImageView mBtnBack;

    private EditText mEtChallengeCost, mEtContent;

    private TextView mTvChallengeUser, mTvBeChallengeUser,
            mTvChallengeApplyDate, mTvChallengeDate, mTvChallengeAddress;

    /**
     * toUserId comes from the intent but is overwritten with from_user_id by the detail response;
     * challengeId stays 0 without the extra, and requestDetail then sends nothing.
     */
    private int toUserId, challengeId;
    private String toUserName;

    /**
     * These defaults are replaced by today's date in initUI; mMonth is 1-based (January is 1),
     * unlike Calendar.MONTH, while hour and minute stay 10:00 until the time picker changes them.
     */
    private int mYear = 2016;
    private int mMonth = 1;
    private int mDay = 1;
    private int mHour = 10;
    private int mMin = 0;

    private boolean isEdit = false;
    /**
     * Offset page * pageCount is 0 * 1000 = 0 with a count of 1000, so the comment list is fetched
     * in one request and never paged further.
     */
    private int page = 0, pageCount = 1000;
    /**
     * Holds the index into mCommentList awaiting server deletion, or -1 when no deletion is
     * pending.
     */
    private int deleteId = -1;// 要删除的item position
    /**
     * An empty value means the next comment is a top-level comment rather than a reply.
     */
    private String replyId = ""; // 回复针对的留言id

    protected void onCreate(Bundle savedInstanceState) {
        // Set before setContentView so the window pans for the keyboard at first; opening the
        // comment input later switches it to ADJUST_RESIZE.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onCreate(savedInstanceState);
        // Must run before initUI, which reads isEdit to choose the button label and whether the
        // ll_btns row shows.
        praseIntent();
        setContentView(R.layout.create_challenge_layout);
        initUI();
        // Runs after initUI because the responses write straight into the views found there.
        requestDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isEdit) {
        }
    }

    /**
     * user_id and user_name are only taken when present, so toUserId otherwise stays 0 and
     * toUserName null; is_edit defaults to false and challenge_id to 0.
     */
    private void praseIntent() {
        Intent data = getIntent();
        if (data.hasExtra("user_id")) {
            toUserId = data.getIntExtra("user_id", 0);
        }
        if (data.hasExtra("user_name")) {
            toUserName = data.getStringExtra("user_name");
        }
        isEdit = data.getBooleanExtra("is_edit", false);
        challengeId = data.getIntExtra("challenge_id", 0);
    }

    private void requestDetail() {
        // Both requests are sent at once without waiting for each other, so their responses may
        // reach parseResponse in either order.
        if (isEdit && challengeId > 0) {
            ApiClient.getChallengeDetail(this, challengeId);
            ApiClient.getChallengeCommentList(this, challengeId, page
                    * pageCount, pageCount);
        }
    }

    private void initUI() {
        // Builds the list, the header and the comment input bar that the click handlers below use.
        initListView();
        mRightButton = (TextView) findViewById(R.id.btn_action);

        if (isEdit) {
            mRightButton.setText("修改条件");
        } else {
            mRightButton.setText("发起挑战");
        }
        mRightButton.setVisibility(View.VISIBLE);
        mRightButton.setOnClickListener(this);

        mBtnBack = (ImageView) findViewById(R.id.btn_back);
        mBtnBack.setOnClickListener(this);
        mTVTitle = (TextView) findViewById(R.id.tv_title);
        mTVTitle.setText(Html.fromHtml("挑战<big><b>·</b></big>打假"));

        mTvChallengeUser = (TextView) findViewById(R.id.et_challenge); // 挑战人

        mTvBeChallengeUser = (TextView) findViewById(R.id.et_be_challenge); // 被挑战人

        mTvChallengeApplyDate = (TextView) findViewById(R.id.et_challenge_apply_date); // 申请时间

        mTvChallengeDate = (TextView) findViewById(R.id.et_challenge_date); // 挑战时间
        mTvChallengeDate.setOnClickListener(this);

        mTvChallengeAddress = (TextView) findViewById(R.id.et_challenge_address); // 挑战地点
        mTvChallengeAddress.setOnClickListener(this);

        mEtChallengeCost = (EditText) findViewById(R.id.challenge_cost); // 挑战费用
        mEtContent = (EditText) findViewById(R.id.et_content); // 挑战信息

        mLlBtns = (LinearLayout) findViewById(R.id.ll_btns);
        // The row holding the accept button only appears in edit mode, where btn_accept sends op
        // 1.
        if (isEdit) {
            mLlBtns.setVisibility(View.VISIBLE);
        } else {
            mLlBtns.setVisibility(View.GONE);
        }
        mBtnComment = (TextView) findViewById(R.id.btn_comment);
        mBtnComment.setOnClickListener(this);
        findViewById(R.id.btn_accept).setOnClickListener(this);

        final Calendar mCalendar = Calendar.getInstance();
        mYear = mCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so adding 1 stores March as 2 + 1 = 3 to match the 1-based
        // mMonth.
        mMonth = mCalendar.get(Calendar.MONTH) + 1;
        mDay = mCalendar.get(Calendar.DAY_OF_MONTH);

        // Prefills the challenge date text with today at the current mHour:mMin, 10:00 unless
        // changed.
        updateDateDisplay();
        // In edit mode the names and the apply date set here are replaced once the detail response
        // arrives.
        updateUI();
    }

    private void initListView() {
        mCommentListView = (ListView) findViewById(R.id.comment_list);
        // The header is inflated without a parent and added before setAdapter, so it occupies
        // position 0 and every comment row's position is one higher than its list index.
        View headerView = LayoutInflater.from(this).inflate(
                R.layout.challenge_comment_header, null);
        mCommentListView.addHeaderView(headerView);

        // mCommentList is still null at this point; updateDataList later passes the filled list
        // through setData.
        mComemntAdapter = new ListViewCommentAdapter(this, mCommentList,
                R.layout.challenge_comment_item_layout);
        mCommentListView.setAdapter(mComemntAdapter);

        onScrollListener = new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll-state change while the input bar is visible hides it together with
                // the keyboard and removes this listener.
                if (mInputLayout.getVisibility() == View.VISIBLE) {
                    mInputLayout.setVisibility(View.GONE);
                    hideSoftkeboard();
                    mCommentListView.setOnScrollListener(null);

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        };

        // Only comments whose userId matches the stored user id get a delete confirmation; taps on
        // other users' comments are ignored, and the handler always returns false.
        mCommentListView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                                                   View view, final int index, long id) {
                        // 头部视图不对应留言
                        if (index < 1) {
                            return false;
                        }
                        final Comment comment = mCommentList.get(index - 1);
                        if (comment.userId.equals(SharedPrefHelper.getUserId())) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                                    CreateChallengeActivity.this)
                                    .setMessage("确认删除？")
                                    .setPositiveButton(R.string.common_cancel,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    dialog.cancel();
                                                }
                                            })
                                    .setNegativeButton("确定",
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    // Stores the list index, the position minus the
                                                    // header, so the delete response removes the same
                                                    // entry; a long press at position 3 removes index 2,
                                                    // and only once the server answers.
                                                    deleteId = index - 1;
                                                    ApiClient.deleteChallengeComment(
                                                            CreateChallengeActivity.this,
                                                            challengeId,
                                                            comment.commentId);
                                                }
                                            });
                            alertDialog.create().show();
                        }
                        return false;
                    }
                });

        // A tap on another user's comment opens the input bar as a reply to it, while taps on
        // one's own comments do nothing.
        mCommentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // 头部视图不对应留言
                if (position < 1) {
                    return;
                }
                final Comment comment = mCommentList.get(position - 1);
                if (!comment.userId.equals(SharedPrefHelper.getUserId())) {//非自己留言
                    mInputLayout.setVisibility(View.VISIBLE);
                    etComment.setFocusableInTouchMode(true); // 设置可获得焦点
                    etComment.requestFocus();
                    replyId = comment.commentId;// 回复针对的留言

                    InputMethodManager imm = (InputMethodManager) (etComment.getContext())
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etComment, InputMethodManager.SHOW_FORCED);
                    // ADJUST_RESIZE shrinks the window above the keyboard so the list and the
                    // input bar stay visible.
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    // position counts the header, so it selects the tapped row itself and keeps it
                    // in view while replying.
                    mCommentListView.setSelection(position);
                    // Attached after the selection call so that scrolling closes the reply input.
                    mCommentListView.setOnScrollListener(onScrollListener);
                    if(!TextUtils.isEmpty(comment.userName)){
                        // The hint names the comment's author when a user name is present,
                        // otherwise it falls back to a generic comment hint.
                        etComment.setHint("回复" + comment.userName);
                    }else{
                        etComment.setHint("评论");
                    }
                }

            }
        });

        mInputLayout = (RelativeLayout) findViewById(R.id.input_layout);
        // Hidden at start; btn_comment or a tap on another user's comment makes it visible.
        mInputLayout.setVisibility(View.INVISIBLE);
        etComment = (EditText) findViewById(R.id.et_comment);
        btnSubmitComment = (Button) findViewById(R.id.btn_submit);
        btnSubmitComment.setOnClickListener(this);
    }

    /**
     * Shows the current user as challenger, toUserName as the challenged user and today's date in
     * yyyy-MM-dd form as the apply date.
     */
    private void updateUI() {

        mTvChallengeUser.setText(SharedPrefHelper.getUserName());
        mTvBeChallengeUser.setText(toUserName);

        SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd");
        mTvChallengeApplyDate.setText(sFormat.format(new Date()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                AppManager.getAppManager().finishActivity(
                        CreateChallengeActivity.this);
                break;
            case R.id.btn_action:
                // op 0 means sending or editing the conditions; op is only added to the request in
                // edit mode.
                comfirm(0); // 发挑战 或 修改挑战公用
                break;
            case R.id.btn_comment:
                mInputLayout.setVisibility(View.VISIBLE);
                etComment.setFocusableInTouchMode(true); // 设置可获得焦点
                etComment.requestFocus();

                InputMethodManager imm = (InputMethodManager) (etComment.getContext())
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etComment, InputMethodManager.SHOW_FORCED);
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                etComment.setHint("评论");
                // Clearing replyId makes the next submission a top-level comment even if a reply
                // was started earlier.
                replyId = ""; // 非回复某条留言
                // Reattached because the listener removed itself the last time the input bar
                // closed.
                mCommentListView.setOnScrollListener(onScrollListener);
                break;
            case R.id.btn_submit:
                submitComment();
                break;

            case R.id.btn_accept:// 接受挑战
                // op 1 marks acceptance and goes through the same validation and request path as
                // editing.
                comfirm(1);
                break;
            case R.id.et_challenge_date:
                // mMonth is 1-based, so 1 is subtracted to give DatePickerDialog the 0-based month
                // it expects.
                new DatePickerDialog(CreateChallengeActivity.this,
                        mDateSetListener, mYear, mMonth - 1, mDay).show();
                break;
            case R.id.et_challenge_address:
                selectCourse();
                break;
        }
    }

    /**
     * 提交留言
     */
    private void submitComment() {
        // Empty text is ignored without a message; text over 200 characters, such as 201, is
        // rejected with a toast and left in the field.
        String txt = etComment.getText().toString();
        if (TextUtils.isEmpty(txt)) {
            return;
        }
        if(txt.length() > 200){
            Toast.makeText(this, "最多只能输入200字！", Toast.LENGTH_LONG).show();
            return;
        }
        // The field is cleared right after sending, before the server answers; the new comment
        // only enters the list once the add-comment response arrives.
        ApiClient.addChallengeComment(CreateChallengeActivity.this, challengeId, replyId, txt);
        etComment.setText("");
        etComment.setHint("写评论");
        hideSoftkeboard();
    }

    /**
     * Checks date, course, cost, message and then network in that order, showing only the first
     * failure; when all pass it sends the trimmed values, using editChallenge with challenge_id
     * and op in edit mode and sendChallenge otherwise.
     */
    private void comfirm(int op) {
        String date = mTvChallengeDate.getText().toString().trim();
        String strAddress = mTvChallengeAddress.getText().toString().trim();
        String strCost = mEtChallengeCost.getText().toString().trim();
        String strMsg = mEtContent.getText().toString().trim();

        if ("".equals(date)) {
            alertDialog("请选择挑战日期!");
        } else if ("".equals(strAddress)) {
            alertDialog("请选择挑战球场!");
        } else if ("".equals(strCost)) {
            alertDialog("请输入挑战费用！");
        } else if ("".equals(strMsg)) {
            alertDialog("请输入挑战信息！");
        } else if (checkInternet() == false) {
            alertDialog("网络未连接！");
        } else {
            hideSoftkeboard();
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("to_user_id", toUserId);
            params.put("challenge_date", date);
            params.put("price", strCost);
            params.put("address", strAddress);
            params.put("description", strMsg);
            // The same formatted date-time text is sent under both challenge_date and
            // challenge_time.
            params.put("challenge_time", date);
            if (isEdit) {
                params.put("challenge_id", challengeId);
                params.put("op", op);
                ApiClient.editChallenge(this, params);
            } else {
                ApiClient.sendChallenge(this, params);
            }
        }
    }

    /**
     * Zero-pads each part below 10, so mYear 2016, mMonth 3, mDay 5, mHour 9 and mMin 0 give
     * "2016-03-05 09:00", the yyyy-MM-dd HH:mm form.
     */
    private void updateDateDisplay() {
        String month = "";
        if (mMonth > 9) {
            month = mMonth + "";
        } else {
            month = "0" + mMonth;
        }
        String day = "";
        if (mDay > 9) {
            day = mDay + "";
        } else {
            day = "0" + mDay;
        }
        String hour = "";
        if (mHour > 9) {
            hour = mHour + "";
        } else {
            hour = "0" + mHour;
        }
        String min = "";
        if (mMin > 9) {
            min = mMin + "";
        } else {
            min = "0" + mMin;
        }
        mTvChallengeDate.setText(mYear + "-" + month + "-" + day + " " + hour
                + ":" + min);
    }

    // 对象挑战发起人 屏蔽更改挑战条件
    private void forbidTobeUser() {
        mTvChallengeDate.setOnClickListener(null);
        mTvChallengeAddress.setOnClickListener(null);
        mEtChallengeCost.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        mEtContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Rejects days before today by comparing year, then the 0-based month, then the day; for
     * example, with today in month index 4, a choice of month index 3 in the same year is refused,
     * while today itself is accepted.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            Calendar cal = Calendar.getInstance();
            if (year < cal.get(Calendar.YEAR)) {
                Toast.makeText(CreateChallengeActivity.this, "不能选择过去的日期",
                        Toast.LENGTH_SHORT).show();
                return;
            } else if ((year == cal.get(Calendar.YEAR))
                    && (monthOfYear < cal.get(Calendar.MONTH))) {
                Toast.makeText(CreateChallengeActivity.this, "不能选择过去的日期",
                        Toast.LENGTH_SHORT).show();
                return;
            } else if ((year == cal.get(Calendar.YEAR))
                    && (monthOfYear == cal.get(Calendar.MONTH))
                    && (dayOfMonth < cal.get(Calendar.DAY_OF_MONTH))) {
                Toast.makeText(CreateChallengeActivity.this, "不能选过去来的日期",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // The picker's 0-based month is stored as 1-based, and the text is refreshed before
            // the time dialog opens, so cancelling the time dialog keeps the new date with the
            // previous time.
            mYear = year;
            mMonth = monthOfYear + 1;
            mDay = dayOfMonth;
            updateDateDisplay();
            // Opens in 24-hour mode, starting from the current mHour and mMin.
            new TimePickerDialog(CreateChallengeActivity.this,
                    mTimeSetListener, mHour, mMin, true).show();
        }
    };

    private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Stores the chosen time and rebuilds the text with the date kept from before.
            mHour = hourOfDay;
            mMin = minute;
            updateDateDisplay();
        }
    };

    /**
     * Request code used to match the course selection result in onActivityResult.
     */
    private final int SELECT_COURSE_CODE = 1001;

    private void selectCourse(){
        Map<String, String> param = new HashMap<String, String>();
        param.put("action", "select");
        // Sends action=select to QiuChangActivity so its result can come back under
        // SELECT_COURSE_CODE.
        UIHelper.startActivityForResult(this, QiuChangActivity.class, param, SELECT_COURSE_CODE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result for this request code with RESULT_OK and data is handled; the course
        // arrives as a JSON string in the course extra.
        if(requestCode == SELECT_COURSE_CODE && resultCode == RESULT_OK && data != null){
            String courseJs = data.getStringExtra("course");
            JSONObject courseJson = null;
            try {
                courseJson = new JSONObject(courseJs);
            } catch (JSONException e) {
            }
            if(courseJson != null){
                Course course = Course.prase(courseJson);
                mTvChallengeAddress.setText(course.courseName);
            }
        }
    }

    @Override
    public void parseResponse(Request request) {
        // dataBody is read once up front and used by the detail case; the other cases read the
        // data again or use only the tag.
        JSONObject dataBody = request.getDataJSONObject();
        switch (request.getRequestTag()) {
            case ApiClient.CHALLENGE_DELETE_COMMENT:
                // The guard skips the removal when no deletion is pending; resetting deleteId to
                // -1 stops a repeated response from removing another entry.
                if (deleteId >= 0) {
                    mCommentList.remove(deleteId);
                    updateDataList();
                    deleteId = -1;
                }
                break;
            case ApiClient.CHALLENGE_ADD_COMMENT:
                JSONObject dataJson= request.getDataJSONObject();
                if (dataJson != null) {
                    // The returned comment sits under the comment key; the input bar is hidden
                    // only when it parses, but the reply context and the field are reset whenever
                    // data is present.
                    Comment comment = Comment.prase(dataJson.optJSONObject("comment"));
                    if (comment != null) {
                        if(this.mCommentList == null){
                            mCommentList = new ArrayList<Comment>();
                        }
                        mCommentList.add(comment);
                        updateDataList();
                        mInputLayout.setVisibility(View.GONE);
                    }
                    replyId = "";
                    etComment.setText("");
                    etComment.setHint("写评论");
                }
                break;
            case ApiClient.CHALLENGE_COMMENT_LIST:
                // Replaces the whole list with the comments array, and updateDataList then updates
                // the button count.
                mCommentList = Comment.praseList(request.getDataJSONObject().optJSONArray("comments"));
                updateDataList();
                break;
            case ApiClient.GAME_GET_CHALLENGE:
                if (dataBody != null) {
                    // The challenge initiator's id replaces the id taken from the intent and is
                    // sent as to_user_id by later comfirm calls.
                    toUserId = dataBody.optInt("from_user_id");
                    mTvChallengeUser.setText(dataBody
                            .optString("from_user_name"));

                    mTvBeChallengeUser.setText(dataBody
                            .optString("to_user_name"));

                    mTvChallengeDate.setText(dataBody.optString("challenge_date"));

                    mTvChallengeApplyDate.setText(dataBody.optString("created_date"));

                    mTvChallengeAddress.setText(dataBody.optString("address"));

                    mEtChallengeCost.setText(dataBody.optString("price"));

                    mEtContent.setText(dataBody.optString("description"));

                    // The count from the detail labels the button for now, and updateDataList
                    // replaces it with the real list size when the comments arrive.
                    int feedCount = dataBody.optInt("feed_count");// 留言数目

                    if (feedCount > 0) {
                        mBtnComment.setText("留言板(" + feedCount + ")");
                    } else {
                        mBtnComment.setText("留言板");
                    }
                    // The stored user id is compared with from_user_id as text; any other user
                    // loses the action button and gets the locked form.
                    if (!SharedPrefHelper.getUserId().equals(dataBody.optString("from_user_id"))) {
                        // 非发起人修改 或批准
                        mRightButton.setVisibility(View.INVISIBLE);
                        forbidTobeUser();
                    } else {
                        mRightButton.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case ApiClient.GAME_SEND_CHALLENGE:
                // On a successful send the screen reports success and closes itself.
                Toast.makeText(this, "操作成功!", Toast.LENGTH_SHORT).show();
                AppManager.getAppManager().finishActivity(
                        CreateChallengeActivity.this);
                break;
        }
    }

    /**
     * Passes the current list to the adapter and sets the button label from its size, so 3
     * comments give "留言板(3)", while a null or empty list gives the plain label.
     */
    private void updateDataList() {
        mComemntAdapter.setData(mCommentList);
        mComemntAdapter.notifyDataSetChanged();

        if (mCommentList != null && !mCommentList.isEmpty()) {
            mBtnComment.setText("留言板(" + mCommentList.size() + ")");
        } else {
            mBtnComment.setText("留言板");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
