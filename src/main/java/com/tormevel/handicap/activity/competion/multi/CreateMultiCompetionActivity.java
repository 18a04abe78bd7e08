/*
 * Collects the settings of a multi-round golf competition and submits them through
 * MultiCompetionController. Those settings are the course and course group, date, visibility, game
 * type and sub-type, round count, status, handicap ranking and logo. Every choice is written into
 * the shared mController, and createGame reads it from there on commit; the views only mirror it.
 * With a positive game_id extra the screen enters edit mode and requests the game, and
 * parseResponse fills mController from the GAME_INIT data and calls updateUI. The course comes
 * back from QiuChangActivity, and a cropped logo is uploaded by AvatarUplaodTask, whose photo id
 * becomes mController.mLogoId.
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
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.BaseActivity;
import com.tormevel.handicap.activity.PickHeadPhotoActivity;
import com.tormevel.handicap.activity.QiuChangActivity;
import com.tormevel.handicap.activity.competion.CompetionListActivity;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.Course;
import com.tormevel.handicap.bean.CupGroup;
import com.tormevel.handicap.constants.NetConsts;
import com.tormevel.handicap.controller.MultiCompetionController;
import com.tormevel.handicap.network.NetworkTool;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.BitmapUtility;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.Tool;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.utils.WSError;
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

public class CreateMultiCompetionActivity extends BaseActivity implements View.OnClickListener{
	private TextView mBtnAction;
	private ImageView mBtnBack;
	private TextView mTVTitle;
	
	private TextView tvSelectCourse;
	private TextView tvSelectGroup;
	private TextView tvSelectDate;
	private TextView tvOpenType;
	private TextView tvCompetionType;
	private TextView tvDiffSortBy;
	private TextView tvCompetionSubType;
	private EditText mEtRankSave;
	
	private TextView mtvRotation;
	private TextView mTvGameStatus;
	
	/**
	 * For openTypes, gameTypes, gameSubTypes and diffSortByTypes, the row index is the value
	 * stored in mController. roundTypes is offset by one from roundCount, and competionStatusType
	 * rows go through getStatus.
	 */
	private String[] openTypes = new String[]{"不公开", "公开", "好友可见"};
	private String[] gameTypes = new String[]{"个人赛", "队内赛", "团体队际赛"};
	private String[] gameSubTypes = new String[]{"比杆赛", "4人4球", "4人2球"};
	private String[] roundTypes = new String[]{"单轮赛", "两轮赛", "三轮赛", "四轮赛"};
	private String[] competionStatusType = new String[]{"报名中", "未开赛", "进行中", "已结束"};
	private String[] diffSortByTypes = new String[]{"平均差点微分", "最低差点微分"};
	
	private MultiCompetionController mController;
	
	/**
	 * These fields hold the picked date with a 1-based month (1 to 12). initView replaces the
	 * defaults with today's date.
	 */
	private int mYear=2016;
	private int mMonth=1;
	private int mDay=1;
	
	private TextView mTvCommit;
	private TextView mTvCommit2;
	
	private CheckBox cbIsYoungGame;
	private CheckBox cbIsDiffGame;
	private EditText etGameName;
	
	private RemoteImageView mIvGameLogo;
	/**
	 * Holds the last cropped bitmap so the upload task can display it once the server accepts the
	 * upload.
	 */
	private Bitmap tempPhoto;
	public final static String DATA_FILE = "multicompetionData.dat";
	public static final int PHOTO_CROP_DATA = 3;
	private TextView mBtnSetLogo;
	
	/**
	 * Set only when the intent carries a game_id above 0. It switches the title, triggers gameInit
	 * and shows the second commit button.
	 */
	private boolean isEdit;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Keeps the soft keyboard closed when the form opens, even though it contains edit fields.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The controller must exist before praseIntent writes gameId into it and before initView
        // sets openType.
        mController = new MultiCompetionController();
        setContentView(R.layout.create_multi_competion_layout);
        praseIntent();
        // initView has to run before any updateUI call, because updateUI only writes into views
        // that initView looked up.
        initView();
        
        if(isEdit){
        	mTVTitle.setText("编辑比赛");
        	// parseResponse fills the form when a GAME_INIT response arrives with a data object.
        	ApiClient.gameInit(this, mController.gameId);
        }
    }
	
	private void praseIntent() {
		Intent intent = getIntent();
		if(null != intent){
			Bundle extras = intent.getExtras();
			if(null != extras){
				if(extras.containsKey("game_id")){
					mController.gameId = extras.getInt("game_id");
					// A game_id of 0 or below is still copied into gameId but leaves the screen in
					// create mode.
					if(mController.gameId>0){
						isEdit = true;
					}
				}
			}
		}
	}

	/**
	 * Copies mController into the views after an existing game loads. Labels are looked up by
	 * direct array index, so the stored values must be in range: openType 0-2, diffGameRankBy 0-1,
	 * roundCount 1-4, competionType and competionSubType 0-2. For example, round_count 2 shows
	 * roundTypes[1], "两轮赛".
	 */
	private void updateUI() {
		tvSelectDate.setText(mController.datePlayed);
		etGameName.setText(mController.gameName);
		tvOpenType.setText(openTypes[mController.openType]);
		cbIsDiffGame.setChecked(mController.isDiffGame!=0);
		cbIsYoungGame.setChecked(mController.isTeenager!=0);
		tvDiffSortBy.setText(diffSortByTypes[mController.diffGameRankBy]);
		mtvRotation.setText(roundTypes[mController.roundCount-1]);
		mTvGameStatus.setText(getStatusStr(mController.gameStatus));
		tvCompetionType.setText(gameTypes[mController.competionType]);
		// Team types (1 or 2) show the sub-type and rank-save rows, and the individual type (0)
		// hides them. This is the same rule the game-type dialog applies.
		if(mController.competionType>0){
			findViewById(R.id.competion_sub_type).setVisibility(View.VISIBLE);
			findViewById(R.id.competion_rank_save).setVisibility(View.VISIBLE);
			mEtRankSave.setText(mController.rankSave);
		}else{
			findViewById(R.id.competion_sub_type).setVisibility(View.GONE);
			findViewById(R.id.competion_rank_save).setVisibility(View.GONE);
		}
		tvCompetionSubType.setText(gameSubTypes[mController.competionSubType]);
		// Without a course, the course name, group label, logo and second commit button are all
		// left as they are.
		if(mController.course==null) return;
		tvSelectCourse.setText(mController.course.courseName);
		// A groupIndex of -1 means the saved cup_group_id matched no group, so the group label
		// keeps its default text.
		if(mController.groupIndex>=0){
			tvSelectGroup.setText(mController.selectGroup[mController.groupIndex]);
		}
		// A logo URL from the server replaces the set-logo button with the remote image.
		if(!TextUtils.isEmpty(mController.mLogoUrl)){
			mIvGameLogo.setFullScreen(true);
			mIvGameLogo.setCompress(true);
			mIvGameLogo.setImageUrl(mController.mLogoUrl);
			mIvGameLogo.setVisibility(View.VISIBLE);
			mBtnSetLogo.setVisibility(View.GONE);
		}
		// btn_commit2 is wired only here, once a loaded game has a course. It opens the round list
		// for the existing gameId without submitting the form.
		mTvCommit2=(TextView)findViewById(R.id.btn_commit2);
		mTvCommit2.setOnClickListener(this);
		if(isEdit){
			mTvCommit2.setVisibility(View.VISIBLE);
		}
	}
	

	/**
	 * Binds views and listeners and shows create-mode defaults. Only openType (1, 公开) is also
	 * written into mController here; the other labels just display a fixed entry of their arrays.
	 */
	private void initView() {
		mBtnBack=(ImageView)findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mTVTitle.setText("创建比赛");
		mBtnAction = (TextView) findViewById(R.id.btn_action);
		mBtnAction.setVisibility(View.INVISIBLE);
		mBtnAction.setOnClickListener(this);
		findViewById(R.id.select_course).setOnClickListener(this);
		findViewById(R.id.select_group).setOnClickListener(this);
		findViewById(R.id.select_date).setOnClickListener(this);
		findViewById(R.id.open_type).setOnClickListener(this);
		findViewById(R.id.competion_type).setOnClickListener(this);
		findViewById(R.id.competion_sub_type).setOnClickListener(this);
		findViewById(R.id.select_rotation).setOnClickListener(this);
		findViewById(R.id.competion_status).setOnClickListener(this);
		findViewById(R.id.rl_diff_sort_by).setOnClickListener(this);
		
		tvSelectCourse = (TextView)findViewById(R.id.tv_select_course);
		tvSelectGroup = (TextView)findViewById(R.id.tv_select_group);
		tvSelectDate = (TextView)findViewById(R.id.tv_select_date);
		
		tvOpenType = (TextView)findViewById(R.id.tv_open_type);
		tvOpenType.setText(openTypes[1]);
		mController.openType = 1;
		
		tvCompetionType = (TextView)findViewById(R.id.tv_competion_type);
		tvCompetionType.setText(gameTypes[0]);
		
		tvDiffSortBy = (TextView)findViewById(R.id.tv_diff_sort_by);
		tvDiffSortBy.setText(diffSortByTypes[0]);
		
		cbIsYoungGame=(CheckBox)findViewById(R.id.cb_is_young_game);
		cbIsYoungGame.setOnClickListener(this);
		cbIsDiffGame=(CheckBox)findViewById(R.id.cb_is_diff_game);
		cbIsDiffGame.setOnClickListener(this);
		
		
		tvCompetionSubType = (TextView)findViewById(R.id.tv_competion_sub_type);
		tvCompetionSubType.setText(gameSubTypes[0]);
		mEtRankSave=(EditText) findViewById(R.id.et_competion_rank_save);
		mTvGameStatus = (TextView) findViewById(R.id.tv_competion_status);
		mtvRotation = (TextView)findViewById(R.id.tv_select_rotation);
		mTvGameStatus.setText(competionStatusType[1]);
		mtvRotation.setText(roundTypes[1]);
		
		Calendar instance = Calendar.getInstance();
		mYear = instance.get(Calendar.YEAR);
		mMonth = instance.get(Calendar.MONTH) + 1;//start from 0
		mDay = instance.get(Calendar.DAY_OF_MONTH);
		// Zero-pads month and day to build the yyyy-MM-dd form sent as datePlayed; for example,
		// month 3 and day 7 become "03" and "07".
		String year = mYear+"";
		String month = mMonth>9?mMonth+"":"0"+mMonth;
		String day = mDay>9?mDay+"":"0"+mDay;
		mController.datePlayed = year+"-"+month+"-"+day;
		tvSelectDate.setText(mController.datePlayed);
		etGameName  = (EditText) findViewById(R.id.et_game_name);
		
		//game logo onClick
		mIvGameLogo = (RemoteImageView) findViewById(R.id.iv_game_logo);
		mBtnSetLogo = (TextView) findViewById(R.id.btn_set_logo);
		findViewById(R.id.game_logo).setOnClickListener(this);
		mTvCommit=(TextView)findViewById(R.id.btn_commit);
		mTvCommit.setOnClickListener(this);
	}

	/**
	 * Applies the same padding as initView, then reads the label back, so datePlayed always
	 * matches the text on screen.
	 */
	private void updateDateDisplay() {
		String month = mMonth>9?mMonth+"":"0"+mMonth;
		String day =   mDay>9?mDay+"":"0"+mDay;
	    tvSelectDate.setText(new StringBuffer()
	                    .append(mYear).append("-")
	                    .append(month).append("-")
	                    .append(day));
	    mController.datePlayed = tvSelectDate.getText().toString().trim();
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener = 
			                                       new DatePickerDialog.OnDateSetListener() {
	    // 参数1为用户操作后的DatePicker对象，其他参数为更新后的日期信息
	    @Override
	    public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
	        // 选择后更新用户选择的日期信息
	    	mYear = year;
	    	// The picker's monthOfYear is 0-based, so adding 1 keeps mMonth 1-based, as initView
	    	// sets it.
	    	mMonth = monthOfYear+1;
	    	mDay = dayOfMonth;
	        updateDateDisplay();
	    }
	};
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void parseResponse(Request request) {
		JSONObject data = request.getDataJSONObject();
		// A response with no data object is ignored whatever its tag.
		if(null == data){
			return;
		}
		int tag = request.getRequestTag();
		switch(tag){
		case ApiClient.CREATE_OR_UPDATE_COMPETION://创建比赛
			// optInt yields 0 if game_id is missing. The id and the game type are handed to
			// RoundListActivity, and this screen is then closed through AppManager.
			mController.gameId = data.optInt("game_id");
			Bundle extras = new Bundle();
			extras.putInt("game_id", mController.gameId);
			extras.putInt("game_type", mController.competionType);
			UIHelper.startActivity(RoundListActivity.class, extras);
			AppManager.getAppManager().finishActivity(this);
			break;
		case ApiClient.GAME_INIT://初始化比赛
			mController.gameName = data.optString("game_name");
			mController.datePlayed = data.optString("play_date");
			// Builds a fresh Course from the flat fields so updateUI and the commit checks find a
			// non-null course.
			mController.course = new Course();
			mController.course.courseName = data.optString("course_name");
			mController.course.courseId = data.optInt("course_id");
			mController.courseName = data.optString("course_name");
			mController.cupGroupName = data.optString("cup_group_name");
			mController.cupGroupId = data.optInt("cup_group_id");
			mController.course.cupGroupModelList = CupGroup.praseList(data.optJSONArray("cup_group_list"));
			// getGroupIndex depends on cupGroupModelList and cupGroupId being assigned first,
			// which the preceding lines do. getGroups then supplies the labels for the group
			// dialog.
			mController.groupIndex = getGroupIndex();
			mController.selectGroup = mController.getGroups();
			mController.competionSubType = data.optInt("round_type");
			mController.rankSave = data.optInt("rank_count")+"";
			mController.competionType = data.optInt("game_type");
			mController.roundCount = data.optInt("round_count");
			mController.openType = data.optInt("is_open");
			mController.gameStatus = data.optInt("game_status");
			mController.mLogoUrl = data.optString("logo_url");
			// mLogoId is reset to -1, and only a successful upload in AvatarUplaodTask sets it
			// again; the loaded logo is shown from mLogoUrl.
			mController.mLogoId = -1;
			mController.isTeenager = data.optInt("is_teenager");
			mController.isDiffGame =  data.optInt("is_diff_game");
			mController.diffGameRankBy = data.optInt("rank_by");
			updateUI();
			break;
		}
	}
	
	/**
	 * Searches cupGroupModelList linearly, comparing each cuGroupId with mController.cupGroupId,
	 * and returns the first match's position. It returns -1 when the list is null or nothing
	 * matches; for example, ids [11, 12] with cupGroupId 12 give 1.
	 */
	private int getGroupIndex() {
		if(null == mController.course.cupGroupModelList){
			return -1;
		}
		for(int i=0; i<mController.course.cupGroupModelList.size(); i++){
			if(mController.course.cupGroupModelList.get(i).cuGroupId==
					mController.cupGroupId){
				return i;
			}
		}
		return -1;
	}

	/**
	 * Opens QiuChangActivity with action=select. The chosen course comes back in onActivityResult
	 * under SELECT_COURSE_CODE.
	 */
	private void selectCourse() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "select");
		UIHelper.startActivityForResult(this, QiuChangActivity.class, 
				params, SELECT_COURSE_CODE);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.competion_type:
			new AlertDialog.Builder(this, R.style.dialog)
			.setTitle("请选择").setItems(gameTypes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
					tvCompetionType.setText(gameTypes[which]);
					// The tapped row is stored unchanged as competionType and decides whether the
					// team-only rows are visible.
					mController.competionType = which;
					if(which>0){
						findViewById(R.id.competion_sub_type).setVisibility(View.VISIBLE);
						findViewById(R.id.competion_rank_save).setVisibility(View.VISIBLE);
					}else{
						findViewById(R.id.competion_sub_type).setVisibility(View.GONE);
						findViewById(R.id.competion_rank_save).setVisibility(View.GONE);
					}
				}
			}).setNegativeButton("取消", null).show();
			break;
		case R.id.competion_status:
			new AlertDialog.Builder(this, R.style.dialog)
			.setTitle("请选择").setItems(competionStatusType, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
					// The controller gets the status code from getStatus, while the label uses the
					// row index directly.
					mController.gameStatus = getStatus(which);
					mTvGameStatus.setText(competionStatusType[which]);
				}
			}).setNegativeButton("取消", null).show();
			break;
		case R.id.select_rotation:
			new AlertDialog.Builder(this, R.style.dialog)
			.setTitle("请选择").setItems(roundTypes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
					// Row 0 is a single round, so roundCount is which+1; for example, row 2,
					// "三轮赛", gives 3.
					mController.roundCount = which+1;
					mtvRotation.setText(roundTypes[which]);
				}
			}).setNegativeButton("取消", null).show();
			break;
		case R.id.competion_sub_type:
			new AlertDialog.Builder(this, R.style.dialog)
			.setTitle("请选择").setItems(gameSubTypes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int competionSubType) {
					dialog.dismiss();
					tvCompetionSubType.setText(gameSubTypes[competionSubType]);
					mController.competionSubType = competionSubType;
				}
			}).setNegativeButton("取消", null).show();
			break;
		case R.id.open_type:
			new AlertDialog.Builder(this, R.style.dialog)
			.setTitle("请选择").setItems(openTypes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int openType) {
					dialog.dismiss();
					mController.openType = openType;
					tvOpenType.setText(openTypes[openType]);
				}
			}).setNegativeButton("取消", null).show();
			break;
		case R.id.rl_diff_sort_by:
			new AlertDialog.Builder(this, R.style.dialog)
			.setTitle("请选择").setItems(diffSortByTypes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int diffGameRankBy) {
					dialog.dismiss();
					// Choosing the sort order that is already set leaves both the label and the
					// controller unchanged.
					if(diffGameRankBy==mController.diffGameRankBy) return;
					tvDiffSortBy.setText(diffSortByTypes[diffGameRankBy]);
					mController.diffGameRankBy = diffGameRankBy;
				}
			}).setNegativeButton("取消", null).show();
			break;
		case R.id.cb_is_young_game:
			// The checkbox has already toggled when the click arrives, so isChecked gives the new
			// state, stored as 1 or 0.
			mController.isTeenager = cbIsYoungGame.isChecked()?1:0;
			break;
		case R.id.cb_is_diff_game:
			mController.isDiffGame = cbIsDiffGame.isChecked()?1:0;
			break;
		case R.id.btn_back:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.btn_action:
			UIHelper.startActivity(CompetionListActivity.class);
			break;
		case R.id.btn_commit:
			// The checks run in order: a course, then a non-empty group list with a group chosen,
			// then a date label other than "选择日期". The first failure shows a toast and stops.
			if(null == mController.course){
				Toast.makeText(this, "请选择球场", Toast.LENGTH_SHORT).show();
				return;
			}
			List<CupGroup> cupGroupModelList = mController.course.cupGroupModelList;
			if(cupGroupModelList==null || cupGroupModelList.isEmpty() || mController.groupIndex<0){
				Toast.makeText(this, "请选择球场分场", Toast.LENGTH_SHORT).show();
				return;
			}
			if(("选择日期").equals(tvSelectDate.getText().toString().trim())){
				Toast.makeText(this, "请选择日期", Toast.LENGTH_SHORT).show();
				return;
			}
			// Rank save is trimmed but the game name is copied untrimmed. createGame then reads
			// every setting from mController.
			mController.rankSave = mEtRankSave.getText().toString().trim();
			mController.gameName = etGameName.getText().toString();
			mController.createGame(this);
			break;
		case R.id.select_course:
			// The course picker is not opened when the stored handicap index equals 200.0F
			// exactly; a toast is shown instead.
			if(SharedPrefHelper.getHandicapIndex()== 200.0F){
				Toast.makeText(this, "您好没有差点指数", Toast.LENGTH_SHORT).show();
				return;
			}
			selectCourse();
			break;
		case R.id.select_group:
			if(null == mController.course){
				Toast.makeText(this, "请先选择球场", Toast.LENGTH_SHORT).show();
				return;
			}
			// A course whose group list is null or empty makes this row do nothing.
			if(mController.selectGroup==null||mController.selectGroup.length<1){
				return;
			}
			new AlertDialog.Builder(this, R.style.dialog)
			.setTitle("请选择").setItems(mController.selectGroup, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,int which) {
					dialog.dismiss();
					tvSelectGroup.setText(mController.selectGroup[which]);
					mController.groupIndex = which;
					// The id and name come from cupGroupModelList at the tapped index, so
					// selectGroup must list the groups in the same order.
					mController.cupGroupId = mController.course.cupGroupModelList.get(which).cuGroupId;
					mController.cupGroupName = mController.course.cupGroupModelList.get(which).cupGroupName;
				}
			}).setNegativeButton("取消", null).show();
			break;
		case R.id.select_date:
	        // DatePickerDialog takes a 0-based month, so mMonth is passed as mMonth-1.
	        new DatePickerDialog(this,
	                        mDateSetListener,
	                        mYear, mMonth-1, mDay).show();
	        break;
		case R.id.game_logo:
			new AlertDialog.Builder(this, R.style.dialog)
			.setTitle("请选择").setItems(new String[]{"相机","相册"}, 
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						// Cropping is always requested for the logo.
						pickHeadPhoto(2, true);
					}
					if (which == 1) {
						pickHeadPhoto(1, true);
					}
					dismissAlertDialog();
					
				}
			}).setNegativeButton("取消", null).show();
			break;
		case R.id.btn_commit2:
			Bundle extras1 = new Bundle();
			extras1.putInt("game_id", mController.gameId);
			extras1.putInt("game_type", mController.competionType);
			UIHelper.startActivity(RoundListActivity.class, extras1);
			break;
		}
	}
	
	// fromType 2 opens the camera, 1 the album; the result comes back as PHOTO_CROP_DATA
	public void pickHeadPhoto(int fromType, boolean isCrop){
		Intent intent = new Intent(this, PickHeadPhotoActivity.class);
		intent.putExtra("pick_app", fromType);
		intent.putExtra("is_crop", isCrop);
		startActivityForResult(intent, PHOTO_CROP_DATA);
	}
	
	/**
	 * Uploads the cropped logo off the main thread and, on success, records the returned photo id
	 * in mController.mLogoId.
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
		protected String doInBackground(HashMap<String, Object>... arg) {
			// A bitmap is fetched from photoUrl only when none was passed in. An IOException, or a
			// stream that does not decode, leaves corpPhoto null so nothing is uploaded.
			if (corpPhoto == null && photoUrl != null && photoUrl.length() > 10) {
				InputStream is = null;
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
				String path = Tool.getFileDir();
				try {	
					// Any leftover TEMPIMG.jpeg in the app file directory is removed first;
					// failures there are only logged.
					String tempfile = path + "TEMPIMG.jpeg";
					Tool.delFolder(tempfile);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Each upload gets a new UUID file name, so earlier files are never overwritten.
				filename = path + Tool.getUUID() + ".png";
				photoFile = CropUtil.makeTempFile(corpPhoto, filename);
			}

			// NetConsts.UPLOAD_RESULT serves as the no-upload result, and onPostExecute stops
			// early on it.
			if (photoFile == null)
				return NetConsts.UPLOAD_RESULT;

			Map<String, String> params = new HashMap<String, String>();
			params.put("app_key", "YOUR_APP_KEY");
			Map<String, File> files = new HashMap<String, File>();
			files.put("photo", photoFile);

			// If uploadFileClient throws an IOException, ret keeps the UPLOAD_RESULT value, so
			// onPostExecute treats it as no upload.
			String ret = NetConsts.UPLOAD_RESULT;
			try {
				String photoUrl = "https://photos.example/v1/res/photo";
				ret = NetworkTool.uploadFileClient(params, files, photoUrl, ".png");
			} catch (IOException e) {
			}

			return ret;
		}

		@Override
		protected void onPostExecute(String result) {
			dismissProgressDialog();
			// Runs on the main thread. A "result" field of "1" means accepted: photo_id is stored
			// and the local bitmap is shown instead of the set-logo button. Any other value shows
			// the whole JSON as a toast, and unparsable text is dropped silently.
			if (NetConsts.UPLOAD_RESULT.equals(result))
				return;

			JSONObject json;
			try {
				json = new JSONObject(result);
				if ("1".equals(json.getString("result"))) {
					mController.mLogoId = json.optInt("photo_id");
					mIvGameLogo.setImageBitmap(tempPhoto);
					mIvGameLogo.setVisibility(View.VISIBLE);
					mBtnSetLogo.setVisibility(View.GONE);
				} else {
					showToast(json.toString());
				}
				photoFile = null;
			} catch (JSONException e) {
			}
		}
	}

	private final int SELECT_COURSE_CODE = 1001;
	/**
	 * Handles two independent results: a course picked in QiuChangActivity, and a cropped photo
	 * from PickHeadPhotoActivity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		//选球场之后
		if(SELECT_COURSE_CODE == requestCode && resultCode == RESULT_OK 
				&& null != data){
			JSONObject course = null;
			try {
				// If the "course" extra does not parse as JSON, course stays null and nothing
				// further happens for this branch.
				course = new JSONObject(data.getStringExtra("course"));
			} catch (JSONException e) {
			}
			if(null != course){
				mController.course = Course.prase(course);
				// When the course fails to parse or has no group labels, the method returns before
				// touching any label.
				if(null==mController.course || null==mController.getGroups()){
					return;
				}
				tvSelectCourse.setText(mController.course.courseName);
				// A new course clears the previous group choice, so commit requires picking a
				// group again.
				tvSelectGroup.setText("分场选择");
				mController.groupIndex = -1;
				mController.selectGroup = 	mController.getGroups();
				// A course with exactly one group is selected automatically, filling groupIndex 0
				// and its id and name.
				if(mController.selectGroup.length==1){
					mController.groupIndex = 0;
					mController.cupGroupId = mController.course.cupGroupModelList.get(0).cuGroupId;
					mController.cupGroupName = mController.course.cupGroupModelList.get(0).cupGroupName;
					tvSelectGroup.setText(mController.selectGroup[0]);
				}
			}
		}
		if (requestCode == PHOTO_CROP_DATA && resultCode == RESULT_OK) {
			String path = "";
			if (data != null) {
				// The crop result's "data" extra holds a file path. The bitmap is loaded, the file
				// is deleted, and an upload starts only if loading succeeded.
				path = data.getStringExtra("data");
			}

			tempPhoto = BitmapUtility.LoadBitmapFromFile(path);
			BitmapUtility.DeleteFile(path);
			if (tempPhoto == null)
				return;

			new AvatarUplaodTask(tempPhoto).execute();
			return;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with a repeat count of 0, closes the screen through
		// AppManager and consumes the event. Repeats and other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();	
	}
	
	/**
	 * Maps a picker row to the status code stored in mController.gameStatus; the codes are not the
	 * row indexes but those getStatusStr and the competition list read: 报名中 4, 未开赛 0, 进行中 1,
	 * 已结束 2.
	 */
	private int getStatus(int which) {
		switch(which){
		case 0://报名
			return 4;
		case 1://未开始
			return 0;
		case 2://进行中
			return 1;
		case 3://已结束
			return 2;
		}
		// A row outside 0 to 3 falls back to code 0.
		return 0;
	}
	
	/**
	 * Turns a stored status code back into a label when an existing game is loaded; the inverse of
	 * getStatus.
	 */
	private String getStatusStr(int gameStatus) {
		switch(gameStatus){
		case 0:
			return "未开赛";
		case 1:
			return "进行中";
		case 2:
			return "已结束";
		case 4://报名中
			return "报名中";
		// Any other code, such as 3, is shown as "未开赛", the same as code 0.
		default:
			return "未开赛";
		}
	}
}
