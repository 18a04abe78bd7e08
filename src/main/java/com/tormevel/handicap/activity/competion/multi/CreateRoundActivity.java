/*
 * Sets up one round of a competition: the launching intent supplies the round id, name and game
 * type, the server is asked for the round's saved data, and the reply fills the form. All picks
 * are written into the controller from RoundController.getInstance(): course, cup group, date,
 * visibility, competition type and sub-type, and players. The player list is rebuilt from that
 * controller after each change. The "start grouping" button checks course, cup group, date and
 * players before opening RoundCupGroupActivity. A logo is picked through PickHeadPhotoActivity and
 * uploaded on a background task, and the returned photo id is kept in the controller.
 */
package com.tormevel.handicap.activity.competion.multi;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.tormevel.handicap.activity.competion.AddPartenerActivity;
import com.tormevel.handicap.activity.competion.CompetionListActivity;
import com.tormevel.handicap.activity.golf.GolfTeamSearchResultActivity;
import com.tormevel.handicap.adapter.competion.CompetionPlayerAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.Course;
import com.tormevel.handicap.bean.CupGroup;
import com.tormevel.handicap.bean.HoleUser;
import com.tormevel.handicap.bean.Round;
import com.tormevel.handicap.constants.NetConsts;
import com.tormevel.handicap.controller.RoundController;
import com.tormevel.handicap.listener.OnListBtnClickListener;
import com.tormevel.handicap.network.NetworkTool;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.BitmapUtility;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.Tool;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.utils.WSError;
import com.tormevel.handicap.widget.CommonTabLayout;
import com.tormevel.handicap.widget.RemoteImageView;
import com.tormevel.handicap.widget.crop.CropUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建回合
 */
public class CreateRoundActivity extends BaseActivity implements OnClickListener{
	
	private ImageView mBtnBack;
	private TextView mTVTitle;
	private TextView mBtnAction;

	private ListView mListView;
	
	/**
	 * Holds the round's state. Selections are stored here rather than in activity fields, and the
	 * adapter reads its list and selected group from here.
	 */
	private RoundController mController;
	private CompetionPlayerAdapter mAdapter;
	
	private TextView tvSelectCourse;  //选择球场
	private TextView tvSelectGroup;   //选择路线
	private EditText mEtRankSave;     //取前面?位
	private TextView tvSelectDate;    //选择日期
	private TextView tvOpenType;      //选择开放类型
	private TextView tvCompetionType;   //赛事类型
	private TextView tvCompetionSubType;   //赛事子类型
	private TextView etGameName;   //赛事名称
	private TextView mTvRoundName;
	private RemoteImageView mIvGameLogo;
	private TextView mBtnSetLogo;
	private CommonTabLayout commonTabLayout;
	
	/**
	 * The indexes into openTypes, gameTypes and gameSubTypes are the values kept in the controller
	 * (openType, competionType, competionSubType). A stored value outside 0..2 throws
	 * ArrayIndexOutOfBoundsException when updateUI or a dialog looks it up.
	 */
	private String[] tabs = {"个人计算器", "PK让杆器"};
	private String[] openTypes = {"不公开", "公开", "好友可见"};
	private String[] gameTypes = {"个人赛", "队内赛", "团体队际赛"};
	private String[] gameSubTypes = {"比杆赛", "4人4球","4人2球"};
	
	/**
	 * 上传图像
	 */
	public final static int PHOTO_CROP_DATA = 3;
	/**
	 * Kept on the activity so that onPostExecute can show the same image once the upload reports
	 * success.
	 */
	private Bitmap tempPhoto = null; // 截取的高清头像
	
	/**
	 * The defaults are replaced in initView with today's date. mMonth is 1-based, while Calendar
	 * and DatePicker use 0-based months, so the code adds 1 when reading a month and subtracts 1
	 * when opening the picker.
	 */
	private int mYear = 2016;         //当前时间的年
	private int mMonth = 1;           //当前时间的月份
	private int mDay = 1;             //当前时间的日期
	/**
	 * Tells the course-picker result apart from PHOTO_CROP_DATA (3) in onActivityResult.
	 */
	private final int SELECT_COURSE_CODE = 1001;
	public static final String DATA_FILE = "competionData.dat";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden on entry even though the header holds edit boxes.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		mController = RoundController.getInstance();
		setContentView(R.layout.create_round_layout);
		// The order matters. The intent must fill the controller before the request uses roundId.
		// initView must run before the request because the reply calls updateUI, which needs the
		// views and mAdapter.
		praseIntent();
		initView();
		requestData();
	}
	
	private void praseIntent() {
		Intent intent = getIntent();
		// Falls back to -1 when the extra is absent, and that value is passed unchanged to
		// roundInit.
		mController.roundId = intent.getIntExtra("round_id", -1);
		mController.roundName = intent.getStringExtra("round_name");
		mController.gameType = intent.getIntExtra("game_type", 0);
	}
	
	private void requestData() {
		// The reply is handled in parseResponse under the ROUND_INIT tag.
		ApiClient.roundInit(this, mController.roundId);
	}
	
	private void updateUI() {
		tvSelectDate.setText(mController.datePlayed);
		etGameName.setText(mController.gameName);
		mTvRoundName.setText(mController.roundName);
		((TextView) findViewById(R.id.tv_round)).setText(mController.roundName);
		// competionType comes from the server's game_type and indexes gameTypes directly.
		tvCompetionType.setText(gameTypes[mController.competionType]);
		mAdapter.setCompetionType(mController.competionType);
		updateHeader();
		// The sub-type and rank rows show for any type above 0. rankSave reaches the edit box only
		// on this path.
		if (mController.competionType > 0) {
			findViewById(R.id.competion_sub_type).setVisibility(View.VISIBLE);
			findViewById(R.id.competion_rank_save).setVisibility(View.VISIBLE);
			mEtRankSave.setText(mController.rankSave);
		} else {
			findViewById(R.id.competion_sub_type).setVisibility(View.GONE);
			findViewById(R.id.competion_rank_save).setVisibility(View.GONE);
		}
		tvCompetionSubType.setText(gameSubTypes[mController.competionSubType]);
		
		// With no course there are no cup groups, so the list and the course and group labels are
		// left as they were.
		if (mController.course == null) return;
		
		mAdapter.updateData(mController.mListItem, mController.getSelectedGroup());
		tvSelectCourse.setText(mController.course.courseName);
		// groupIndex is -1 when the saved cupGroupId is not in the course's list, and then the
		// group label keeps its text.
		if (mController.groupIndex >= 0) {
			tvSelectGroup.setText(mController.selectGroup[mController.groupIndex]);
		}
	}

	private void initView() {
		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mTVTitle.setText("比赛");
		mBtnAction = (TextView) findViewById(R.id.btn_action);
		mBtnAction.setVisibility(View.INVISIBLE);
		mBtnAction.setOnClickListener(this);
		commonTabLayout = (CommonTabLayout) findViewById(R.id.tab_layout);
		commonTabLayout.setTitles(tabs);
		
		mListView = (ListView) findViewById(R.id.parter_list);
		// Inflated with no parent, then added as a list header before setAdapter, which older
		// ListView versions require.
		View mHeader = LayoutInflater.from(this).inflate(R.layout.create_round_header, null);
		mListView.addHeaderView(mHeader);
		
		// Activity.findViewById reaches the header and footer rows because ListView also searches
		// its header and footer views.
		findViewById(R.id.select_course).setOnClickListener(this);
		findViewById(R.id.select_group).setOnClickListener(this);
		findViewById(R.id.select_date).setOnClickListener(this);
		findViewById(R.id.open_type).setOnClickListener(this);
		findViewById(R.id.competion_sub_type).setOnClickListener(this);
		tvSelectCourse = (TextView) findViewById(R.id.tv_select_course);
		tvSelectGroup = (TextView) findViewById(R.id.tv_select_group);
		tvSelectDate = (TextView) findViewById(R.id.tv_select_date);
		tvOpenType = (TextView) findViewById(R.id.tv_open_type);
		// The default visibility is index 1 (public). The label and the controller are set
		// together so they agree from the start.
		tvOpenType.setText(openTypes[1]);
		mController.openType = 1;
		tvCompetionType = (TextView) findViewById(R.id.tv_competion_type);
		tvCompetionType.setText(gameTypes[0]);
		tvCompetionSubType = (TextView) findViewById(R.id.tv_competion_sub_type);
		tvCompetionSubType.setText(gameSubTypes[0]);
		mEtRankSave = (EditText) findViewById(R.id.et_competion_rank_save);
		mTvRoundName = (TextView) findViewById(R.id.tv_round);
		
		View mFooter = LayoutInflater.from(this).inflate(R.layout.add_parter_footer, null);
		mListView.addFooterView(mFooter);
		TextView mBtnAdd = (TextView) mFooter.findViewById(R.id.btn_add_partner);
		mBtnAdd.setText("+添加球员");
		mBtnAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoSelectUser();
			}
		});
		
		TextView mBtnClear = (TextView) mFooter.findViewById(R.id.btn_clear_data);
		mBtnClear.setText("清空数据");
		mBtnClear.setBackgroundResource(R.drawable.btn_grey_selector);
		mBtnClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the "确定" choice (set as the negative button) calls clearData. The "取消"
				// choice just cancels the dialog.
				new AlertDialog.Builder(CreateRoundActivity.this).setTitle("确定要清空数据？")
						.setPositiveButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								dialog.cancel();
							}
						}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								clearData();
							}
						}).create().show();
			}
		});
		
		TextView mBtnInput = (TextView) mFooter.findViewById(R.id.btn_input);
		mBtnInput.setText("开始分组");
		mBtnInput.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order: course, cup group, date, players. The first one that
				// fails shows a toast and stops the hand-over.
				if (mController.course == null) {
					Toast.makeText(CreateRoundActivity.this, "请选择球场", Toast.LENGTH_SHORT).show();
					return;
				}
				List<CupGroup> list = mController.course.cupGroupModelList;
				if (list == null || list.isEmpty() || mController.groupIndex < 0) {
					Toast.makeText(CreateRoundActivity.this, "请选择球场分场", Toast.LENGTH_SHORT).show();
					return;
				}
				
				String playDate = tvSelectDate.getText().toString().trim();
				// The date counts as unset only while the label still shows the placeholder
				// "选择日期", which is the text clearData writes.
				if ("选择日期".equals(playDate)) {
					Toast.makeText(CreateRoundActivity.this, "请选择日期", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (mController.mListItem == null || mController.mListItem.isEmpty()) {
					Toast.makeText(CreateRoundActivity.this, "请选择小伙伴", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The name and rank boxes are copied into the controller only here, so typed edits
				// take effect only when this button is pressed.
				mController.gameName = etGameName.getText().toString().trim();
				mController.rankSave = mEtRankSave.getText().toString().trim();
				// Builds the group items from the controller before RoundCupGroupActivity is
				// opened.
				mController.initGroupItems();
				UIHelper.startActivity(RoundCupGroupActivity.class);
			}
		});
		mAdapter = new CompetionPlayerAdapter(this, mController);
		mAdapter.setOnListBtnClickListener(new OnListBtnClickListener() {
			@Override
			public void onBtnClick(int position) {
				
			}
		});
		mListView.setAdapter(mAdapter);
		
		// Defaults the date to today. Calendar.MONTH is 0-based, so the third month reads 2 and
		// becomes mMonth 3.
		Calendar ca = Calendar.getInstance();
		mYear = ca.get(Calendar.YEAR);
		mMonth = ca.get(Calendar.MONTH) + 1;
		mDay = ca.get(Calendar.DAY_OF_MONTH);
		
		// Pads to two digits: month 3 and day 5 become "03" and "05", giving year-03-05.
		String sMonth = mMonth > 9 ? "" + mMonth : "0" + mMonth;
		String sDay = mDay > 9 ? "" + mDay : "0" + mDay;
		// Only the controller is set here. The date label is written later, by updateDateDisplay
		// or updateUI.
		mController.datePlayed = mYear + "-" + sMonth + "-" + sDay;
		
		etGameName = (TextView) findViewById(R.id.et_game_name);
		mIvGameLogo = (RemoteImageView) findViewById(R.id.iv_game_logo);
		mBtnSetLogo = (TextView) findViewById(R.id.btn_set_logo);
		findViewById(R.id.game_logo).setOnClickListener(this);
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Calendar ca = Calendar.getInstance();
			mYear = year;
			// DatePicker passes a 0-based month. Adding 1 keeps mMonth 1-based, matching
			// updateDateDisplay and the minus 1 used when the picker is reopened.
			mMonth = monthOfYear + 1;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};
	
	/**
	 * Writes yyyy-MM-dd with zero padding to the label, then reads the label back into the
	 * controller so both hold the same string.
	 */
	private void updateDateDisplay() {
		String sMonth = mMonth > 9 ? "" + mMonth : "0" + mMonth;
		String sDay = mDay > 9 ? "" + mDay : "0" + mDay;
		tvSelectDate.setText(new StringBuilder()
			.append(mYear).append("-")
			.append(sMonth).append("-")
			.append(sDay));
		mController.datePlayed = tvSelectDate.getText().toString().trim();
	}
	
	/**
	 * 添加自己为球员
	 */
	private void addSelf() {
		// Builds a player from the profile stored in SharedPrefHelper. Here it is called only when
		// the chosen course has exactly one cup group and the player list is empty.
		HoleUser item = new HoleUser();
		item.userId = SharedPrefHelper.getUserId();
		item.userName = SharedPrefHelper.getUserName();
		item.gender = SharedPrefHelper.getGender();
		item.handicapIndex = SharedPrefHelper.getHandicapIndex();
		item.handicap = SharedPrefHelper.getHandicap();
		item.handicapT = SharedPrefHelper.getHandicapT();
		item.handicapD = SharedPrefHelper.getHandicapD();
		item.face = SharedPrefHelper.getUserInfo("face");
		item.cardNo = SharedPrefHelper.getUserInfo("card_no");
		item.city = SharedPrefHelper.getUserInfo("city");
		mController.addUser(item);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Screens opened from here (player and team pickers) come back through onResume, and the
		// list is rebuilt from the controller each time.
		mAdapter.updateData(mController.mListItem, mController.getSelectedGroup());
		mListView.setSelection(mListView.getBottom());
	}

	@Override
	public void parseResponse(Request request) {
		JSONObject data = request.getDataJSONObject();
		// A reply without a data object leaves the form unchanged.
		if( data == null ) {
			return;
		}

		if(request.getRequestTag() == ApiClient.ROUND_INIT) {
			Round round = Round.prase(data);
			mController.gameId = round.game_id;
			mController.datePlayed = round.play_date;
			// Replaces any course in the controller with one built from the round's name, id and
			// cup group list.
			mController.course = new Course();
			mController.course.courseName = round.course_name;
			mController.course.courseId = round.course_id;
			mController.courseName = round.course_name;
			mController.cupGroupName = round.cup_group_name;
			mController.cupGroupId = round.cup_group_id;
			mController.course.cupGroupModelList = round.cup_group_list;
			// Must follow the cupGroupId and list assignments, since getGroupIndex reads both of
			// them.
			mController.groupIndex = getGroupIndex();
			mController.selectGroup = mController.getGroups();
			mController.competionSubType = round.round_type;
			mController.rankSave = round.rank_count + "";
			mController.competionType = round.game_type;
			mController.gameName = round.game_name;
			mController.adjustPosition(round.member_list);
			// For type 2 (团体队际赛), each member's teamNo is reset to 0 after the list has been
			// passed to adjustPosition.
			if (mController.competionType == 2 && round.member_list != null) {
				for (HoleUser user : round.member_list) {
					user.teamNo = 0;
				}
			}
			updateUI();
		}
	}
	
	/**
	 * Does a linear search for the cup group whose id equals the controller's cupGroupId. Returns
	 * -1 when the list is null or nothing matches, which the callers treat as no group chosen.
	 */
	private int getGroupIndex() {
		if (mController.course.cupGroupModelList == null) return -1;
		
		for (int i = 0; i < mController.course.cupGroupModelList.size(); i++) {
			if (mController.course.cupGroupModelList.get(i).cuGroupId == mController.cupGroupId) {
				return i;
			}
		}
		return -1;
	}
	
	private void selectCourse() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("action", "select");
		// The chosen course returns as JSON in onActivityResult under SELECT_COURSE_CODE.
		UIHelper.startActivityForResult(this, QiuChangActivity.class, map, SELECT_COURSE_CODE);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_back:
				AppManager.getAppManager().finishActivity(this);
				break;
			case R.id.btn_action:
				UIHelper.startActivity(CompetionListActivity.class);
				break;
			case R.id.select_course:
				// When the stored handicap index equals 200, the toast reports that there is no
				// handicap index and course selection does not open.
				if (SharedPrefHelper.getHandicapIndex() == 200) {
					Toast.makeText(this, "您好没有差点指数", Toast.LENGTH_SHORT).show();
					return;
				}
				selectCourse();
				break;
			case R.id.select_group:
				if (mController.course == null) {
					Toast.makeText(this, "请先选择球场", Toast.LENGTH_SHORT).show();
					return;
				}
				// With no group names, no dialog is shown.
				if (mController.selectGroup == null || mController.selectGroup.length < 1) return;
				new AlertDialog.Builder(this,R.style.dialog)
				.setTitle("请选择")
				.setItems(mController.selectGroup, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Picking the group that is already selected changes nothing.
						if (which == mController.groupIndex) return;
						tvSelectGroup.setText(mController.selectGroup[which]);
						mController.groupIndex = which;
						// "which" indexes both selectGroup and cupGroupModelList, so the two lists
						// must stay in the same order.
						mController.cupGroupId = mController.course.cupGroupModelList.get(which).cuGroupId;
						mController.cupGroupName = mController.course.cupGroupModelList.get(which).cupGroupName;
						mAdapter.updateData(mController.mListItem, mController.getSelectedGroup());
					}
				})
				.setNegativeButton("取消", null).show();
				break;
			case R.id.select_date:
				// The picker opens on the last chosen date, with the month converted back to
				// 0-based.
				new DatePickerDialog(this, mDateSetListener, mYear, mMonth - 1, mDay).show();
				break;
			case R.id.open_type:
				new AlertDialog.Builder(this,R.style.dialog)
				.setTitle("请选择").setIcon(android.R.drawable.ic_dialog_info)
				.setItems(openTypes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mController.openType = which;
						tvOpenType.setText(openTypes[which]);
						mAdapter.updateData(mController.mListItem, mController.getSelectedGroup());
					}
				})
				.setNegativeButton("取消", null).show();
				break;
			case R.id.competion_type:
				new AlertDialog.Builder(this,R.style.dialog)
				.setTitle("请选择")
				.setItems(gameTypes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						tvCompetionType.setText(gameTypes[which]);
						mController.competionType = which;
						mAdapter.setCompetionType(which);
						updateHeader();
						mAdapter.updateData(mController.mListItem, mController.getSelectedGroup());
						// In this dialog, the sub-type and rank rows show only for index 2.
						if (which > 1) {
							findViewById(R.id.competion_sub_type).setVisibility(View.VISIBLE);
							findViewById(R.id.competion_rank_save).setVisibility(View.VISIBLE);
						} else {
							findViewById(R.id.competion_sub_type).setVisibility(View.GONE);
							findViewById(R.id.competion_rank_save).setVisibility(View.GONE);
						}
					}
				})
				.setNegativeButton("取消", null).show();
				break;
			case R.id.competion_sub_type:
				new AlertDialog.Builder(this,R.style.dialog)
				.setTitle("请选择")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setItems(gameSubTypes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						tvCompetionSubType.setText(gameSubTypes[which]);
						mController.competionSubType = which;
					}
				})
				.setNegativeButton("取消", null).show();
				break;
			
			case R.id.game_logo:
				new AlertDialog.Builder(this,R.style.dialog).setTitle("请选择")
				.setItems(new String[]{"相机", "相册"}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Mode 2 opens the camera and mode 1 opens the album, as
						// PickHeadPhotoActivity expects. Cropping is always requested.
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
		}
	}

	/**
	 * 设置头像
	 *
	 * @param pictrueMode
	 *            1 相册 2 相机
	 * @param isCrop
	 *            是否要剪切
	 */
	public void pickHeadPhoto(int pictrueMode, boolean isCrop) {
		Intent intent = new Intent(this, PickHeadPhotoActivity.class);
		intent.putExtra("pick_app", pictrueMode);
		intent.putExtra("is_crop", isCrop);
		// The cropped image's file path comes back in the "data" extra under PHOTO_CROP_DATA.
		startActivityForResult(intent, PHOTO_CROP_DATA);
	}
	
	private void updateHeader() {
		// Type 1 (队内赛) shows the team flag column and hides the handicap column. Every other type
		// shows the handicap column instead.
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
		if (requestCode == SELECT_COURSE_CODE && resultCode == RESULT_OK && data != null) {
			JSONObject json = null;
			try {
				// If the "course" extra is not valid JSON, json stays null and the result is
				// ignored.
				json = new JSONObject(data.getStringExtra("course"));
			} catch (JSONException e) {
			}
			if (json == null) return;
			mController.course = Course.prase(json);
			if (mController.course == null || mController.getGroups() == null) return;
			tvSelectCourse.setText(mController.course.courseName);
			// A new course resets the group choice to none until one is picked.
			tvSelectGroup.setText("分场选择");
			mController.groupIndex = -1;
			mController.selectGroup = mController.getGroups();
			// When a course has exactly one cup group, it is selected automatically. The user is
			// also added as the first player if the list is still empty.
			if (mController.selectGroup.length == 1) {
				mController.groupIndex = 0;
				mController.cupGroupId = mController.course.cupGroupModelList.get(0).cuGroupId;
				mController.cupGroupName = mController.course.cupGroupModelList.get(0).cupGroupName;
				tvSelectGroup.setText(mController.selectGroup[0]);
				if (mController.mListItem.isEmpty())
					addSelf();
			}
			mAdapter.updateData(mController.mListItem, mController.getSelectedGroup());
		}
		if (requestCode == PHOTO_CROP_DATA && resultCode == RESULT_OK) {
			// path stays "" when no intent comes back. The temporary file is deleted after
			// decoding, and the upload starts only if a bitmap was decoded.
			String path = "";
			if (data != null) {
				path = data.getStringExtra("data");
			}
			tempPhoto = BitmapUtility.LoadBitmapFromFile(path);
			BitmapUtility.DeleteFile(path);
			if (tempPhoto != null) {
				new AvatarUplaodTask(tempPhoto).execute();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press closes the screen through AppManager, the same way the back button
		// does. Repeated key events go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Both a course and a cup group must be chosen first. Type 2 opens the team search with
	 * is_import set, and every other type opens the partner picker. Both pass from=round.
	 */
	private void gotoSelectUser() {
		if (mController.course == null) {
			Toast.makeText(this, "请先选择球场", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mController.groupIndex < 0) {
			Toast.makeText(this, "请先选择分球场", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mController.competionType == 2) {
			Bundle bundle = new Bundle();
			bundle.putBoolean("is_import", true);
			bundle.putString("from", "round");
			UIHelper.startActivity(GolfTeamSearchResultActivity.class, bundle);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("from", "round");
			UIHelper.startActivity(AddPartenerActivity.class, bundle);
		}
	}

	/**
	 * 上传头像 类似于异步请求服务器数据
	 *
	 */
	private final class AvatarUplaodTask extends AsyncTask<HashMap<String, Object>, WSError, String> {
		private String photoUrl = "";
		private Bitmap corpPhoto = null;
		private File photoFile = null;
		private String filename = "";

		public AvatarUplaodTask(Bitmap photo) {
			this.corpPhoto = photo;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoading();
		}

		@Override
		protected String doInBackground(HashMap<String, Object>... params) {
			InputStream is = null;
			// A download is tried only when no bitmap was given and photoUrl is longer than 10
			// characters.
			if (corpPhoto == null && (photoUrl != null && photoUrl.length() > 10)) {
				try {
					URL url = new URL(photoUrl);

					is = url.openStream();
					corpPhoto = BitmapFactory.decodeStream(is);

				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}
			}
			if (corpPhoto != null) {
				String dir = Tool.getFileDir();
				try {
					// Removes the TEMPIMG.jpeg entry from the file directory before writing the
					// new file. Any error there is only logged.
					Tool.delFolder(dir + "TEMPIMG.jpeg");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A UUID name keeps each upload's file apart from earlier ones.
				filename = dir + Tool.getUUID() + ".png";

				photoFile = CropUtil.makeTempFile(corpPhoto, filename);
			}

			if (photoFile != null) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("app_key", "YOUR_APP_KEY");
				Map<String, File> files = new HashMap<String, File>();
				files.put("photo", photoFile);
				// If the upload throws IOException, the result stays UPLOAD_RESULT and is handled
				// as "nothing uploaded".
				String result = NetConsts.UPLOAD_RESULT;
				try {
					result = NetworkTool.uploadFileClient(
							map,
							files,
							"https://api.roundservice.example/v1/res/photo",
							".png"
					);
				} catch (IOException e) {
				}
				return result;
			}

			return NetConsts.UPLOAD_RESULT;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();
			// An upload that never happened or failed returns without any message.
			if(NetConsts.UPLOAD_RESULT.equals(result)) {
				return;
			}

			try {
				JSONObject json = new JSONObject(result);
				String ret = json.getString("result");
				// A "result" of "1" is success. photo_id is stored (0 if absent, via optInt), and
				// the bitmap from onActivityResult replaces the set-logo button. Any other value
				// shows the whole reply as a toast.
				if ("1".equals(ret)) {
					mController.mLogoId = json.optInt("photo_id");
					mIvGameLogo.setImageBitmap(tempPhoto);
					mIvGameLogo.setVisibility(View.VISIBLE);
					mBtnSetLogo.setVisibility(View.GONE);
				} else {
					showToast(json.toString());
				}
				// Any JSONException, including a missing "result" key, is swallowed, and the
				// screen stays as it was.
				photoFile = null;
			} catch (JSONException e) {
			}
		}
	}
	
	private void clearData() {
		// Restores the placeholder labels. The start button's date check and the group dialog both
		// depend on this reset state.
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
		// Refreshes the list from the emptied controller, then clears the controller's stored
		// local data.
		mAdapter.updateData(mController.mListItem, mController.getSelectedGroup());
		mController.clearLocal();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
