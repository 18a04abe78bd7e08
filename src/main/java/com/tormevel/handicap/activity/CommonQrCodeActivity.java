/*
 * Renders text as a 400-pixel QR code with an optional downloaded logo in its center. onCreate
 * reads the "content", "qr_code" and "tips" extras and passes them to showQrCode, which the about
 * page also calls. showQrCode draws a plain code at once through createQRImage, then fetches the
 * logo on a background thread and redraws on the UI thread.
 */
package com.tormevel.handicap.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.tormevel.handicap.R;
import com.tormevel.handicap.app.AppManager;
import com.tormevel.handicap.utils.Tool;
import com.tormevel.handicap.widget.BitmapUtil;

import java.util.Hashtable;

/**
 * 通用二维码页面：把 content 生成二维码，中间放 qr_code 指向的图片（如球队 logo），下面显示 tips。
 */
public class CommonQrCodeActivity extends BaseActivity {

	private static final int QR_SIZE = 400;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_qr_code);

		Bundle extras = getIntent().getExtras();
		String logoUrl = extras == null ? null : extras.getString("qr_code");
		String content = extras == null ? null : extras.getString("content");
		String tips = extras == null ? null : extras.getString("tips");

		mBtnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.btn_back) {
					AppManager.getAppManager().finishActivity(CommonQrCodeActivity.this);
				}
			}
		};
		findViewById(R.id.btn_back).setOnClickListener(mBtnClickListener);
		((TextView) findViewById(R.id.tv_tips)).setText(tips);
		showQrCode(this, (ImageView) findViewById(R.id.iv_qr_code), content, logoUrl);
	}

	/**
	 * 先显示不带 logo 的二维码，logo 下载完成后再换成带 logo 的（关于页面也用它）
	 */
	static void showQrCode(final BaseActivity activity, final ImageView view, final String content, final String logoUrl) {
		// With empty content createQRImage returns null, which clears the view, and the method
		// stops because there is no code to put a logo on.
		view.setImageBitmap(createQRImage(content, null));
		if (TextUtils.isEmpty(content) || TextUtils.isEmpty(logoUrl)) {
			return;
		}
		new Thread() {
			public void run() {
				final Bitmap logo = BitmapUtil.GetBitmap(logoUrl, 100);
				if (logo == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// The page may have closed while the logo was downloading, so the redraw
						// is skipped then. A failed download keeps the plain code on screen.
						if (!activity.isActDestroyed()) {
							view.setImageBitmap(createQRImage(content, logo));
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 生成二维码（纠错等级 H），logo 不为空时画在中间，占二维码宽度的 1/5，返回 null 表示内容为空或生成失败
	 */
	static Bitmap createQRImage(String content, Bitmap logo) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}
		Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		// Level H carries the most error-correction redundancy, which lets the code still decode
		// while the logo covers its center.
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
		int[] pixels = new int[QR_SIZE * QR_SIZE];
		for (int y = 0; y < QR_SIZE; y++) {
			for (int x = 0; x < QR_SIZE; x++) {
				// matrix.get(x, y) is true for dark modules, and pixels are stored row by row, so
				// (x, y) sits at index y * QR_SIZE + x.
				pixels[y * QR_SIZE + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, QR_SIZE, 0, 0, QR_SIZE, QR_SIZE);
		if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0) {
			Bitmap round = Tool.toRoundCorner(logo, 20);
			// For QR_SIZE 400 the logo is 80 pixels square at left 160, filling 160..240 on both
			// axes. The null source rectangle scales the whole rounded logo into that square.
			int size = QR_SIZE / 5;
			int left = (QR_SIZE - size) / 2;
			new Canvas(bitmap).drawBitmap(round, null, new Rect(left, left, left + size, left + size), null);
		}
		return bitmap;
	}
}
