/*
 * Lets the user arrange players into groups on a drag-and-drop grid for a cup-style game, then
 * submits the game. The grid's adapter and this screen share the singleton controller's slot list
 * (mGroupItem) and its chosen-player list (mListItem). Tapping a slot opens the user search for a
 * result, and the returned player fills that slot. A tee choice follows when tees exist for the
 * player's gender. Each deletion, drag or fill calls adjustGroup and then rebuilds the group
 * number column. Submitting asks the controller to create the game, and the GAME_CREATE response
 * decides which screens close or open.
 */
package com.tormevel.handicap.activity.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.BaseActivity;
import com.tormevel.handicap.activity.SearchUserActivity;
import com.tormevel.handicap.activity.competion.MainCompetionActivity;
import com.tormevel.handicap.adapter.competion.DragAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.HoleUser;
import com.tormevel.handicap.bean.TeeInfo;
import com.tormevel.handicap.controller.game.GameCompetionController;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.NeedRefresh;
import com.tormevel.handicap.utils.Tool;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.DragGrid;

import java.util.List;

import org.json.JSONObject;

public class GameCupGroupActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code that onActivityResult matches before it reads any result extras.
	 */
	private static final int SELECT_USER_CODE = 10001;
	private ImageView mBtnBack;
	private TextView mTVTitle;
	private DragGrid mDragGrid;
	private DragAdapter mAdapter;
	private TextView mRightButton;
	private LinearLayout mGroupIndexLayout;
	private ScrollView mScrollView;
	/**
	 * Index of the slot tapped in the grid, or -1 when none is pending. It is reset after each
	 * handled result so that a stale index is never reused.
	 */
	private int selectPosition = -1;
	private GameCompetionController mController;
	private TextView mTips;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The controller must be fetched before initUI, because the adapter is built directly on
		// its mGroupItem list.
		mController = GameCompetionController.getInstance();
		setContentView(R.layout.cup_group_layout);
		initUI();
	}
	private void initUI(){
		mRightButton = (TextView) findViewById(R.id.btn_action);
		mRightButton.setVisibility(View.VISIBLE);
	    mRightButton.setOnClickListener(this);
	    mRightButton.setText("提交");
		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mTVTitle.setText("球员分组");
		mDragGrid = (DragGrid) findViewById(R.id.userGridView);
		mAdapter = new DragAdapter(this, mController.mGroupItem);
		mDragGrid.setAdapter(mAdapter);
		// Enables the delete control, which raises onDelete and the confirmation dialog below.
		mAdapter.setSupportDelete(true);	
		mDragGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				selectPosition = position;
				gotoSelectUser();
			}
		});
		
		mAdapter.setOnItemDeleteListener(new DragAdapter.onItemDeleteListener() {
			@Override
			public void onDelete(final int position) {
				new AlertDialog.Builder(GameCupGroupActivity.this)
				.setMessage("确认删除？")
				.setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {				
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The slot object stays in the grid with its id and name blanked, so the
						// slot is emptied rather than removed. Only the chosen-player list loses
						// the entry.
						HoleUser user = mAdapter.getItem(position);
						user.userId = "";
						user.userName = "";
						mController.mListItem.remove(user);
						mAdapter.notifyDataSetChanged();
						mController.adjustGroup();
						updateNo();
					}
				})				
				.create().show();
			}
		});
		
		mGroupIndexLayout = (LinearLayout) findViewById(R.id.group_index);
		// Builds the group numbers once the layout exists, before any data change has fired.
		updateNo();
		
		mAdapter.setDataChangedListener(new DragAdapter.DataChanggedListener() {
			@Override
			public void onDataChanged() {
				// Runs after a drag reorders slots, so that groups are regrouped and the number
				// column matches the new layout before the grid redraws.
				GameCompetionController.getInstance().adjustGroup();
				updateNo();
				mAdapter.notifyDataSetChanged();
			}
		});
		
		mScrollView = (ScrollView) findViewById(R.id.scroll_view);
		mAdapter.setmScrollView(mScrollView);
		mTips = (TextView) findViewById(R.id.tv_tips);
		mTips.setText("提示:长按拖动分组, 每组第一位球员为记分员.");
	}
	
	private void updateNo(){
		mGroupIndexLayout.removeAllViews();
		// one index label for every group of five players
		int groupCount = (mController.mGroupItem.size()-1)/5+1;
		for(int i=0;i<groupCount;i++){
			TextView textView = new TextView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Tool.dip2px(this, 48));
			if(i!=0){
				// The 14 top margin is in raw pixels, while the 48 height is converted from dip.
				params.setMargins(0, 14, 0, 0);
			}
			textView.setLayoutParams(params);
			textView.setTextColor(Color.parseColor("#01b00d"));
			textView.setGravity(Gravity.CENTER);
			textView.setText(String.valueOf(i+1));
			mGroupIndexLayout.addView(textView);
		}
	}
	
	private void gotoSelectUser(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_main", false);
		intent.putExtras(bundle);
		intent.setClass(this, SearchUserActivity.class);
		startActivityForResult(intent, SELECT_USER_CODE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==SELECT_USER_CODE&&resultCode==Activity.RESULT_OK){
			if(data==null){
				return;
			}
			// Guards against a result that arrives without a preceding tap, or after the index was
			// already consumed.
			if(selectPosition<0){
				return;
			}
			Bundle bundle = data.getExtras();
			HoleUser holeUser = mController.mGroupItem.get(selectPosition);
			// A player already chosen elsewhere is rejected here, before id, name, handicap and
			// tee are copied onto the slot.
			if(mController.hasRepeatedUsr(bundle.getString("user_id"))){
				selectPosition = -1;
				Toast.makeText(this, "该用户已经被选!", Toast.LENGTH_SHORT).show();
				return;
			}
			// Membership is read before the fields are overwritten, so that refilling a slot
			// already in mListItem does not add it a second time.
			boolean listed = mController.mListItem.contains(holeUser);
			holeUser.userId = bundle.getString("user_id");
			holeUser.userName = bundle.getString("user_name");
			holeUser.handicapIndex = bundle.getFloat("handicap_index");
			holeUser.handicap = bundle.getString("handicap");
			holeUser.gender = bundle.getInt("gender");
			holeUser.city = bundle.getString("city");
			holeUser.cardNo = bundle.getString("card_no");
			holeUser.face = bundle.getString("face");
			selectPosition = -1;
			if(!listed){
				mController.mListItem.add(holeUser);
			}
			// Regrouping and refreshing are left to the tee step, which performs them on both its
			// empty and selected paths.
			showTeeDialog(holeUser);
		} 
	}

	private void showTeeDialog(final HoleUser user){
		final List<TeeInfo> teeInfos = mController.getTeeList(user.gender);
		// With no tees for this gender, the player is kept without a tee, but the grid is still
		// regrouped and redrawn.
		if(teeInfos == null || teeInfos.isEmpty()){
			mController.adjustGroup();
			updateNo();
			mAdapter.notifyDataSetChanged();
			return;
		}
		String[] strings = new String[teeInfos.size()];
		for(int i=0;i<teeInfos.size();i++){
			strings[i] = teeInfos.get(i).teeName;
		}
		new AlertDialog.Builder(this, R.style.dialog).setTitle("请选择")
		.setItems(strings, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				user.teeInfo = teeInfos.get(which);
				mController.adjustGroup();
				updateNo();
				mAdapter.notifyDataSetChanged();
			}
		}).setNegativeButton("取消", null).show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.btn_action:
			commit();
			break;
		}	
	}
	
	private void commit(){
		new AlertDialog.Builder(this)
		.setTitle("提交会覆盖之前的比赛纪录,是否确认提交？")
		.setPositiveButton("取消", new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		})
		.setNegativeButton("确定", new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The controller sends the request with this activity, and the outcome comes back
				// through parseResponse.
				mController.createGame(GameCupGroupActivity.this);
			}
		})				
		.create().show();
	}
	
	@Override
	public void parseResponse(Request req) {
		JSONObject dataJSONObject = req.getDataJSONObject();
		// A response without a data object is ignored, so no screen is opened or closed.
		if(dataJSONObject==null)return;
		switch (req.getRequestTag()) {
		case ApiClient.GAME_CREATE:
			// The new game id is stored on the shared controller before any screen change.
			mController.gameId = dataJSONObject.optInt("game_id");
			NeedRefresh.setNeedRefresh(true);
			// When has_auth is 1, the score input screen opens and both this screen and
			// MainCompetionActivity close. Otherwise a success toast is shown and this screen and
			// the top page are closed.
			if(dataJSONObject.optInt("has_auth")==1){
				UIHelper.startActivity(GameCompetionInputActivity.class);
				AppManager.getAppManager().finishActivity(this);
				AppManager.getAppManager().finishActivityByName(MainCompetionActivity.class.getSimpleName());
			}else{
				Toast.makeText(this, "比赛创建成功!", Toast.LENGTH_SHORT).show();
				AppManager.getAppManager().finishActivity(this);
				AppManager.getAppManager().finishTopPage();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first press of the back key closes through AppManager, the same as the back button.
		// Repeated key events fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
