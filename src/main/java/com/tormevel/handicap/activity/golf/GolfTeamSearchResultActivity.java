/*
 * Lets the user browse golf teams under four tabs, search them by name, apply to join one or open
 * its details, with a login prompt on every resume. Tab 0 loads the user's own teams through
 * getMyTeam, and tabs 1 to 3 load all teams through getAllTeam, sorted by the key that getSort
 * returns. Results are paged 20 at a time into mCommonTeamData, which the adapter shows and the
 * row handlers index by position. Changing tab, pressing search with a new key, clearing the text
 * or pulling down restarts from page 0; pulling up requests the next page. Each reply comes back
 * through parseResponse, and each failure through processError.
 */
package com.tormevel.handicap.activity.golf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.BaseActivity;
import com.tormevel.handicap.activity.LoginActivity;
import com.tormevel.handicap.activity.competion.ImportPartenerActivity;
import com.tormevel.handicap.adapter.golf.ListGolfTeamAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.TeamInfo;
import com.tormevel.handicap.listener.CommonTabOnClickListener;
import com.tormevel.handicap.listener.TeamManageListener;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.StringUtils;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.FourTabLayout;
import com.tormevel.handicap.widget.pulltofresh.OnRefreshListener;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshBase;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshListView;
import com.tormevel.handicap.widget.pulltofresh.StateModeInfo.Mode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GolfTeamSearchResultActivity extends BaseActivity implements
		OnClickListener {
	private ImageView mBtnBack;
	private TextView mBtnAction;
	private PullToRefreshListView mList;
	private ListGolfTeamAdapter mCommonTeamAdapter;
	/**
	 * Rows on screen; replaced by the parsed list on page 0 and appended to on later pages.
	 */
	private List<TeamInfo> mCommonTeamData = new ArrayList<TeamInfo>();

	private FourTabLayout mTabLayout;
	private int page = 0;
	private EditText mETSearch;
	private TextView mBtnSearch;
	private TextView mTvTitle;
	private String mKey = "";
	private String mSort = "default";
	/**
	 * Selected tab; 0 until a tab is clicked.
	 */
	private int mIndex;
	private static final int itemNumber = 20;
	private String[] tabStrs = { "我的球队", "积分排行", "人数排行", "差点指数排行" };
	private String from;
	private boolean isImport;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.team_search_result_layout);
		updateData();
		initUI();
		updateSearch();
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkLoginState();
	}

	private void checkLoginState() {
		// The prompt appears only when not logged in, and it is shown only while the activity is
		// not finishing, so no dialog is opened for a screen that is closing. Its button opens the
		// login screen.
		if (!SharedPrefHelper.hasLogin()) {
			AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(
					"对不起！您还没有登录！").setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							UIHelper.startActivity(LoginActivity.class);
						}
					}).create();
			if (!this.isFinishing()) {
				alertDialog.show();
			}
		}
	}

	private void updateData() {
		// 获得Intent 对象
		Intent myIntent = getIntent();
		if (myIntent != null) {
			Bundle bundle = myIntent.getExtras();
			if (bundle != null) {
				// When these extras are absent, isImport defaults to false and from to null.
				isImport = bundle.getBoolean("is_import");
				from = bundle.getString("from");
			}
		}
	}

	private void updateSearch() {
		// Turns an empty key (or a null one, if StringUtils.isEmpty accepts null) into "" before
		// it is sent.
		if (StringUtils.isEmpty(mKey)) {
			mKey = "";
		}

		mList.setMode(Mode.BOTH);
		showNetLoading();

		// On page 0 the old rows are removed at once, so stale results do not stay on screen while
		// the new page loads.
		if (page == 0) {
			mCommonTeamData.clear();
			mCommonTeamAdapter.notifyDataSetChanged();
		}

		// Example: tab 2 on page 1 calls getAllTeam with offset 20, count 20 and sort "count"; tab
		// 0 sends no sort.
		if (mIndex == 0) {
			ApiClient.getMyTeam(this, mKey, page * itemNumber, itemNumber);
		} else {
			mSort = getSort();
			ApiClient.getAllTeam(this, mKey, page * itemNumber, itemNumber,
					mSort);
		}
	}

	/**
	 * Maps the tab index to the server's sort key; tab 0 and any unknown index give "".
	 */
	private String getSort() {
		switch (mIndex) {
		case 0:
			return "";
		case 1:
			return "credit";
		case 2:
			return "count";
		case 3:
			return "handicap";

		default:
			return "";
		}
	}

	private void initUI() {
		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);

		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvTitle.setText("球队广场");

		mBtnAction = (TextView) findViewById(R.id.btn_action);
		mBtnAction.setOnClickListener(this);
		// INVISIBLE hides the sort button but keeps its space in the title bar.
		mBtnAction.setVisibility(View.INVISIBLE);
		mBtnAction.setText("排序");

		mBtnSearch = (TextView) findViewById(R.id.btn_search);
		mBtnSearch.setOnClickListener(this);

		mETSearch = (EditText) findViewById(R.id.tv_key);
		mETSearch.setHint("搜索球队");

		mETSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Only a change that empties the field reloads; a non-empty key takes effect only
			// through the search button.
			@Override
			public void afterTextChanged(Editable s) {
				String key = s.toString();
				if (TextUtils.isEmpty(key)) {
					// Because mKey becomes "", pressing search on the empty field afterwards sends
					// no request.
					mKey = key;
					page = 0;
					mCommonTeamData.clear();
					mCommonTeamAdapter.notifyDataSetChanged();
					updateSearch();
				}
			}

		});

		mList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
		ListView listView = mList.getRefreshableView();
		mList.setMode(Mode.BOTH);

		mCommonTeamAdapter = new ListGolfTeamAdapter(
				GolfTeamSearchResultActivity.this, R.layout.team_listitem,
				listView);
		listView.setAdapter(mCommonTeamAdapter);
		mCommonTeamAdapter
				.setJoinBtnOnClickListener(new TeamManageListener() {

					@Override
					public void joinTeam(int position) {
						// Position indexes mCommonTeamData directly, so it must match the
						// adapter's rows.
						TeamInfo info = mCommonTeamData.get(position);
						ApiClient.teamApply(GolfTeamSearchResultActivity.this,
								info.team_id);
					}

					@Override
					public void gotoTeamDetail(int position) {
						Bundle bundle = new Bundle();
						TeamInfo info = mCommonTeamData.get(position);
						// In import mode the team's id, name and the caller's "from" value go to
						// the partner import screen; otherwise the whole TeamInfo goes to the team
						// page.
						if (isImport) {

							bundle.putInt("team_id", info.team_id);
							bundle.putString("team_name", info.team_name);
							bundle.putString("from", from);
							UIHelper.startActivity(ImportPartenerActivity.class,
									bundle, 0);

						} else {

							bundle.putSerializable("team", info);
							UIHelper.startActivity(TeamCircleActivity.class,
									bundle, 1);
						}

					}
				});

		mList.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				updateSearch();
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 0;
				updateSearch();
			}
		});

		mTabLayout = (FourTabLayout) findViewById(R.id.tab_layout);
		mTabLayout.setTitles(tabStrs);
		mTabLayout.setCommonTabOnClickListener(new CommonTabOnClickListener() {

			@Override
			public void onItemClick(int index) {
				// A tab switch keeps the current key and reloads from page 0 with the new index.
				mIndex = index;
				page = 0;
				updateSearch();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.btn_search:
			// The same key again sends no request. A new key starts again from the first page.
			if (mETSearch.getText().toString().equals(mKey)) {
				return;
			}

			mKey = mETSearch.getText().toString();
			page = 0;
			updateSearch();
			break;

		default:
			break;
		}
	}

	@Override
	public void parseResponse(Request request) {
		// Runs for every reply, including TEAM_APPLY, so the keyboard is hidden and the refresh
		// indicator ended.
		hideSoftkeboard();
		mList.onRefreshComplete();
		JSONObject jsonObject = null;
		switch (request.getRequestTag()) {
		case ApiClient.GET_MY_TEAM:
		case ApiClient.GET_ALL_TEAM:
			jsonObject = request.getDataJSONObject();
			List<TeamInfo> list = TeamInfo.praseList(jsonObject
					.optJSONArray("team_list"));
			// Empty results show the toast only when no rows are shown yet; an empty later page
			// ends silently and leaves page incremented.
			if (list == null || list.size() < 1) {
				if (mCommonTeamData != null && mCommonTeamData.size() < 1) {
					Toast.makeText(this, "抱歉，暂时未找到相关结果",
							Toast.LENGTH_SHORT).show();
				}
				return;
			}

			if (page == 0) {
				mCommonTeamData.clear();
				// The field now refers to the parsed list itself; the old list was cleared first.
				mCommonTeamData = list;
				// The adapter is attached to the list again for a fresh first page.
				mList.setAdapter(mCommonTeamAdapter);
			} else {
				for (TeamInfo info : list) {
					mCommonTeamData.add(info);
				}
			}

			// Fewer than 20 rows marks the last page, so pull-up is turned off; a full page keeps
			// both directions.
			if (list.size() < itemNumber) {
				mList.setMode(Mode.PULL_DOWN_TO_REFRESH);
			} else {
				mList.setMode(Mode.BOTH);
			}

			// The adapter gets the current tab index along with the rows.
			mCommonTeamAdapter.setData(mCommonTeamData, mIndex);
			mCommonTeamAdapter.notifyDataSetChanged();
			break;
		case ApiClient.TEAM_APPLY:
			// A successful application shows a toast and redraws the rows.
			Toast.makeText(this, "申请成功！", Toast.LENGTH_SHORT).show();
			mCommonTeamAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean processError(Request request) {
		// A failed page also ends the refresh indicator and undoes the pull-up's page++.
		if (request.getRequestTag() == ApiClient.GET_MY_TEAM || request.getRequestTag() == ApiClient.GET_ALL_TEAM) {
			mList.onRefreshComplete();
			if (page > 0) {
				page--;
			}
		}
		return super.processError(request);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Only the first back-key event finishes the activity through AppManager and is
			// consumed.
			AppManager.getAppManager().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
