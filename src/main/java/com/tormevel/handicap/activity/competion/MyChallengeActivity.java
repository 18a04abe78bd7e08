/*
 * Shows the user's challenges in two tabs, sent and received, as a paged pull-to-refresh list.
 * onResume and tab switches call updateSearch, which clears the rows and resets to page 0.
 * updateData then asks for itemNumber rows starting at itemNumber * page, with the tab index as
 * the type. parseResponse replaces the rows on page 0 and appends them otherwise, and tapping a
 * row opens CreateChallengeActivity to edit that challenge.
 */
package com.tormevel.handicap.activity.competion;

import android.app.Activity;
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
import com.tormevel.handicap.activity.golf.CreateChallengeActivity;
import com.tormevel.handicap.adapter.competion.ListMyChallengeAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.Challenge;
import com.tormevel.handicap.listener.CommonTabOnClickListener;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.CommonTabLayout;
import com.tormevel.handicap.widget.pulltofresh.OnRefreshListener;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshBase;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshListView;
import com.tormevel.handicap.widget.pulltofresh.StateModeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的挑战列表
 */
public class MyChallengeActivity extends BaseActivity implements View.OnClickListener {

	/** 返回 */
	private ImageView mBtnBack;

	/** 标题 */
	private TextView mTVTitle;

	/** 右侧按钮 */
	private TextView mRightButton;

	/** 挑战数据 */
	private List<Challenge> mData = new ArrayList<Challenge>();

	/** 列表 */
	private PullToRefreshListView mLVCommonComment;

	private ListView commonListView;

	private ListMyChallengeAdapter mAdapter;

	/**
	 * Zero-based page index; pull-up increments it and pull-down or updateSearch resets it.
	 */
	private int page = 0;

	private int itemNumber = 10;
	
	private CommonTabLayout tabLayout;
	
	private String[] tabTitles = {"我发起的挑战", "我收到的挑战"};
	
	/**
	 * Selected tab index, sent as the request type; 0 and 1 follow the order of tabTitles.
	 */
	private int tab = 0;
	
	/**
	 * Row to drop when a reply with tag 42 arrives; -1 means none.
	 */
	private int removePosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_challenge_layout);
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from page 0 every time the screen comes to the foreground, including right after
		// onCreate.
		updateSearch();
	}

	/** Asks for the current page; pulling up and down come here. */
	private void updateData() {
		// Both pull directions are re-enabled before each request; a short or null reply narrows
		// this to pull-down only.
		mLVCommonComment.setMode(StateModeInfo.Mode.BOTH);
		showNetLoading();
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Page 3 sends start 30 and count 10.
		params.put("start", itemNumber*page);
		params.put("count", itemNumber);
		params.put("type", tab);
		ApiClient.getMyChallenge(this, params);
	}

	private void initUI() {
		mRightButton = (TextView) findViewById(R.id.btn_action);
		// INVISIBLE hides the button but keeps its layout space; the button is still wired to open
		// MainCompetionActivity.
		mRightButton.setVisibility(View.INVISIBLE);
		mRightButton.setOnClickListener(this);

		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);

		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mTVTitle.setText("比赛列表");

		mLVCommonComment = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
		mAdapter = new ListMyChallengeAdapter(this, mData,
				R.layout.my_challenge_listitem);
		commonListView = mLVCommonComment.getRefreshableView();

		mLVCommonComment.setMode(StateModeInfo.Mode.BOTH);
		commonListView.setAdapter(mAdapter);

		mLVCommonComment.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down reloads the first page, and pull-up asks for the next one, which
				// parseResponse appends.
				page = 0;
				updateData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				page++;
				updateData();
			}

		});

		commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
            	// Opens the tapped challenge for editing, passing its challengeId with is_edit
            	// set.
            	Bundle bundle = new Bundle();
            	bundle.putInt("challenge_id", mData.get(position).challengeId);
            	bundle.putBoolean("is_edit", true);
            	UIHelper.startActivity(CreateChallengeActivity.class, bundle, 0);
            }
        });
		
		commonListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Returning false leaves the long press unhandled.
                return false;
            }
        });
		
		tabLayout = (CommonTabLayout) findViewById(R.id.tab_layout);
		tabLayout.setTitles(tabTitles);
		tabLayout.setCommonTabOnClickListener(new CommonTabOnClickListener() {
			
			@Override
			public void onItemClick(int index) {
				switchTab(index);
			}
		});
	}
	
	private void switchTab(int index) {
		// Tapping the current tab does nothing; a different tab reloads from page 0 with the new
		// type.
		if(tab == index){
			return;
		}
		
		tab = index;
		updateSearch();
	}

	private void updateSearch() {
		// The rows are cleared and the adapter refreshed before the request, so the previous tab's
		// rows do not linger while it loads.
		mData.clear();
		page = 0;
		mAdapter.notifyDataSetChanged();
		updateData();
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.btn_action:
			UIHelper.startActivity(MainCompetionActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void parseResponse(Request request) {
		int tag = request.getRequestTag();
		switch (tag) {
		case ApiClient.GET_MY_CHALLENGE:
			mLVCommonComment.onRefreshComplete();
			JSONObject dataJSONObject = request.getDataJSONObject();
			List<Challenge> relts = new ArrayList<Challenge>();
			relts = Challenge.praseList(dataJSONObject);
			
			// A null parse shows a no-data toast and switches off pull-up, and the loaded rows are
			// kept.
			if (relts == null) {
				showToast("抱歉,暂时没有数据!");
				mLVCommonComment.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
			} else {
				// Fewer than itemNumber rows, for example 4, switch off pull-up; a full page keeps
				// the BOTH mode that updateData set.
				if (relts.size() < itemNumber) {
					mLVCommonComment.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
				}

				// Page 0 swaps in the parsed list itself, while later pages append to mData.
				// setData then gives the adapter whichever list is current.
				if (page == 0) {
					mData = relts;
	
				} else {
					for (Challenge b : relts) {
						mData.add(b);
					}
				}
				mAdapter.setData(mData);
				mAdapter.notifyDataSetChanged();
			}
			break;
		case 42:
			
			// A tag-42 reply removes a row only when removePosition lies within mData, then resets
			// it to -1.
			if(mData == null || removePosition < 0 || removePosition >= mData.size()){
				return;
			}
			
			mData.remove(removePosition);
			mAdapter.notifyDataSetChanged();
			removePosition = -1;
			Toast.makeText(this, "删除成功!", Toast.LENGTH_SHORT).show();
		default:
			break;
		}
	}

	@Override
	public boolean processError(Request request) {
		// A failed page also ends the refresh indicator and undoes the pull-up's page++.
		if (request.getRequestTag() == ApiClient.GET_MY_CHALLENGE) {
			mLVCommonComment.onRefreshComplete();
			if (page > 0) {
				page--;
			}
		}
		return super.processError(request);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored; with request code 1 the list reloads from
		// page 0.
		if (resultCode != Activity.RESULT_OK)
			return;// 如果用户有回退操作

		switch (requestCode) {
		case 1:
			updateSearch();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press closes the screen through AppManager; repeats from a held key go to
		// the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
