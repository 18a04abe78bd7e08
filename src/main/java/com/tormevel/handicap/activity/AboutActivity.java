/*
 * Shows the app version and a QR code for NavigateActivity.downloadUrl, drawn by
 * CommonQrCodeActivity.showQrCode with the image from the "qr_logo" extra in its center.
 * downloadUrl stays an empty string until NavigateActivity has parsed the app config, and then the
 * QR view is left without an image. The back button hands the page to AppManager.
 */
package com.tormevel.handicap.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.utils.Tool;

/**
 * 关于：显示版本号和下载地址的二维码，二维码中间放 qr_logo（用户头像）。
 */
public class AboutActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		mBtnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.btn_back) {
					AppManager.getAppManager().finishActivity(AboutActivity.this);
				}
			}
		};
		findViewById(R.id.btn_back).setOnClickListener(mBtnClickListener);
		((TextView) findViewById(R.id.tv_version)).setText("版本 " + Tool.getAPPVersion(this));
		// 下载地址的二维码，中间是 qr_logo
		CommonQrCodeActivity.showQrCode(this, (ImageView) findViewById(R.id.iv_qr_code), NavigateActivity.downloadUrl,
				getIntent().getStringExtra("qr_logo"));
	}
}
