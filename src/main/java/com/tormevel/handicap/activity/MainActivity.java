package com.tormevel.handicap.activity;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.competion.MainCompetionActivity;
import com.tormevel.handicap.activity.golf.GolfTeamActivity;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.NewNoticeEvent;
import com.tormevel.handicap.utils.DebugLog;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener {
	public static final int MESSAGE_ACTIVITY=1;
	public static final int MANAGEMENT_ACTIVITY=2;
	public static final int NAVIGATE_ACTIVITY=0;
	public static final int USERCENTER_ACTIVITY=3;
	public static final int SEARCH_ACTIVITY=4;
	
	private static final int MSG_COUNT_CHANGE = 0; 
	public static final int MSG_XMPP_CONFLICT = 1;
	
	public static final int MSG_QUIT_WEB=2;
	private TabHost mTabHost;
	private BtnClickListener mBtnClickListener;
	private FrameLayout mFlTabNavigate,mFlTabMessage,mFlTabManagement,mFlTabUsercenter,mFlTabSearch;
	private TextView messageText;
	private TextView mBtnCreateGame;
	public int defaultTab=0;
	private String HL_COLOR = "#01b00d";
	private String NORMAL_COLOR = "#9f9f9f";
	private Intent targetIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		AppManager.getAppManager().addActivity(this);
		EventBus.getDefault().register(this);
		SharedPrefHelper.hasLogin();
		// handleIntent must run before init: it sets targetIntent, used as the content of tab 0,
		// and may set defaultTab, which init selects.
		handleIntent(getIntent(), false);
		init();
	}

	private void init() {
		mBtnClickListener = new BtnClickListener();
		this.mTabHost = (TabHost) this.findViewById(android.R.id.tabhost);
		// Tab ids are parsed with Integer.valueOf in onTabChanged, so a non-numeric id would throw
		// there.
		mTabHost.addTab(mTabHost.newTabSpec("0").setIndicator("", null).setContent(targetIntent));
		mTabHost.addTab(mTabHost.newTabSpec("1").setIndicator("", null).setContent(new Intent(this,GolfTeamActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("2").setIndicator("", null).setContent(new Intent(this,MessageActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("3").setIndicator("", null).setContent(new Intent(this,UserCenterActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("4").setIndicator("", null).setContent(new Intent(this,ScoreHistoryActivity.class)));
		mTabHost.setOnTabChangedListener(this);
		mFlTabNavigate = (FrameLayout) findViewById(R.id.tab_navigate);
		mFlTabNavigate.setOnClickListener(mBtnClickListener);
	
		mFlTabMessage = (FrameLayout) findViewById(R.id.tab_message);
		mFlTabMessage.setOnClickListener(mBtnClickListener);
		mFlTabManagement = (FrameLayout) findViewById(R.id.tab_management);
		mFlTabManagement.setOnClickListener(mBtnClickListener);
		mFlTabUsercenter = (FrameLayout) findViewById(R.id.tab_usercenter);
		mFlTabUsercenter.setOnClickListener(mBtnClickListener);
		mFlTabSearch = (FrameLayout) findViewById(R.id.tab_search);
		mFlTabSearch.setOnClickListener(mBtnClickListener);
		
		setTabClicked(mFlTabNavigate,R.id.tab_item_01,R.color.title_hl,R.drawable.icon_navigation_hl,HL_COLOR);
		setTabClicked(mFlTabMessage,R.id.tab_item_02,R.color.title_bg,R.drawable.main_icon_team,NORMAL_COLOR);
		setTabClicked(mFlTabManagement,R.id.tab_item_03,R.color.title_bg,R.drawable.tab_message_normal,NORMAL_COLOR);
		setTabClicked(mFlTabUsercenter,R.id.tab_item_04,R.color.title_bg,R.drawable.icon_setting,NORMAL_COLOR);
		setTabClicked(mFlTabSearch,R.id.tab_item_05,R.color.title_bg,R.drawable.manage_center_normal,NORMAL_COLOR);

		// defaultTab is only honoured here, at creation; later changes to it have no effect on the
		// visible tab.
		setCurrentTab(defaultTab);
		
		messageText = (TextView) findViewById(R.id.msg_count);
		
		mBtnCreateGame = (TextView) findViewById(R.id.create_game);
		mBtnCreateGame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				UIHelper.startActivity(MainCompetionActivity.class);
			}
		});
	}
	
	public void setCurrentTab(int index){
		this.mTabHost.setCurrentTab(index);
	}
	
	/**
	 * Restyles one tab button: background of the inner layout, icon, and title color. A null
	 * container is ignored, but a missing child view would throw.
	 */
	private void setTabClicked(View fl,final int id,int bgId,int fontId,String fontColor){
		if(fl==null){
			return ;
		}
		LinearLayout ll = (LinearLayout) fl.findViewById(id);
		ll.setBackgroundResource(bgId);
		
		ImageView ic = (ImageView) fl.findViewById(R.id.tab_icon);
		ic.setBackgroundResource(fontId);
		
		TextView fontView = (TextView) fl.findViewById(R.id.tv_title);
		fontView.setTextColor(Color.parseColor(fontColor));
	}

	@Override
	public void onTabChanged(String tabId) {
		// Every tab is first reset to its normal look so that only the newly selected one stays
		// highlighted.
		setTabClicked(mFlTabNavigate,R.id.tab_item_01,R.color.title_bg,R.drawable.icon_navigation,NORMAL_COLOR);
		setTabClicked(mFlTabMessage,R.id.tab_item_02,R.color.title_bg,R.drawable.main_icon_team,NORMAL_COLOR);
		setTabClicked(mFlTabManagement,R.id.tab_item_03,R.color.title_bg,R.drawable.tab_message_normal,NORMAL_COLOR);
		setTabClicked(mFlTabUsercenter,R.id.tab_item_04,R.color.title_bg,R.drawable.icon_setting,NORMAL_COLOR);
		setTabClicked(mFlTabSearch,R.id.tab_item_05,R.color.title_bg,R.drawable.manage_center_normal,NORMAL_COLOR);
		switch (Integer.valueOf(tabId)) {
		case NAVIGATE_ACTIVITY:
			setTabClicked(mFlTabNavigate,R.id.tab_item_01,R.color.title_hl,R.drawable.icon_navigation_hl,HL_COLOR);
			break;
		case MESSAGE_ACTIVITY:
			setTabClicked(mFlTabMessage,R.id.tab_item_02,R.color.title_hl,R.drawable.main_icon_team_hl,HL_COLOR);
			break;
		case MANAGEMENT_ACTIVITY:
			setTabClicked(mFlTabManagement,R.id.tab_item_03,R.color.title_hl,R.drawable.tab_message_selected,HL_COLOR);
			break;
		case USERCENTER_ACTIVITY:
			setTabClicked(mFlTabUsercenter,R.id.tab_item_04,R.color.title_hl,R.drawable.icon_setting_hl,HL_COLOR);
			break;
		case SEARCH_ACTIVITY:
			setTabClicked(mFlTabSearch,R.id.tab_item_05,R.color.title_hl,R.drawable.manage_center_selected,HL_COLOR);
			break;
		}
		
	}
	
	class BtnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Only the navigate and search tabs open without login; the other three show the login
			// prompt instead of switching.
			case R.id.tab_management:
				if(SharedPrefHelper.hasLogin()){
					setCurrentTab(MANAGEMENT_ACTIVITY);
				}else{
					gotoLogin();
				}
				
				break;
			case R.id.tab_message:
				if(SharedPrefHelper.hasLogin()){
					setCurrentTab(MESSAGE_ACTIVITY);
				}else{
					gotoLogin();
				}
				
				break;
			case R.id.tab_navigate:
				setCurrentTab(NAVIGATE_ACTIVITY);
				break;
			case R.id.tab_search:
				setCurrentTab(SEARCH_ACTIVITY);
				break;
			case R.id.tab_usercenter:
				if(SharedPrefHelper.hasLogin()){
					setCurrentTab(USERCENTER_ACTIVITY);
				}else{
					gotoLogin();
				}
				break;
			}
		}
	}
	
	/**
	 * Adds the two counts and shows their sum only for the "privmsg_count" key; any other key
	 * changes the badge only when the sum is zero. Sums above 20 show "N", e.g. 15 + 8 gives "N",
	 * 12 + 3 gives "15".
	 */
	public void setMsgCount(String key,int count,int noteCount) {
		DebugLog.logd("msgCount:" + count + ";noteCount:" + noteCount);
		count = count + noteCount;
		
		if (count == 0) {
			messageText.setText("0");
			dismissMsgCount(key);
		} else  if(key.equals("privmsg_count")){
			messageText.setVisibility(View.VISIBLE);
			if (count > 20) {
				messageText.setText("N");
			} else if (count > 0) {
				messageText.setText(String.valueOf(count));
			} else {
				if(Integer.valueOf(messageText.getText().toString()).intValue()+count>0){
					messageText.setText(String.valueOf(Integer.valueOf(messageText.getText().toString()).intValue()+count));
				}else{
					messageText.setText("0");
					dismissMsgCount(key);
				}
			}
		
		}
	}
	public void dismissMsgCount(String key) {
		if(key.equals("privmsg_count")){
			messageText.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * newIntent tells whether the activity is already built: false only stores the tab in
	 * defaultTab for init, true switches tabs directly. targetIntent is reset on every call, but
	 * only the one from onCreate becomes tab 0's content.
	 */
	private void handleIntent(Intent intent,boolean newIntent) {
		targetIntent = new Intent(this,NavigateActivity.class);
		
		if (intent == null) {
			return;
		}
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}
		// 直接跳转到消息界面
		String from = extras.getString("from");
		if (from!= null && from.equals("notificatoin")) {
			JSONObject content = null;
			String contentStr = extras.getString("content");
			
			// Invalid JSON leaves content null, which only disables the type 6 link handling.
			if(!TextUtils.isEmpty(contentStr)){
				
				try {
					content = new JSONObject(contentStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// A missing "type" reads as 0 and falls to the default case, which opens the same tab
			// as type 3.
			int msg_type = extras.getInt("type");
			switch (msg_type) {
			case 3:
				if(!newIntent){
					defaultTab = MANAGEMENT_ACTIVITY;
				}else{
					setCurrentTab(MANAGEMENT_ACTIVITY);
				}
				break;
			case 6: // open webview
				if(content!=null){
					String url = content.optString("link_url");					
					Bundle bundle = new Bundle();
					bundle.putString("url", url);
					UIHelper.startActivity(WebViewActivity.class, bundle);
				}
				
				break;
			default:
				if(!newIntent){
					defaultTab = MANAGEMENT_ACTIVITY;
				}else{
					setCurrentTab(MANAGEMENT_ACTIVITY);
				}
				break;
			}
		} 
	}
	
	private void gotoNews(String url) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		bundle.putString("title", "赛事新闻");
		bundle.putBoolean("single_column", false);
		UIHelper.startActivity(WebViewActivity.class, bundle, MESSAGE_ACTIVITY);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent,true);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_COUNT_CHANGE:
				// Expects obj to be the badge key and arg1, arg2 the two counts; a null obj would
				// throw.
				setMsgCount(msg.obj.toString(),msg.arg1,msg.arg2);
				break;
			default:
				break;
			}
		}		
	};
	
	/**
	 * Called on the main thread by EventBus; replaces the badge outright, without the "N" cap used
	 * in setMsgCount.
	 */
	public void onEventMainThread(NewNoticeEvent event){
		if(event.count > 0){
			messageText.setVisibility(View.VISIBLE);
			messageText.setText( "" + event.count);
		}else{
			messageText.setVisibility(View.GONE);
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate so EventBus drops its reference to this
		// activity.
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * Asks before leaving; confirming opens LoginActivity on top, while cancelling keeps the
	 * current tab unchanged.
	 */
	public void gotoLogin(){
		new AlertDialog.Builder(this).setMessage("该项操作需要登陆\n跳转到登陆页面?").setPositiveButton("确认", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent intent = new Intent(MainActivity.this,LoginActivity.class);
				startActivity(intent);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.cancel();
			}
		}).create().show();
	}
}
