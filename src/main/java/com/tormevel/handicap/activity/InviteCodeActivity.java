/*
 * Shows the invite code saved in preferences and copies it, trimmed, to the clipboard; back
 * navigation finishes the screen through AppManager. It sends no requests, and its parseResponse
 * handles no tags.
 */
package com.tormevel.handicap.activity;

import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.SharedPrefHelper;

public class InviteCodeActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private TextView mBtnAction;
	private ImageView mBtnBack;
	private TextView mTVTitle;
	private TextView mTvInviteCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invite_code_layout);
		initView();
	}

	private void initView() {

		mBtnBack = (ImageView) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);

		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mTVTitle.setText("邀请码管理");

		mBtnAction = (TextView) findViewById(R.id.btn_action);
		mBtnAction.setText("添加");
		// INVISIBLE keeps the button's layout space while hiding it, so taps cannot reach its
		// empty handler.
		mBtnAction.setVisibility(View.INVISIBLE);
		mBtnAction.setOnClickListener(this);

		mTvInviteCode = (TextView) findViewById(R.id.tv_invite_code);
		// Read once at creation; a code saved later is shown only after the screen is recreated.
		mTvInviteCode.setText("邀请码: " + SharedPrefHelper.getInviteCode());
		findViewById(R.id.btn_copy).setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void parseResponse(Request request) {
		// Replies without a data object are ignored; others fall through the switch, which has
		// only a default case.
		if (request.getDataJSONObject() == null) {
			return;
		}
		switch (request.getRequestTag()) {
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			AppManager.getAppManager().finishActivity(this);
			break;
		case R.id.btn_action:
			break;
		case R.id.btn_copy:
			ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			cmb.setText(SharedPrefHelper.getInviteCode().trim());
			Toast.makeText(this, "邀请码复制成功", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes through AppManager; returning true consumes it so the
		// default handling does not run as well.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
