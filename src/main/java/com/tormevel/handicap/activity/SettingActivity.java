/*
 * Settings screen whose rows lead elsewhere: a home-course picker, the about page, the terms page,
 * a cache clearer and a logout that asks for confirmation first. The QR logo path arrives through
 * the launching intent and is passed on to the about page. A single BtnClickListener instance
 * handles every row by view id.
 */
package com.tormevel.handicap.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tormevel.handicap.R;
import com.tormevel.handicap.api.ApiClient;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.network.Request;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.BitmapUtil;

public class SettingActivity extends BaseActivity {

	private TextView	mTVTitle;
	/**
	 * Filled from the "qr_logo" extra in updateData and passed unchanged to AboutActivity; it is
	 * null when the extra is absent.
	 */
	private String face;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		updateData();
		init();
	}

	private void updateData() {
		Intent intent = getIntent();
		if (intent != null) {
			face = intent.getStringExtra("qr_logo");
		}
	}

	private void init() {
		// Created before the listeners are attached, because every row below shares this one
		// instance.
		mBtnClickListener = new BtnClickListener();

		mTVTitle = (TextView) findViewById(R.id.tv_title);
		mTVTitle.setText("设置");

		findViewById(R.id.btn_back).setOnClickListener(mBtnClickListener);

		findViewById(R.id.btn_quit).setOnClickListener(mBtnClickListener);

		findViewById(R.id.rl_set_home).setOnClickListener(mBtnClickListener);

		findViewById(R.id.btn_about).setOnClickListener(mBtnClickListener);

        findViewById(R.id.term).setOnClickListener(mBtnClickListener);

        findViewById(R.id.btn_clear_cache).setOnClickListener(mBtnClickListener);
	}

	// Asks for confirmation, then logs out
	private void logout() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setMessage("确认退出登录")
				.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The order is: tell the server, clear local login state, unwind the
						// activity stack to the main screen, then select the navigate tab.
						ApiClient.logout(SettingActivity.this);
						SharedPrefHelper.logout();
						AppManager.getAppManager().backToMain();
						AppManager.getAppManager().setTab(MainActivity.NAVIGATE_ACTIVITY);
					}
				}).create();
		dialog.show();
	}

	class BtnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				AppManager.getAppManager().finishActivity(SettingActivity.this);
				break;
			case R.id.btn_quit:
				logout();
				break;
            case R.id.rl_set_home:
                UIHelper.startActivity(QiuChangActivity.class);
                break;
			case R.id.btn_about:
				Bundle data = new Bundle();
				data.putString("qr_logo",face);
				UIHelper.startActivity(AboutActivity.class,data);
                break;
            case R.id.term:
                Bundle bundle = new Bundle();
                bundle.putString("url",NavigateActivity.termUrl);
				UIHelper.startActivity(WebViewActivity.class, bundle, 0);
                break;
            case R.id.btn_clear_cache:
                // Clearing the cache also drops any locally saved score draft, stored as an empty
                // score string and id -1.
                SharedPrefHelper.saveScore("");
                SharedPrefHelper.saveScoreId(-1);
				// Image cache files are deleted on a plain thread, off the UI thread. The toast
				// appears right away, before the deletion finishes.
				new Thread(new Runnable() {
					@Override
					public void run() {
						BitmapUtil.deleteCache();
					}
				}).start();
				Toast.makeText(SettingActivity.this,"清除完成！",Toast.LENGTH_SHORT).show();
                break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first Back press finishes the screen through AppManager and consumes the event;
		// repeated key events fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			AppManager.getAppManager().finishActivity(SettingActivity.this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void parseResponse(Request r) {
		r.getRequestTag();
	}
}
