/*
 * Lists a team's members in a pull-to-refresh list, ten at a time and filtered by the search box.
 * onCreate builds the views and adapter in initUI before updateData, which needs both. updateData
 * then reads team_id, is_my_team and is_admin from the extras and sends the first request. Every
 * request goes through updateSearch with the offset itemNumber*page, and parseResponse replaces
 * the rows for page 0 and appends them for later pages. The adapter's row buttons answer join
 * applications or remove members, and each success reloads from page 0.
 */
package com.tormevel.handicap.activity.golf;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.tormevel.handicap.adapter.golf.ListViewMemberAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.User;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.pulltofresh.OnRefreshListener;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshBase;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshListView;
import com.tormevel.handicap.widget.pulltofresh.StateModeInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TeamMenberActivity extends BaseActivity implements View.OnClickListener{

	private ImageView mBtnBack;
	private TextView mTVTitle;
	private TextView mRightButton;
	private PullToRefreshListView mLVCommonComment;
	private ListView commonListView;
	private ListViewMemberAdapter mAdapter;

	private List<User> mData = new ArrayList<User>();

	private JSONObject data;
	private EditText mEtSearch;
	/**
	 * Keyword of the latest search; replies sent for any other keyword are dropped in
	 * parseResponse.
	 */
	private String mKey = "";
	
	
	private int mTeamId;
	private boolean isMyTeam;

	/**
	 * Zero-based page number. With 10 per page, page 2 asks for rows starting at offset 20.
	 */
	private int page = 0;
	/**
	 * Page size. A reply shorter than this is treated as the last page and turns pull-up off.
	 */
	private int itemNumber = 10;

	public static final int REQUEST_CODE = 101;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// initUI has to run before updateData, which uses mAdapter and mRightButton.
		setContentView(R.layout.team_member_layout);
		initUI();
		updateData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	private int isMember;
	private int isAdmin;
	private void updateData() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		Bundle bundle = intent.getExtras();
		// Without extras no request is sent and the list stays empty.
		if (bundle != null) {
            mTeamId = bundle.getInt("team_id");
            isMyTeam = bundle.getBoolean("is_my_team");
            isMember = bundle.getInt("is_member");
            isAdmin = bundle.getInt("is_admin");
            if (isMyTeam) {
            	mAdapter.isMyTeam(true);
			}else {
				mAdapter.isMyTeam(false);
			}
            // Only isAdmin == 1 shows the invite button; INVISIBLE keeps its space in the title
            // bar.
            if (isAdmin==1) {
            	mRightButton.setVisibility(View.VISIBLE);
			}else {
				mRightButton.setVisibility(View.INVISIBLE);
			}
    	
            updateSearch();
		}

	}

	@SuppressWarnings("deprecation")
	private void initUI() {
		mRightButton = (TextView)findViewById(R.id.btn_action);
		mRightButton.setText("邀请");
		mRightButton.setOnClickListener(this);
		mBtnBack = (ImageView)findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		mTVTitle = (TextView)findViewById(R.id.tv_title);
		mTVTitle.setText("成员列表");
		mLVCommonComment = (PullToRefreshListView)findViewById(R.id.pull_refresh_list_weibo);
		mAdapter = new ListViewMemberAdapter(this, mData, R.layout.member_listitem);
		commonListView = mLVCommonComment.getRefreshableView();
		// BOTH allows pull-down to reload and pull-up to load the next page.
		mLVCommonComment.setMode(StateModeInfo.Mode.BOTH);
		commonListView.setAdapter(mAdapter);
		commonListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bundle bundle = new Bundle();
				if (mData!=null && mData.get(position)!=null) {
				bundle.putSerializable("user_id", mData.get(position).userId);
				}
			}
		});

		mLVCommonComment.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Pull-down restarts from the first page, while pull-up moves one page on and
				// appends.
				page = 0;
				updateSearch();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				page++;
				updateSearch();
			}

		});
		
       mAdapter.setMemberBtnClickListener(new ListViewMemberAdapter.OnMemberBtnClickListener() {

		@Override
		 public void firstClick(int position) {
			// For status 0 rows, the first button sends teamUserApplyDeal with flag 1 and the
			// second with flag 0. For status 1 rows, the first button removes the member. Any
			// other status does nothing.
			User member = mData.get(position);
			if (member.member_status == 0) {
				ApiClient.teamUserApplyDeal(TeamMenberActivity.this, mTeamId, member.userId, 1);
			}
			if (member.member_status == 1) {
				ApiClient.deleteTeamMemberList(TeamMenberActivity.this, mTeamId, member.userId);
			}
		}
		@Override
		public void secondClick(int position) {
		User member = mData.get(position);
		if (member.member_status == 0) {
      ApiClient.teamUserApplyDeal(TeamMenberActivity.this, mTeamId, member.userId,0);
      }}
	});
	
		//搜索框
		mEtSearch = (EditText) findViewById(R.id.et_search);
		TextWatcher tw = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence keyword, int start, int before,int count) {
				// Events that leave the text unchanged send nothing. A new keyword restarts at
				// page 0 and clears the shown rows at once.
				if (keyword.toString().equals(mKey)) {
					return;
				}
				mKey = keyword.toString();
				page = 0;
				mData.clear();
				mAdapter.notifyDataSetChanged();
				updateSearch();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		mEtSearch.addTextChangedListener(tw);
	}

	@SuppressWarnings("deprecation")
	private void updateSearch(){
		// Each request resets the mode to BOTH, because a short page earlier left only pull-down;
		// showNetLoading shows progress while the request runs.
		mLVCommonComment.setMode(StateModeInfo.Mode.BOTH);
		showNetLoading();
		ApiClient.getTeamMemberList(this, mTeamId,itemNumber*page,itemNumber,mKey);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			AppManager.getAppManager().finishActivity(this);
			break;
			case R.id.btn_action:
				Bundle bundle = new Bundle();
				bundle.putInt("team_id", mTeamId);
				UIHelper.startActivity(InviteUserActivity.class, bundle, 0);
				break;
		default:
			break;
		}
	}

	@Override
	public void parseResponse(Request request) {

		  switch (request.getRequestTag()) {
			case ApiClient.TEAM_MEMBER_LIST:
				// The refresh indicator ends before the stale-keyword check, so a dropped reply
				// still stops it.
				mLVCommonComment.onRefreshComplete();
				// A reply to a keyword typed over since is dropped, so the rows of the keyword now in the
				// box are not mixed with older ones.
				if (request.getParam("keyword") != null && !mKey.equals(request.getParam("keyword"))) {
					return;
				}
				data = request.getDataJSONObject();
				List<User> users = User.parseUsers(data);
				// This check only handles short pages: for example, 4 rows on page 1 are still
				// appended below, but pull-up is switched off.
				if (users == null || users.size() < 1) {
					
				}else if (users.size() < itemNumber) {
					mLVCommonComment.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
				}
				
				// For an empty reply on page 0, the adapter gets a fresh empty list. The "no
				// members found" toast appears only when no rows are left to show.
				if (users == null || users.size() < 1) {
					if (page == 0) {
						mData = new ArrayList<User>();
						mAdapter.updateListView(mData);
					}
					if (mData != null && mData.size() < 1) {
						mAdapter.notifyDataSetChanged();
						
						Toast.makeText(this, "抱歉，没有找到相关群组成员", Toast.LENGTH_SHORT).show();
					}
					return;
				}
				
				// Page 0 replaces the rows and later pages append. Because mData can be
				// reassigned, it is handed to the adapter again through updateListView.
				if (page == 0) {
					mData = users;
				}else{
					for (User user : users) {
						mData.add(user);
					}
				}
				mAdapter.updateListView(mData);



				break;
			case ApiClient.DEAL_RELATION:
			    Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show();
				// After an accept/reject (606) or a removal (609) the list reloads from the first
				// page so status changes show.
				page = 0;
				updateSearch();
				break;
			case ApiClient.TEAM_DEL_MEMBER:
				Toast.makeText(this, "剔除成功", Toast.LENGTH_SHORT).show();
				page = 0;
				updateSearch();
				
				break;

			default:
				break;
			}
		
	}

	@Override
	public boolean processError(Request request) {
		// A failed page also ends the refresh indicator and undoes the pull-up's page++.
		if (request.getRequestTag() == ApiClient.TEAM_MEMBER_LIST) {
			mLVCommonComment.onRefreshComplete();
			if (page > 0) {
				page--;
			}
		}
		return super.processError(request);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press closes the page through AppManager and consumes the event; repeats
		// from a held key go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() ==0) {
			AppManager.getAppManager().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
