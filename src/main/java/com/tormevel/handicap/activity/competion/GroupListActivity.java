/*
 * Lists one game's groups for a recorder to pick from. The game id comes from the intent in
 * onCreate, and the group list is requested again on every onResume. The GET_GROUP_LIST reply
 * replaces mData and the adapter's data. Picking a row resets the shared CompetionController,
 * stores the game id and that group's number on it, and opens score entry. The title-bar button
 * opens the game's group scores.
 */
package com.tormevel.handicap.activity.competion;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.BaseActivity;
import com.tormevel.handicap.adapter.competion.ListViewGroupAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.Group;
import com.tormevel.handicap.controller.CompetionController;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshListView;
import com.tormevel.handicap.widget.pulltofresh.StateModeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupListActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mBtnBack;
	private TextView mBtnRight;
	private TextView mTVTitle;
	private ListView commonListView;
	private ListViewGroupAdapter mAdapter;
	private PullToRefreshListView mLVCommonComment;
	private int gameId;
	
	/**
	 * Starts empty so the adapter has a list before the first reply. parseResponse swaps in a new
	 * list, and row clicks read whichever list is current.
	 */
	private List<Group> mData = new ArrayList<>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_list_layout);
		initUI();
		// This runs inside onCreate, before the first onResume, so gameId is set by the time the
		// first request goes out.
		updateData();
	}

	private void updateData() {
		Intent intent = getIntent();
		if (intent != null) {
			// Set to -1 when the extra is missing, and that value is then sent in the requests.
			gameId = intent.getIntExtra("game_id", -1);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		updateSearch();
	}

	private void updateSearch() {
		ApiClient.getGroupList(this, gameId);
	}

	private void initUI() {
		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		
		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mTVTitle.setText("选择分组");
		
		mBtnRight = (TextView) findViewById(R.id.btn_action);
		mBtnRight.setText("查看成绩");
		mBtnRight.setOnClickListener(this);
		mBtnRight.setVisibility(View.VISIBLE);
		
		mLVCommonComment = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
		mAdapter = new ListViewGroupAdapter(this, mData);
		commonListView = mLVCommonComment.getRefreshableView();
		// The mode is set to BOTH and then to DISABLED, leaving the list in DISABLED mode;
		// refreshes come only from onResume.
		mLVCommonComment.setMode(StateModeInfo.Mode.BOTH);
		commonListView.setAdapter(mAdapter);
		mLVCommonComment.setMode(StateModeInfo.Mode.DISABLED);
		
		commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position indexes mData directly, so the row order must match the
				// list handed to the adapter.
				Group group = mData.get(position);
				// The controller is released, and the fresh instance gets only the game id and the
				// chosen groupNo before score entry opens.
				CompetionController.release();
				CompetionController.getInstance().gameId = gameId;
				CompetionController.getInstance().groupNo = group.groupNo;
				//跳转录入成绩页面
				UIHelper.startActivity(CompetionInputActivity.class);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.btn_action:
			Bundle b = new Bundle();
			b.putInt("game_id", gameId);
			UIHelper.startActivity(GroupScoreActivity.class, b);
			break;
		}
	}
	
	@Override
	public void parseResponse(Request request) {
		if (request.getRequestTag() == ApiClient.GET_GROUP_LIST) {
			// The refresh indicator is completed before the reply is parsed.
			mLVCommonComment.onRefreshComplete();
			JSONObject json = request.getDataJSONObject();
			mData = Group.prase(json.optJSONArray("group_list"));
			mAdapter.updateData(mData);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
