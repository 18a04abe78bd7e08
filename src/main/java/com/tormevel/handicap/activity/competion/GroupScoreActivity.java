/*
 * Shows a game's scorecard as a table: a header row of holes and pars, and a list with one row per
 * player, scrolling sideways together. The game id is read from the intent, and the score list is
 * requested once in onCreate. The GET_SCORE_LIST reply fills one header cell per hole (up to 18),
 * gives players without hole data a copy of the hole list, narrows the table when it would be
 * narrower than the screen, and hands the players and hole count to the adapter. Touches on the
 * list and the header are passed to the header's horizontal scroll view, which the adapter also
 * receives. A request error the base class does not handle closes the page.
 */
package com.tormevel.handicap.activity.competion;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.BaseActivity;
import com.tormevel.handicap.adapter.GameScoreListAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.HoleUser;
import com.tormevel.handicap.bean.ScoreCup;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.Tool;
import com.tormevel.handicap.widget.HoleInputHeaderItemLayout;
import com.tormevel.handicap.widget.scroll.MyHScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupScoreActivity extends BaseActivity implements View.OnClickListener {
	
	private HorizontalScrollView headSrcrollView;
	private ListView mListView1;
	private TextView mTVTitle;
	private TextView mBtnAction;
	private ImageView mBtnBack;
	private View contentLayout;
	private int gameId;
	private GameScoreListAdapter	myAdapter;
	private LinearLayout mHead;
	/**
	 * One header cell per hole, filled in updateData in hole order.
	 */
	HoleInputHeaderItemLayout[] headerItemLayouts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_score_layout);
		// The intent is read first so gameId is set before requestData. The views are built before
		// the request, since the reply handler uses mHead, contentLayout and myAdapter.
		updateData();
		initViews();
		requestData();
	}
	
	private void updateData() {
		Intent intent = getIntent();
		if (intent != null) {
			gameId = intent.getIntExtra("game_id", -1);
		}
	}

	private void requestData() {
		ApiClient.gameScoreList(this, gameId);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void initViews() {
		initHeader();
		initList();
		contentLayout = findViewById(R.id.content_layout);
	}
	
	
	public void initList(){
		mListView1 = (ListView) findViewById(R.id.listView1);
		mListView1.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		// The adapter gets the header's scroll view cast to MyHScrollView. initHeader must run
		// before this line, or headSrcrollView is still null.
		myAdapter = new GameScoreListAdapter(GroupScoreActivity.this,(MyHScrollView)headSrcrollView);
		mListView1.setAdapter(myAdapter);
	}
	
	private void initHeader() {
		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		
		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mTVTitle.setText("分组成绩");
		
		mBtnAction = (TextView) findViewById(R.id.btn_action);
		mBtnAction.setVisibility(View.INVISIBLE);
		
		mHead = (LinearLayout) findViewById(R.id.head);
		mHead.setFocusable(true);
		mHead.setClickable(true);
		mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		headSrcrollView = (HorizontalScrollView) mHead.findViewById(R.id.horizontalScrollView1);
		headSrcrollView.setHorizontalFadingEdgeEnabled(false);
		headSrcrollView.scrollTo(0, 0);
		HoleInputHeaderItemLayout item = (HoleInputHeaderItemLayout) mHead.findViewById(R.id.item00);
		item.setVisibility(View.VISIBLE);
		TextView tvTitle1 = (TextView) item.findViewById(R.id.tv_cup);
		TextView tvTitle2 = (TextView) item.findViewById(R.id.tv_par);
		tvTitle1.setText("球洞");
		tvTitle2.setText("标杆");
		item.setBackgroundColor(getResources().getColor(R.color.header_blue)); 
	}
	
	private void updateData(List<ScoreCup> myScoreCup, List<HoleUser> holeBean){
		// There are eighteen fixed header ids, where rId[i] is the cell for hole i+1, so at most
		// 18 holes can be shown.
		int[] rId = new int[] { R.id.item01, R.id.item02, R.id.item03,
				R.id.item04, R.id.item05, R.id.item06, R.id.item07,
				R.id.item08, R.id.item09, R.id.item10, R.id.item11,
				R.id.item12, R.id.item13, R.id.item14, R.id.item15,
				R.id.item16, R.id.item17, R.id.item18 };
		headerItemLayouts = new HoleInputHeaderItemLayout[myScoreCup.size()];
		for (int i = 0; i < myScoreCup.size(); i++) {
			headerItemLayouts[i] = (HoleInputHeaderItemLayout) mHead.findViewById(rId[i]);
		}
			
		for(int i = 0; i < headerItemLayouts.length; i++){
			headerItemLayouts[i].setData(myScoreCup.get(i));
			headerItemLayouts[i].setVisibility(View.VISIBLE);
			headerItemLayouts[i].setBackgroundColor(getResources().getColor(R.color.header_blue)); 
		}
		
		for(int i=0; i<holeBean.size(); i++){
			if(holeBean.get(i).scoreCupList == null || holeBean.get(i).scoreCupList.isEmpty()){
				// Players with no hole entries get a list built from ScoreCup.clone of each hole,
				// rather than sharing myScoreCup itself.
				holeBean.get(i).scoreCupList = cloneList(myScoreCup);
			}
		}
		
		// The table needs 120 dp plus 40 dp per hole; 9 holes give 480 dp. Only when the screen is
		// wider than that is contentLayout narrowed to that width plus 5 px; otherwise it keeps
		// its layout width.
		int width = Tool.getScreenWidth(this) - Tool.dip2px(this, 120 + 40 * myScoreCup.size());
		if(width > 0){
			//如果球洞数较少, 造成的表格长度小于屏幕长度
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
			lp.width = Tool.dip2px(this, 120 + 40 * myScoreCup.size()) + 5;
			contentLayout.setLayoutParams(lp);
		}
		
		myAdapter.updateData(holeBean, myScoreCup.size());
	}

	List<ScoreCup> cloneList(List<ScoreCup> myScoreCup) {
		List<ScoreCup> list = new ArrayList<ScoreCup>(myScoreCup.size());
		for(int i = 0; i < myScoreCup.size(); i++) {
			list.add(ScoreCup.clone(myScoreCup.get(i)));
		}
		return list;
	}

	// Listview 与 HeadView 的触摸监听类
	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			// 把触摸事件转给表头的横向滚动视图
			headSrcrollView.onTouchEvent(arg1);
			return false;
		}
	}
	
	@Override
	public boolean processError(Request request) {
		// The page closes only when the base class reports the error as unhandled; the returned
		// value is passed on unchanged.
		boolean handled = super.processError(request);
		if (!handled) {
			AppManager.getAppManager().finishActivity(this);
		}
		return handled;
	}
	
	@Override
	public void parseResponse(Request request) {
		JSONObject json = request.getDataJSONObject();
		if (json == null)
			return;
		if (request.getRequestTag() == ApiClient.GET_SCORE_LIST) {
			List<ScoreCup> list = ScoreCup.praseList(json.optJSONArray("score_cup_list"));
			List<HoleUser> userList = HoleUser.praseList(json.optJSONArray("member_list"));
			// A missing or empty member list leaves the table and header cells as they are.
			if(userList == null || userList.size() == 0) {
				return;
			}
			updateData(list, userList);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			AppManager.getAppManager().finishActivity(this);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
