/*
 * Shows an editable scorecard of 9 or 18 holes and submits it. The card comes in as a JSON array
 * in the launching Intent. Each hole is bound to a row view, and a shared keypad (this activity is
 * its listener) edits whichever row holds focus. Every edit updates the data list and the row,
 * recomputes the front and back sums, and saves a local draft. Submission runs checks and
 * confirmation dialogs, posts through ApiClient, and on the matching response opens the result
 * page, clears the draft and closes.
 */
package com.tormevel.handicap.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.ScoreCup;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.ScoreInputLayout;
import com.tormevel.handicap.widget.ScoreItemLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScoreDetailActivity extends BaseActivity implements
		ScoreInputLayout.ScoreInputListener {

	/**
	 * Per-hole data, parallel to mItemViews: index i of each list is the same hole. It stays an
	 * empty list when the extras are missing or hold invalid JSON.
	 */
	private List<ScoreCup> mData = new ArrayList<ScoreCup>();
	private TextView mTVTitle;
	private List<ScoreItemLayout> mItemViews; // 数据值
	private ScoreInputLayout mInputLayout;
	/**
	 * Index into mItemViews of the row that keypad input edits; -1 means no row has been selected
	 * yet, and every keypad handler returns early in that case.
	 */
	private int fouceIndex = -1;
	private TextView tvOut;
	private TextView tvIn;
	private TextView tvTotal;
	private TextView btnSubmit;
	int scoreId;
	private ImageView btnDelete;
	private TextView tvWitness;
	/**
	 * Chosen witness id; null or "" both mean no witness, since every check uses
	 * TextUtils.isEmpty.
	 */
	private String userId;
	private final static int SELECT_USER_CODE = 101;
    private ScrollView srollView;
    private String carrdInfo;
    private TextView tvCardInfo;
    private TextView tvGlobalScore;
    String courseName;
    private int globalScore;
    int courseId;
    /**
     * Cached sum of all positive hole scores, set only by updateScore and read by submitScore and
     * saveScore.
     */
    private int totalScore;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_detail);
		updateData();
		init();
	}

	/**
	 * On a JSON parse error mData keeps its empty default, so init reports no data instead of
	 * crashing. Missing int extras read as 0 through Bundle.getInt.
	 */
	private void updateData() {
		Intent intent = this.getIntent();
		if (intent == null) {
			return;
		}
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		String temp = bundle.getString("data");
		if (!TextUtils.isEmpty(temp)) {
			try {
				JSONArray jsonArray = new JSONArray(temp);
				mData = ScoreCup.praseList(jsonArray);
			} catch (JSONException e) {
			}
		}
		this.scoreId = bundle.getInt("score_id");
        this.courseName = bundle.getString("course_name");
        this.courseId = bundle.getInt("course_id");
        this.globalScore = bundle.getInt("global_score");
        this.carrdInfo= bundle.getString("card_info");
	}

	private void init() {

		mBtnClickListener = new BtnClickListener();

		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mTVTitle.setText("记分卡");

		findViewById(R.id.btn_back).setOnClickListener(mBtnClickListener);

		// These early returns leave mInputLayout, the total views and the submit button
		// unassigned, which is why onKeyDown null-checks mInputLayout.
		if (mData == null || mData.isEmpty()) {
			Toast.makeText(this, "未找到数据", Toast.LENGTH_SHORT).show();
			return;
		}
		// Only 9 or 18 holes are accepted; the second-nine block is hidden for a 9-hole card.
		if (mData.size() == 9) {
			findViewById(R.id.ll_second).setVisibility(View.GONE);
			mItemViews = new ArrayList<ScoreItemLayout>(9);
		} else if (mData.size() == 18) {
			findViewById(R.id.ll_second).setVisibility(View.VISIBLE);
			mItemViews = new ArrayList<ScoreItemLayout>(18);
		} else {
			Toast.makeText(this, "数据出错,请重试", Toast.LENGTH_SHORT).show();
			return;
		}

		mItemViews.add((ScoreItemLayout) findViewById(R.id.item00));
		mItemViews.add((ScoreItemLayout) findViewById(R.id.item01));
		mItemViews.add((ScoreItemLayout) findViewById(R.id.item02));
		mItemViews.add((ScoreItemLayout) findViewById(R.id.item03));
		mItemViews.add((ScoreItemLayout) findViewById(R.id.item04));
		mItemViews.add((ScoreItemLayout) findViewById(R.id.item05));
		mItemViews.add((ScoreItemLayout) findViewById(R.id.item06));
		mItemViews.add((ScoreItemLayout) findViewById(R.id.item07));
		mItemViews.add((ScoreItemLayout) findViewById(R.id.item08));
		if (mData.size() > 9) {
			mItemViews.add((ScoreItemLayout) findViewById(R.id.item09));
			mItemViews.add((ScoreItemLayout) findViewById(R.id.item10));
			mItemViews.add((ScoreItemLayout) findViewById(R.id.item11));
			mItemViews.add((ScoreItemLayout) findViewById(R.id.item12));
			mItemViews.add((ScoreItemLayout) findViewById(R.id.item13));
			mItemViews.add((ScoreItemLayout) findViewById(R.id.item14));
			mItemViews.add((ScoreItemLayout) findViewById(R.id.item15));
			mItemViews.add((ScoreItemLayout) findViewById(R.id.item16));
			mItemViews.add((ScoreItemLayout) findViewById(R.id.item17));
		}

		mInputLayout = (ScoreInputLayout) findViewById(R.id.score_input_layout);
		tvIn = (TextView) findViewById(R.id.tv_in);
		tvOut = (TextView) findViewById(R.id.tv_out);
		tvTotal = (TextView) findViewById(R.id.tv_total);

		// The listener captures index so a tap moves focus to that row: the old row is
		// unhighlighted first, so only one row is highlighted at a time.
		for (int i = 0; i < mItemViews.size(); i++) {
			mItemViews.get(i).initData(mData.get(i));
			final int index = i;
			mItemViews.get(i).setOnItemSelectListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					if (fouceIndex >= 0) {
						mItemViews.get(fouceIndex).removeFouce();
					}
					fouceIndex = index;
					mItemViews.get(index).setFouce();

					showInputLayout();

				}
			});
		}

		// Runs after the rows are bound so the initial sums and totalScore reflect any scores
		// already in the data.
		updateScore();
		mInputLayout.setScoreInputListener(this);

		btnSubmit = (TextView) findViewById(R.id.btn_submit);
		tvOut = (TextView) findViewById(R.id.tv_out);
		tvIn = (TextView) findViewById(R.id.tv_in);
		tvTotal = (TextView) findViewById(R.id.tv_total);
		tvWitness = (TextView) findViewById(R.id.tv_select_witness);

		findViewById(R.id.select_witness).setOnClickListener(mBtnClickListener);
		btnSubmit.setOnClickListener(mBtnClickListener);
		
		tvGlobalScore = (TextView) findViewById(R.id.tv_global);
		// The goal score is inserted as bold HTML; it is 0 when the extra was absent.
		tvGlobalScore.setText(Html.fromHtml("目标成绩：<font color='#000000'> <b>"
				+ globalScore + "</b> <font>"));
		
		
		btnDelete = (ImageView) findViewById(R.id.icon_delete);
		
		tvCardInfo = (TextView) findViewById(R.id.tv_card_info);
		if(TextUtils.isEmpty(carrdInfo)){
		    tvCardInfo.setVisibility(View.GONE);
		}else{
		    tvCardInfo.setVisibility(View.VISIBLE);
		    tvCardInfo.setText(carrdInfo);
		}
		srollView = (ScrollView) findViewById(R.id.scroll_view);
	}

	/**
	 * Scrolls to the bottom only when the keypad first becomes visible, not on every row tap.
	 */
	private void showInputLayout() {
		if (mInputLayout.getVisibility() != View.VISIBLE) {
			mInputLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.input_line).setVisibility(View.VISIBLE);
			 srollView.fullScroll(ScrollView.FOCUS_DOWN);   
		}
	}

	/**
	 * Removes the row highlight but leaves fouceIndex set, so the keypad callbacks still target
	 * that row if invoked later.
	 */
	private void hideInputLayout() {
		if (fouceIndex < 0) {
			return;
		}
		mItemViews.get(fouceIndex).removeFouce();
		if (mInputLayout.getVisibility() == View.VISIBLE) {
			mInputLayout.setVisibility(View.GONE);
			findViewById(R.id.input_line).setVisibility(View.GONE);
			 srollView.fullScroll(ScrollView.FOCUS_UP);   
		}
	}

	/**
	 * Scores of zero or below are skipped, so unfilled holes add nothing: first-nine scores 4, 5,
	 * -1 give out = 9. The back nine is summed only for 18-hole cards. tvIn and tvOut hold plain
	 * integers because submitReallyReally parses them back.
	 */
	private void updateScore() {

		int in = 0;
		int out = 0;

		for (int i = 0; i < mData.size() && i < 9; i++) {
			if (mData.get(i).score > 0) {
				out += mData.get(i).score;
			}
		}

		if (mData.size() == 18) {
			for (int i = 9; i < mData.size() && i < 18; i++) {
				if (mData.get(i).score > 0) {
					in += mData.get(i).score;
				}
			}
		}
		totalScore = in + out;
		tvIn.setText(String.valueOf(in));
		tvOut.setText(String.valueOf(out));
		tvTotal.setText(Html.fromHtml("提交成绩：<font color='#01b00d'> <b>" + String.valueOf(totalScore)
				+ "</b> <font>"));
	}

	@Override
	public void inputNumber(int number) {
		if (fouceIndex < 0) {
			return;
		}

		int cur = mItemViews.get(fouceIndex).getScore();
		if (cur > 0) {
			if (cur > 0 && cur <= 9) {
				number += cur * 10;
			} else {
				if (!ScoreItemLayout.isNewFocus) {
					Toast.makeText(this, "只能输入两位数", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}

		mData.get(fouceIndex).score = number;
		mItemViews.get(fouceIndex).setScore(number);
		updateScore();
		saveScore();
	}

	@Override
	public void inputNext() {

		if (fouceIndex < 0) {
			return;
		}
		mItemViews.get(fouceIndex).removeFouce();

		if (fouceIndex == mItemViews.size() - 1) {
			fouceIndex = 0;
		} else {
			++fouceIndex;
		}

		mItemViews.get(fouceIndex).setFouce();
	}

	@Override
	public void inputLast() {
		if (fouceIndex < 0) {
			return;
		}

		mItemViews.get(fouceIndex).removeFouce();

		if (fouceIndex == 0) {
			fouceIndex = mItemViews.size() - 1;
		} else {
			--fouceIndex;
		}

		mItemViews.get(fouceIndex).setFouce();
	}

	@Override
	public void intputDelete() {

		if (fouceIndex < 0) {
			return;
		}

		int cur = mItemViews.get(fouceIndex).getScore();
		if (cur == -1) {
			return;
		}
		if (cur >= 0 && cur <= 9) {
			mItemViews.get(fouceIndex).deleteScore();
			mData.get(fouceIndex).score = 0;
		}

		if (cur > 9) {
			int temp = cur / 10;
			mItemViews.get(fouceIndex).setScore(temp);
			mData.get(fouceIndex).score = temp;
		}
		saveScore();
		updateScore();
	}

	@Override
	public void intputHide() {
		hideInputLayout();
	}

	/**
	 * Checks run in a fixed order: every hole is filled, then no hole is 0, then an 18-hole total
	 * is at least 60. Only after that does choosing a witness matter. With no witness, an extra
	 * confirmation is shown before the total is confirmed.
	 */
	private void submitScore() {

		if (!isCompeted()) {
			Toast.makeText(this, "成绩录入还没有完成！", Toast.LENGTH_SHORT).show();
			return;
		}

		if (isHasZero()) {
			Toast.makeText(this, "不能录入0杆!", Toast.LENGTH_SHORT).show();
			return;
		}

		if (mData.size() == 18 && totalScore < 60) {
			Toast.makeText(this, "总杆数不能少于60杆！", Toast.LENGTH_SHORT)
					.show();
			return;
		}

		if (TextUtils.isEmpty(userId)) {
			new AlertDialog.Builder(this)
					.setTitle("您没有选择见证人，确认提交？")
					.setPositiveButton(R.string.common_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							})
					.setNegativeButton("确认提交",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									submitReally();
								}
							}).create().show();
		} else {
			submitReally();
		}
	}

	/**
	 * Shows the HTML total text for a last confirmation. In this dialog and in submitScore's, the
	 * positive button cancels and the negative button carries the confirm action.
	 */
	private void submitReally() {
		new AlertDialog.Builder(this)
				.setTitle("您本次提交成绩为:")
				.setMessage(tvTotal.getText().toString() + "杆")
				.setPositiveButton(R.string.common_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						})
				.setNegativeButton("确认提交",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								submitReallyReally();
							}
						}).create().show();
	}

	/**
	 * tvOut and tvIn are parsed back to integers, and observer_id is sent only when a witness is
	 * chosen, so userId must then hold a decimal string. The reply arrives in parseResponse,
	 * tagged SCORE_SUBMIT.
	 */
	private void submitReallyReally() {

		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("score_id", scoreId);
		if (!TextUtils.isEmpty(userId)) {
			params.put("observer_id", Integer.valueOf(userId));
		}
		params.put("out", Integer.valueOf(tvOut.getText().toString()));
		params.put("in", Integer.valueOf(tvIn.getText().toString()));
		params.put("cup_scores", buildScoreJson());
		ApiClient.submitScore(this, params);

	}

	/**
	 * One element per hole, built by each row from its own state plus that hole's yards from
	 * mData. Both submission and the local draft use this JSON.
	 */
	private String buildScoreJson() {
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < mItemViews.size(); i++) {
			jsonArray.put(mItemViews.get(i).getData(mData.get(i).yards));
		}

		return jsonArray.toString();
	}

	/**
	 * Any row reporting a negative score counts as unfilled, so a single empty hole blocks
	 * submission.
	 */
	private boolean isCompeted() {
		for (int i = 0; i < mItemViews.size(); i++) {
			if (mItemViews.get(i).getScore() < 0) {
				return false;
			}
		}

		return true;
	}

	private boolean isHasZero() {
		for (int i = 0; i < mItemViews.size(); i++) {
			if (mItemViews.get(i).getScore() == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens user search for a result under SELECT_USER_CODE; the chosen user comes back in
	 * onActivityResult.
	 */
	private void gotoSelectUser() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_main", false);
		intent.putExtras(bundle);
		intent.setClass(this, SearchUserActivity.class);
		startActivityForResult(intent, SELECT_USER_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Stores the chosen witness and turns the arrow icon into a delete button. Tapping it
		// resets userId to "", restores the label and icon, and detaches the listener, so the icon
		// is only clickable while a witness is set.
		if (requestCode == SELECT_USER_CODE && resultCode == RESULT_OK) {
			if (intent == null) {
				return;
			}
			Bundle b = intent.getExtras();
			String userName = b.getString("user_name");
			userId = b.getString("user_id");
			tvWitness.setText(userName);
			btnDelete.setImageResource(R.drawable.parter_delete);
			btnDelete.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					userId = "";
					tvWitness.setText("选择见证人");
					btnDelete.setImageResource(R.drawable.icon_right_arrow);
					btnDelete.setOnClickListener(null);
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open keypad; only a second press finishes the activity, through
		// AppManager instead of the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			
			if(mInputLayout != null && mInputLayout.getVisibility() == View.VISIBLE){
				hideInputLayout();
				return true;
			}
			
			AppManager.getAppManager().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class BtnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_back:
				AppManager.getAppManager().finishActivity(
						ScoreDetailActivity.this);
				break;
			case R.id.btn_submit:
				submitScore();
				break;
			case R.id.select_witness:
				gotoSelectUser();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void parseResponse(Request request) {
		JSONObject json = request.getDataJSONObject();
		if (json == null) {
			return;
		}

		if (request.getRequestTag() == ApiClient.SCORE_SUBMIT) { // 提交成绩返回结果
		    String url = json.optString("score_url");
		    int scoreId = json.optInt("score_id");
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putInt("score_id", scoreId);
			bundle.putString("date_played", json.optString("date_played"));
			bundle.putInt("course_id", courseId);
			UIHelper.startActivity(ScoreDetailWebViewActivity.class, bundle, 0);
			SharedPrefHelper.saveScore("");//清除本地数据
            SharedPrefHelper.saveScoreId(-1);
			Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show();
			AppManager.getAppManager().finishActivity(this);
		}
	}
	
	/**
	 * Saves the draft only once some hole has a positive score. It stores the same fields this
	 * activity reads from its extras, with the current per-hole JSON in place of the original
	 * data.
	 */
	private void saveScore() {
	        if(totalScore > 0){
	            SharedPrefHelper.saveScoreId(scoreId);
	            SharedPrefHelper.saveCourseName(courseName);
	            SharedPrefHelper.saveCourseId(courseId);
                SharedPrefHelper.saveGlobalScore(globalScore);
                SharedPrefHelper.saveScore(buildScoreJson());
                SharedPrefHelper.saveCardInfo(carrdInfo);
            }
	}

}
