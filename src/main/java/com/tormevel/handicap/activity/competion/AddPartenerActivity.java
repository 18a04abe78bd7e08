/*
 * Lets the user pick players for a competition, game, handicap round or round, from a paged user
 * search, a quick-registration dialog or a team import. updateData picks a controller singleton
 * from the "from" extra and copies the ids of its already-selected users into userSet. The
 * IAddPartenerActivity methods (contain, addUser, removewUser, getLimitCount, getUserSize) push
 * each change straight to that controller and refresh the count shown in the title. Search replies
 * come back through parseResponse by request tag. onCreate's order matters: updateData must run
 * before initUI, whose updateTitle reads userSet, and initUI before updateSearch, which uses mList
 * and mETSearch.
 */
package com.tormevel.handicap.activity.competion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.BaseActivity;
import com.tormevel.handicap.activity.golf.GolfTeamSearchResultActivity;
import com.tormevel.handicap.adapter.competion.ListAddPartenerAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.HoleUser;
import com.tormevel.handicap.bean.User;
import com.tormevel.handicap.controller.CompetionController;
import com.tormevel.handicap.controller.GameController;
import com.tormevel.handicap.controller.IAddUserController;
import com.tormevel.handicap.controller.RoundController;
import com.tormevel.handicap.controller.game.GameCompetionController;
import com.tormevel.handicap.fragment.CreateUserDialog;
import com.tormevel.handicap.listener.OnListBtnClickListener;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.StringUtils;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.pulltofresh.OnRefreshListener;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshBase;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshListView;
import com.tormevel.handicap.widget.pulltofresh.StateModeInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AddPartenerActivity extends BaseActivity implements
		View.OnClickListener,CreateUserDialog.DialogFragmentDataImp,IAddPartenerActivity{

	private TextView mBtnSearch;
	private ImageView mBtnBack;
	private TextView mBtnAction;

	private EditText mETSearch;

	private View mBtnInvite;
	private View mBtnImport;
	private PullToRefreshListView mList;

	private String mKey;
	/**
	 * On a first-page result this reference is replaced by the parsed list, so the adapter is
	 * given it again through setData.
	 */
	private List<User> mCommonUserData = new ArrayList<User>();
	private List<HoleUser> seletedUsers;
	/**
	 * Ids of the selected users, kept in step with the controller's list so membership checks and
	 * the title count avoid scanning it.
	 */
	public Set<String> userSet;
	/**
	 * Zero-based page; the request offset is page * itemNumber, so page 2 asks for users 20 to 29.
	 */
	private int page = 0;
	private static final int itemNumber = 10;
	private ListAddPartenerAdapter mLVCommonUserAdapter;
	private TextView mTvTitle;
	private  IAddUserController mController;
	/**
	 * Integer.MAX_VALUE means no cap; "handicap" sets 4, and a "limit" extra overrides either
	 * because it is read afterwards.
	 */
	private  int limit = Integer.MAX_VALUE;
	private String mFrom;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_partener_layout);
		updateData();
		initUI();
		updateSearch();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public int getLimitCount(){
		return  limit;
	}

	private void updateData() {

		Intent intent = getIntent();
		if(intent==null){
			return;
		}
		Bundle bundle  = intent.getExtras();

		// An unrecognised "from" value leaves mController null, so no selected users are loaded.
		if(bundle!=null && bundle.containsKey("from")){
			mFrom = bundle.getString("from");

			if("competion".equals(bundle.getString("from"))) {
				mController = CompetionController.getInstance();
			}

			if("game".equals(bundle.getString("from"))) {
				mController = GameCompetionController.getInstance();
			}
			if("handicap".equals(bundle.getString("from"))) {
				mController = GameController.getInstance();
				limit = 4;
			}
			if("round".equals(bundle.getString("from"))) {
				mController = RoundController.getInstance();
			}
		}

		if(bundle!=null && bundle.containsKey("limit")){
			limit = bundle.getInt("limit");
		}

		if(mController!=null) {
			seletedUsers = mController.getUser();
		}
		if(seletedUsers!=null){
			userSet = new HashSet<String>();
		}

		for(int i =0;i< seletedUsers.size();i++){
			userSet.add(seletedUsers.get(i).userId);
		}

	}

	@Override
	public boolean contain(String userId){
		return  userSet.contains(userId);
	}

	@Override
	public void removewUser(String userId){
		// Removes the first selected HoleUser with that id from the controller, then drops the id
		// and refreshes the count; ids not in the set are ignored.
		if(userSet.contains(userId)){
			for(int i = 0 ;i <seletedUsers.size();i++){
				if(seletedUsers.get(i).userId.equals(userId)){
					mController.removeUser(seletedUsers.get(i));
					userSet.remove(userId);
					updateTitle();
					return;
				}
			}
		}
	}

	private void updateTitle(){
		mTvTitle.setText("已选("+userSet.size()+")人");
	}

	@Override
	public void addUser(User user){
		// Copies the search result into a HoleUser; realName becomes userName.
		HoleUser holeUser = new HoleUser();
		holeUser.userId =  user.userId;
		holeUser.userName = user.realName;
		holeUser.cardNo = user.cardNo;
		holeUser.handicap = user.handicap;
		holeUser.handicapT= user.handicapT;
		holeUser.handicapD = user.handicapD;
		holeUser.handicapIndex = user.handicapIndex;
		holeUser.gender = user.gender;
		holeUser.face = user.face;
		holeUser.city = user.city;
		fixHandicap(holeUser);
		mController.addUser(holeUser);
		userSet.add(user.userId);
		updateTitle();
	}

	/**
	 * Unless handicapT is "NH", it replaces handicap and is parsed into handicapIndex, so "12.4"
	 * gives 12.4. A null or non-numeric value throws inside Double.valueOf; the exception is
	 * caught and printed, so handicap has already been overwritten while handicapIndex keeps the
	 * copied value.
	 */
	private  void fixHandicap(HoleUser holeUser){
		try{
			if(holeUser!=null&&!"NH".equals(holeUser.handicapT)){
				holeUser.handicap = holeUser.handicapT;
				holeUser.handicapIndex =  Double.valueOf(holeUser.handicapT);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	private void updateSearch() {
		
		// An empty key is sent as "", and the mode is reset to BOTH so pulling up works again
		// after a short page has switched it off.
		if (StringUtils.isEmpty(mKey)) {
			mKey = "";
		}
		mList.setMode(StateModeInfo.Mode.BOTH);

		mETSearch.setText(mKey);

		ApiClient.searchUser(this, mKey, page * itemNumber, itemNumber);

		showNetLoading();
	}

	private void initUI() {
		
		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);

		mBtnSearch = (TextView) findViewById(R.id.btn_search);
		mBtnSearch.setOnClickListener(this);

		mBtnAction = (TextView) findViewById(R.id.btn_action);
		mBtnAction.setVisibility(View.VISIBLE);
		mBtnAction.setText("完成");
		mBtnAction.setOnClickListener(this);

		mETSearch = (EditText) findViewById(R.id.et_search);

		mTvTitle = (TextView)findViewById(R.id.tv_title);
		updateTitle();
		mList = (PullToRefreshListView)findViewById(R.id.pull_refresh_list_weibo);
		
		ListView lv = mList.getRefreshableView();

		mList.setMode(StateModeInfo.Mode.BOTH);
		
		mLVCommonUserAdapter = new ListAddPartenerAdapter(this,mCommonUserData,R.layout.add_partner_listitem);
		
		mLVCommonUserAdapter.setBtnClickListener(new OnListBtnClickListener() {
			
			@Override
			public void onBtnClick(int postion) {
				
				if(mCommonUserData!=null){
					mCommonUserData.get(postion);
				}
			}

		});
		
		lv.setAdapter(mLVCommonUserAdapter);
		
		mList.setVisibility(View.GONE);
		// Pulling down restarts at page 0; pulling up asks for the next page, and its result is
		// appended.
		mList.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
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

		mBtnInvite = findViewById(R.id.btn_invite);
		mBtnInvite.setOnClickListener(this);
		mBtnImport = findViewById(R.id.btn_import);
		mBtnImport.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
				AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.btn_action:
			// Each choice was already passed to the controller when it was made, so the done
			// button only has to close the screen.
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.btn_invite:
				showInviteDialog();
			break;
		case R.id.btn_import:
			Bundle bundle = new Bundle();
			// The import screen gets the same "from" value, so it can act on the same kind of
			// selection.
			bundle.putBoolean("is_import",true);
			bundle.putString("from",mFrom);
			UIHelper.startActivity(GolfTeamSearchResultActivity.class,bundle);
			break;
		// The list is cleared and page is reset before searching, so a new search
		// starts from the first page.
		case R.id.btn_search:
			if (StringUtils.isEmpty(mETSearch.getText().toString())) {
				mKey = "";
			} else {
				mKey = mETSearch.getText().toString();
			}
			page = 0;
			mCommonUserData.clear();
			mLVCommonUserAdapter.notifyDataSetChanged();
			updateSearch();
			break;
		default:
			break;
		}
	}

	private void showInviteDialog(){

		// Any dialog still registered under the tag is removed first, so only one registration
		// dialog is shown.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("dialogFragment");
		if (prev != null) {
			ft.remove(prev);
		}
		CreateUserDialog  dialogFragment = CreateUserDialog.newInstance();
		dialogFragment.show(ft, "dialogFragment");
	}

	@Override
	public void parseResponse(Request request) {
		hideSoftkeboard();
		mList.onRefreshComplete();

		switch (request.getRequestTag()){
			// user search
			case ApiClient.TAG_REQ_SEARCH_USER:

				List<User> data = User.parseUsers(request.getDataJSONObject());
				// An empty reply shows the not-found toast only when nothing is listed yet;
				// otherwise earlier pages stay on screen untouched.
				if (data == null || data.size() < 1) {

					if (mCommonUserData != null
							&& mCommonUserData.size() < 1) {
						mList.setVisibility(View.GONE);
						Toast.makeText(AddPartenerActivity.this,
								"抱歉，暂时未找到相关结果", Toast.LENGTH_SHORT).show();
					}
					return;
				}

				// Page 0 replaces the list and sets the adapter again; later pages append to it.
				if (page == 0) {
					mCommonUserData.clear();
					mCommonUserData = data;
					mList.setAdapter(mLVCommonUserAdapter);
				} else {
					for (User info : data) {
						mCommonUserData.add(info);
					}
				}

				// A reply shorter than itemNumber is taken as the last page; for example, 7 users
				// turns pull-up off and leaves pull-down only.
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

				break;
			// fast register
			case ApiClient.FAST_REGISTER:
				// A successful quick registration adds the new user to the selection and closes
				// the screen at once.
				User user =  User.parse(request.getDataJSONObject());
				if(user!=null){
					addUser(user);
					AppManager.getAppManager().finishActivity(this);
				}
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Checking the repeat count means holding the key finishes the activity only once.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResult(String userName,int gender,String phone) {
		hideSoftkeboard();
		HashMap<String,Object> param =  new HashMap<String,Object>();
		param.put("account",phone);
		param.put("user_name", userName);
		param.put("sex",gender);
		ApiClient.fastRegister(this,param);
	}

	@Override
	public int getUserSize(){
		return  userSet.size();
	}
}
