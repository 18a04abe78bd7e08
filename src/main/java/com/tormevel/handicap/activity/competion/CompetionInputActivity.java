/*
 * Drives the golf scorecard entry screen, with game state kept on the shared CompetionController
 * singleton. onCreate wires the views and asks the controller for data. The GAME_CUP_LNIT response
 * stores the members and game details on the controller, then updateHeader fills the hole header
 * and hands the members to MyAdapter. Each edit reported by the adapter is saved live, and the
 * Save button submits through the controller. Touches on the header and the list are forwarded to
 * the header's horizontal scroll view so both scroll together.
 */
package com.tormevel.handicap.activity.competion;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.BaseActivity;
import com.tormevel.handicap.adapter.MyAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.HoleUser;
import com.tormevel.handicap.bean.ScoreCup;
import com.tormevel.handicap.controller.CompetionController;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.Tool;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.HoleInputHeaderItemLayout;
import com.tormevel.handicap.widget.ScoreInputLayout;
import com.tormevel.handicap.widget.scroll.MyHScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CompetionInputActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout mHead;
	private ImageView mBtnBack;
	private TextView mBtnAction;
	private TextView mTVTitle;
	private ListView mListView1;
	private HorizontalScrollView headSrcrollView;
	private TextView btnToScore; // 切换到计分详情
	private TextView btnSetRecorder;//录入组别
	private ScoreInputLayout mInputLayout;
	private CompetionController mController;
	private HoleInputHeaderItemLayout itemTotal;
	private TextView tvTotal;
	private TextView tvCardInfo;//卡片信息
	private View contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mController = CompetionController.getInstance();
		mController.needRefrsh = true;
		setContentView(R.layout.competion_input_layout);
		updateData();
		initViews();
		// Must come after initViews, because the response path leads to updateHeader, which uses
		// tvCardInfo, mHead, contentLayout and myAdapter set there.
		mController.requestData(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The tip reappears on every resume until "知道了" is tapped, which records it via
		// showScoreInputTips; "取消" only dismisses it.
		if(!mController.hasShowScoreInputTips()) {
			new AlertDialog.Builder(this).setTitle("提示!").setMessage("录入的成绩会实时自动保存!").setPositiveButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();	
				}
			}).setNegativeButton("知道了", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mController.showScoreInputTips();
					dialog.cancel();
				}
			}).create().show();
		}
	}

	private void initViews() {
		initHeader();
		initList();
		btnSetRecorder = (TextView) findViewById(R.id.btn_set_recorder);
		btnSetRecorder.setOnClickListener(this);
		// The group-selection button is shown only while groupNo is negative.
		if(mController.groupNo  >= 0) {
			btnSetRecorder.setVisibility(View.GONE);
		}
		contentLayout = findViewById(R.id.content_layout);
	}

	public void initList() {
		mInputLayout = (ScoreInputLayout) findViewById(R.id.score_input_layout);
		mListView1 = (ListView) findViewById(R.id.listView1);

		mListView1.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());

		// headSrcrollView must already be assigned here, which is why initViews calls initHeader
		// before initList.
		myAdapter = new MyAdapter(this, (MyHScrollView) headSrcrollView,
                mInputLayout);
		mListView1.setAdapter(myAdapter);
		/** 数据修改回调 **/
		myAdapter.setDataChangedListenr(new MyAdapter.DataChangendListener() {
			@Override
			public void onDataChanged() {
				mController.saveLiveScore2Server(CompetionInputActivity.this);
			}
		});
	}

	private void updateData() {}

	private com.tormevel.handicap.adapter.MyAdapter myAdapter;

	private void initHeader() {
		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mTVTitle.setText("记分卡");
		mBtnAction = (TextView) findViewById(R.id.btn_action);
		mBtnAction.setVisibility(View.VISIBLE);
		mBtnAction.setText("保存");
		mBtnAction.setOnClickListener(this);
		btnToScore = (TextView) findViewById(R.id.btn_to_score);
		btnToScore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mController.gotoScoreDetail();
			}
		});

		mHead = (LinearLayout) findViewById(R.id.head);
		tvCardInfo = (TextView) findViewById(R.id.tv_card_info);
		mHead.setFocusable(true);
		mHead.setClickable(true);
		mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());

		headSrcrollView = (HorizontalScrollView) mHead
				.findViewById(R.id.horizontalScrollView1);
		
		headSrcrollView.setHorizontalFadingEdgeEnabled(false);
		headSrcrollView.scrollTo(0, 0);
		// item00 is the fixed label column, titled "球洞" over "标杆".
		HoleInputHeaderItemLayout headItem = (HoleInputHeaderItemLayout) mHead
				.findViewById(R.id.item00);
		headItem.setVisibility(View.VISIBLE);
		TextView tvCup = (TextView) headItem.findViewById(R.id.tv_cup);
		TextView tvPar = (TextView) headItem.findViewById(R.id.tv_par);
		tvCup.setText("球洞");
		tvPar.setText("标杆");

		headItem.setBackgroundColor(getResources().getColor(R.color.header_blue));
		// The total column's lower text, tvTotal, is filled with the par sum in updateHeader.
		itemTotal = (HoleInputHeaderItemLayout) mHead.findViewById(R.id.itemTotal);
		TextView tvTotalCup = (TextView) itemTotal.findViewById(R.id.tv_cup);
		tvTotal = (TextView) itemTotal.findViewById(R.id.tv_par);
		tvTotalCup.setText("总杆");
	}
	
	/**
	 * Needs at most 18 holes, since only 18 header ids exist, and more would index past viewIds.
	 * Only the first cupList.size() cells are bound and made visible.
	 */
	private void updateHeader(List<ScoreCup> cupList) {
		tvCardInfo.setText(mController.buildCardInfo());
		int[] viewIds = new int[] { 
				R.id.item01, 
				R.id.item02,
				R.id.item03, 
				R.id.item04, 
				R.id.item05, 
				R.id.item06, 
				R.id.item07,
				R.id.item08, 
				R.id.item09, 
				R.id.item10, 
				R.id.item11, 
				R.id.item12, 
				R.id.item13, 
				R.id.item14, 
				R.id.item15,
				R.id.item16, 
				R.id.item17, 
				R.id.item18 
				};
		headerItemLayouts = new HoleInputHeaderItemLayout[cupList.size()];

		for (int i = 0; i < cupList.size(); i++) {
			headerItemLayouts[i] = (HoleInputHeaderItemLayout) mHead .findViewById(viewIds[i]);
		}
		// Only positive pars are summed, so pars 4, 3, 0 and 5 give a total of 12.
		int total = 0;
		for (int i = 0; i < headerItemLayouts.length; i++) {
			headerItemLayouts[i].setData(cupList.get(i));
			int par = cupList.get(i).par;
			if (par > 0) {
				total += par;
			}
			headerItemLayouts[i].setVisibility(View.VISIBLE);
		}
		tvTotal.setText(total + "");
		
		// A member with no holes of their own gets a list of ScoreCup.clone copies rather than a
		// reference to cupList itself. Members who already have holes keep them.
		for(int i = 0; i< mController.mScoreUser.size(); i++) {
			if(mController.mScoreUser.get(i).scoreCupList == null || mController.mScoreUser.get(i).scoreCupList.isEmpty()) {
				mController.mScoreUser.get(i).scoreCupList = cloneList(cupList);
			}
		}

		//适配scrollview
		myAdapter.updateData(mController.mScoreUser, cupList.size());
		int screenWidth = Tool.getScreenWidth(this);
		// Each column is 60dp, covering the holes plus two extra columns, with a 10dp margin. For
		// 9 holes that needs 60×11+10 = 670dp. If the screen is wider, the content is fixed at
		// 660dp with a 10dp left margin and the scroll hint is hidden.
		int needWidth = Tool.dip2px(this, 60) * (cupList.size() + 2) + Tool.dip2px(this, 10);
		if(screenWidth - needWidth > 0 ) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
			layoutParams.width = Tool.dip2px(this, 60) * (cupList.size() + 2) ;
			layoutParams.setMargins(Tool.dip2px(this, 10), 0, 0, 0);
			contentLayout.setLayoutParams(layoutParams);
			findViewById(R.id.scroll_tips).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds a new list of the same length, holding ScoreCup.clone of each element in order.
	 */
	List<ScoreCup> cloneList(List<ScoreCup> srcList) {
		List<ScoreCup> result = new ArrayList<ScoreCup>(srcList.size());
		for(int i = 0; i < srcList.size() ; i++) {
			result.add(ScoreCup.clone(srcList.get(i)));
		}
		return result;
	}
	
	HoleInputHeaderItemLayout[] headerItemLayouts;

	/**
	 * Returning false lets the touched view still handle the event itself, while the header scroll
	 * view receives the same event.
	 */
	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			headSrcrollView.onTouchEvent(event);
			return false;
		}
	}
	
	/**
	 * If the base class does not handle the error, the screen is closed. The base result is
	 * returned unchanged either way.
	 */
	@Override
	public boolean processError(Request request) {//未处理的错误需要退出页面
		boolean processed = super.processError(request);
		if(!processed) {
			AppManager.getAppManager().finishActivity(this);
		}
		return processed;
	}

	@Override
	public void parseResponse(Request request) {
		// A response without a data object is ignored for every tag.
		JSONObject data = request.getDataJSONObject();
		if (data == null) {
			return;
		}
		switch (request.getRequestTag()) {
		case ApiClient.GAME_CUP_LNIT: {
			List<ScoreCup> cupList = ScoreCup.praseList(data.optJSONArray("score_cup_list"));
			List<HoleUser> userList = HoleUser.praseList(data.optJSONArray("member_list"));
			// With no members, nothing is stored on the controller and the header stays unfilled.
			if(userList == null || userList.size() == 0) {
				return;
			}
			mController.mScoreUser = userList;
			mController.gameUrl = data.optString("game_url");
			mController.gameName = data.optString("game_name");
			mController.datePlayed = data.optString("played_date");
			mController.courseName = data.optString("course_name");
			mController.cupGroupName = data.optString("cup_group_name");
			mController.feedCount = data.optInt("feed_count");
			mController.groupId = data.optInt("group_id");
			// Runs after the controller fields are assigned, because it reads
			// mController.mScoreUser.
			updateHeader(cupList);
			break;
		}
		case ApiClient.GAME_SUBMIT_SCORE: {//保存成绩成功
			Toast.makeText(this, "保存成功!", Toast.LENGTH_SHORT).show();
			break;
		}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: {
			AppManager.getAppManager().finishActivity(this);
			break;
		}
		case R.id.btn_action: {
			commit();
			break;
		}
		// Opens group selection for the current game, passing the controller's gameId under
		// "game_id".
		case R.id.btn_set_recorder: {//选择某个组别
			Bundle bundle = new Bundle();
			bundle.putInt("game_id", mController.gameId);
			UIHelper.startActivity(AjustGroupActivity.class, bundle);
			break;
		}
		default: break;
		}
	}
	
	/**
	 * Stops at the first hole with a score of zero or less, showing a toast and returning false.
	 * With no members it returns true.
	 */
	private boolean checkScores() {
		for (int i = 0; i < mController.mScoreUser.size(); i++) {
			List<ScoreCup> scoreCupList = mController.mScoreUser.get(i).scoreCupList;
			for(int j = 0; j< scoreCupList.size(); j++) {
				if(scoreCupList.get(j).score <= 0) {
					Toast.makeText(this, "请录入完整!", Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * The confirmation toast comes later, when the GAME_SUBMIT_SCORE response reaches
	 * parseResponse.
	 */
	private void commit() {
		mController.saveScore2Server(this);
	}
	

	/** 点击返回按钮 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event counts; repeats go to super. If the score input panel is open,
		// back closes the panel; otherwise it closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (mInputLayout.getVisibility() == View.VISIBLE) {// 输入成绩面板
				mInputLayout.setVisibility(View.GONE);
				return true;
			} else {
				AppManager.getAppManager().finishActivity(this);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
