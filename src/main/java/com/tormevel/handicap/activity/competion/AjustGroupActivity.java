/*
 * Lets a user reassign the players placed in a game's groups and submit that layout. Player slots
 * live in a list held by the shared AjustGroupConroller instance and are shown in a drag grid,
 * five per row, with one group label per row. The slot list is loaded in parseResponse; the
 * creator flag decides how groups are rebuilt and how rows are labelled. Deleting a slot,
 * dragging, or picking a new player followed by a tee each call adjustGroup and then refresh the
 * labels and grid. After a confirmed submit and a successful reply, this screen and the page
 * beneath it are closed.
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
import com.tormevel.handicap.controller.AjustGroupConroller;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.Tool;
import com.tormevel.handicap.widget.DragGrid;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AjustGroupActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mBtnBack;
	private TextView mTVTitle;
	private ScrollView mScrollView;
	private TextView mRightButton;
	private DragGrid mDragGrid;
	private DragAdapter mAdapter;
	private AjustGroupConroller mController;
	private LinearLayout  mGroupIndexLayout ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The controller must be fetched before initUI, which builds the adapter from its list.
		// initUI must run before init, because parseResponse writes into the adapter and the label
		// column that initUI creates.
		mController=AjustGroupConroller.getInstance();
		setContentView(R.layout.cup_group_layout);

		initUI();
		
		mController.init(this);
		
		
	}

	private void initUI() {
		
		mRightButton = (TextView) findViewById(R.id.btn_action);
		mRightButton.setVisibility(View.VISIBLE);
		mRightButton.setOnClickListener(this);
		mRightButton.setText("提交");
		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mTVTitle.setText("调整记分员");

		mDragGrid = (DragGrid) findViewById(R.id.userGridView);
		mAdapter = new DragAdapter(this, mController.getListItem());
		mAdapter.setSupportDelete(true);
		mAdapter.setShowTeamNo(false);
		// A delete clears the slot's id and name instead of removing it, so the grid keeps its
		// slot count and later players stay in their rows. The confirm action is attached to the
		// dialog's negative button.
		mAdapter.setOnItemDeleteListener(new DragAdapter.onItemDeleteListener() {

			@Override
			public void onDelete(final int position) {
				new AlertDialog.Builder(AjustGroupActivity.this).setMessage("确认删除？")
						.setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						}).setNegativeButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								HoleUser user=mAdapter.getItem(position);
								user.userId="";
								user.userName="";
								mAdapter.notifyDataSetChanged();
								mController.adjustGroup(mController.isCreator==1);
								updateNo();
							}
						}).create().show();
			}
		});
		mDragGrid.setAdapter(mAdapter);
		// Remembers the tapped slot so the result of the user search can be written into it.
		mDragGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectPosition=position;
				gotoSelectUser();
			}
		});
		mGroupIndexLayout=(LinearLayout)findViewById(R.id.group_index);
		updateNo();
		// Runs after a drag reorders slots: groups are rebuilt with the creator flag, then the
		// labels and grid are refreshed.
		mAdapter.setDataChangedListener(new DragAdapter.DataChanggedListener() {
			
			@Override
			public void onDataChanged() {				
				mController.adjustGroup(mController.isCreator==1);
				updateNo();
				mAdapter.notifyDataSetChanged();
				
			}
		});
		mScrollView = (ScrollView) findViewById(R.id.scroll_view);
		mAdapter.setmScrollView(mScrollView);
	}

	// one group label per row of five users
	private void updateNo()
	{
		// Labels are rebuilt from scratch each time. The row count is (size-1)/5+1: 10 slots gives
		// 9/5+1 = 2 rows and 11 gives 3. Because Java division truncates toward zero, an empty
		// list gives -1/5+1 = 1 label.
		mGroupIndexLayout.removeAllViews();
	 for(int i=0;i<(mController.getListItem().size()-1)/5+1;i++)
	 {
		 TextView tv=new TextView(this);
		 LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Tool.dip2px(this, 48));
		 if(i!=0)
		 {
			 // Rows after the first get a 14-pixel top margin in raw pixels, while the height is
			 // converted from 48 dp.
			 params.setMargins(0, 14, 0, 0);
		 }
		 tv.setLayoutParams(params);
		 tv.setTextColor(Color.parseColor("#01b00d"));
		 tv.setGravity(Gravity.CENTER);
		 // Only a non-creator with a parsed group_no for this row sees the server's number. A
		 // creator, or a row beyond the parsed array, gets the 1-based row index.
		 if(mController.isCreator==0&&mController.groupNos!=null&&i<mController.groupNos.length)
		 {
			 tv.setText(String.valueOf(mController.groupNos[i]));
		 }
		 else
		 {
			 tv.setText(String.valueOf(i+1));
		 }
		 
		 mGroupIndexLayout.addView(tv);
	 }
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
		default:
			break;
		}
	}
	
	private void commit() {

		AlertDialog.Builder exitDialog = new AlertDialog.Builder(this);

		exitDialog.setTitle("确定调整记分员？");
		exitDialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		exitDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {				
				mController.commit(AjustGroupActivity.this);
			}
		});
		exitDialog.create().show();
	}

	
	
	@Override
	public void parseResponse(Request request) {
		JSONObject data = request.getDataJSONObject();
		// A null data object ends handling for every tag, so a recorder reply without data shows
		// no toast and the screen stays open.
		if (data == null)
			return;
		switch (request.getRequestTag()) {
		case ApiClient.GAME_MEMBER_INIT:
			
			// The creator flag is stored first, because setListItem and the group-number parsing
			// below both depend on it.
			mController.isCreator=data.optInt("is_creator");
			mController.praseTeeInfo(data);
			
			mController.setListItem(HoleUser.praseGroupList(data.optJSONArray("group_list")),mController.isCreator==1);
			if(mController.isCreator==0)
			praseGroupNo(data.optJSONArray("group_list"));
			// The adapter is given the controller's list again, since setListItem may have
			// installed a different list object.
			mAdapter.setListDate(mController.getListItem());
			mAdapter.notifyDataSetChanged();
			updateNo();
			break;
		case ApiClient.GAME_SET_RECORDER:
			Toast.makeText(this, "调整成功!", Toast.LENGTH_SHORT).show();
			AppManager.getAppManager().finishActivity(this);
			// Closes this screen and then the page beneath it.
			AppManager.getAppManager().finishTopPage();
			break;
		default:
			break;
		}
	}


	private void praseGroupNo(JSONArray array) {
		if (array == null || array.length() < 1) {
			return;
		}
		// Allocates one slot per group. An entry that fails to parse stays null, and a missing
		// group_no becomes an empty string through optString.
		mController.groupNos=new String[array.length()];
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject groupJson = array.getJSONObject(i);
				mController.groupNos[i]=groupJson.optString("group_no");
			} catch (Exception e) {

			}
		}
	}

	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event closes the screen through AppManager. Repeats from a held
		// key go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(this);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// The controller is a shared instance that holds this screen's state, so it is released
		// when the screen is destroyed.
		mController.release();
	}
	
	// ///////////////////////////////////////////////////////////////////////
	// 选择用户
	private static final int SELECT_USER_CODE = 10001;
	/**
	 * A value of -1 means no slot is waiting for a picked user. It is reset after each handled
	 * result.
	 */
	private int selectPosition=-1;
	
	private void gotoSelectUser() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_main", false);
		intent.putExtras(bundle);
		intent.setClass(this, SearchUserActivity.class);
		startActivityForResult(intent, SELECT_USER_CODE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SELECT_USER_CODE && resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}
			if(selectPosition<0)
			{
				return;
			}
			Bundle bundle = data.getExtras();
			// Because of the duplicate check, a user who already holds another slot is rejected,
			// and the tapped slot keeps its current player.
			HoleUser user = mController.getListItem().get(selectPosition);
			// The chosen user is checked against the others already placed, and the profile is
			// copied only when there is no clash.
			if(mController.hasRepeatedUsr(bundle.getString("user_id")))
			{
				selectPosition=-1;
				Toast.makeText(this, "该用户已经被选!", Toast.LENGTH_SHORT).show();
				return;
			}
			user.userId = bundle.getString("user_id");
			user.userName = bundle.getString("user_name");
			user.handicapIndex = bundle.getFloat("handicap_index");
			user.handicap = bundle.getString("handicap");
			user.gender = bundle.getInt("gender");
			user.city = bundle.getString("city");
			user.cardNo = bundle.getString("card_no");
			user.face = bundle.getString("face");
			selectPosition=-1;
			showTeeDialog(user);

		}
	}
	
	private void showTeeDialog(final HoleUser user)
	{

		
		 // The tees are filtered by the new player's gender. The dialog's index maps straight back
		 // into this list. Cancelling leaves the copied profile with its previous tee and does not
		 // rebuild the groups.
		 final List<TeeInfo> list=mController.getTeeList(user.gender);
		String []items=new String[list.size()];
		for(int i=0;i<list.size();i++)
		{
			items[i]=list.get(i).teeName;
		}
		 new AlertDialog.Builder(this, R.style.dialog).setTitle("请选择")  
         .setItems(items,  
                 new DialogInterface.OnClickListener() {   
                     @Override  
                     public void onClick(DialogInterface dialog,  
                             final int which) {                            	                                                  
                         dialog.dismiss();  
                         user.teeInfo=list.get(which);
                         mController.adjustGroup(mController.isCreator==1);
                         updateNo();
         				 mAdapter.notifyDataSetChanged();
                     }  
                 }).setNegativeButton("取消",  
                 null).show(); 
	}

}
