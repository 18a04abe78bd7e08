/*
 * Shows a paged, searchable list of users to invite to the team whose id comes in the launching
 * intent's "team_id" extra, and sends an invite when a row's button is pressed. onCreate reads the
 * team id, wires the views, then issues the first search. The search button, pull-down and pull-up
 * all go through updateSearch, which requests 10 users starting at page * 10. Results arrive
 * asynchronously in parseResponse, which replaces the list on page 0 or appends to it otherwise,
 * and decides whether pull-up paging stays enabled. processError rolls the page counter back when
 * a search fails.
 */
package com.tormevel.handicap.activity.golf;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.BaseActivity;
import com.tormevel.handicap.adapter.golf.ListViewInviteAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.User;
import com.tormevel.handicap.listener.OnListBtnClickListener;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.StringUtils;
import com.tormevel.handicap.widget.pulltofresh.OnRefreshListener;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshBase;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshListView;
import com.tormevel.handicap.widget.pulltofresh.StateModeInfo;

import java.util.ArrayList;
import java.util.List;

public class InviteUserActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBtnBack;
	private EditText mETSearch;
	private TextView mTvTitle;
	private TextView mBtnSearch;
	private String mKey;
	private PullToRefreshListView mList;
	private ListViewInviteAdapter mLVCommonUserAdapter;
	private List<User> mCommonUserData = new ArrayList<User>();
	/**
	 * Zero-based page index; updateSearch sends page * itemNumber as the start offset, so page 3
	 * asks for users from offset 30.
	 */
	private int page = 0;
	private static final int itemNumber = 10;
	/**
	 * Stays 0 if the intent lacks the "team_id" extra, and is then sent as-is in both the list
	 * request and the invite request.
	 */
	private int teamId;
	/**
	 * When true, a tag-31 response starts a fresh search from page 0 instead of only redrawing the
	 * list.
	 */
	private boolean needRefresh;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_user_layout);
		// updateData must run before updateSearch so the first request already carries the team
		// id, and initUI must run before it because updateSearch uses mList and mETSearch.
		updateData();
		initUI();
		updateSearch();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void updateData() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		Bundle extra = intent.getExtras();
		if (extra != null && extra.containsKey("team_id")) {
			teamId = extra.getInt("team_id");
		}
	}

	private void updateSearch() {
		// A null key is turned into an empty string, which is sent as the search key and written
		// back into the search box.
		if (StringUtils.isEmpty(mKey)) {
			mKey = "";
		}
		// Re-enables pull-up paging before each request; parseResponse narrows it again when a
		// short page shows the end was reached.
		mList.setMode(StateModeInfo.Mode.BOTH);
		mETSearch.setText(mKey);
		ApiClient.getInviteList(this, teamId, mKey, page * itemNumber, itemNumber);
		showNetLoading();
	}

	private void initUI() {
		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		mBtnSearch = (TextView) findViewById(R.id.btn_search);
		mBtnSearch.setOnClickListener(this);
		View rightButton = findViewById(R.id.btn_action);
		rightButton.setVisibility(View.INVISIBLE);
		mETSearch = (EditText) findViewById(R.id.et_search);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("邀请队员");
		mList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
		ListView commonListView = mList.getRefreshableView();
		mList.setMode(StateModeInfo.Mode.BOTH);
		mLVCommonUserAdapter = new ListViewInviteAdapter(this, mCommonUserData, R.layout.search_user_listitem);
		mLVCommonUserAdapter.setFriendManagment(true);
		mLVCommonUserAdapter.setBtnClickListener(new OnListBtnClickListener() {

			@Override
			public void onBtnClick(int position) {
				// The position from the adapter's button callback indexes straight into the
				// backing list; the invite result comes back later as an INVITE_TEAM response.
				if (mCommonUserData != null && mCommonUserData.get(position) != null) {
					User user = mCommonUserData.get(position);
					ApiClient.inviteTeam(InviteUserActivity.this, user.userId, teamId);
				}
			}
		});
		commonListView.setAdapter(mLVCommonUserAdapter);
		// Hidden until parseResponse has at least one user to show.
		mList.setVisibility(View.GONE);
		mList.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Advances before requesting; if the request fails, processError steps it back so
				// the next pull-up retries the same page.
				page++;
				updateSearch();
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 0;
				updateSearch();
			}
		});
		commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
	}

	/**
	 * 点击事件监听方法
	 * */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: {
			AppManager.getAppManager().finishActivity(this);
		}
			break;
		case R.id.btn_search: {
			// An empty box searches with an empty key; the list is cleared and paging reset so
			// results from an earlier key don't mix with the new ones.
			if (StringUtils.isEmpty(mETSearch.getText().toString())) {
				mKey = "";
			} else {
				mKey = mETSearch.getText().toString();
			}
			mCommonUserData.clear();
			mLVCommonUserAdapter.notifyDataSetChanged();
			page = 0;
			updateSearch();
		}
			break;
		}
	}

	@Override
	public void parseResponse(Request request) {
		// Every response, whatever its tag, first closes the keyboard and ends the pull-to-refresh
		// animation.
		hideSoftkeboard();
		mList.onRefreshComplete();
		switch (request.getRequestTag()) {
		case ApiClient.TAG_REQ_SEARCH_USER: {
			List<User> listUserModel = User.parseUsers(request.getDataJSONObject());
			// An empty result only hides the list and shows the no-results toast when nothing is
			// displayed yet; an empty later page leaves earlier pages visible.
			if (listUserModel == null || listUserModel.size() < 1) {
				if (mCommonUserData != null && mCommonUserData.size() < 1) {
					mList.setVisibility(View.GONE);
					Toast.makeText(this, "抱歉，暂时未找到相关结果", Toast.LENGTH_SHORT).show();
				}
				return;
			}
			// Page 0 replaces the backing list with the parsed one, which is why setData below
			// hands the current list to the adapter; later pages append to it.
			if (page == 0) {
				mCommonUserData.clear();
				mCommonUserData = listUserModel;
				mList.setAdapter(mLVCommonUserAdapter);
			} else {
				for (User user : listUserModel) {
					mCommonUserData.add(user);
				}
			}
			// A page shorter than itemNumber means no more results: with 7 users returned, pull-up
			// is disabled and only pull-down remains.
			if (listUserModel.size() < itemNumber) {
				mList.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
			} else {
				mList.setMode(StateModeInfo.Mode.BOTH);
			}
			if (mCommonUserData.size() > 0) {
				mList.setVisibility(View.VISIBLE);
			} else {
				mList.setVisibility(View.GONE);
			}
			mLVCommonUserAdapter.setData(mCommonUserData);
			mLVCommonUserAdapter.notifyDataSetChanged();
		}
			break;
		case 31: {
			if (needRefresh) {
				page = 0;
				updateSearch();
				needRefresh = false;
			} else {
				mLVCommonUserAdapter.notifyDataSetChanged();
			}
		}
			break;
		case ApiClient.INVITE_TEAM: {
			Toast.makeText(this, "邀请成功,等待对方同意!", Toast.LENGTH_SHORT).show();
			break;
		}
		}
	}

	@Override
	public boolean processError(Request request) {
		// A failed page also ends the refresh indicator and undoes the pull-up's page++.
		if (request.getRequestTag() == ApiClient.TAG_REQ_SEARCH_USER) {
			mList.onRefreshComplete();
			if (page > 0) {
				page--;
			}
		}
		return super.processError(request);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of the back key, not auto-repeat, finishes the screen through
		// AppManager, the same as the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
