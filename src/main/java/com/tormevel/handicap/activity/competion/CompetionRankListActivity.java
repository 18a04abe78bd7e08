/*
 * Shows a competition ranking page on the inherited web view screen, with buttons to go back to
 * the main screen, open the group's live feed, and enter scores. Game and group ids and the
 * recorder flags are read from the launching intent during init. Each resume asks the server for
 * the group's feed count, and parseResponse writes that count into the feed button's label. The
 * score button is made visible here only when the intent marks the user as recorder, and where it
 * leads depends on the record type.
 */
package com.tormevel.handicap.activity.competion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.FriendsCircleActivity;
import com.tormevel.handicap.activity.WebViewActivity;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.controller.CompetionController;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.UIHelper;

import org.json.JSONObject;

public class CompetionRankListActivity extends WebViewActivity implements View.OnClickListener {

	/**
	 * Set to -1 when the intent lacks the extra; isRecorder and recordType default to 0.
	 */
	private int gameId;
	private int groupId;
	private int feedCount;
	private int isRecorder;
	private int recordType;
	@Override
	protected int getLayoutId() {
		return R.layout.competion_rank_list_layout;
	}
	
	@Override
	protected void init() {
		super.init();
		// The extras must be read before the visibility check below, because that check depends on
		// isRecorder.
		praseData();
		findViewById(R.id.btn_back_main).setOnClickListener(this);
		findViewById(R.id.btn_comment).setOnClickListener(this);
		findViewById(R.id.btn_to_score).setOnClickListener(this);
		if(isRecorder == 1) {
			findViewById(R.id.btn_to_score).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The count is requested on every resume, not just once in init, so it is fetched again
		// whenever the screen returns to the front, for example after the feed screen closes.
		ApiClient.getFeedCount(this, groupId);
	}
	
	private void praseData() {
		Intent intent = getIntent();
		if (intent != null) {
			gameId = intent.getIntExtra("game_id", -1);
			groupId = intent.getIntExtra("group_id", -1);
			isRecorder = intent.getIntExtra("is_recorder", 0);
			recordType = intent.getIntExtra("record_type", 0);
		}
	}

	private void updateFeedCount() {
		// A count of zero or less leaves the label as the layout sets it. Larger counts are
		// capped: 150 shows "(99+)" and 7 shows "(7)".
		if(feedCount > 0) {
			TextView tv = (TextView) findViewById(R.id.btn_comment);
			if(feedCount > 99) {
				tv.setText("直播比赛(99+)");
			} else {
				tv.setText("直播比赛("+feedCount+")");
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_main:
			AppManager.getAppManager().backToMain();
			break;
		case R.id.btn_comment:
			Bundle b = new Bundle();
			b.putInt("group_id", groupId);
			b.putString("group_name", "比赛直播");
			UIHelper.startActivity(FriendsCircleActivity.class, b);
			break;
		case R.id.btn_to_score:
			// Record type 0 goes straight to score entry. Any other value first lists the game's
			// groups so that one can be picked.
			if(recordType == 0) {
				//记分员录入成绩
				CompetionController.release();
				// The shared controller is released first, and the instance obtained afterwards is
				// given only this game's id.
				CompetionController.getInstance().gameId = gameId;
				UIHelper.startActivity(CompetionInputActivity.class);
			} else {
				//先选择分组
				Bundle bundle = new Bundle();
				bundle.putInt("game_id", gameId);
				UIHelper.startActivity(GroupListActivity.class, bundle);
			}
			break;
		}
	}
	
	@Override
	public void parseResponse(Request request) {
		// Only the feed-count reply is handled. A null data object leaves feedCount unchanged, and
		// a missing key gives 0 through optInt, which updateFeedCount ignores.
		if (request.getRequestTag() == ApiClient.GAME_GET_FEED_COUNT) {
			JSONObject json = request.getDataJSONObject();
			if (json == null)
				return;
			feedCount = json.optInt("feed_count");
			updateFeedCount();
		}
	}
}
