package com.tormevel.handicap.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.utils.Tool;
import com.tormevel.handicap.widget.BitmapUtil;

/**
 * 关于：显示版本号和下载地址的二维码，二维码中间放 qr_logo（用户头像）。
 */
public class AboutActivity extends BaseActivity {

	private ImageView mIvQrcode;
	private Bitmap mBitmap;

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
		mIvQrcode = (ImageView) findViewById(R.id.iv_qr_code);

		final String content = NavigateActivity.downloadUrl;
		final String logoUrl = getIntent().getStringExtra("qr_logo");
		setQrBitmap(CommonQrCodeActivity.createQRImage(content, null));
		if (TextUtils.isEmpty(content) || TextUtils.isEmpty(logoUrl)) {
			return;
		}
		new Thread() {
			public void run() {
				final Bitmap logo = BitmapUtil.GetBitmap(logoUrl, 100);
				if (logo == null) {
					return;
				}
				runOnUiThread(new Runnable() {
					public void run() {
						if (!isActDestroyed()) {
							setQrBitmap(CommonQrCodeActivity.createQRImage(content, logo));
						}
					}
				});
			}
		}.start();
	}

	private void setQrBitmap(Bitmap bitmap) {
		mIvQrcode.setImageBitmap(bitmap);
		if (mBitmap != null && mBitmap != bitmap && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		mBitmap = bitmap;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mIvQrcode.setImageBitmap(null);
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		mBitmap = null;
	}
}
