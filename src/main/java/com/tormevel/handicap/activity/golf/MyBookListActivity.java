/*
 * Lists the user's court bookings in two tabs, those they started and those they received, paging
 * 10 rows per request with pull-to-refresh. updateSearch clears the list and restarts at page 0 on
 * create, on pull-down and on a tab switch. Pull-up instead advances the page and calls
 * requestPage directly, so new rows are appended. Responses arrive in parseResponse, which
 * replaces the data on page 0 and appends otherwise, while processError undoes a failed pull-up's
 * page increment. Tapping a row opens BookCourseActivity with that booking's id.
 */
package com.tormevel.handicap.activity.golf;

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
import com.tormevel.handicap.activity.competion.MainCompetionActivity;
import com.tormevel.handicap.adapter.competion.ListMyBookAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.BookInfo;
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

public class MyBookListActivity extends BaseActivity implements View.OnClickListener{
	private TextView mRightButton;
	private ImageView mBtnBack;
	private ListMyBookAdapter mAdapter;
	private List<BookInfo> mData = new ArrayList<BookInfo>();
	private com.tormevel.handicap.widget.pulltofresh.PullToRefreshListView mLVCommonComment;
	private ListView commonListView;
	private int page = 0;
	private int itemNumber =  10;
	private TextView mTVTitle;
	private String[] tabTitles = new String[] { "我发起的订场", "我收到的订场" };
	private CommonTabLayout tabLayout;
	/**
	 * Selected tab index, sent unchanged as the request's "type" and also turned into the adapter
	 * flag that is true only on the first tab.
	 */
	private int tab = 0;
	/**
	 * Index of a row awaiting removal; -1 means none, and a tag-42 response removes a row only
	 * while this index is in range.
	 */
	private int removePosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_challenge_layout);
		initUI();
		updateSearch();
	}


	private void updateData() {
		updateSearch();
	}

	private void initUI() {
		mRightButton = (TextView) findViewById(R.id.btn_action);
		// The action button is hidden but still wired, so its MainCompetionActivity route in
		// onClick only runs if the button is made visible.
		mRightButton.setVisibility(View.INVISIBLE);
		mRightButton.setOnClickListener(this);
		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);

		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mTVTitle.setText("我的订场");

		mLVCommonComment = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_weibo);
		mAdapter = new ListMyBookAdapter(
				this, mData,R.layout.my_book_listitem);
		commonListView = mLVCommonComment.getRefreshableView();
		mLVCommonComment.setMode(StateModeInfo.Mode.BOTH);
		commonListView.setAdapter(mAdapter);

		mLVCommonComment.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				page = 0;
				updateData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Unlike pull-down, pull-up skips updateSearch, so existing rows stay and the next
				// page is appended.
				page++;
				requestPage();
			}
		});
		commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// Passes the tapped booking's id along with an is_edit flag set to true.
				bundle.putInt("book_id",mData.get(position).bookId);
				bundle.putBoolean("is_edit", true);
				UIHelper.startActivity(BookCourseActivity.class, bundle,0);
			}
		});


		commonListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
				return false;
			}
		});
		tabLayout = (CommonTabLayout) findViewById(R.id.tab_layout);
		tabLayout.setTitles(tabTitles);
		tabLayout.setCommonTabOnClickListener(new CommonTabOnClickListener() {

			@Override
			public void onItemClick(int item) {
				switchTab(item);
			}
		});
	}

	private void switchTab(int item) {
		// Tapping the tab that is already selected does nothing, so no reload is made.
		if(tab == item){
			return;
		}
		tab = item;
		updateSearch();
	}

	private void updateSearch(){
		// Pull-up is re-enabled, the list is emptied and redrawn, and page is set to 0 before the
		// request, so requestPage computes start 0.
		mLVCommonComment.setMode(StateModeInfo.Mode.BOTH);
		showNetLoading();
		mData.clear();
		page = 0;
		mAdapter.notifyDataSetChanged();
		requestPage();
	}

	private void requestPage() {
		HashMap<String,Object> kvMap = new HashMap<String,Object>();
		// start is page * itemNumber, so page 2 on the second tab requests start 20, count 10,
		// type 1.
		kvMap.put("start", page*itemNumber);
		kvMap.put("count",itemNumber);
		kvMap.put("type",tab);
		ApiClient.getMyBookList(this,kvMap);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:{
			AppManager.getAppManager().finishActivity(this);
		}break;
		case R.id.btn_action:{
			UIHelper.startActivity(MainCompetionActivity.class);
		}break;
		}

	}

	@Override
	public void parseResponse(Request request) {
		switch (request.getRequestTag()) {
		case 42:{
			// The bounds check keeps a stale or unset removePosition from indexing out of range;
			// after removal it goes back to -1.
			if(mData!=null&&removePosition>=0&&removePosition<mData.size()){
				mData.remove(removePosition);
				mAdapter.notifyDataSetChanged();
				removePosition =-1;
				Toast.makeText(this, "删除成功!", Toast.LENGTH_SHORT).show();
			}
		}break;
		case ApiClient.MY_BOOK_LIST:{
			// Stops the refresh indicator before parsing, so it also stops on the null-list early
			// return.
			mLVCommonComment.onRefreshComplete();
			JSONObject dataJSONObject = request.getDataJSONObject();
			List<BookInfo> list =new ArrayList<BookInfo>();
			list = BookInfo.prase(dataJSONObject.optJSONArray("booking_list"));
			// A null parse result shows the no-data toast and disables pull-up, leaving the
			// current rows in place.
			if(list==null){
				showToast("抱歉,暂时没有数据!");
				mLVCommonComment.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
				return;
			}
			// Fewer than 10 rows means this was the last page.
			if(list.size()<itemNumber){
				mLVCommonComment.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
				}
			// Page 0 swaps in the parsed list as the backing list, and later pages append to it;
			// in both cases setData then hands the current list to the adapter.
			if(page == 0){
				mData = list;
			}
			else{
				for(BookInfo item:list){
					mData.add(item);
				}
			}
			mAdapter.setData(mData, tab == 0);
			mAdapter.notifyDataSetChanged();
		}break;
	}

	}

	@Override
	public boolean processError(Request request) {
		// A failed page also ends the refresh indicator and undoes the pull-up's page++.
		if (request.getRequestTag() == ApiClient.MY_BOOK_LIST) {
			mLVCommonComment.onRefreshComplete();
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
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
