/*
 * Drives a golf course booking screen in one of two modes, chosen by intent extras. For a new
 * booking, the server supplies the user and secretary details, and the user picks a time, writes a
 * message and submits. For an existing booking (edit mode), the booking and its comment list are
 * loaded read-only, and comments can be added, replied to or deleted. Every server call goes
 * through ApiClient with this activity as receiver, and results return asynchronously to
 * parseResponse, which branches on the request tag. Comment state is shared between the list's
 * click handlers and parseResponse through mCommentList, replyId and deleteId.
 */
package com.tormevel.handicap.activity.golf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

public class BookCourseActivity extends BaseActivity implements View.OnClickListener {

	private TextView mRightButton;
	private ImageView mBtnBack;
	private TextView mTVTitle;
	private TextView mTvCourseName;
	private TextView mTvUserName;
	private TextView mTvUserLevel;
	private TextView mTvUserPhone;
	private TextView mTvBookTime;
	private TextView mTvOrderTime;
	private ImageView mBtnPhone;
	private EditText mEtContent;
	private RelativeLayout mInputLayout;
	private TextView mTvMishuPhone;
	private TextView mBtnComment;
	private ListView mCommentListView;
	private ListViewCommentAdapter mComemntAdapter;
	private List<Comment> mCommentList;
	private LinearLayout mLlBtns;
	// 点击评论需要使用的view
	private EditText etComment;
	// 提交评论按钮
	private Button btnSubmitComment;

	/**
	 * Attached to the comment list only while the comment input bar is open; it detaches itself on
	 * the first scroll state change.
	 */
	AbsListView.OnScrollListener onScrollListener;

	private String courseName;
	private int courseId;
	private int secretaryId;
	private int bookId;

	/**
	 * mMonth is 1-based, unlike Calendar.MONTH, so values get +1 coming from Calendar or the date
	 * picker and -1 going back into DatePickerDialog. initUI overwrites the year, month and day
	 * with today's date, while hour 10 and minute 0 stay as the first suggested time.
	 */
	private int mYear = 2016;
	private int mMonth = 1;
	private int mDay = 1;
	private int mHour = 10;
	private int mMin = 0;

	private boolean isEdit = false;
	/**
	 * The comment request offset is page * pageCount, so with page 0 the first 1000 comments are
	 * asked for starting at offset 0.
	 */
	private int page = 0;
	private int pageCount = 1000;
	/**
	 * List index of the comment whose delete request is pending, or -1 when none is; set in the
	 * delete dialog and consumed in the CHALLENGE_DELETE_COMMENT response.
	 */
	private int deleteId = -1;

	/**
	 * commentId of the comment being replied to, or an empty string for a top-level comment; sent
	 * with addBookComment.
	 */
	private String replyId = "";

	/**
	 * Rejects a past date by comparing year, then month within the same year, then day within the
	 * same month against today; picking yesterday in the current month fails only the third check.
	 * A valid date is stored and chains straight into a 24-hour time picker seeded with the
	 * current mHour and mMin.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,
							  int dayOfMonth) {
			Calendar c = Calendar.getInstance();
			if (year < c.get(Calendar.YEAR)) {
				Toast.makeText(BookCourseActivity.this,
						"不能选择过去的日期", Toast.LENGTH_SHORT).show();
				return;
			} else if (year == c.get(Calendar.YEAR)
					&& monthOfYear < c.get(Calendar.MONTH)) {
				Toast.makeText(BookCourseActivity.this,
						"不能选择过去的日期", Toast.LENGTH_SHORT).show();
				return;
			} else if (year == c.get(Calendar.YEAR)
					&& monthOfYear == c.get(Calendar.MONTH)
					&& dayOfMonth < c.get(Calendar.DAY_OF_MONTH)) {
				Toast.makeText(BookCourseActivity.this,
						"不能选过去来的日期", Toast.LENGTH_SHORT).show();
				return;
			}

			mYear = year;
			mMonth = monthOfYear + 1;
			mDay = dayOfMonth;

			updateDateDisplay();
			TimePickerDialog mTimePickerDialog = new TimePickerDialog(
					BookCourseActivity.this, mTimeSetListener, mHour, mMin,
					true);
			mTimePickerDialog.show();
		}
	};

	/**
	 * Stores the 24-hour time chosen after the date and refreshes the booking time label.
	 */
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mHour = hourOfDay;
			mMin = minute;
			updateDateDisplay();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window starts in ADJUST_PAN; the comment handlers switch it to ADJUST_RESIZE when
		// the input bar opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onCreate(savedInstanceState);
		// Must run before initUI and requestDetail, since both branch on isEdit.
		praseIntent();

		setContentView(R.layout.book_detail_layout);
		initUI();
		requestDetail();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * courseId and courseName stay unchanged when their extras are absent, and bookId falls back
	 * to its current value, the int default 0.
	 */
	private void praseIntent() {
		Intent intent = getIntent();
		if (intent.hasExtra("course_id")) {
			courseId = intent.getIntExtra("course_id", 0);
		}

		if (intent.hasExtra("course_name")) {
			courseName = intent.getStringExtra("course_name");
		}

		isEdit = intent.getBooleanExtra("is_edit", false);

		bookId = intent.getIntExtra("book_id", bookId);
	}

	/**
	 * In edit mode this fetches the booking and its first page of comments, locks the time and
	 * message fields, and hides the submit button. Otherwise it asks the server for the
	 * new-booking data of courseId. Replies arrive later in parseResponse.
	 */
	private void requestDetail() {
		if (isEdit) {
			ApiClient.getBookInfo(this, bookId);
			ApiClient.getBookCommentList(this, bookId, page * pageCount,
					pageCount);
			forbidTobeUser();
			mRightButton.setVisibility(View.INVISIBLE);
		} else {
			ApiClient.initBookCourse(this, courseId);
		}
	}

	private void initUI() {
		initListView();

		mRightButton = (TextView) findViewById(R.id.btn_action);
		mRightButton.setText("提交");
		mRightButton.setVisibility(View.VISIBLE);
		mRightButton.setOnClickListener(this);

		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);

		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mTVTitle.setText("球场预订");

		mTvCourseName = (TextView) findViewById(R.id.tv_course_name);
		mTvUserName = (TextView) findViewById(R.id.tv_user_name);
		mTvUserLevel = (TextView) findViewById(R.id.tv_user_level);
		mTvUserPhone = (TextView) findViewById(R.id.tv_user_phone);

		mTvBookTime = (TextView) findViewById(R.id.tv_book_time);
		mTvBookTime.setOnClickListener(this);
		mTvOrderTime = (TextView) findViewById(R.id.order_time);
		mTvMishuPhone = (TextView) findViewById(R.id.tv_mishu_phone);
		mTvMishuPhone.setOnClickListener(this);
		mEtContent = (EditText) findViewById(R.id.et_content);

		mBtnComment = (TextView) findViewById(R.id.btn_comment);

		mBtnComment.setOnClickListener(this);

		mLlBtns = (LinearLayout) findViewById(R.id.ll_btns);

		if (isEdit) {
			mLlBtns.setVisibility(View.VISIBLE);
		} else {
			mLlBtns.setVisibility(View.GONE);
		}

		findViewById(R.id.btn_accept).setOnClickListener(this);

		mBtnPhone = (ImageView) findViewById(R.id.btn_phone);

		mBtnPhone.setOnClickListener(this);

		// Seeds the booking time with today's date; updateUI then shows the current date and time
		// as the order time.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH) + 1;
		mDay = c.get(Calendar.DAY_OF_MONTH);

		updateDateDisplay();

		updateUI();
	}

	private void initListView() {
		mCommentListView = (ListView) findViewById(R.id.comment_list);
		// The header takes list position 0, so every comment sits one position later, which is why
		// both item handlers use position - 1.
		View headerView = LayoutInflater.from(this).inflate(
				R.layout.book_course_layout, null);
		mCommentListView.addHeaderView(headerView);
		// mCommentList is still null here; the list arrives later and is handed over through
		// updateDataList.
		mComemntAdapter = new ListViewCommentAdapter(this, mCommentList,
                            R.layout.challenge_comment_item_layout);
		mCommentListView.setAdapter(mComemntAdapter);
		onScrollListener = new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any scroll state change while the input bar is visible hides the bar and the
				// keyboard and removes this listener, so it acts once for each opening of the bar.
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
		// Only the user's own comments, matched by userId against the stored user id, get the
		// delete dialog. Its positive button carries the common_cancel label and just dismisses,
		// while the negative one sends the delete and records the index so the local list can be
		// trimmed on reply. Returning false leaves the event unconsumed.
		mCommentListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {

						// position 0 is the header view
						if (position < 1) {
							return false;
						}

						final Comment comment = mCommentList.get(position - 1);

						if (comment.userId.equals(SharedPrefHelper.getUserId())) {
							new AlertDialog.Builder(BookCourseActivity.this)
									.setMessage("确认删除？")
									.setPositiveButton(R.string.common_cancel,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.cancel();
												}
											})
									.setNegativeButton(
											"确定",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													deleteId = position - 1;
													ApiClient
															.deleteBookComment(
																	BookCourseActivity.this,
																	bookId,
																	comment.commentId);
												}
											}).create().show();
						}

						return false;
					}
				});

		// Tapping someone else's comment opens the input bar as a reply to it: replyId is set, the
		// keyboard shown, the list scrolled to that row, the scroll listener attached and the hint
		// filled with the author's name.
		mCommentListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// position 0 is the header view
						if (position < 1) {
							return;
						}

						Comment comment = mCommentList.get(position - 1);

						if (!comment.userId.equals(SharedPrefHelper.getUserId())) {
							mInputLayout.setVisibility(View.VISIBLE);
							etComment.setFocusableInTouchMode(true);
							etComment.requestFocus();

							replyId = comment.commentId;

							InputMethodManager inputManager = (InputMethodManager) etComment
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							// 2 is the value of InputMethodManager.SHOW_FORCED.
							inputManager.showSoftInput(etComment, 2);
							getWindow().setSoftInputMode(
									WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

							mCommentListView.setSelection(position);

							mCommentListView
									.setOnScrollListener(onScrollListener);

							if (!TextUtils.isEmpty(comment.userName)) {
								etComment.setHint("回复" + comment.userName);
							} else {
								etComment.setHint("评论");
							}
						}

					}
				});
		mInputLayout = (RelativeLayout) findViewById(R.id.input_layout);

		// INVISIBLE hides the bar but keeps its layout space, unlike the GONE used when it is
		// closed later.
		mInputLayout.setVisibility(View.INVISIBLE);
		etComment = (EditText) findViewById(R.id.et_comment);
		btnSubmitComment = (Button) findViewById(R.id.btn_submit);
		btnSubmitComment.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.btn_action:
			comfirm();
			break;
		case R.id.tv_book_time:
			new DatePickerDialog(this, mDateSetListener, mYear, mMonth - 1,
					mDay).show();
			break;
		case R.id.btn_accept:
			comfirmBook();
			break;
		// Both the phone icon and the secretary phone label dial the number shown in
		// mTvMishuPhone, and nothing happens while it is empty.
		case R.id.btn_phone:
		case R.id.tv_mishu_phone: {
			String phone = mTvMishuPhone.getText().toString();
			if (!TextUtils.isEmpty(phone)) {
				dialPhoneNumber(phone);
			}
			break;
		}
		// Opens the input bar for a new top-level comment, so replyId is cleared.
		case R.id.btn_comment:

			mInputLayout.setVisibility(View.VISIBLE);
			etComment.setFocusableInTouchMode(true);
			etComment.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) etComment
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(etComment, 2);
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			etComment.setHint("评论");

			replyId = "";

			mCommentListView.setOnScrollListener(onScrollListener);

			break;
		case R.id.btn_submit:
			submitComment();
			break;
		default:
			break;
		}
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in, without placing a call. It
	 * starts only when some activity resolves the intent, and any exception is swallowed.
	 */
	public void dialPhoneNumber(String phoneNumber) {
		try {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + phoneNumber));
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			}
		} catch (Exception e) {
		}
	}

	private void comfirmBook() {

		ApiClient.confirmBook(this, bookId);
	}

	/**
	 * Empty text is ignored, and text over 200 characters is refused with a toast. The field and
	 * keyboard are cleared at once, but the input bar stays open until the CHALLENGE_ADD_COMMENT
	 * reply hides it.
	 */
	private void submitComment() {
		String content = etComment.getText().toString();
		if (TextUtils.isEmpty(content)) {
			return;
		}

		if (content.length() > 200) {
			Toast toast = Toast.makeText(this, "最多只能输入200字！",
					Toast.LENGTH_LONG);
			toast.show();
			return;
		}

		ApiClient.addBookComment(this, bookId, replyId, content);
		etComment.setText("");
		etComment.setHint("写评论");
		hideSoftkeboard();
	}

	/**
	 * Needs a non-empty trimmed message and a network connection, each failure shown in a dialog.
	 * The booking time is sent as the label text built by updateDateDisplay, and secretaryId comes
	 * from the INIT_BOOK_COURSE reply. The request is sent only outside edit mode.
	 */
	private void comfirm() {
		String bookTime = mTvBookTime.getText().toString().trim();
		String mContent = mEtContent.getText().toString().trim();
		if ("".equals(mContent)) {
			alertDialog("请输入订场留言！");
			return;
		}
		if (!checkInternet()) {
			alertDialog("网络未连接！");
			return;
		}

		hideSoftkeboard();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("secretary_id", secretaryId);
		params.put("course_id", courseId);
		params.put("booking_time", bookTime);
		params.put("description", mContent);

		if (!isEdit) {
			ApiClient.sendBookCourse(this, params);
		}
	}

	/**
	 * 更新日期显示
	 */
	private void updateDateDisplay() {
		String monthStr;
		String dayStr;
		String hourStr;
		String minStr;
		// Each field is padded to two digits and the year is left as is; month 3, day 7, hour 9
		// and minute 5 give "-03-07 09:05" after the year.
		if (mMonth > 9) {
			monthStr = mMonth + "";
		} else {
			monthStr = "0" + mMonth;
		}

		if (mDay > 9) {
			dayStr = mDay + "";
		} else {
			dayStr = "0" + mDay;
		}

		if (mHour > 9) {
			hourStr = mHour + "";
		} else {
			hourStr = "0" + mHour;
		}

		if (mMin > 9) {
			minStr = mMin + "";
		} else {
			minStr = "0" + mMin;
		}

		mTvBookTime.setText(new StringBuilder().append(mYear).append("-")
				.append(monthStr).append("-").append(dayStr).append(" ")
				.append(hourStr).append(":").append(minStr));
	}

	/**
	 * Makes the booking read-only in edit mode without disabling views: the time label loses its
	 * click listener, and the message field consumes every touch, so it never gets focus from a
	 * tap.
	 */
	private void forbidTobeUser() {
		mTvBookTime.setOnClickListener(null);
		mEtContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**
	 * The data object may be null, and only some branches check it.
	 */
	@Override
	public void parseResponse(Request request) {

		JSONObject object = request.getDataJSONObject();

		switch (request.getRequestTag()) {
		// Tag 658 gets the same handling as a successful booking: a toast, then the activity is
		// finished.
		case 658:
			Toast.makeText(this, "操作成功!", Toast.LENGTH_SHORT).show();
			AppManager.getAppManager().finishActivity(this);
			break;

		case ApiClient.INIT_BOOK_COURSE:
			if (object != null) {
				// Kept for the secretary_id parameter that comfirm sends.
				secretaryId = object.optInt("secretary_id");
				mTvUserName.setText(object.optString("user_name"));
				mTvUserLevel.setText(object.optString("user_level"));
				mTvMishuPhone.setText(object.optString("secretary_phone"));
			}
			break;

		case ApiClient.SEND_BOOK_COURSE:
			Toast.makeText(this, "预订成功!", Toast.LENGTH_SHORT).show();
			AppManager.getAppManager().finishActivity(this);
			break;

		case ApiClient.CHALLENGE_COMMENT_LIST:
			JSONObject commentJson = request.getDataJSONObject();
			// Replaces the whole local list with the parsed comments rather than appending to it.
			mCommentList = Comment.praseList(commentJson
					.optJSONArray("comments"));
			updateDataList();
			break;
		// A parsed comment is appended at the end and the input bar is closed. The reply state and
		// the field are reset even when parsing the comment fails.
		case ApiClient.CHALLENGE_ADD_COMMENT: {
			JSONObject commentObj = request.getDataJSONObject();
			if (commentObj != null) {
				Comment comment = Comment
						.prase(commentObj.optJSONObject("comment"));
				if (comment != null) {
					if (mCommentList == null) {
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

		}
			break;
		case ApiClient.CHALLENGE_DELETE_COMMENT:
			// Removes the index recorded when the delete was confirmed, and the guard skips
			// replies with no delete pending. The index is then reset to -1.
			if (deleteId >= 0) {
				mCommentList.remove(deleteId);
				updateDataList();
				deleteId = -1;
			}

			break;
		case ApiClient.GET_BOOK_INFO:
			if (object != null) {
				mTvUserName.setText(object.optString("user_name"));
				mTvUserLevel.setText(object.optString("user_level"));
				mTvMishuPhone.setText(object.optString("secretary_phone"));
				mTvBookTime.setText(object.optString("book_time"));
				mTvOrderTime.setText(object.optString("created_time"));
				mTvCourseName.setText(object.optString("course_name"));
				mEtContent.setText(object.optString("description"));

				int id = object.optInt("secretary_id");
				int status = object.optInt("status");
				// The accept button shows only while status is 0 and the current user is this
				// booking's secretary.
				if (status == 0
						&& SharedPrefHelper.getUserId().equals(
								String.valueOf(id))) {
					findViewById(R.id.btn_accept).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.btn_accept).setVisibility(View.GONE);
				}
			}
			break;
		// Hides the accept button after a confirmation succeeds.
		case ApiClient.CONFIRM_BOOK:
			findViewById(R.id.btn_accept).setVisibility(View.GONE);
			Toast.makeText(this, "操作成功!", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Hands the current list to the adapter and shows the count on the comment button; three
	 * comments give "留言板(3)", and a null or empty list gives the plain label.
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

	/**
	 * Fills local defaults before any server reply. INIT_BOOK_COURSE and GET_BOOK_INFO later
	 * overwrite the user name, and GET_BOOK_INFO also overwrites the course name and order time.
	 */
	private void updateUI() {
		mTvCourseName.setText(courseName);
		mTvUserName.setText(SharedPrefHelper.getUserName());
		mTvUserPhone.setText(SharedPrefHelper.getPhone());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		mTvOrderTime.setText(sdf.format(new Date()));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Identifies the course picker's result in onActivityResult.
	 */
	private final int SELECT_COURSE_CODE = 1001;

	/**
	 * Opens the course list with action=select so it can return a chosen course.
	 */
	private void selectCourse() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "select");
		UIHelper.startActivityForResult(BookCourseActivity.this,
				QiuChangActivity.class, params, SELECT_COURSE_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only on the course picker's RESULT_OK. The course extra is parsed as JSON, and a
		// parse failure leaves courseObject null, so the result is dropped.
		if (requestCode == SELECT_COURSE_CODE && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				JSONObject courseObject = null;
				try {
					courseObject = new JSONObject(data.getStringExtra("course"));
				} catch (JSONException e1) {
				}
				if (courseObject != null) {
					Course course = Course.prase(courseObject);
					mTvOrderTime.setText(course.courseName);
				}
			}
		}
	}
}
