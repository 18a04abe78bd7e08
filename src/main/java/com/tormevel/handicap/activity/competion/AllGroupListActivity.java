/*
 * Shows the groups of one game, read from the game_id extra, and reloads them from the server each
 * time the screen resumes. Tapping a group resets the shared CompetionController, stores the game
 * and group number in it, then opens score input. Two buttons either pick a user to make game
 * admin or open the recorder adjustment screen for this game. Both buttons are hidden when the
 * screen is opened with from_check.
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
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.BaseActivity;
import com.tormevel.handicap.activity.SearchUserActivity;
import com.tormevel.handicap.adapter.competion.ListViewAllGroupAdapter;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class AllGroupListActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mBtnBack;
	private TextView mTVTitle;
	private PullToRefreshListView mLVCommonComment;
	private ListViewAllGroupAdapter mAdapter;
	private ListView commonListView;
	private TextView mBtnRight;
	private TextView mBtnSetAdmin;
	private TextView mBtnSetRecoder;
	private int gameId;
	private List<Group> mData = new ArrayList<>();

	private boolean isFromCheck;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_group_list_layout);

		initUI();
		updateData();
		
	}

	/**
	 * Runs after initUI because it hides buttons found there. A missing game_id extra leaves
	 * gameId at -1.
	 */
	private void updateData() {

		Intent intent = getIntent();
		if (intent != null) {
			gameId = intent.getIntExtra("game_id", -1);
			isFromCheck = intent.getBooleanExtra("from_check", false);
		}
		if (isFromCheck) {
			mBtnSetAdmin.setVisibility(View.GONE);
			mBtnSetRecoder.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume refreshes the list after returning from the recorder or score
		// screens, since pull-to-refresh is turned off.
		updateSearch();
	}

	
	private void updateSearch() {		
		ApiClient.getALlGroupList(this,  gameId);
	}

	private void initUI() {

		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mTVTitle.setText("选择分组");
		mBtnRight = (TextView) findViewById(R.id.btn_action);
		mBtnRight.setOnClickListener(this);
		mBtnRight.setVisibility(View.INVISIBLE);
		mLVCommonComment = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
		mAdapter = new ListViewAllGroupAdapter(this, mData);		
		commonListView = mLVCommonComment.getRefreshableView();		
		mLVCommonComment.setMode(StateModeInfo.Mode.BOTH);
		commonListView.setAdapter(mAdapter);
		// The final mode is DISABLED, so pull gestures do nothing. onRefreshComplete in
		// parseResponse only resets the widget's state.
		mLVCommonComment.setMode(StateModeInfo.Mode.DISABLED);
		
		commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Group group=mData.get(position);
						// Release comes before getInstance so that the state of a group opened
						// earlier is cleared, and the new game id and group number start fresh.
						CompetionController.release();
						CompetionController.getInstance().gameId=gameId;
						CompetionController.getInstance().groupNo=group.groupNo;
						UIHelper.startActivity(CompetionInputActivity.class);
			}

			
		});
		
		 mBtnSetAdmin= (TextView) findViewById(R.id.btn_set_admin);
		 mBtnSetRecoder= (TextView) findViewById(R.id.btn_set_recorder);
		 mBtnSetAdmin.setOnClickListener(this);
		 mBtnSetRecoder.setOnClickListener(this);
	}


	 
 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_back:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.btn_set_admin:
			gotoSelectUser();
			break;
		case R.id.btn_set_recorder:
			Bundle bundle=new Bundle();
			bundle.putInt("game_id", gameId);
			// The recorder screen receives this game's id as the game_id extra.
			UIHelper.startActivity(AjustGroupActivity.class,bundle);
			break;
		default:
			break;
		}
	}
 
	// ///////////////////////////////////////////////////////////////////////
	// 设置管理员
	private static final int SELECT_USER_CODE = 101;
	
	private void gotoSelectUser() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_main", false);
		intent.putExtras(bundle);
		intent.setClass(this, SearchUserActivity.class);
		startActivityForResult(intent, SELECT_USER_CODE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SELECT_USER_CODE && resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}

			Bundle bundle = data.getExtras();
			String userId = bundle.getString("user_id");
			// The chosen user is sent straight to the server as admin. The result is only
			// confirmed by a toast in parseResponse.
			ApiClient.setGameAdmin(this, gameId, userId);
		}
	}
 

	@Override
	public void parseResponse(Request request) {
		switch (request.getRequestTag()) {
		case ApiClient.GET_GROUP_LIST:
			// Refresh completion is signalled even when the reply has no data.
			mLVCommonComment.onRefreshComplete();
			
			JSONObject data = request.getDataJSONObject();
			if (null != data) {
				JSONArray array=data.optJSONArray("group_list");
				// mData is replaced, not filled, so item clicks index the same newly parsed list
				// that the adapter is given.
				mData=Group.prase(array);
				mAdapter.updateData(mData);
			}
			break;
		case ApiClient.SET_GAME_ADMIN:
			Toast.makeText(this,"设置管理员成功!",Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
