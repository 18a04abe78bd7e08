/*
 * Shows the user's paged notice list in a pull-to-refresh list, loading pages from the server
 * through ApiClient and merging each reply into mNoticeData in parseResponse. Tapping an item
 * marks it read and opens a screen chosen by its type, a long press deletes it after a confirm
 * dialog, and the adapter's yes and no buttons send an accept or reject request. Those answers
 * come back to parseResponse, which uses opPosition and op to set the item's final status. Read
 * state is mirrored in the shared NavigateActivity.msgCount and posted as NewNoticeEvent on
 * EventBus, which is registered only between onResume and onPause.
 */
package com.tormevel.handicap.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.competion.AllGroupListActivity;
import com.tormevel.handicap.activity.competion.CompetionInputActivity;
import com.tormevel.handicap.activity.competion.GroupListActivity;
import com.tormevel.handicap.activity.game.GameCompetionInputActivity;
import com.tormevel.handicap.activity.golf.BookCourseActivity;
import com.tormevel.handicap.activity.golf.CreateChallengeActivity;
import com.tormevel.handicap.adapter.ListViewNoticeAdapter;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.NewNoticeEvent;
import com.tormevel.handicap.bean.Notice;
import com.tormevel.handicap.controller.CompetionController;
import com.tormevel.handicap.controller.game.GameCompetionController;
import com.tormevel.handicap.listener.OnListDoubleBtnClickListener;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.pulltofresh.OnRefreshListener;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshBase;
import com.tormevel.handicap.widget.pulltofresh.PullToRefreshListView;
import com.tormevel.handicap.widget.pulltofresh.StateModeInfo;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MessageActivity extends MainTabActivity implements View.OnClickListener{
	private List<Notice> mNoticeData = new ArrayList<Notice>();
	private PullToRefreshListView mList;
	private ListViewNoticeAdapter mNoticeAdapter;
	private TextView mTVTitle;
	private TextView btnAction;
	/**
	 * Row index and choice (1 yes, 0 no) of the pending accept or reject request; -1 means none,
	 * and parseResponse resets both after applying them.
	 */
	private int opPosition = -1;
	private int op = -1;
	/**
	 * Zero-based page index; with itemNumber 10, page 2 asks for notices from offset 20.
	 */
	private int page=0;
	private int itemNumber=10;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_layout);
		initUI();
	}
	
	@Override
	protected void onResume() {
		// Every return to the screen reloads from the first page, so the list never keeps a stale
		// later page.
		page = 0;
		updateSearch();
		// Registration is paired with the unregister in onPause, so the activity is subscribed
		// only while visible.
		EventBus.getDefault().register(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		EventBus.getDefault().unregister(this);
		super.onPause();
	}
	
	private void updateSearch() {
		showNetLoading();
		// The offset is page times page size, for example page 3 gives offset 30 and count 10.
		ApiClient.requestNotice(this, page*itemNumber,itemNumber);
	}
	
	private void initUI(){
		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mTVTitle.setText("消息");
		btnAction = (TextView) findViewById(R.id.btn_action);
		btnAction.setText("一键已读");
		btnAction.setVisibility(View.VISIBLE);
		btnAction.setOnClickListener(this);
		findViewById(R.id.btn_back).setVisibility(View.INVISIBLE);
		mList = (PullToRefreshListView) findViewById(R.id.list_recommend);
		ListView actualListView = mList.getRefreshableView();
		mNoticeAdapter = new ListViewNoticeAdapter(this, mNoticeData,
				R.layout.notice_listitem);
		mList.setMode(StateModeInfo.Mode.BOTH);
		actualListView.setAdapter(mNoticeAdapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The notice is marked read before navigating, so the unread count drops even if
				// the target screen is left at once.
				clearMessage(position);
				Notice notice = mNoticeData.get(position);
				Bundle bundle = new Bundle();
				switch (notice.type) {
				case 3:
				case 4:
				case 5://添加好友，申请/邀请加入小组,
					// Friend and team request types open the sender's profile, passing the id as a
					// string.
					bundle.putString("user_id", ""+notice.fromUserId);
					UIHelper.startActivity(UserInfoActivity.class, bundle);
					break;
				case 10:
					bundle.putInt("book_id", notice.objectid);
					bundle.putBoolean("is_edit", true);
					UIHelper.startActivity(BookCourseActivity.class, bundle);
					break;
				case 8:
					bundle.putInt("challenge_id", notice.objectid);
					bundle.putBoolean("is_edit", true);
					UIHelper.startActivity(CreateChallengeActivity.class, bundle);
					break;
				case 13:
					UIHelper.startActivity(NetRankActivity.class);
					break;
				default:
					if(notice!=null&&!TextUtils.isEmpty(notice.linkUrl)){
						bundle.putString("url", notice.linkUrl);
						// Only types without a dedicated screen fall back to the notice's link,
						// and only when one is present.
						UIHelper.startActivity(WebViewActivity.class,bundle,1);
					}
					break;
				}
			}});
		actualListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			         @Override
			         public void onClick(DialogInterface dialog, int which) {
			            dialog.cancel();
			         }
			      };
			     // The confirm action is on the negative button, which is labelled OK, while the
			     // positive button is labelled cancel.
			     DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
			         @Override
			         public void onClick(DialogInterface dialog, int which) {
			        	 Notice notice = mNoticeData.get(position);
			        	 HashMap<String, Object> pramsMap = new HashMap<String, Object>();
			     		 pramsMap.put("message_id", notice.messageId);
			     		 ApiClient.deleteMsg(MessageActivity.this, pramsMap);
			     		 // The row is removed locally right away without waiting for the delete
			     		 // reply, so the delete response only refreshes the view.
			     		 mNoticeData.remove(position);
			     		 mNoticeAdapter.notifyDataSetChanged();
			         }
			      };
				AlertDialog alertDlg = new AlertDialog.Builder(MessageActivity.this)
					.setMessage("确认删除这条消息？")
					.setPositiveButton(R.string.common_cancel, cancelListener)
					.setNegativeButton(R.string.common_ok, confirmListener)
					.create();
				alertDlg.show();
				return true;
			}
		});
		mNoticeAdapter.setOnListDoubleBtnClickListener(new OnListDoubleBtnClickListener() {
			@Override
			public void onYesBtnClick(int position) {
				Notice notice = mNoticeData.get(position);
				clearMessage(position);
				// Remembering the row lets parseResponse mark it accepted once the deal or
				// score-confirm reply arrives.
				opPosition = position;
				op = 1;
				switch (notice.type) {
				case 3://添加好友
					ApiClient.relationDeal(MessageActivity.this, notice.messageId, 1);
					break;
				case 4://添加小组
					ApiClient.teamApplyDeal(MessageActivity.this, notice.messageId, 1);
					break;
				case 5:
					ApiClient.teamInviteDeal(MessageActivity.this, notice.messageId, 1);
					break;
				case 6:
					// The controller singleton is reset before the game id is set, so the input
					// screen starts with no state from a previous game.
					CompetionController.release();
					CompetionController.getInstance().gameId = notice.objectid;
					UIHelper.startActivity(CompetionInputActivity.class);
					break;
				case 7:
					ApiClient.scoreConfirm(MessageActivity.this, notice.messageId, notice.objectid, 1);
					break;
				case 11:
					Bundle bundle = new Bundle();
					bundle.putInt("game_id", notice.objectid);
					UIHelper.startActivity(GroupListActivity.class, bundle);
					break;
				case 14://进入比赛参赛组
					Bundle bundleAllGroup = new Bundle();
					bundleAllGroup.putInt("game_id", notice.objectid);
					UIHelper.startActivity(AllGroupListActivity.class, bundleAllGroup);
					break;
				case 15://游戏比赛
					GameCompetionController.release();
					GameCompetionController.getInstance().gameId = notice.objectid;
					UIHelper.startActivity(GameCompetionInputActivity.class);
					break;
				default:
					break;
				}
			}

			@Override
			public void onNoBtnClick(int position) {
				clearMessage(position);
				Notice notice = mNoticeData.get(position);
				opPosition = position;
				// Only types 3, 4, 5 and 7 can be rejected; other types just get marked read.
				op = 0;
				switch (notice.type) {
				case 3://添加好友
					ApiClient.relationDeal(MessageActivity.this, notice.messageId, 0);
					break;
				case 4://添加小组
					ApiClient.teamApplyDeal(MessageActivity.this, notice.messageId, 0);
					break;
				case 5:
					ApiClient.teamInviteDeal(MessageActivity.this, notice.messageId, 0);
					break;
				case 7:
					ApiClient.scoreConfirm(MessageActivity.this, notice.messageId, notice.objectid, 0);
					break;
				default:
					break;
				}
			}
		});
		mList.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				page=0;
				updateSearch();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Pull-up asks for the next page; processError steps the index back if that
				// request fails.
				page++;
				updateSearch();
			}
		});
		findViewById(R.id.feed_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_action://一键已读
			clearAllMessage();
			break;
		case R.id.btn_back:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.feed_back:
			FeedbackAgent agent = new FeedbackAgent(this);
			Conversation defaultConversation = agent.getDefaultConversation();
			// Each reply gets a prefix: developer replies get a fixed tag, and all others get the
			// user name and a colon.
			for (int i = 0; i < defaultConversation.getReplyList().size(); i++) {
				Reply reply = defaultConversation.getReplyList().get(i);
				if("dev_reply".equals(reply.type)){
					// The startsWith checks keep the prefix from being added twice when the
					// feedback screen is opened again with the same conversation.
					if(!reply.content.startsWith("差点君：")){
						reply.content = "差点君："+reply.content;
					}
				}else{
					if(!reply.content.startsWith(SharedPrefHelper.getUserName())){
						reply.content = SharedPrefHelper.getUserName()+":"+reply.content;
					}
				}
			}
			agent.startFeedbackActivity();
			
			break;
		default:
			break;
		}
	}
	
	private void clearAllMessage() {
		// Nothing is sent when the list is empty.
		if(mNoticeData==null||mNoticeData.isEmpty())return;
		ApiClient.clearAllMessage(MessageActivity.this, new HashMap<String, Object>());
		for (int i = 0; i < mNoticeData.size(); i++) {
			mNoticeData.get(i).status = 1;
			mNoticeAdapter.notifyDataSetChanged();
		}
		// The shared unread count is set to zero, and the new value is posted so subscribers can
		// update their badge.
		NavigateActivity.msgCount = 0;
		EventBus.getDefault().post(new NewNoticeEvent(NavigateActivity.msgCount));
	}
	
	/**
	 * Acts only on unread items (status 0) and marks them 1; items that are already read or were
	 * answered are left as they are.
	 */
	private void clearMessage(int position) {
		if (mNoticeData.get(position).status == 0) {
			HashMap<String, Object> pramsMap = new HashMap<String, Object>();
			pramsMap.put("message_id", mNoticeData.get(position).messageId);
			ApiClient.clearMessage(MessageActivity.this, pramsMap);
			mNoticeData.get(position).status = 1;
			mNoticeAdapter.notifyDataSetChanged();
			// The check keeps the shared count from going below zero; the pre-decrement means a
			// count of 3 posts an event carrying 2.
			if(NavigateActivity.msgCount>0){
				EventBus.getDefault().post(new NewNoticeEvent(--NavigateActivity.msgCount));
			}
		}
	}

	/**
	 * An empty handler that still gives the class the onEvent method EventBus needs before it
	 * accepts the activity as a subscriber.
	 */
	public void onEventMainThread(NewNoticeEvent event) {
    }
	
	@Override
	public void parseResponse(Request request) {
		switch (request.getRequestTag()) {
		case ApiClient.TAG_REQ_NOTICE:
			mList.onRefreshComplete();
			List<Notice> mDataTemp = Notice.praseList(request.getDataJSONObject());
			// An empty page keeps the loaded rows; refreshing is turned off only when there is
			// nothing to show at all.
			if(mDataTemp==null||mDataTemp.size()<1){
				if(mNoticeData==null||mNoticeData.isEmpty()){
					mList.setMode(StateModeInfo.Mode.DISABLED);
				}
				break;
			}
			// A short page means no further pages, so pull-up is turned off: 7 results allow only
			// pull-down, 10 keep both directions.
			if(mDataTemp.size()<itemNumber){
				mList.setMode(StateModeInfo.Mode.PULL_DOWN_TO_REFRESH);
			}else{
				mList.setMode(StateModeInfo.Mode.BOTH);
			}
			if(page==0){
				// Page 0 replaces the list reference, so the adapter must be given the new list
				// through setData below.
				mNoticeData = mDataTemp;
			}else{
				for (Notice notice : mDataTemp) {
					mNoticeData.add(notice);
				}
			}
			
			mNoticeAdapter.setData(mNoticeData);
			mNoticeAdapter.notifyDataSetChanged();
			break;
		case ApiClient.TAG_REQ_DELETE_MSG:
			mNoticeAdapter.notifyDataSetChanged();
			Toast.makeText(this, "删除成功！", Toast.LENGTH_SHORT).show();
			break;
		case ApiClient.DEAL_RELATION:
		case ApiClient.SCORE_COMFIRM:
			// The guard skips replies that come with no pending operation, such as a second reply
			// after the first has already reset opPosition.
			if(opPosition>=0){
				Notice notice = mNoticeData.get(opPosition);
				if(op==0){
					// A rejection sets status 3 and an acceptance sets status 2; both differ from
					// the unread 0 and read 1 values used by clearMessage.
					notice.status = 3;
				}else{
					notice.status = 2;
				}
				mNoticeAdapter.notifyDataSetChanged();
				opPosition = -1;
				op = -1;
				Toast.makeText(this, "操作成功！", Toast.LENGTH_SHORT).show();
			}
			
			break;
		}
	}

	@Override
	public boolean processError(Request request) {
		// A failed page also ends the refresh indicator and undoes the pull-up's page++.
		if (request.getRequestTag() == ApiClient.TAG_REQ_NOTICE) {
			mList.onRefreshComplete();
			if (page > 0) {
				page--;
			}
		}
		// The base class still handles the error after the paging state has been corrected.
		return super.processError(request);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled; repeats from a held key go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			UIHelper.Exit(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
