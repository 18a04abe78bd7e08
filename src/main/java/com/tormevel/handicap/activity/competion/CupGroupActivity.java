/*
 * Builds the player groups for a new competition on a draggable grid that edits the shared
 * CompetionController's mGroupItem list. Tapping a slot opens user search; the user it returns is
 * copied into that slot and added to mListItem, and the user is then offered a tee choice before
 * the controller regroups. Deleting a slot clears its user and removes it from mListItem. After
 * each change, adjustGroup runs, the group numbers down the side are rebuilt and the grid is
 * refreshed. Submitting after confirmation calls createGame, and the GAME_CREATE reply either
 * opens score entry or just closes the page.
 */
package com.tormevel.handicap.activity.competion;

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
import com.tormevel.handicap.adapter.competion.DragAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.HoleUser;
import com.tormevel.handicap.bean.TeeInfo;
import com.tormevel.handicap.controller.CompetionController;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.NeedRefresh;
import com.tormevel.handicap.utils.Tool;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.DragGrid;

import java.util.List;

import org.json.JSONObject;

public class CupGroupActivity extends BaseActivity implements View.OnClickListener {
	private TextView mRightButton;
	private ImageView mBtnBack;
	private TextView mTVTitle;
	private DragGrid mDragGrid;
	private DragAdapter mAdapter;
	private CompetionController mController;
	private LinearLayout mGroupIndexLayout;
	private TextView mTips;
	private ScrollView mScrollView;
	
	/**
	 * Request code for the user search screen; onActivityResult accepts only results carrying it.
	 */
	private final static int SELECT_USER_CODE = 10001;
	/**
	 * Grid position waiting for a search result, where -1 means none. It is reset to -1 once a
	 * result is applied or refused.
	 */
	private int selectPosition = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mController = CompetionController.getInstance();
		setContentView(R.layout.cup_group_layout);
		initUI();
	}
	
	private void initUI() {
		mRightButton = (TextView) findViewById(R.id.btn_action);
		mRightButton.setVisibility(View.VISIBLE);
		mRightButton.setOnClickListener(this);
		mRightButton.setText("提交");
		
		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		
		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mTVTitle.setText("球员分组");
		
		mDragGrid = (DragGrid) findViewById(R.id.userGridView);
		// The adapter works on the controller's own mGroupItem list, so every slot edit here
		// changes the shared data.
		mAdapter = new DragAdapter(this, mController.mGroupItem);
		mDragGrid.setAdapter(mAdapter);
		mAdapter.setSupportDelete(true);
		mDragGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectPosition = position;
				gotoSelectUser();
			}
		});
		
		mAdapter.setOnItemDeleteListener(new DragAdapter.onItemDeleteListener() {
			@Override
			public void onDelete(final int position) {
				// The positive button cancels, and the negative button, labelled confirm, carries
				// out the delete.
				new AlertDialog.Builder(CupGroupActivity.this).setMessage(
						"确认删除？")
						.setPositiveButton(R.string.common_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								})
						.setNegativeButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										// The slot object stays in mGroupItem with its user fields
										// blanked. Only its mListItem entry is dropped, and
										// adjustGroup then recomputes the groups.
										HoleUser holeUser= mAdapter.getItem(position);
										holeUser.userId ="";
										holeUser.userName = "";
										mController.mListItem.remove(holeUser);
										mAdapter.notifyDataSetChanged();
										mController.adjustGroup();
										updateNo();
									}
								}).create().show();
				
			}
		});
		mGroupIndexLayout = (LinearLayout) findViewById(R.id.group_index);
		updateNo();
		
		mAdapter.setDataChangedListener(new DragAdapter.DataChanggedListener() {
			@Override
			public void onDataChanged() {
				CompetionController.getInstance().adjustGroup();
				updateNo();
				mAdapter.notifyDataSetChanged();
			}
		});
		
		mScrollView = (ScrollView)findViewById(R.id.scroll_view);
		mAdapter.setmScrollView(mScrollView);
		
		mTips = (TextView) findViewById(R.id.tv_tips);
		mTips.setText("提示:长按拖动分组, 每组第一位球员为记分员.");
	}
	
	/**
	 * 更新各组索引
	 */
	private void updateNo() {
		mGroupIndexLayout.removeAllViews();
		// There is one label per started group of five slots: 5 slots give (5-1)/5+1 = 1, 6 give
		// 2, and 11 give 3. An empty list gives -1/5+1 = 1 under integer division, so one label
		// still shows.
		int size = (mController.mGroupItem.size() - 1) / 5 + 1;
		for (int i = 0; i < size; i++) {
			TextView tv = new TextView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					Tool.dip2px(this, 48));
			// The first label gets no top margin; each later one gets a 14 px gap, since
			// setMargins takes pixels.
			if(i != 0)
				params.setMargins(0, 14, 0, 0);
			tv.setLayoutParams(params);
			tv.setTextColor(Color.parseColor("#01b00d"));
			tv.setGravity(Gravity.CENTER);
			tv.setText(String.valueOf(i + 1));
			mGroupIndexLayout.addView(tv);
		}
	}
	
	/**
	 * 选择用户
	 */
	private void gotoSelectUser() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_main", false);
		intent.putExtras(bundle);
		intent.setClass(this, SearchUserActivity.class);
		// The picked user comes back through onActivityResult under SELECT_USER_CODE.
		startActivityForResult(intent, SELECT_USER_CODE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SELECT_USER_CODE && resultCode == RESULT_OK) {
			// A result without data returns before selectPosition is touched.
			if (data == null)
				return;
			if (selectPosition >= 0) {
				Bundle d = data.getExtras();
				HoleUser holeUser = mController.mGroupItem.get(selectPosition);
				// A user already placed in another slot is refused before this slot changes. The
				// pending position is cleared so that no later result lands here.
				if(mController.hasRepeatedUsr(d.getString("user_id"))) {
					selectPosition = -1;
					Toast.makeText(this, "该用户已经被选!", Toast.LENGTH_SHORT).show();
					return;
				}
				holeUser.userId = d.getString("user_id");
				holeUser.userName = d.getString("user_name");
				
				// Bundle getters give 0 or null for keys the search screen did not set.
				holeUser.handicapIndex = d.getFloat("handicap_index");
				holeUser.handicap = d.getString("handicap");
				holeUser.gender = d.getInt("gender");
				holeUser.city = d.getString("city");
				holeUser.cardNo = d.getString("card_no");
				holeUser.face = d.getString("face");
				
				selectPosition = -1;
				// The contains check stops the same slot object from being listed twice when a
				// filled slot is given a new user.
				if (!mController.mListItem.contains(holeUser)) {
					mController.mListItem.add(holeUser);
				}
				
				showTeeDialog(holeUser);
			}
		}
	}
	
	private void showTeeDialog(final HoleUser holeUser) {
		// Tees are filtered by the chosen user's gender. With no tees available, regrouping and
		// redraw happen at once and no tee is set.
		final List<TeeInfo> mTeeInfoList = mController.getTeeList(holeUser.gender);
		if(mTeeInfoList == null || mTeeInfoList.isEmpty()) {
			mController.adjustGroup();
			updateNo();
			mAdapter.notifyDataSetChanged();
			return;
		}
		
		// Dialog rows follow list order, so the clicked index picks the matching TeeInfo directly.
		String[] items = new String[mTeeInfoList.size()];
		for(int i = 0; i < mTeeInfoList.size(); i++) {
			items[i] = mTeeInfoList.get(i).teeName;
		}
		// Picking a tee stores it on the user, then regroups and redraws. Cancelling closes the
		// dialog without those steps.
		new AlertDialog.Builder(this,R.style.dialog).setTitle("请选择").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				holeUser.teeInfo = mTeeInfoList.get(which);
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
	
	private void commit() {
		// As with delete, the positive button cancels and the negative button confirms. createGame
		// is given this activity, and the GAME_CREATE reply is handled in parseResponse.
		new AlertDialog.Builder(this).setTitle("提交会覆盖之前的比赛纪录,是否确认提交？").setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mController.createGame(CupGroupActivity.this);
					}
				})
				.create().show();
	}
	
	@Override
	public void parseResponse(Request request) {
		// A reply with no data object is dropped before its tag is checked.
		JSONObject json = request.getDataJSONObject();
		if (json == null)
			return;

		if (request.getRequestTag() == ApiClient.GAME_CREATE) {
			// 创建比赛成功
			mController.gameId = json.optInt("game_id");
			NeedRefresh.setNeedRefresh(true);
			// When has_auth is 1, score entry opens and both this page and MainCompetionActivity
			// close. Otherwise a toast confirms creation, and this page plus the top page are
			// finished.
			if(json.optInt("has_auth") == 1) {
				//跳转录入成绩页面
				UIHelper.startActivity(CompetionInputActivity.class);
				AppManager.getAppManager().finishActivity(this);
				AppManager.getAppManager().finishActivityByName(MainCompetionActivity.class.getSimpleName());
			} else {
				Toast.makeText(this, "比赛创建成功!",Toast.LENGTH_SHORT).show();
				AppManager.getAppManager().finishActivity(this);
				AppManager.getAppManager().finishTopPage();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press closes the page through AppManager and consumes the key. Repeats
		// fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
