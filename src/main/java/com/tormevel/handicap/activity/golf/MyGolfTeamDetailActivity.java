/*
 * Shows a golf team's details and lets the viewer edit, join, quit or dissolve it, or open its QR
 * code, feed and member list. Team data first comes from the "team" or "team_id" intent extra in
 * onCreate. onResume then asks the server for the detail each time the screen shows, and
 * parseResponse stores the parsed TeamInfo in info and reruns updateUI. info is the state the
 * handlers share: most click cases do nothing while it is null, and isMyTeam is set only in
 * updateUI. Successful dissolve, apply and quit responses close the screen, and dissolve and quit
 * also set the refresh flag.
 */
package com.tormevel.handicap.activity.golf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.BaseActivity;
import com.tormevel.handicap.activity.CommonQrCodeActivity;
import com.tormevel.handicap.activity.FriendsCircleActivity;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.bean.TeamInfo;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.NeedRefresh;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.StringUtils;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.RemoteImageView;
import com.tormevel.handicap.widget.RemoteImageZoomView;

public class MyGolfTeamDetailActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView mTeamCity;
	private TextView mTeamDate;
	
	private RemoteImageView mIvTeamlogo;
	private RemoteImageView mIvTeamBackGround;
	private TextView mTvIntroduction;
	private TextView mTvMemberCount;
	
	/**
	 * Team id sent with every detail request: taken from info.team_id when a "team" extra was
	 * given, otherwise from the "team_id" extra, and left at 0 when the intent has no extras.
	 */
	private int mTeamId;
	/**
	 * Stays null until the "team" extra or a TEAM_DETAIL response supplies it.
	 */
	private TeamInfo info;
	/**
	 * True when the team creator's id, as a string, equals the stored user id; it picks dissolve
	 * over quit and is passed on to the member list.
	 */
	private boolean isMyTeam;
	private TextView mBtnRight;
	private TextView mTVTitle;
	private ImageView mBtnBack;
	private TextView mTvforbid;

	/**
	 * Overlay that shows the logo at full size; it opens from a logo tap and is hidden by tapping
	 * either the overlay or the image.
	 */
	private LinearLayout mLlBigLogo;
	private RemoteImageZoomView mIvBigLogo;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.my_golf_team_detail);
		// This must run before updateUI, because updateUI reads info. If the intent carried only
		// "team_id", info stays null until the detail requested in onResume arrives.
		updateData();
		initUI();
		updateUI();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, including the first one after onCreate, so the data is
		// reloaded after returning from the editor or the member list.
		requestDetail();
	}
	

	private void requestDetail(){
		ApiClient.teamDetail(this, mTeamId);
	}

	private void updateData() {
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			// A "team" extra wins over "team_id". Bundle.getInt returns 0 when "team_id" is
			// missing, so a bundle with neither key requests team 0.
			if(bundle.containsKey("team")){
				info = (TeamInfo) bundle.getSerializable("team");
			}
			if(info!=null)
				mTeamId = info.team_id;
			else
				mTeamId = bundle.getInt("team_id");
		}
	}

	private void initUI() {
		mTVTitle = (TextView) findViewById(R.id.tv_title);
		// Placeholder title; updateUI replaces it with the team name once info is known.
		mTVTitle.setText("球队详情");
		
		mBtnRight = (TextView) findViewById(R.id.btn_action);
		mBtnRight.setText("编辑");
		mBtnRight.setOnClickListener(this);
		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		
		mIvTeamlogo = (RemoteImageView) findViewById(R.id.iv_team_logo);
		mTvIntroduction = (TextView) findViewById(R.id.tv_team_introduction);
		mTvMemberCount = (TextView) findViewById(R.id.tv_team_member);
		findViewById(R.id.btn_quit_team).setOnClickListener(this);
		findViewById(R.id.btn_join_team).setOnClickListener(this);
		findViewById(R.id.rl_team_member).setOnClickListener(this);
		
		mTvforbid = (TextView) findViewById(R.id.btn_forbid_team);
		mTvforbid.setOnClickListener(this);
		
		mLlBigLogo = (LinearLayout) findViewById(R.id.ll_big_logo);
		mLlBigLogo.setOnClickListener(this);
		mIvBigLogo = (RemoteImageZoomView) findViewById(R.id.iv_logo_big);
		mIvBigLogo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mIvBigLogo!=null){
					mLlBigLogo.setVisibility(View.GONE);
				}
			}
		});
		mIvBigLogo.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {
				// The big logo opens only from a logo tap, which needs info, so info is set here.
				if(!TextUtils.isEmpty(info.team_logo))
					saveBitmap(info.team_logo);
				// Returning true consumes the long press, so the click listener that hides the
				// overlay does not also fire.
				return true;
			}
		});
		
		mIvTeamlogo.setOnClickListener(this);
		
		mIvTeamBackGround = (RemoteImageView) findViewById(R.id.iv_backgroud);
		
		mTeamCity = (TextView) findViewById(R.id.tv_team_city);
		mTeamDate = (TextView) findViewById(R.id.tv_team_date);
		// qrCodeView and mTeamCredit are fields declared further down the class.
		qrCodeView = findViewById(R.id.rl_team_code);
		qrCodeView.setOnClickListener(this);
		mTeamCredit = (TextView)findViewById(R.id.tv_team_score);
		findViewById(R.id.rl_team_live).setOnClickListener(this);
	}

	private void updateUI() {
		// With no info, the views keep their layout defaults until the detail response calls this
		// again.
		if(info!=null){
			mTvIntroduction.setText(info.description);
			mTvMemberCount.setText(String.valueOf(info.memberCount));
			mTVTitle.setText(info.team_name);
			
			isMyTeam = String.valueOf(info.creator_id).equals(SharedPrefHelper.getUserId());//我是队长
			// Only isAdmin == 1 shows the edit button; INVISIBLE still keeps its space in the
			// title bar.
			if(info.isAdmin==1){
				//我是管理员
				mBtnRight.setVisibility(View.VISIBLE);
			}else{
				mBtnRight.setVisibility(View.INVISIBLE);
			}
			TextView tvQuit = (TextView) findViewById(R.id.btn_quit_team);
			// The creator always gets "dissolve", whatever isMember says. Other users get "quit"
			// only when isMember is 1, and otherwise the button is gone.
			if(isMyTeam){
				tvQuit.setText("解散球队");
				tvQuit.setVisibility(View.VISIBLE);
			}else{
				if(info.isMember==1){
					//我是一个队员，可以退出
					tvQuit.setText("退出球队");
					tvQuit.setVisibility(View.VISIBLE);
				}else{
					tvQuit.setVisibility(View.GONE);
				}
			}
			TextView tvJoinTeam =  (TextView) findViewById(R.id.btn_join_team);
			// Join shows only for isMember == 0; any other value hides it.
			if(info.isMember==0){
				//未加入过球队
				tvJoinTeam.setVisibility(View.VISIBLE);
				tvJoinTeam.setText("申请加入");
			}else{
				tvJoinTeam.setVisibility(View.GONE);
			}
			// The logo is loaded only for a non-empty URL, while the background URL is always
			// passed on.
			if(!StringUtils.isEmpty(info.team_logo)){
				mIvTeamlogo.setCompress(true);
				mIvTeamlogo.setFullScreen(true);
				mIvTeamlogo.setToCrop(true);
				mIvTeamlogo.setIsToCorner(true);
				mIvTeamlogo.setImageUrl(info.team_logo);
			}
			mIvTeamBackGround.setFullScreen(true);
			mIvTeamBackGround.setImageUrl(info.background_url);
			
			// Equal province and city print once: province "X" with city "X" gives "X市", while
			// province "X" with city "Y" gives "X省Y市".
			if(info.province!=null&&info.province.equals(info.city)){
				mTeamCity.setText(info.province+"市");
			}else{
				mTeamCity.setText(info.province+"省"+info.city+"市");
			}
			mTeamDate.setText(info.created_date);
			// Appending "" turns the credit value into text for setText.
			mTeamCredit.setText(info.credit+"");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.btn_action:
			Bundle bundle = new Bundle();
			bundle.putSerializable("team", info);
			// Request code 1 opens the editor with the current info. onResume asks for the detail
			// again, so the edits show on return.
			UIHelper.startActivity(CreateGolfTeamActivity.class,bundle,1);
			break;
		case R.id.iv_team_logo:
			// info is still null here when only "team_id" was passed and the detail has not
			// arrived yet.
			if(info==null) break;
			mLlBigLogo.setVisibility(View.VISIBLE);
			mIvBigLogo.setCompress(false);
			mIvBigLogo.setImageUrl(info.team_logo);
			break;
		case R.id.ll_big_logo:
			mLlBigLogo.setVisibility(View.GONE);
			break;
		case R.id.btn_join_team:
			if(info==null) break;
			ApiClient.teamApply(this,info.team_id);
			break;
		case R.id.btn_quit_team:
			if(info==null) break;
			// When offline, the handler returns without showing any confirmation dialog.
			if(!checkInternet()){
				return;
			}
			// The button only shows for the creator or a member, so this choice matches the label
			// set in updateUI.
			if(isMyTeam){
				cancelTeam(info.team_id);
			}else{
				quiteTeam(info.team_id);
			}
			break;
		case R.id.rl_team_code:
			if(info==null) break;
			// The QR screen gets the logo URL, the deep link from getContent and a prompt line.
			Bundle qrCode = new Bundle();
			qrCode.putString("qr_code", info.team_logo);
			qrCode.putString("content", getContent());
			qrCode.putString("tips", "扫一扫,赶快加入我的球队吧!");
			UIHelper.startActivity(CommonQrCodeActivity.class, qrCode);
			break;
		case R.id.rl_team_live:
			if(info==null) break;
			Bundle bundle2 = new Bundle();
			// The team id is passed as a group id with group type 3, along with the team name.
			bundle2.putInt("group_id", info.team_id);
			bundle2.putInt("group_type", 3);
			bundle2.putString("group_name", info.team_name);
			UIHelper.startActivity(FriendsCircleActivity.class, bundle2);
			break;
		case R.id.rl_team_member:
			if(info==null) break;
			Bundle member = new Bundle();
			member.putInt("team_id", info.team_id);
			member.putBoolean("is_my_team", isMyTeam);
			member.putInt("is_member", info.isMember);
			member.putInt("is_admin", info.isAdmin);
			// The member list gets the role flags computed here, and is opened with request code
			// 0.
			UIHelper.startActivity(TeamMenberActivity.class, member, 0);
			break;
		default:
			break;
		}
	}

	private String getContent() {
		StringBuilder content = new StringBuilder();
		content.append("handicap://teampage?");
		content.append("team_id=" + info.team_id);
		return content.toString();
	}
	

	private void quiteTeam(final int team_id){
		// The positive slot holds the cancel label and only closes the dialog. The negative slot
		// holds the OK label and sends the quit request.
		new AlertDialog.Builder(this).setMessage("确认退出球队？").setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

            @Override
                    public void onClick(DialogInterface dialog, final int which)
            {
               dialog.cancel();
            }
        }).setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which)
            {
            	ApiClient.quitTeam(MyGolfTeamDetailActivity.this, team_id);
            }
        }).create().show();
	}
	
	private TextView mTeamCredit;
	private View qrCodeView;
	
	/**
	 * Same dialog layout as quiteTeam, but confirming sends the dissolve request instead.
	 */
	private void cancelTeam(final int team_id){
		new AlertDialog.Builder(this).setMessage("确认解散球队？").setPositiveButton(R.string.common_cancel, new DialogInterface.OnClickListener() {

            @Override
                    public void onClick(DialogInterface dialog, final int which)
            {
               dialog.cancel();
            }
        }).setNegativeButton(R.string.common_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which)
            {
            	ApiClient.dissolveTeam(MyGolfTeamDetailActivity.this, team_id);
            }
        }).create().show();
	}
	
	
	@Override
	public void parseResponse(Request request) {
		switch (request.getRequestTag()) {
		case ApiClient.TEAM_DETAIL:
			// Replaces info with the server's copy and redraws, which also recomputes isMyTeam and
			// the button states.
			info = TeamInfo.prase(request.getDataJSONObject());
			updateUI();
			break;
		case ApiClient.TEAM_DISSOLVE:
			showToast("解散成功！");
			// The refresh flag is set after dissolve and quit, but not after an apply.
			NeedRefresh.setNeedRefresh(true);
			AppManager.getAppManager().finishActivity(this);
			break;
		case ApiClient.TEAM_APPLY:
			showToast("申请成功！");
			AppManager.getAppManager().finishActivity(this);
			break;
		case ApiClient.TEAM_QUITE:
			NeedRefresh.setNeedRefresh(true);
			showToast("退出成功！");
			AppManager.getAppManager().finishActivity(this);
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int KeyCode, KeyEvent event) {
		// Every key, not only Back, finishes the activity before the event goes to the superclass.
		AppManager.getAppManager().finishActivity(this);
		return super.onKeyDown(KeyCode, event);
	}
	
	
}
