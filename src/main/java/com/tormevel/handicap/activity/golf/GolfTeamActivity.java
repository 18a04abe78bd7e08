/*
 * Shows the signed-in user's golf teams as a paged, searchable pull-to-refresh list, with a menu
 * for registering or creating a team. Pages of 20 come from ApiClient.getMyTeam and are held in
 * the TeamModel instance, which both the list adapter and the row click handlers read by position.
 * A new search key, a pull-down, a weight change or a pending NeedRefresh flag resets page to 0
 * and clears the model, so the next reply replaces the rows; a pull-up asks for the next page and
 * appends to them. Replies arrive in parseResponse and failures in processError, both keyed by
 * request tag.
 */
package com.tormevel.handicap.activity.golf;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.BaseActivity;
import com.tormevel.handicap.adapter.golf.ListMyGolfTeamAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.TeamInfo;
import com.tormevel.handicap.listener.TeamManageListener;
import com.tormevel.handicap.model.IModel;
import com.tormevel.handicap.model.TeamModel;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.NeedRefresh;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.pulltofresh.OnRefreshListener;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshBase;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshListView;
import com.tormevel.handicap.widget.pulltofresh.StateModeInfo.Mode;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GolfTeamActivity extends BaseActivity implements OnClickListener {
	private PullToRefreshListView mLVCommonComment;
	private ListView commonListView;

	private ListMyGolfTeamAdapter mTeamListAdapter;

	private IModel mModel;

	/**
	 * Zero-based page index; the request offset is page * itemNumber.
	 */
	private int page = 0;

	private TextView mTVTitle;
	private View mBtnBack;
	private TextView mRightButton;
	private EditText mETSearch;

	private RelativeLayout mMenuLayout;

	private int itemNumber = 20;
	private int rangeValue = -1;
	/**
	 * Current search key, sent with every request; empty until the user types.
	 */
	private String mKey = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mModel = TeamModel.getInstance();
		setContentView(R.layout.golf_team_layout);
		// initUI must run before updateSearch, which uses the list view that initUI looks up.
		updateData();
		initUI();
		updateSearch();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// NeedRefresh is cleared when a GET_MY_TEAM reply arrives, so a set flag means the list
		// should be reloaded from the first page; otherwise the adapter is only redrawn so that
		// model changes made while away show up.
		if (NeedRefresh.needRefresh()) {
			page = 0;
			mModel.clearData();
			mTeamListAdapter.notifyDataSetChanged();
			updateSearch();
		} else {
			mTeamListAdapter.notifyDataSetChanged();
		}
	}

	private void updateData() {
		// 获得Intent 对象
		Intent myIntent = getIntent();
		if (myIntent != null) {
			Bundle bundle = myIntent.getExtras();
			if (bundle != null) {
				// Bundle.getInt gives 0 when the key is absent, so rangeValue stays -1 only when
				// there are no extras at all.
				rangeValue = bundle.getInt("range_value");
			}
		}
	}

	private void initUI() {

		mRightButton = (TextView) findViewById(R.id.btn_action);
		mRightButton.setVisibility(View.VISIBLE);
		mRightButton.setOnClickListener(this);

		mBtnBack = findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);

		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mTVTitle.setText("我的球队");

		mETSearch = (EditText) findViewById(R.id.et_search);
		mETSearch.setHint("输入球队名称");

		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Skipping unchanged text avoids a second reload when the callback fires without a
				// real change.
				if (s.toString().equals(mKey)) {
					return;
				}

				mKey = s.toString();
				page = 0;
				// Clearing the model before the request means the page-0 reply replaces the rows
				// rather than adding to them.
				mModel.clearData();
				updateSearch();

				// Keeps the cursor at the end of the typed text.
				mETSearch.setSelection(s.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};

		mETSearch.addTextChangedListener(textWatcher);

		mLVCommonComment = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);

		commonListView = mLVCommonComment.getRefreshableView();

		mLVCommonComment.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				page = 0;
				updateSearch();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// page is incremented before the request; a failed request rolls it back in
				// processError, an empty reply does not.
				page++;
				updateSearch();
			}
		});

		mTeamListAdapter = new ListMyGolfTeamAdapter(GolfTeamActivity.this,
				R.layout.my_team_listitem, commonListView);

		mLVCommonComment.setMode(Mode.BOTH);
		commonListView.setAdapter(mTeamListAdapter);

		commonListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle params = new Bundle();
				// Both the model list and the entry at this position are checked before the team
				// is passed on, so a tap that lands while the list is being cleared does nothing.
				if (mModel.getData() != null) {
					if (mModel.getData(position) != null) {
						params.putSerializable("team",
								(TeamInfo) mModel.getData(position));
						UIHelper.startActivity(TeamCircleActivity.class,
								params, 1);
					}
				}
			}
		});

		mTeamListAdapter.setJoinBtnOnClickListener(new TeamManageListener() {

			@Override
			public void joinTeam(int position) {
				TeamInfo team = (TeamInfo) mModel.getData(position);
				// Sends the team's id and its isTop value; the SET_WEIGHT reply reloads the whole
				// list.
				ApiClient.setWeight(GolfTeamActivity.this, team.team_id,
						team.isTop);
			}

			@Override
			public void gotoTeamDetail(int position) {
				TeamInfo team = (TeamInfo) mModel.getData(position);
				Bundle param = new Bundle();
				param.putSerializable("team", team);
				UIHelper.startActivity(TeamCircleActivity.class, param, 1);
			}
		});

		findViewById(R.id.rl_searchbox).setOnClickListener(this);
		mMenuLayout = (RelativeLayout) findViewById(R.id.menu_panel);
		mMenuLayout.setOnClickListener(this);
		mMenuLayout.findViewById(R.id.btn_team_regist).setOnClickListener(this);
		mMenuLayout.findViewById(R.id.btn_team_create).setOnClickListener(this);
	}

	private void updateSearch() {
		// Re-enables pull-up before each request, since an earlier short or empty page may have
		// limited the list to pull-down.
		mLVCommonComment.setMode(Mode.BOTH);
		showNetLoading();
		// Example: page 2 gives offset 40 and count 20.
		ApiClient.getMyTeam(this, mKey, page * itemNumber, itemNumber);
	}

	@Override
	public void onClick(View v) {
		// The action button opens the menu panel; a tap on the panel itself closes it, and each
		// menu entry starts its screen and closes the panel.
		switch (v.getId()) {
		case R.id.btn_action:
			mMenuLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_back:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.menu_panel:
			if (mMenuLayout.getVisibility() == View.VISIBLE) {
				mMenuLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_team_regist:
			UIHelper.startActivity(RegisterGolfTeamActivity.class);
			mMenuLayout.setVisibility(View.GONE);
			break;
		case R.id.btn_team_create:
			UIHelper.startActivity(CreateGolfTeamActivity.class);
			mMenuLayout.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void parseResponse(Request request) {
		switch (request.getRequestTag()) {
		case ApiClient.GET_MY_TEAM:
			// Ends the refresh indicator on every reply, including an empty one.
			mLVCommonComment.onRefreshComplete();
			NeedRefresh.setNeedRefresh(false);
			JSONObject result = request.getDataJSONObject();
			
			 List<TeamInfo> list = null;
			 // A reply without a data object leaves list null, which is handled like an empty
			 // page.
			 if (result != null) {
				 JSONArray teamArrayJson = result.optJSONArray("team_list");
				 list = TeamInfo.praseList(teamArrayJson);
			 }
			
			 if (list == null || list.size() < 1) {
				 // The "not found" toast appears only when the model is also empty, and the list then
				 // shows no rows. An empty later page just ends silently and leaves the current rows
				 // in place.
				 if (mModel.getData()!=null && mModel.getData().size() < 1) {
					 Toast.makeText(this, "抱歉，暂时未找到相关结果",
					 Toast.LENGTH_SHORT).show();
					 mTeamListAdapter.setData(mModel.getData());
					 mTeamListAdapter.notifyDataSetChanged();
					 mLVCommonComment.setMode(Mode.PULL_DOWN_TO_REFRESH);
				 }
				 return;
			 }

			// A page shorter than itemNumber (20) is the last one.
			if (list.size() < itemNumber) {
				mLVCommonComment.setMode(Mode.PULL_DOWN_TO_REFRESH);
			}

			// Page 0 replaces the model's rows; later pages are added one by one to the end.
			if (page == 0) {
				mModel.setData(list);
			} else {
				for (TeamInfo info : list) {
					mModel.addData(info);
				}
			}
			mTeamListAdapter.setData(mModel.getData());
			mTeamListAdapter.notifyDataSetChanged();
			break;
		case ApiClient.SET_WEIGHT:
			// Starts over from page 0 with an empty model so the list is rebuilt from fresh data.
			page = 0;
			mModel.clearData();
			mTeamListAdapter.notifyDataSetChanged();
			updateSearch();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean processError(Request request) {
		// A failed page also ends the refresh indicator and undoes the pull-up's page++.
		if (request.getRequestTag() == ApiClient.GET_MY_TEAM) {
			mLVCommonComment.onRefreshComplete();
			// The guard keeps page from going below 0 when a page-0 request fails.
			if (page > 0) {
				page--;
			}
		}
		return super.processError(request);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event finishes the activity through AppManager and is consumed;
		// repeats fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		// The model comes from TeamModel.getInstance() rather than being created here, so its rows
		// are cleared before the activity goes away.
		mModel.clearData();
		super.onDestroy();
	}
}
