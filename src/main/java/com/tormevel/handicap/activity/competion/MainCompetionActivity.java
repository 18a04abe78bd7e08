/*
 * Drives the create-competition form: course, sub-course group, date, visibility, competition
 * type, options, player list and logo. All form state lives in a shared CompetionController
 * obtained by the data file name. Widgets are filled from it in updateUI, each dialog or checkbox
 * writes its choice back, and onDestroy saves it to local storage. Course and photo picking run
 * through startActivityForResult and return in onActivityResult; a picked photo is uploaded on an
 * AsyncTask and the returned photo id is kept on the controller. The start-grouping button
 * validates the form, then builds groups and opens CupGroupActivity.
 */
package com.tormevel.handicap.activity.competion;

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
import android.widget.CheckBox;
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
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.Course;
import com.tormevel.handicap.bean.CupGroup;
import com.tormevel.handicap.bean.HoleUser;
import com.tormevel.handicap.constants.NetConsts;
import com.tormevel.handicap.controller.CompetionController;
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

/**创建比赛
 * 
 */
public class MainCompetionActivity extends BaseActivity implements OnClickListener {

	private ListView mListView; // 小伙伴列表

	private ImageView mBtnBack;  // 返回按钮
	private TextView mTVTitle;  // 标题
	private TextView mBtnAction;   // 比赛按钮

	private CompetionPlayerAdapter mAdapter;  // 小伙伴列表adapter

	private CommonTabLayout commonTabLayout;  // 比赛类型切换
	private String[] tabs={"个人计算器","PK让杆器"};  // 比赛类型内容
	/**
	 * Indexed directly by mController.openType in updateUI, so openType must stay within 0..2.
	 */
	private String[] openTypes={"不公开","公开","好友可见"};  // 公开类型
	private String[] gameTypes={"个人赛","队内赛"};  // 比赛类型
	private String[] gameSubTypes={"比杆赛","4人4球","4人2球"};
	/**
	 * Indexed by mController.diffGameRankBy in updateUI, so a value restored into the controller
	 * must be 0 or 1.
	 */
	private String[] diffSortByTypes={"平均差点微分","最低差点微分"};
	
	private CompetionController mController;  // controller

	/**
	 * These defaults are replaced by today's date in initView; mMonth is held 1-based and
	 * converted back to 0-based only when handed to DatePickerDialog.
	 */
	private int mYear = 2016;
	private int mMonth = 1;
	private int mDay = 1;
	/**
	 * The picker reports a 0-based month, so it is stored plus one; picking the third month gives
	 * monthOfYear 2, stored as 3 and shown as "03".
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Calendar.getInstance();
			mYear = year;
			mMonth = monthOfYear + 1;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};
	
	private TextView tvSelectGroup, tvSelectDate, tvOpenType, tvCompetionType, tvDiffSortBy;

	private CheckBox cbIsYoungGame, cbIsDiffGame;
	private TextView tvCompetionSubType;
	private EditText mEtRankSave;

	private RemoteImageView mIvGameLogo;  //比赛logo
	private TextView mBtnSetLogo;   // 设置logo
	
	private Bitmap tempPhoto;
	
	/**
	 * Request code for PickHeadPhotoActivity results; onActivityResult tells it apart from
	 * SELECT_COURSE_CODE (1001).
	 */
	public static final int PHOTO_CROP_DATA = 3;
	
	/**
	 * The same name is used to fetch the controller in onCreate and to save it in onDestroy, so
	 * the saved state is the one reloaded.
	 */
	public static final String DATA_FILE = "competionData.dat";
	
	private EditText etGameName;

	private final int SELECT_COURSE_CODE = 1001;
	private static final int SELECT_USER_CODE = 101;

	private TextView tvSelectCourse;  // 球场选择

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// The controller is fetched before initView runs, because initView reads
		// mController.course and writes datePlayed and openType; initView must also come before
		// updateUI, which uses mAdapter and the views it creates.
		mController = CompetionController.getInstance(DATA_FILE);
		setContentView(R.layout.create_competion_layout);
		initView();
		updateUI();
	}

	
	/**
	 * Pushes controller state into the widgets. When no course is set it stops after the date,
	 * leaving the course, group and open-type labels as initView set them. A groupIndex of -1
	 * means no group chosen, so that label is left alone. On the onCreate path datePlayed holds
	 * the date initView has just written.
	 */
	private void updateUI() {
		mAdapter.updateData(mController.mListItem, mController.getSelectedGroup());
		cbIsDiffGame.setChecked(mController.isDiffGame != 0);
		cbIsYoungGame.setChecked(mController.isTeenager != 0);
		tvDiffSortBy.setText(diffSortByTypes[mController.diffGameRankBy]);
		tvSelectDate.setText(mController.datePlayed);
		if (mController.course == null) return;
		tvSelectCourse.setText(mController.course.courseName);
		if (mController. groupIndex >= 0) {
			tvSelectGroup.setText(mController.selectGroup[mController.groupIndex]);
		}
		tvOpenType.setText(openTypes[mController.openType]);
	}


	private void initView() {
		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		mTVTitle= (TextView) findViewById(R.id.tv_title);
		mTVTitle.setText("比赛");
		mBtnAction=(TextView) findViewById(R.id.btn_action);
		mBtnAction.setVisibility(View.INVISIBLE);
		mBtnAction.setOnClickListener(this);

		commonTabLayout=(CommonTabLayout) findViewById(R.id.tab_layout);
		commonTabLayout.setTitles(tabs);

		// The header here and the footer below are both added before setAdapter at the end of this
		// method, which older ListView versions require.
		mListView = (ListView) findViewById(R.id.parter_list);
		/**头部*/
		View parterHeader = LayoutInflater.from(this).inflate(
				R.layout.main_competion_header, null);
		mListView.addHeaderView(parterHeader);

		findViewById(R.id.select_course).setOnClickListener(this);
		findViewById(R.id.select_group).setOnClickListener(this);
		findViewById(R.id.select_date).setOnClickListener(this);
		findViewById(R.id.open_type).setOnClickListener(this);
		findViewById(R.id.competion_type).setOnClickListener(this);
		findViewById(R.id.competion_sub_type).setOnClickListener(this);
		findViewById(R.id.rl_diff_sort_by).setOnClickListener(this);
		
		tvSelectCourse=(TextView) findViewById(R.id.tv_select_course);
		tvSelectGroup = (TextView) findViewById(R.id.tv_select_group);
		tvSelectDate = (TextView) findViewById(R.id.tv_select_date);
		tvOpenType = (TextView) findViewById(R.id.tv_open_type);
		tvOpenType.setText(openTypes[1]);
		// When no course is loaded, the default open type is written to the controller here,
		// before updateUI runs, so a fresh form starts at index 1 in both the view and the controller.
		if (mController.course == null) mController.openType = 1;
		tvCompetionType = (TextView) findViewById(R.id.tv_competion_type);
		tvCompetionType.setText(gameTypes[0]);
		tvDiffSortBy = (TextView) findViewById(R.id.tv_diff_sort_by);
		tvDiffSortBy.setText(diffSortByTypes[0]);
		
		cbIsYoungGame = (CheckBox) findViewById(R.id.cb_is_young_game);
		cbIsYoungGame.setOnClickListener(this);
		cbIsDiffGame = (CheckBox) findViewById(R.id.cb_is_diff_game);
		cbIsDiffGame.setOnClickListener(this);
		tvCompetionSubType = (TextView) findViewById(R.id.tv_competion_sub_type);
		tvCompetionSubType.setText(gameSubTypes[0]);
		
		mEtRankSave = (EditText) findViewById(R.id.et_competion_rank_save);

		// The footer carries three actions: add a player, reset the form, and start grouping.
		View memberFooter = LayoutInflater.from(this).inflate(
				R.layout.add_parter_footer, null);
		mListView.addFooterView(memberFooter);
		TextView tvSetNote = (TextView) memberFooter.findViewById(R.id.btn_add_partner);
		tvSetNote.setText("+添加球员");
		tvSetNote.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				gotoSelectUser();
			}
		});
		TextView btnClearData = (TextView) memberFooter.findViewById(R.id.btn_clear_data);
		btnClearData.setText("新建比赛");
		btnClearData.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The confirming label sits on the negative button, and that button is the one
				// that calls clearData; the positive button only cancels.
				new AlertDialog.Builder(MainCompetionActivity.this)
				.setTitle("确定要新建比赛？")
				.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int i) {
								dialog.cancel();
							}
						})
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                clearData();
                            }
                        }).create().show();
			}
		});
		TextView btnInput = (TextView) memberFooter.findViewById(R.id.btn_input);
		btnInput.setText("开始分组");
		btnInput.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Checks run in order: course, a non-empty cup group list with a chosen group, a
				// date other than the placeholder text that clearData writes, then at least one
				// player. Only then are the name and rank-save texts copied and initGroupItems
				// called, so CupGroupActivity starts with groups already built.
				if(mController.course == null) {
					Toast.makeText(MainCompetionActivity.this,"请选择球场", Toast.LENGTH_SHORT).show();
					return;
				}
				List<CupGroup> gpList = mController.course.cupGroupModelList;
				if (gpList == null || gpList.isEmpty() || mController.groupIndex < 0) {
					Toast.makeText(MainCompetionActivity.this,"请选择球场分场", Toast.LENGTH_SHORT).show();
					return;
				}
				if ("选择日期".equals(tvSelectDate.getText().toString().trim())) {
					Toast.makeText(MainCompetionActivity.this,"请选择日期", Toast.LENGTH_SHORT).show();
					return;
				}
				if (mController.mListItem == null || mController.mListItem.isEmpty()) {
					Toast.makeText(MainCompetionActivity.this,"请选择小伙伴", Toast.LENGTH_SHORT).show();
					return;
				}
				mController.gameName = etGameName.getText().toString().trim();
				mController.rankSave = mEtRankSave.getText().toString().trim();
				mController.initGroupItems();
				UIHelper.startActivity(CupGroupActivity.class);
			}
		});

		/**列表*/
		mAdapter = new CompetionPlayerAdapter(this, mController);
		// Per-row button clicks are accepted but ignored.
		mAdapter.setOnListBtnClickListener(new OnListBtnClickListener() {
			@Override
			public void onBtnClick(int position) {
			}
		});
		mListView.setAdapter(mAdapter);

		// Today's date is zero-padded into datePlayed, e.g. month 3 and day 5 become "-03-05".
		Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH)+1;
		mDay = c.get(Calendar.DAY_OF_MONTH);

		String monthStr = mMonth > 9 ? mMonth + "" : "0" + mMonth;
		String dayStr = mDay > 9 ? mDay + "" : "0" + mDay;
		mController.datePlayed = mYear + "-" + monthStr
				+ "-" + dayStr;
		
		// etGameName is looked up after the start-grouping listener is built; that listener reads
		// it only when clicked, by which time it is set.
		etGameName = (EditText) findViewById(R.id.et_game_name);
		mIvGameLogo = (RemoteImageView) findViewById(R.id.iv_game_logo);
		mBtnSetLogo = (TextView) findViewById(R.id.btn_set_logo);
		
		findViewById(R.id.game_logo).setOnClickListener(this);
	}
	
	
	
	/**
	 * Formats the picked date the same way as initView, writes the label, then copies the label
	 * text into the controller so both hold the same string.
	 */
	private void updateDateDisplay() {
		String monthStr = mMonth > 9 ? mMonth + "" : "0" + mMonth;
		String dayStr = mDay > 9 ? mDay + "" : "0" + mDay;
		tvSelectDate.setText(mYear + "-" + monthStr + "-" + dayStr);
		mController.datePlayed = tvSelectDate.getText().toString().trim();
	}
	
	/**
	 * Builds a HoleUser for the signed-in user from values kept in SharedPrefHelper and adds it
	 * through the controller; onActivityResult calls it only when a course has exactly one group
	 * and the player list is empty.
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

	/**
	 * Re-reads players and the selected group each time the screen returns to the foreground, so
	 * changes made to the shared controller while another screen was open are shown.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mAdapter.updateData(mController.mListItem, mController.getSelectedGroup());
		mListView.setSelection(mListView.getBottom());
	}

	@Override
	public void parseResponse(Request request) {
		JSONObject resultObj = request.getDataJSONObject();
		if (resultObj == null) return;
		switch (request.getRequestTag()) {
		case 32:
			mController.gameId = resultObj.optInt("game_id");
			Toast.makeText(this, "您的PK成绩已成功保存在成绩单中！", Toast.LENGTH_LONG).show();
			break;
		}
	}
	
	/**
	 * The "select" action asks QiuChangActivity to return a course; the JSON result comes back in
	 * onActivityResult under SELECT_COURSE_CODE.
	 */
	private void selectCourse() {
		Map<String, String> map = new HashMap<>();
		map.put("action", "select");
		UIHelper.startActivityForResult(this, QiuChangActivity.class, map, SELECT_COURSE_CODE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				AppManager.getAppManager().finishActivity(this);
				break;
			case R.id.btn_action:
				UIHelper.startActivity(CompetionListActivity.class);
				break;
			case R.id.select_course:
					// Course selection is refused while the stored handicap index equals exactly
					// 200f; the test is a float equality.
					if(SharedPrefHelper.getHandicapIndex()==200f) {
						Toast.makeText(this, "您好没有差点指数",Toast.LENGTH_SHORT).show();
						return;
					}

				selectCourse();
				break;
			case R.id.select_date:
				// The picker takes a 0-based month, hence mMonth - 1.
				new DatePickerDialog(this, mDateSetListener, mYear, mMonth - 1, mDay).show();
				break;
			case R.id.select_group:
				if (mController.course == null) {
					Toast.makeText(MainCompetionActivity.this,"请先选择球场", Toast.LENGTH_SHORT).show();
					return;
				}
				// With no group names available the tap does nothing, without a message.
				if (mController.selectGroup == null || mController.selectGroup.length < 1) {
					return;
				}
				android.app.AlertDialog.Builder groupDialog = new android.app.AlertDialog.Builder(MainCompetionActivity.this, R.style.dialog);
				groupDialog.setTitle("请选择").setItems(mController.selectGroup, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Choosing the group already selected skips the label and list refresh.
						if (which == mController.groupIndex) return;
						tvSelectGroup.setText(mController.selectGroup[which]);
						mController.groupIndex = which;
						mAdapter.updateData(mController.mListItem, mController.getSelectedGroup());
					}
				}).setNegativeButton("取消", null).show();
				break;
			case R.id.open_type:
				android.app.AlertDialog.Builder openTypeDialog = new android.app.AlertDialog.Builder(MainCompetionActivity.this, R.style.dialog);
				openTypeDialog.setTitle("请选择")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setItems(openTypes, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mController.openType = which;
						tvOpenType.setText(openTypes[which]);
						mAdapter.updateData(mController.mListItem, mController.getSelectedGroup());
					}
				}).setNegativeButton("取消", null).show();
				break;
			// Camera maps to pickApp 2 and album to pickApp 1, both with cropping; the result
			// arrives under PHOTO_CROP_DATA.
			case R.id.game_logo:
				android.app.AlertDialog.Builder photoDialog = new android.app.AlertDialog.Builder(MainCompetionActivity.this, R.style.dialog);
				photoDialog.setTitle("请选择").setItems(new String[]{"相机", "相册"}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which==0){ //相机
							pickHeadPhoto(2, true);
						}
						if(which==1){ //相册
							pickHeadPhoto(1, true);
						}
						dismissAlertDialog();
					}
				}).setNegativeButton("取消", null).show();
				break;
			// The adapter is told the new type before its data refresh. Choosing index 1 shows the
			// sub-type and rank-save rows, and updateHeader swaps the header columns to match.
			case R.id.competion_type:
				android.app.AlertDialog.Builder competionTypeDialog = new android.app.AlertDialog.Builder(MainCompetionActivity.this, R.style.dialog);
				competionTypeDialog.setTitle("请选择").setItems(gameTypes, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						tvCompetionType.setText(gameTypes[which]);
						mController.competionType = which;
						mAdapter.setCompetionType(which);
						updateHeader();
						mAdapter.updateData(mController.mListItem, mController.getSelectedGroup());
						if (which == 1) {
							findViewById(R.id.competion_sub_type).setVisibility(View.VISIBLE);
							findViewById(R.id.competion_rank_save).setVisibility(View.VISIBLE);
						}
						else {
							findViewById(R.id.competion_sub_type).setVisibility(View.GONE);
							findViewById(R.id.competion_rank_save).setVisibility(View.GONE);
						}
					}
				}).setNegativeButton("取消", null).show();
				break;
			case R.id.competion_sub_type:
				android.app.AlertDialog.Builder competionSubTypeDialog = new android.app.AlertDialog.Builder(MainCompetionActivity.this, R.style.dialog);
				competionSubTypeDialog.setTitle("请选择")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setItems(gameSubTypes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						tvCompetionSubType.setText(gameSubTypes[which]);
						mController.competionSubType = which;
					}
				}).setNegativeButton("取消", null).show();
				break;
			// On click the CheckBox has already toggled, so isChecked gives the new state, stored
			// as 1 or 0.
			case R.id.cb_is_diff_game:
				mController.isDiffGame = cbIsDiffGame.isChecked() ? 1 : 0;
				mAdapter.updateData(mController.mListItem, mController.getSelectedGroup());
				break;
			case R.id.cb_is_young_game:
				mController.isTeenager = cbIsYoungGame.isChecked() ? 1 : 0;
				mAdapter.updateData(mController.mListItem, mController.getSelectedGroup());
				break;
			case R.id.rl_diff_sort_by:
				new android.app.AlertDialog.Builder(MainCompetionActivity.this, R.style.dialog).setTitle("请选择")
						.setItems(diffSortByTypes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								tvDiffSortBy.setText(diffSortByTypes[which]);
								mController.diffGameRankBy = which;
								mAdapter.updateData(mController.mListItem, mController.getSelectedGroup());
							}
						}).setNegativeButton("取消", null).show();
				break;
		default:
			break;
		}
	}
	
	/**
	 * The extras pick_app and is_crop tell PickHeadPhotoActivity the source and whether to crop;
	 * the path of the result comes back under "data".
	 */
	public void pickHeadPhoto(int pickApp,boolean isCrop){
		Intent i = new Intent(MainCompetionActivity.this, PickHeadPhotoActivity.class);
		i.putExtra("pick_app", pickApp);
		i.putExtra("is_crop", isCrop);
		startActivityForResult(i, PHOTO_CROP_DATA);
	}
	
	/**
	 * competionType 1 shows the team-flag column and hides the handicap column; any other value
	 * does the reverse.
	 */
	private void updateHeader() {
		if (mController.competionType == 1) {
			findViewById(R.id.team_flag).setVisibility(View.VISIBLE);
			findViewById(R.id.flag_line).setVisibility(View.VISIBLE);
			findViewById(R.id.header_tv_handicap).setVisibility(View.GONE);
			findViewById(R.id.header_handicap_line).setVisibility(View.GONE);
		}
		else {
			findViewById(R.id.team_flag).setVisibility(View.GONE);
			findViewById(R.id.flag_line).setVisibility(View.GONE);
			findViewById(R.id.header_tv_handicap).setVisibility(View.VISIBLE);
			findViewById(R.id.header_handicap_line).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Two separate checks on distinct request codes, so at most one branch runs. Malformed course
	 * JSON leaves jsonObject null and the result is dropped.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SELECT_COURSE_CODE && resultCode == RESULT_OK) {
			if (data != null) {
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(data.getStringExtra("course"));
				} catch (JSONException e) {
				}
				if (jsonObject != null) {
					mController.course = Course.prase(jsonObject);
					if (mController.course == null || mController.getGroups() == null) {
						return;
					}
					tvSelectCourse.setText(mController.course.courseName);
					// Each new course resets the group to -1. A course with a single group, such
					// as a one-entry list, is auto-selected at index 0, and if no players exist
					// yet the current user is added.
					tvSelectGroup.setText("分场选择");  // 设置默认
					mController.groupIndex = -1;
					mController.selectGroup = mController.getGroups();
					if (mController.selectGroup.length == 1) {
						mController.groupIndex = 0;
						tvSelectGroup.setText(mController.selectGroup[0]);
						if (mController.mListItem.isEmpty()) {
							addSelf();
						}
					}
					mAdapter.updateData(mController.mListItem, mController.getSelectedGroup());
				}
			}
		}
		if (requestCode == PHOTO_CROP_DATA
				&& resultCode==RESULT_OK) {
			// With no data the path stays empty; if no bitmap can be loaded the upload is skipped.
			// The temp file is deleted after loading, while the bitmap stays in tempPhoto for
			// display after a successful upload.
			String dataPath = "";
			if (data != null) {
				dataPath = data.getStringExtra("data");
			}
			tempPhoto = BitmapUtility.LoadBitmapFromFile(dataPath);
			BitmapUtility.DeleteFile(dataPath);
			
			if (tempPhoto != null) {
				new AvatarUplaodTask(tempPhoto).execute();
			}
		}
	}
	// 上传头像异步任务
	private final class AvatarUplaodTask extends AsyncTask<HashMap<String, Object>, WSError, String> {
		/**
		 * Writes the bitmap to a PNG file, uploads it as the "photo" part and returns the server
		 * reply. NetConsts.UPLOAD_RESULT is returned as a sentinel when there is no file or the
		 * upload throws.
		 */
		private	String photoUrl = "";
		private Bitmap corpPhoto=null;
		private File photoFile=null;

		private String filename="";
		
		public AvatarUplaodTask(Bitmap bitmap){
			this.corpPhoto = bitmap;
		}	
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showNetLoading();
		}
		@Override
		protected String doInBackground(HashMap<String, Object>... params) {
			// 没有图片时从photoUrl下载
			InputStream is = null;
			// Fallback only when no bitmap was given and photoUrl is longer than 10 characters:
			// the image is fetched from that URL and decoded.
			if (corpPhoto == null && photoUrl != null && photoUrl.length() > 10){
				try {			
					URL API_GET_PHOTO = new URL(photoUrl);
				    is = API_GET_PHOTO.openStream();
					corpPhoto = BitmapFactory.decodeStream(is);
				} catch (IOException e) {
					e.printStackTrace();
				}finally{
					// The stream is closed in finally whether decoding succeeded or not; close
					// errors are ignored.
					if(is!=null) try {
						is.close();
					} catch (IOException e) {}
				}
			}
			if(corpPhoto!=null){
				String path = Tool.getFileDir();
				try{
					Tool.delFolder(path + "TEMPIMG.jpeg");
				}catch(Exception ex){
					ex.printStackTrace();
				}
				// A UUID file name keeps successive uploads from overwriting each other.
				filename = path + Tool.getUUID() + ".png";
				
				photoFile = CropUtil.makeTempFile(corpPhoto, filename); 
			}
			
			if(photoFile==null){
				return NetConsts.UPLOAD_RESULT;
			}
			Map<String, String> param = new HashMap<String, String>();
			param.put("app_key","YOUR_APP_KEY");
			Map<String,File> files = new HashMap<String,File>();
			files.put("photo", photoFile);
			// An IOException leaves the sentinel in result, which onPostExecute treats as nothing
			// to do.
			String result = NetConsts.UPLOAD_RESULT;
			try {
				result = NetworkTool.uploadFileClient(param, files, "https://api.golfscores.example/v1/res/photo", ".png");
			} catch (IOException e) {
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();
			// The dialog is dismissed first in every case; the sentinel ends the task with no
			// message.
			if (NetConsts.UPLOAD_RESULT.equals(result)) {
				return;
			}
			try {
				JSONObject o = new JSONObject(result);
				// A "result" of "1" means success: photo_id becomes mLogoId and the logo replaces
				// the set-logo button. Any other value shows the whole reply as a toast. A missing
				// key or bad JSON throws and is swallowed.
				if ("1".equals(o.getString("result"))) {
					mController.mLogoId = o.optInt("photo_id");
					mIvGameLogo.setImageBitmap(tempPhoto);
					mIvGameLogo.setVisibility(View.VISIBLE);
					mBtnSetLogo.setVisibility(View.GONE);
				} else {
					showToast(o.toString());
				}
				photoFile = null;
			} catch (JSONException e) {
				
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, not held-key repeats, finishes through AppManager; other keys
		// fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Adding players requires both a course and a group; the "from" extra marks the caller as the
	 * competition screen.
	 */
	private void gotoSelectUser() {
		if(mController.course==null){
			Toast.makeText(this, "请先选择球场",Toast.LENGTH_SHORT).show();
			return;
		}
		if (mController.groupIndex < 0) {
			Toast.makeText(this, "请先选择分球场",Toast.LENGTH_SHORT).show();
			return;
		}
		Bundle build=new Bundle();
		build.putString("from", "competion");
		UIHelper.startActivity(AddPartenerActivity.class,build);
	}
	
	/**
	 * Restores the form defaults in the controller (diff game on, teenager off, sort index 0, open
	 * type 1, no group, no course, gameId -1), clears players and the locally saved data, then
	 * calls updateUI. With course now null, updateUI stops after the checkboxes, sort label and
	 * date.
	 */
	private void clearData() {
		tvSelectCourse.setText("球场选择");
		tvSelectGroup.setText("分场选择");
		mController.isDiffGame = 1;
		mController.isTeenager = 0;
		mController.diffGameRankBy = 0;
		mController.groupIndex = -1;
		mController.selectGroup = null;
		mController.course = null;
		tvSelectDate.setText("选择日期");
		etGameName.setText("");
		mController.gameName ="";
		mController.clearUsers();
		tvOpenType.setText(openTypes[1]);
		mController.openType = 1;
		mController.gameId = -1;
		mController.clearLocal();
		updateUI();
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Checkbox states are copied back before saving so the file holds what the user last saw,
		// under the DATA_FILE name reused by onCreate.
		mController.isTeenager = cbIsYoungGame.isChecked() ? 1 : 0;
		mController.isDiffGame = cbIsDiffGame.isChecked() ? 1 : 0;

		mController.saveToLocal(DATA_FILE);
	}
}
