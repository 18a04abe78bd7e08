/*
 * Runs the setup screen for a two-team side game: the course, sub-course group, date, visibility,
 * game type, team type, score type, multiplier, logo and the list of players. Every choice is
 * written into the GameCompetionController singleton, which onCreate takes after calling
 * release(), and onDestroy saves to DATA_FILE. A course comes back from QiuChangActivity through
 * onActivityResult, and a group is then picked from the controller's selectGroup names. Players
 * are added through AddPartenerActivity, and the start button checks the setup before opening
 * GameCupGroupActivity. A logo image comes back from PickHeadPhotoActivity as a file path and is
 * uploaded by AvatarUplaodTask, which stores the returned photo id in the controller.
 */
package com.tormevel.handicap.activity.game;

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
import com.tormevel.handicap.adapter.game.GameCompetionPlayerAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.Course;
import com.tormevel.handicap.bean.CupGroup;
import com.tormevel.handicap.bean.HoleUser;
import com.tormevel.handicap.constants.NetConsts;
import com.tormevel.handicap.controller.game.GameCompetionController;
import com.tormevel.handicap.listener.OnListBtnClickListener;
import com.tormevel.handicap.network.NetworkTool;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.BitmapUtility;
import com.tormevel.handicap.utils.NeedRefresh;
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

public class CreateGameActivity extends BaseActivity implements
		View.OnClickListener
{
	/**
	 * Only given its titles in initView; no tab selection handling is set up in this class.
	 */
	private CommonTabLayout commonTabLayout;
	private String[] tabs = new String[] { "个人计算器", "PK让杆器"};
	/**
	 * The chosen index is stored as mController.openType; initView and clearData both default it
	 * to index 1, matching the label they set.
	 */
	private String[] openTypes = new String[] { "不公开", "公开", "好友可见" };
	/**
	 * The chosen index becomes mController.competionType; the start button requires 3 players for
	 * index 0 and 4 players for index 1.
	 */
	public static String[] gameTypes = new String[] { "斗地主", "拉斯"};
	public static String[] teamTypes = new String[] { "固定组队", "成绩组队"};
	/**
	 * Used while competionType is 0; mController.scoreType is an index into this array or into
	 * scoreTypes2, depending on the current game type.
	 */
	public static String[] scoreTypes1 = new String[] { "斗地主1分", "斗地主2分", "斗地主3分" };
	public static String[] scoreTypes2 = new String[] { "拉斯1分", "拉斯2分", "拉斯2分(相加)", "拉斯3分" };
	/**
	 * The chosen index is stored as mController.isDouble, and updateUI reads it back as an index
	 * here, so isDouble must stay within 0 to 3.
	 */
	public static String[] gameSubTypes = new String[] { "不加倍", "鸟2倍,鹰4倍,金鹰8倍", "鸟3倍,鹰6倍,金鹰9倍", "鸟4倍,鹰8倍,金鹰16倍"};

	private ImageView mBtnBack;
	private TextView mBtnAction;
	private TextView mTVTitle;
	private TextView tvSelectCourse;
	private TextView tvSelectGroup;
	private TextView tvSelectDate;
	private TextView tvOpenType;
	private TextView tvCompetionType;
	private TextView tvTeamType;
	private TextView tvCompetionSubType;
	private TextView tvScoreType;
	private ListView mListView;
	private EditText etGameName;
	
	private GameCompetionPlayerAdapter mAdapter;

	/**
	 * Request code for the course picker; onActivityResult matches on it before parsing the
	 * returned course JSON.
	 */
	private final int SELECT_COURSE_CODE = 1001;

	/**
	 * Month is kept 1-based here; the date picker is opened with mMonth - 1 and its result has 1
	 * added back. initView overwrites all three with today's date.
	 */
	private int mYear = 2016;
	private int mMonth = 1;
	private int mDay = 1;
	
	private RemoteImageView mIvGameLogo;
	private TextView mBtnSetLogo;
	
	private GameCompetionController mController;
	
	private static final int SELECT_USER_CODE = 101;
	
	/**
	 * File name that onDestroy hands to the controller's saveToLocal.
	 */
	public static final String DATA_FILE = "gameCompetionData.dat";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden on entry, even though the game name field is on the
		// screen.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// release() is called before getInstance(), and mController is assigned only here, so the
		// whole screen works on the controller obtained at this point.
		GameCompetionController.release();
		mController = GameCompetionController.getInstance();
		setContentView(R.layout.create_competion_layout);
		initView();
		// updateUI must come after initView, because it uses mAdapter and the text views that
		// initView creates.
		updateUI();
	}

	private void updateUI()
	{
		mAdapter.updateData(mController.mListItem, mController.getSelectedGroup());
		tvSelectDate.setText(mController.datePlayed);
		// With no course chosen, the course, group, visibility and multiplier labels keep the
		// texts set in initView or clearData.
		if (mController.course == null)
			return;
		tvSelectCourse.setText(mController.course.courseName);
		// groupIndex -1 means no group has been chosen yet, so the group label is left as it is.
		if (mController.groupIndex >= 0)
			tvSelectGroup.setText(mController.selectGroup[mController.groupIndex]);
		tvOpenType.setText(openTypes[1]);
		tvCompetionSubType.setText(gameSubTypes[mController.isDouble]);
	}

	private void initView()
	{
		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mTVTitle.setText("游戏");
		mBtnAction = (TextView) findViewById(R.id.btn_action);
		mBtnAction.setVisibility(View.INVISIBLE);
		mBtnAction.setOnClickListener(this);
		commonTabLayout = (CommonTabLayout) findViewById(R.id.tab_layout);
		commonTabLayout.setTitles(tabs);
		
		mListView = (ListView)findViewById(R.id.parter_list);
		View header = LayoutInflater.from(this).inflate(R.layout.create_game_header, null);
		mListView.addHeaderView(header);

		findViewById(R.id.select_course).setOnClickListener(this);
		findViewById(R.id.select_group).setOnClickListener(this);
		findViewById(R.id.select_date).setOnClickListener(this);
		findViewById(R.id.open_type).setOnClickListener(this);
		findViewById(R.id.competion_type).setOnClickListener(this);
		findViewById(R.id.rl_team_type).setOnClickListener(this);
		findViewById(R.id.rl_score_type).setOnClickListener(this);
		findViewById(R.id.competion_sub_type).setOnClickListener(this);

		tvSelectCourse = (TextView) findViewById(R.id.tv_select_course);
		tvSelectGroup = (TextView) findViewById(R.id.tv_select_group);
		tvSelectDate = (TextView) findViewById(R.id.tv_select_date);
		tvOpenType = (TextView) findViewById(R.id.tv_open_type);
		tvOpenType.setText(openTypes[1]);
		// Sets the controller default to match the label set above, so the two agree even if the
		// user never opens the visibility dialog.
		mController.openType = 1;
		tvCompetionType = (TextView) findViewById(R.id.tv_competion_type);
		tvCompetionType.setText(gameTypes[0]);
		tvTeamType = (TextView) findViewById(R.id.tv_team_type);
		tvTeamType.setText(teamTypes[0]);
		tvScoreType = (TextView) findViewById(R.id.tv_score_type);
		tvScoreType.setText(scoreTypes1[0]);
		tvCompetionSubType = (TextView) findViewById(R.id.tv_competion_sub_type);
		tvCompetionSubType.setText(gameSubTypes[0]);
		View footer = LayoutInflater.from(this).inflate(R.layout.add_parter_footer, null);
		mListView.addFooterView(footer);
		TextView btnAddPartner = (TextView)footer.findViewById(R.id.btn_add_partner);
		btnAddPartner.setText("+添加球员");
		btnAddPartner.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				gotoSelectUser();
			}
		});
		TextView btnNew = (TextView)footer.findViewById(R.id.btn_clear_data);
		btnNew.setText("新建游戏");
		btnNew.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The positive button only cancels the dialog; only the negative button runs
				// clearData.
				new AlertDialog.Builder(CreateGameActivity.this).setTitle("确定要新建比赛？")
				.setPositiveButton("取消", new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.cancel();
					}
				}).setNegativeButton("确定", new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						clearData();
					}
				}).create().show();
			}
		});
		TextView btnStart = (TextView)footer.findViewById(R.id.btn_input);
		btnStart.setText("开始游戏");
		btnStart.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Checks run in a fixed order and stop at the first failure with a toast: course,
				// group, date, non-empty player list, exactly two teams, then the player counts
				// for the game type.
				if (mController.course == null)
				{
					Toast.makeText(CreateGameActivity.this, "请选择球场", 
							Toast.LENGTH_SHORT).show();
					return;
				}
				List<CupGroup> groups = mController.course.cupGroupModelList;
				if (groups == null || groups.isEmpty() || mController.groupIndex < 0)
				{
					Toast.makeText(CreateGameActivity.this, "请选择球场分场", 
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				String date = tvSelectDate.getText().toString().trim();
				// This placeholder text is set only by clearData, so after a reset the user must
				// pick a date again before starting.
				if ("选择日期".equals(date))
				{
					Toast.makeText(CreateGameActivity.this, "请选择日期", 
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (mController.mListItem == null || mController.mListItem.isEmpty())
				{
					Toast.makeText(CreateGameActivity.this, "请选择小伙伴", 
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				if (mController.getTeamCount() != 2)
				{
					Toast.makeText(CreateGameActivity.this, "必须要分成两队", 
							Toast.LENGTH_SHORT).show();
					return;
				}
				
				// For example, game type 0 with 4 players fails here, while game type 1 with 4
				// players goes on to the per-team check below.
				if (mController.competionType == 0 && mController.mListItem.size() != 3)
				{
					Toast.makeText(CreateGameActivity.this, "斗地主必须要选3人", 
							Toast.LENGTH_SHORT).show();
					return;
				}
				else if (mController.competionType == 1)
				{
					if (mController.mListItem.size() != 4) 
					{
						Toast.makeText(CreateGameActivity.this, "拉斯必须要选4人", 
								Toast.LENGTH_SHORT).show();
						return;
					}
					else if (mController.getPayerCount(1) != 2)
					{
						Toast.makeText(CreateGameActivity.this, "拉斯必须2人一组", 
								Toast.LENGTH_SHORT).show();
						return;
					}
				}
				mController.gameName = etGameName.getText().toString().trim();
				// Group items are built from the final player list just before grouping, so players
				// added or removed earlier are all included; the grouping screen sends the game.
				mController.initGroupItems();
				// This activity is not finished here, so it stays below the grouping screen.
				UIHelper.startActivity(GameCupGroupActivity.class);
			}
		});
		mAdapter = new GameCompetionPlayerAdapter(this, mController);
		// The row button listener is empty, so button clicks on player rows cause no action on
		// this screen.
		mAdapter.setOnListBtnClickListener(new OnListBtnClickListener()
		{
			
			@Override
			public void onBtnClick(int index)
			{
			}
		});
		mListView.setAdapter(mAdapter);
		// Calendar.MONTH is 0-based, so 1 is added. For example, month index 2 and day 5 give
		// mMonth 3, and the padding below produces "-03-05".
		Calendar calendar = Calendar.getInstance();
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH) + 1;
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		String monStr = "";
		if (mMonth > 9)
			monStr = mMonth + "";
		else
			monStr = "0" + mMonth;
		
		String dayStr = "";
		if (mDay > 9)
			dayStr = mDay + "";
		else
			dayStr = "0" + mDay;
		// Only the controller's date is set here; updateUI later copies it into the date label.
		mController.datePlayed = mYear + "-" + monStr + "-" + dayStr;
		etGameName = (EditText)findViewById(R.id.et_game_name);
		
		mIvGameLogo = (RemoteImageView) findViewById(R.id.iv_game_logo);
		mBtnSetLogo = (TextView) findViewById(R.id.btn_set_logo);
		findViewById(R.id.game_logo).setOnClickListener(this);
		
		// Runs last so the header columns are set up once all views have been looked up.
		updateHeader();
	}

	/**
	 * monthOfYear arrives 0-based from the picker and is stored 1-based before the label and
	 * controller are updated.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker dp, int year, int monthOfYear,
				int dayOfMonth) {
			Calendar calendar=Calendar.getInstance();
			mYear = year;
			mMonth = monthOfYear + 1;
			mDay = dayOfMonth;
			updateDateDisplay();
		}
	};
	
	/**
	 * Uses the same zero padding as initView. The label is written first and then read back into
	 * datePlayed, so the label and the controller always hold the same string.
	 */
	private void updateDateDisplay() {
		String monStr = "";
		if (mMonth > 9)
			monStr = mMonth + "";
		else
			monStr = "0" + mMonth;
		
		String dayStr = "";
		if (mDay > 9)
			dayStr = mDay + "";
		else
			dayStr = "0" + mDay;
		tvSelectDate.setText(mYear + "-" + monStr + "-" + dayStr);
		
		mController.datePlayed = tvSelectDate.getText().toString().trim();
	}

	/**
	 * Builds a player from the signed-in user's stored profile values and adds it to the
	 * controller. It is called only when a course with a single group is picked while the player
	 * list is empty.
	 */
	private void addSelf() {
		//添加自己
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
	public void onResume()
	{
		super.onResume();
		// Re-reads the controller's player list every time the screen comes back, so players added
		// to the controller while another screen was on top show up.
		mAdapter.updateData(mController.mListItem, mController.getSelectedGroup());
		mListView.setSelection(mListView.getBottom());
	}
	
	@Override
	public void parseResponse(Request request)
	{
		JSONObject json = request.getDataJSONObject();
		// Responses without a JSON data object are ignored for every request tag.
		if (json == null)
		{
			return;
		}
		int requestTag = request.getRequestTag();
		switch (requestTag)
		{
			// Stores the new game id, flags a refresh through NeedRefresh, opens the score input
			// screen and finishes this activity.
			case ApiClient.GAME_CREATE:
				mController.gameId = json.optInt("game_id");
				NeedRefresh.setNeedRefresh(true);
				
				UIHelper.startActivity(GameCompetionInputActivity.class);
				AppManager.getAppManager().finishActivity(this);
				
				break;
			// For request tag 32, only the game id is stored and a long toast is shown; the screen
			// stays open.
			case 32:
				mController.gameId = json.optInt("game_id");
				Toast.makeText(this, "您的PK成绩已成功保存在成绩单中！", Toast.LENGTH_LONG).show();
				break;
		}
	}
	
	private void selectCourse()
	{
		// Passes action=select to the course list; its result comes back to onActivityResult under
		// SELECT_COURSE_CODE.
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "select");
		UIHelper.startActivityForResult(this, QiuChangActivity.class,
				params, SELECT_COURSE_CODE);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_action:
				UIHelper.startActivity(CompetionListActivity.class);
				break;
			case R.id.btn_back:
				AppManager.getAppManager().finishActivity(this);
				break;
			case R.id.select_course:
				// When the stored handicap index equals 200, a toast is shown and the course
				// picker is not opened.
				if (SharedPrefHelper.getHandicapIndex() == 200)
				{
					Toast.makeText(this, "您好没有差点指数", 
							Toast.LENGTH_SHORT).show();
					return;
				}
				selectCourse();
				break;
			case R.id.select_group: {
				if (mController.course == null)
				{
					Toast.makeText(this, "请先选择球场", 
							Toast.LENGTH_SHORT).show();
					return;
				}
				// With no group names available, the tap does nothing and shows no message.
				if (mController.selectGroup == null
						|| mController.selectGroup.length < 1)
					return;
				new AlertDialog.Builder(this, R.style.dialog).setTitle("请选择")
						.setItems(mController.selectGroup,
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,
														int which)
									{
										dialog.dismiss();
										// Choosing the group that is already selected closes the
										// dialog without refreshing the list.
										if (which == mController.groupIndex)
											return;
										tvSelectGroup.setText(mController.selectGroup[which]);
										mController.groupIndex = which;
										mAdapter.updateData(mController.mListItem, mController.getSelectedGroup());
									}
								}).setNegativeButton("取消", null).show();
				break;
			}
			case R.id.select_date: {
				new DatePickerDialog(this, mDateSetListener,
						mYear, mMonth - 1, mDay).show();
				break;
			}
			case R.id.open_type: {
				new AlertDialog.Builder(this, R.style.dialog)
						.setTitle("请选择")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setItems(openTypes,
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,
														int which)
									{
										dialog.dismiss();
										mController.openType = which;
										tvOpenType.setText(openTypes[which]);
										mAdapter.updateData(mController.mListItem, mController.getSelectedGroup());
									}
								}).setNegativeButton("取消", null).show();
				break;
			}
			case R.id.competion_type: {
				new AlertDialog.Builder(this, R.style.dialog).setTitle("请选择")
						.setItems(gameTypes,
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,
														int which)
									{
										dialog.dismiss();
										tvCompetionType.setText(gameTypes[which]);
										mController.competionType = which;
										// The adapter is told the new game type before its data is
										// refreshed, so the rows are rebuilt for that type.
										mAdapter.setCompetionType(which);
										mAdapter.updateData(mController.mListItem, mController.getSelectedGroup());
										// Each game type has its own score list, so the label
										// and mController.scoreType reset to its first entry.
										mController.scoreType = 0;
										if (which == 0)
											tvScoreType.setText(scoreTypes1[0]);
										else
											tvScoreType.setText(scoreTypes2[0]);
									}
								}).setNegativeButton("取消", null).show();
				break;
			}
			case R.id.rl_team_type: {
				new AlertDialog.Builder(this, R.style.dialog).setTitle("请选择")
						.setItems(teamTypes,
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,
														int which)
									{
										dialog.dismiss();
										tvTeamType.setText(teamTypes[which]);
										mController.teamType = which;
									}
								}).setNegativeButton("取消", null).show();
				break;
			}
			case R.id.rl_score_type: {
				// The list offered depends on the current game type: scoreTypes1 for type 0, and
				// scoreTypes2 for any other type.
				if (mController.competionType == 0)
				{
					new AlertDialog.Builder(this, R.style.dialog).setTitle("请选择")
							.setItems(scoreTypes1,
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,
														int which)
									{
										dialog.dismiss();
										tvScoreType.setText(scoreTypes1[which]);
										mController.scoreType = which;
									}
								}).setNegativeButton("取消", null).show();
				}
				else
				{
					new AlertDialog.Builder(this, R.style.dialog).setTitle("请选择")
							.setItems(scoreTypes2,
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,
														int which)
									{
										dialog.dismiss();
										tvScoreType.setText(scoreTypes2[which]);
										mController.scoreType = which;
									}
								}).setNegativeButton("取消", null).show();
				}
				break;
			}
			case R.id.competion_sub_type: {
				new AlertDialog.Builder(this, R.style.dialog)
						.setTitle("请选择")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setItems(gameSubTypes,
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,
														int which)
									{
										dialog.dismiss();
										tvCompetionSubType.setText(gameSubTypes[which]);
										mController.isDouble = which;
									}
								}).setNegativeButton("取消", null).show();
				break;
			}
			case R.id.game_logo:
			{
				new AlertDialog.Builder(this, R.style.dialog).setTitle("请选择")
						.setItems(new String[] {"相机", "相册"},
								new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog,
														int which)
									{
										// 2 = camera, 1 = album
										if (which == 0)
										{
											pickHeadPhoto(2, true);
										}
										if (which == 1)
										{
											pickHeadPhoto(1, true);
										}
										dismissAlertDialog();
									}
								}).setNegativeButton("取消", null).show();
			}
				break;
		}
	}
	public static final int PHOTO_CROP_DATA = 3;
	/**
	 * Opens the photo picker with the source code and crop flag as extras; the result comes back
	 * to onActivityResult under PHOTO_CROP_DATA.
	 */
	public void pickHeadPhoto(int pick_app, boolean is_crop) {
		Intent intent = new Intent(this, PickHeadPhotoActivity.class);
		intent.putExtra("pick_app", pick_app);
		intent.putExtra("is_crop", is_crop);
		startActivityForResult(intent, PHOTO_CROP_DATA);
	}
	
	/**
	 * Shows the team flag column and hides the handicap column in the list header, which is the
	 * layout this game screen uses.
	 */
	private void updateHeader()
	{
		findViewById(R.id.team_flag).setVisibility(View.VISIBLE);
		findViewById(R.id.flag_line).setVisibility(View.VISIBLE);
		findViewById(R.id.header_tv_handicap).setVisibility(View.GONE);
		findViewById(R.id.header_handicap_line).setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
									Intent data)
	{
		if (requestCode == SELECT_COURSE_CODE
				&& resultCode == RESULT_OK)
		{
			// If the course JSON fails to parse, json stays null and the current course and group
			// are left unchanged.
			JSONObject json = null;
			if (data != null)
			{
				try
				{
					json = new JSONObject(data.getStringExtra("course"));
				} catch (JSONException e)
				{
				}
			}
			if (json != null)
			{
				mController.course = Course.prase(json);
				if (mController.course != null && mController.getGroups() != null)
				{
					tvSelectCourse.setText(mController.course.courseName);
					// A new course resets the group to none (-1) and puts the placeholder back in
					// the label. The single-group case below then selects group 0 automatically.
					tvSelectGroup.setText("分场选择");
					mController.groupIndex = -1;
					mController.selectGroup = mController.getGroups();
					if (mController.selectGroup.length == 1)
					{
						mController.groupIndex = 0;
						tvSelectGroup.setText(mController.selectGroup[0]);
						// The user is added as a player only into an empty list, so existing
						// players are not joined by a second copy of the user.
						if (mController.mListItem.isEmpty())
							addSelf();
					}
					mAdapter.updateData(mController.mListItem, mController.getSelectedGroup());
				}
			}
		}

		if (requestCode == PHOTO_CROP_DATA
				&& resultCode == RESULT_OK)
		{
			String type = "";
			if (data != null)
			{
				type = data.getStringExtra("data");
			}
			// The picker returns a file path under "data". The bitmap is loaded and the file is
			// deleted right away, so the path cannot be read again.
			tempPhoto = BitmapUtility.LoadBitmapFromFile(type);
			BitmapUtility.DeleteFile(type);
			if (tempPhoto != null)
				new AvatarUplaodTask(tempPhoto).execute();
			return;
		}
	}
	
	/**
	 * Set by onActivityResult and read by the upload task's onPostExecute, which shows this field
	 * rather than the task's own bitmap.
	 */
	private Bitmap tempPhoto;
	
	/**
	 * Runs the logo upload off the main thread. The bitmap is written to a PNG file with a UUID
	 * name, sent as the multipart field "photo", and the server's reply text is returned.
	 * NetConsts.UPLOAD_RESULT is returned when there is no file or the upload throws.
	 */
	private final class AvatarUplaodTask extends
			AsyncTask<HashMap<String, Object>, WSError, String>
	{
		
		private String photoUrl = "";
		private Bitmap corpPhoto = null;
		private File photoFile = null;
		private String filename = "";
		
		public AvatarUplaodTask(Bitmap photo)
		{
			corpPhoto = photo;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			showNetLoading();
		}
		
		@Override
		protected String doInBackground(HashMap<String, Object>... args)
		{
			// This branch downloads a bitmap from photoUrl only when no bitmap was given and
			// photoUrl is longer than 10 characters; a download failure leaves corpPhoto null.
			if (corpPhoto == null && photoUrl != null
					&& photoUrl.length() > 10)
			{
				InputStream in = null;
				try
				{
					in = new URL(photoUrl).openStream();
					corpPhoto = BitmapFactory.decodeStream(in);
				} catch (IOException e)
				{
					e.printStackTrace();
				} finally
				{
					if (in != null)
					{
						try
						{
							in.close();
						} catch (IOException e)
						{
						}
					}
				}
			}
			
			if (corpPhoto != null)
			{
				String filePath = Tool.getFileDir(); 
				
				try
				{
					// Removes a fixed-name temp image in the same folder before the new file is
					// written; a failure here is only logged.
					Tool.delFolder(filePath + "TEMPIMG.jpeg");
				} catch (Exception e)
				{
					e.printStackTrace();
				}
				filename = filePath + Tool.getUUID() + ".png";
				photoFile = CropUtil.makeTempFile(corpPhoto, filename);
			}
			
			// When no file could be made, the failure marker is returned without any network call.
			if (photoFile == null)
				return NetConsts.UPLOAD_RESULT;
			
			Map<String, String> params = new HashMap<String, String>();
			params.put("app_key", "YOUR_APP_KEY");
			Map<String, File> files = new HashMap<String, File>();
			files.put("photo", photoFile);
			
			try
			{
				String res = NetworkTool.uploadFileClient(params, files,
						"https://api.handicap.example/v1/res/photo", ".png");
				return res;
			} catch (IOException e)
			{
				return NetConsts.UPLOAD_RESULT;
			}
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			dismissProgressDialog();
			// The failure marker closes the progress dialog and returns without a message.
			if (NetConsts.UPLOAD_RESULT.equals(result))
			{
				return;
			}
			try
			{
				JSONObject json = new JSONObject(result);
				// A result of "1" stores the returned photo_id in the controller, shows the image
				// and hides the set-logo button. Any other result is shown as a toast of the raw
				// JSON, and a reply that is not JSON is ignored.
				if ("1".equals(json.getString("result")))
				{
					mController.mLogoId = json.optInt("photo_id");
					mIvGameLogo.setImageBitmap(tempPhoto);
					mIvGameLogo.setVisibility(View.VISIBLE);
					mBtnSetLogo.setVisibility(View.GONE);
				} else
				{
					showToast(json.toString());
				}
				photoFile = null;
			} catch (JSONException e)
			{
			}
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Only the first back key event finishes this activity through AppManager; repeats
				// from a held key fall through to the default handling.
				if (event.getRepeatCount() == 0)
				{
					AppManager.getAppManager().finishActivity(this);
					return true;
				}
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Adding players needs both a course and a chosen group. The "from" extra marks the request as
	 * coming from the game screen.
	 */
	private void gotoSelectUser()
	{
		if (mController.course == null)
		{
			Toast.makeText(this, "请先选择球场", 
					Toast.LENGTH_SHORT).show();
			return;
		}
		if (mController.groupIndex < 0)
		{
			Toast.makeText(this, "请先选择分球场", 
					Toast.LENGTH_SHORT).show();
			return;
		}
		Bundle b = new Bundle();
		b.putString("from", "game");
		UIHelper.startActivity(AddPartenerActivity.class, b);
	}
	
	/**
	 * Resets the course, group, date label, name, players, visibility and game id, then clears the
	 * controller's local store. mYear, mMonth and mDay are kept, so the date picker reopens on the
	 * last date.
	 */
	private void clearData()
	{
		//清除所有数据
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
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Runs on every destruction, including after clearData, so the saved file always reflects
		// the controller's last state.
		mController.saveToLocal(DATA_FILE);
	}
}
