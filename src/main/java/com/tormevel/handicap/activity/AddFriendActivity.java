/*
 * Searches users by a key, lists them page by page in a pull-to-refresh list, and sends a relation
 * request when a row's button is pressed. onCreate builds the views and fires the first search.
 * updateSearch asks ApiClient for page `page`, and the reply comes back through parseResponse,
 * which either replaces the rows (page 0) or appends them. The page counter and the key are shared
 * state: the search button and pull-down reset page to 0, pull-up increments it, and processError
 * rolls back a failed increment. initUI must run before updateSearch, because updateSearch uses
 * mList and mETSearch.
 */
package com.tormevel.handicap.activity;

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
import com.tormevel.handicap.adapter.ListAddFriendAdapter;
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

public class AddFriendActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Page size, and also the test for the last page in parseResponse: a page shorter than this
	 * turns pull-up off.
	 */
	private static final int itemNumber = 10;// 每一页返回的数据条数
	private ImageView mBtnBack;
	private TextView mBtnSearch;
	private EditText mETSearch;
	private TextView mTvTitle;
	private PullToRefreshListView mList;
	private ListAddFriendAdapter mLVCommonUserAdapter;
	/**
	 * Rows shown by the adapter. parseResponse swaps in the parsed list on page 0, so this
	 * reference can change; it is handed back to the adapter with setData each time.
	 */
	private List<User> mCommonUserData = new ArrayList<>();
	private String mKey;
	private int addFrinedPosition = -1;

	/**
	 * Zero-based page index; the request offset is page * itemNumber.
	 */
	private int page = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_user_layout);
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
		if (intent == null)
			return;
		Bundle bundle = intent.getExtras();
	}

	/**
	 * Sends one search for the current key and page; for example, page 2 asks for offset 20 with
	 * 10 rows. A key that StringUtils.isEmpty reports as empty is sent as "". Mode goes back to
	 * BOTH so pull-up works until a short page turns it off, and the box is refilled with the key.
	 * The reply arrives in parseResponse or processError.
	 */
	private void updateSearch() {
		if (StringUtils.isEmpty(mKey)) {
			mKey = "";
		}
		mList.setMode(StateModeInfo.Mode.BOTH);
		mETSearch.setText(mKey);
		ApiClient.searchAddFriend(AddFriendActivity.this, mKey, page * itemNumber, itemNumber);
		showNetLoading();
	}

	private void initUI() {
		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		mBtnSearch = (TextView) findViewById(R.id.btn_search);
		mBtnSearch.setOnClickListener(this);
		findViewById(R.id.btn_action).setVisibility(View.INVISIBLE);
		mETSearch = (EditText) findViewById(R.id.et_search);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("好友管理");
		mList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
		ListView mListView = mList.getRefreshableView();
		mList.setMode(StateModeInfo.Mode.BOTH);
		mLVCommonUserAdapter = new ListAddFriendAdapter(this, mCommonUserData, R.layout.search_user_listitem);
		mLVCommonUserAdapter.setBtnClickListener(new OnListBtnClickListener() {
			@Override
			public void onBtnClick(int position) {
				// The adapter reports a row button press by position. That user's id goes to
				// relationApply, and the success toast appears when the APPLY_RELATION reply
				// reaches parseResponse.
				if (mCommonUserData != null && mCommonUserData.get(position) != null) {
					addFrinedPosition = position;

					ApiClient.relationApply(AddFriendActivity.this, mCommonUserData.get(position).userId);
				}
			}
		});
		mListView.setAdapter(mLVCommonUserAdapter);
		// Hidden until a search returns at least one row.
		mList.setVisibility(View.GONE);
		mList.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up loads the next page, which parseResponse appends; pull-down reloads from
				// page 0, which replaces the rows.
				page++;
				updateSearch();
			}

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page = 0;
				updateSearch();
			}
		});
		// 点击listview触发
		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						Bundle bundle = new Bundle();
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_search:
				if (StringUtils.isEmpty(mETSearch.getText().toString())) {
					mKey = "";
				} else {
					mKey = mETSearch.getText().toString();
				}
				// Clearing first keeps old rows from showing while the new search is loading; the
				// new key starts from the first page.
				page = 0;
				mCommonUserData.clear();
				mLVCommonUserAdapter.notifyDataSetChanged();
				updateSearch();
				break;
			case R.id.btn_back:
				AppManager.getAppManager().finishActivity(AddFriendActivity.this);
				break;
			default:
				break;
		}
	}

	@Override
	public void parseResponse(Request request) {
		// Runs for every finished request. The refresh indicator is ended first, whichever pull
		// started the request.
		hideSoftkeboard();
		mList.onRefreshComplete();
		switch (request.getRequestTag()) {
			case ApiClient.TAG_REQ_SEARCH_USER:
				List<User> data = User.parseUsers(request
						.getDataJSONObject());
				if (data != null && data.size() >= 1) {
					// Page 0 replaces the rows with the parsed list; later pages are appended in
					// order.
					if (page == 0) {
						mCommonUserData.clear();
						mCommonUserData = data;
						mList.setAdapter(mLVCommonUserAdapter);
					} else {
						for (User user : data) {
							mCommonUserData.add(user);
						}
					}
					// A short page means there are no more results, so only pull-down stays
					// enabled. For example, 7 rows when 10 were asked.
					if (data.size() < itemNumber) {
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
				} else {
					// An empty reply hides the list and shows the not-found message only when no
					// rows are shown yet; after an empty later page, the loaded rows stay.
					if (mCommonUserData != null && mCommonUserData.size() < 1) {
						mList.setVisibility(View.GONE);
						Toast.makeText(AddFriendActivity.this, "抱歉，暂时未找到相关结果", Toast.LENGTH_SHORT)
								.show();
						return;
					}
				}
				break;
			case ApiClient.APPLY_RELATION:
				Toast.makeText(this, "添加成功,等待对方同意!", Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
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

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a held back key finishes the screen through AppManager and
		// consumes the event; repeats and other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(AddFriendActivity.this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
