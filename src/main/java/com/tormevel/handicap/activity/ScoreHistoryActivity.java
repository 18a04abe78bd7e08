/*
 * Shows a user's score history in two tabs, personal scores and PK records, each a pull-to-refresh
 * list loaded in pages of itemNumber rows. onCreate reads the starting tab and user id from the
 * intent, builds both lists, then asks for the current tab's first page through updateSearch,
 * which picks its request by mIndex. Replies come back to parseResponse by request tag and replace
 * or extend that tab's list, depending on its page counter; processError ends the refresh and
 * steps the counter back. Long-pressing a PK row sends a delete, and the reply removes the row
 * held in deletingPk.
 */
package com.tormevel.handicap.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.adapter.PKHistoryAdapter;
import com.tormevel.handicap.adapter.ScoreHistoryAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.PKRecord;
import com.tormevel.handicap.bean.Score;
import com.tormevel.handicap.listener.CommonTabOnClickListener;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.NeedRefresh;
import com.tormevel.handicap.utils.SharedPrefHelper;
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
 * Answers network requests through its overrides of parseResponse and processError, and handles
 * the back, sort and sort-option clicks through its own onClick.
 */
public class ScoreHistoryActivity extends MainTabActivity implements
		android.view.View.OnClickListener {

	private PullToRefreshListView mList;
	private ListView commonListView;
	private ScoreHistoryAdapter mTeamListAdapter;
	private TextView mTVTitle;
	private ImageView mBtnBack;
	private TextView mRightButton;
	private LinearLayout mSortLayout;
	private CommonTabLayout commonTabLayout;

	/**
	 * total_count from the latest reply for each list; updateTab reuses it to title the tab it
	 * switches to.
	 */
	private int pkCount, scoureCount;
	private PullToRefreshListView mPkList;
	private ListView pkListView;
	private String userId;
	private PKHistoryAdapter mPkHistoryAdapter;

	/**
	 * Zero-based page indexes; each request asks for rows from page * itemNumber, so page 2 starts
	 * at row 40.
	 */
	private int page = 0;
	private int pkPage = 0;
	private int itemNumber = 20;
	/**
	 * Sent as the score list's sort parameter; the sort options set it to date, total or diff.
	 */
	private String mSort = "";
	/**
	 * Untyped lists of Score and PKRecord rows; a page-0 reply replaces the list, and later pages
	 * append to it.
	 */
	private List mData = new ArrayList();
	private List pkData = new ArrayList();
	// The PK whose delete is on its way; it leaves pkData when tag 35 answers success.
	private Object deletingPk;
	private String[] tabs = { "个人成绩单", "PK成绩单" };
	/**
	 * 0 is the score tab and 1 the PK tab; it decides which request updateSearch sends and which
	 * counter onResume resets.
	 */
	private int mIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_history_layout);

		// updateData must run first, because initUI passes mIndex to the tab layout and
		// updateSearch needs both mIndex and userId.
		updateData();
		initUI();
		updateSearch();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When a refresh is flagged, the first page is reloaded for whichever tab is current.
		if (NeedRefresh.needRefresh()) {
			if (mIndex == 0) {
				page = 0;
			} else {
				pkPage = 0;
			}
			updateSearch();
		} else {
			// Without a refresh flag the score list is only redrawn from the data it already
			// holds.
			mTeamListAdapter.notifyDataSetChanged();
		}
	}

	private void updateData() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle additional = intent.getExtras();
			if ((additional != null) && additional.containsKey("index")) {
				mIndex = additional.getInt("index");
			}

			if ((additional != null) && additional.containsKey("user_id")) {
				// The extra is read as an int and made into a string, so 57 becomes "57"; with no
				// extra, the stored user id is used.
				userId = "" + additional.getInt("user_id");
			} else {
				userId = SharedPrefHelper.getUserId();
			}
		}
	}

	private void initUI() {
		mRightButton = (TextView) findViewById(R.id.btn_action);
		mRightButton.setText("排序");
		mRightButton.setVisibility(View.VISIBLE);
		mRightButton.setOnClickListener(this);
		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mTVTitle.setText("成绩单");
		mList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
		// BOTH allows pull-down to reload and pull-up to fetch the next page; parseResponse
		// narrows this once a short page arrives.
		mList.setMode(StateModeInfo.Mode.BOTH);
		// Stays hidden until a reply brings at least one score row.
		mList.setVisibility(View.GONE);
		commonListView = mList.getRefreshableView();
		mTeamListAdapter = new ScoreHistoryAdapter(this);
		commonListView.setAdapter(mTeamListAdapter);
		commonListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions past the last index of mData are ignored.
						if (position > (mData.size() - 1)) {
							return;
						}
						Score weibo = (Score) mData.get(position);
						if (weibo != null) {
							Bundle bundle = new Bundle();
							bundle.putString("url",
									weibo.linkUrl);
							bundle.putInt("score_id", weibo.scoreId);
							bundle.putBoolean("from_history", true);
							bundle.putString("photo_url",
									weibo.photoUrl);
							bundle.putString("date_played",
									weibo.datePlayed);
							UIHelper.startActivity(
									ScoreDetailWebViewActivity.class, bundle,
									0);
						}
					}
				});
		mList.setOnRefreshListener(new OnRefreshListener<ListView>() {

			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The counter moves before the request; if the request fails, processError moves
				// it back.
				page = page + 1;
				updateSearch();

			}

			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Going back to page 0 makes the reply replace mData instead of appending to it.
				page = 0;
				updateSearch();
			}
		});

		mPkList = (PullToRefreshListView) findViewById(R.id.pk_listview);
		mPkList.setMode(StateModeInfo.Mode.BOTH);
		pkListView = mPkList.getRefreshableView();
		mPkHistoryAdapter = new PKHistoryAdapter(this);
		pkListView.setAdapter(mPkHistoryAdapter);
		pkListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PKRecord weibo = (PKRecord) pkData.get(position);
				if (weibo != null) {
					Bundle bundle = new Bundle();
					bundle.putString("url", weibo.linkUrl);
					bundle.putInt("game_id", weibo.gameId);
					UIHelper.startActivity(HoleHistoryActivity.class, bundle,
							0);
				}
			}
		});
		mPkList.setOnRefreshListener(new OnRefreshListener<ListView>() {

			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pkPage = pkPage + 1;
				updateSearch();

			}

			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pkPage = 0;
				updateSearch();
			}
		});

		mSortLayout = (LinearLayout) findViewById(R.id.ll_sort);
		mSortLayout.findViewById(R.id.tv_sort1).setOnClickListener(this);
		mSortLayout.findViewById(R.id.tv_sort2).setOnClickListener(this);
		mSortLayout.findViewById(R.id.tv_sort3).setOnClickListener(this);

		commonTabLayout = (CommonTabLayout) findViewById(R.id.tab_layout);
		commonTabLayout.setTitles(tabs);
		commonTabLayout.setCommonTabOnClickListener(new CommonTabOnClickListener() {
			@Override
			public void onItemClick(int index) {
				updateTab(index);
			}
		});
		// Hands the tab layout the starting index read from the intent.
		commonTabLayout.update(mIndex);
	}

	/**
	 * Switches between the two containers. The sort button is hidden on the PK tab because only
	 * the score request carries a sort. A tab whose list is still empty fetches its data now.
	 */
	private void updateTab(int index) {
		mIndex = index;
		if (mIndex == 1) {
			findViewById(R.id.tab_layout1).setVisibility(View.GONE);
			findViewById(R.id.tab_layout2).setVisibility(View.VISIBLE);
			mRightButton.setVisibility(View.INVISIBLE);
			// An empty PK list is requested, and the title loses its count until the reply sets
			// pkCount.
			if ((pkData == null) || pkData.isEmpty()) {
				updateSearch();
				mTVTitle.setText("成绩单");
			} else if (pkCount > 0) {
				mTVTitle.setText("成绩单" + "(共" + pkCount + "次)");
			}
			// Set again on every switch to the PK tab, replacing the previous listener.
			pkListView
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, final int position, long id) {
							final PKRecord record = (PKRecord) pkData.get(position);
							new AlertDialog.Builder(ScoreHistoryActivity.this)
									.setMessage("确认删除这条成绩？")
									.setPositiveButton(R.string.common_cancel,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													dialog.cancel();
												}
											})
									.setNegativeButton(R.string.common_ok,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													// The row is the one taken at long-press time. It is
													// removed from pkData when the delete response (tag 35)
													// arrives in parseResponse.
													HashMap<String, Object> params = new HashMap<String, Object>();
													params.put(
															"game_id",
															record.gameId);
													ApiClient.deletePK(
															ScoreHistoryActivity.this,
															params);
													// The record taken at long-press time is kept for
													// the reply handler, which removes this exact object
													// from pkData.
													deletingPk = record;
												}
											}).create().show();
							return true;
						}
					});
		} else {
			if ((mData == null) || mData.isEmpty()) {
				updateSearch();
			}
			findViewById(R.id.tab_layout1).setVisibility(View.VISIBLE);
			findViewById(R.id.tab_layout2).setVisibility(View.GONE);
			mRightButton.setVisibility(View.VISIBLE);
			if (scoureCount > 0) {
				mTVTitle.setText("成绩单" + "(共" + scoureCount + "次)");
			}
		}
	}

	/**
	 * Shows the loading indicator and sends one request. On the score tab at page 1 it sends start
	 * 20, count 20, plus sort and user_id; the PK request carries the same fields without sort.
	 */
	private void updateSearch() {
		showNetLoading();
		HashMap<String, Object> params = new HashMap<String, Object>();
		if (mIndex == 0) {
			params.put("start", page * itemNumber);
			params.put("count", itemNumber);
			params.put("sort", mSort);
			params.put("user_id", userId);
			ApiClient.getScoreList(ScoreHistoryActivity.this, params);
		} else {
			params.put("start", pkPage * itemNumber);
			params.put("count", itemNumber);
			params.put("user_id", userId);
			ApiClient.getPKList(ScoreHistoryActivity.this, params);
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.btn_action:
			// The action button toggles the sort panel open and shut.
			if (mSortLayout.getVisibility() != View.VISIBLE) {
				mSortLayout.setVisibility(View.VISIBLE);
			} else {
				mSortLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_sort1:
			mSortLayout.setVisibility(View.GONE);
			// Picking any sort closes the panel and restarts at page 0, so the re-sorted reply
			// replaces the rows already shown.
			mSort = "date";
			page = 0;
			updateSearch();
			break;
		case R.id.tv_sort2:
			mSortLayout.setVisibility(View.GONE);
			mSort = "total";
			page = 0;
			updateSearch();
			break;
		case R.id.tv_sort3:
			mSortLayout.setVisibility(View.GONE);
			mSort = "diff";
			page = 0;
			updateSearch();
			break;
		}
	}

	@Override
	public void parseResponse(Request request) {

		switch (request.getRequestTag()) {
		case ApiClient.TAG_REQ_DELETE_PK:
			// Tag 35 follows deletePK: the record leaves pkData, then the view refreshes and confirms.
			pkData.remove(deletingPk);
			mPkHistoryAdapter.notifyDataSetChanged();
			Toast.makeText(ScoreHistoryActivity.this, "删除成功！",
					Toast.LENGTH_SHORT).show();
			break;
		case ApiClient.GET_SCORE_HISTORY:
			mList.onRefreshComplete();
			JSONObject jsonData = request.getDataJSONObject();
			if (jsonData != null) {
				// optInt yields 0 when total_count is absent, which leaves the title unchanged.
				scoureCount = jsonData.optInt("total_count");
				if (scoureCount > 0) {
					mTVTitle.setText("成绩单" + "(共" + scoureCount + "次)");
				}
			}
			List<Score> list = jsonData == null ? null : Score.praseList(jsonData
					.optJSONArray("score_list"));

			// 如果取不到数据
			if ((list == null) || (list.size() < 1)) {
				// An empty reply only hides the list and shows the not-found toast when nothing is
				// held yet; otherwise, as when paging past the end, the rows already shown stay.
				if ((mData != null) && (mData.size() < 1)) {
					mList.setVisibility(View.GONE);
					Toast.makeText(ScoreHistoryActivity.this, "抱歉，暂时未找到相关结果",
							Toast.LENGTH_SHORT).show();
				}
				return;
			}
			// Uses page as it stood when the reply arrived to choose between replacing and
			// appending.
			if (page == 0) {
				mData = list;
			} else {
				mData.addAll(list);
			}
			// A page shorter than itemNumber means no more rows, so pull-up is turned off; 13 rows
			// against 20 leaves only pull-down.
			if (list.size() < itemNumber) {
				mList.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
			} else {
				mList.setMode(StateModeInfo.Mode.BOTH);
			}
			if (mData.size() > 0) {
				mList.setVisibility(View.VISIBLE);
			} else {
				mList.setVisibility(View.GONE);
			}
			mTeamListAdapter.updateData(mData);
			break;
		case ApiClient.GET_PK_LIST:
			mPkList.onRefreshComplete();
			JSONObject json = request.getDataJSONObject();
			if (json != null) {
				pkCount = json.optInt("total_count");
				if (pkCount > 0) {
					mTVTitle.setText("成绩单" + "(共" + pkCount + "次)");
				}
			}
			List<PKRecord> records = json == null ? null : PKRecord.praseList(json
					.optJSONArray("record_list"));

			// 如果取不到数据
			if ((records == null) || (records.size() < 1)) {
				// Unlike the score list, the PK list keeps its visibility when a reply comes back
				// empty.
				if ((pkData != null) && (pkData.size() < 1)) {
					Toast.makeText(ScoreHistoryActivity.this, "抱歉，暂时未找到相关结果",
							Toast.LENGTH_SHORT).show();
				}
				return;
			}
			if (pkPage == 0) {
				pkData = records;
			} else {
				pkData.addAll(records);
			}
			if (records.size() < itemNumber) {
				mPkList.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
			} else {
				mPkList.setMode(StateModeInfo.Mode.BOTH);
			}
			if (pkData.size() > 0) {
				mPkList.setVisibility(View.VISIBLE);
			} else {
				mPkList.setVisibility(View.GONE);
			}
			mPkHistoryAdapter.updateData(pkData);
			break;
		}
	}

	@Override
	public boolean processError(Request request) {
		// A failed page also ends the refresh indicator and undoes the pull-up's page++.
		if (request.getRequestTag() == ApiClient.GET_SCORE_HISTORY) {
			mList.onRefreshComplete();
			if (page > 0) {
				page--;
			}
		} else if (request.getRequestTag() == ApiClient.GET_PK_LIST) {
			mPkList.onRefreshComplete();
			if (pkPage > 0) {
				pkPage--;
			}
		}
		// The superclass still handles the error, and its result is returned.
		return super.processError(request);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event goes to UIHelper.Exit and is consumed; repeats from a held
		// key go on to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			UIHelper.Exit(this);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
