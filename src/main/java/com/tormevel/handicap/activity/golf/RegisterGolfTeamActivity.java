/*
 * Collects a team name, contact, phone number and member count and submits them as a team
 * registration. Tapping submit reads and trims all four fields, shows an alert for the first empty
 * one, checks the network, then hides the keyboard and calls ApiClient.registerTeam. A
 * TEAM_REGISTER response shows a toast and closes the screen.
 */
package com.tormevel.handicap.activity.golf;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.BaseActivity;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.network.Request;

public class RegisterGolfTeamActivity extends BaseActivity implements View.OnClickListener {
	private TextView mRightButton;
	private ImageView mBtnBack;
 
	private TextView mTVTitle;
	private EditText mEtTeamName,mEtContact,mEtPhone,mEtCount;
	/**
	 * These defaults are overwritten from the inputs on every submit tap, before validation.
	 */
	private String mTeamName="",mContact="",mPhone="",mMemberCount =  "0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The input mode is set before super.onCreate so that the keyboard stays hidden when the
		// screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_golf_team_layout);
		initUI();
	}

	private void initUI() {
		mRightButton = (TextView) findViewById(R.id.btn_action);
		mRightButton.setText("提交信息");
		mRightButton.setVisibility(View.VISIBLE);
		mRightButton.setOnClickListener(this);
		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);
		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mTVTitle.setText("球队登记");
		mEtTeamName = (EditText) findViewById(R.id.et_team_name);
		mEtContact = (EditText) findViewById(R.id.et_contact);
		mEtPhone = (EditText) findViewById(R.id.et_phone);
		mEtCount = (EditText) findViewById(R.id.et_member_count);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_action:
			mTeamName = mEtTeamName.getText().toString().trim();
			mContact = mEtContact.getText().toString().trim();
			mPhone = mEtPhone.getText().toString().trim();
			mMemberCount = mEtCount.getText().toString().trim();
			// The checks run in field order, so only the first missing field is reported. The
			// member count is sent as typed; this code only checks that it is not empty.
			if("".equals(mTeamName)){
				alertDialog("请输入球队名称!");
			}else if("".equals(mContact)){
				alertDialog("请输入联系人!");
			}else if("".equals(mPhone)){
				alertDialog("请输入联系电话！");
			}else if("".equals(mMemberCount)){
				alertDialog("请输入球队人数！");
			}else if(!checkInternet()){
				alertDialog("网络未连接！");
			}else{
				hideSoftkeboard();
				ApiClient.registerTeam(this, mTeamName, mContact, mPhone, mMemberCount);
			}
			break;
		case R.id.btn_back:
			AppManager.getAppManager().finishActivity(this);
			break;
		}
	}

	@Override
	public void parseResponse(Request request) {
		switch (request.getRequestTag()) {
		case ApiClient.TEAM_REGISTER: 
			// The toast is created before finishActivity, so it is built while the activity is
			// still running.
			Toast.makeText(RegisterGolfTeamActivity.this, "登记成功,请等待我们与您联系!", Toast.LENGTH_SHORT).show();
			AppManager.getAppManager().finishActivity(this);
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
  
}
