/*
 * Lets the user pick a gallery image and reads one QR code from it. onCreate opens the picker at
 * once on a fresh start, and the button reopens it. onActivityResult loads the image shrunk to at
 * most MAX_SIDE pixels a side, decodes it with ZXing, then routes the text. Web links and team
 * codes hand over to another screen and close this one; any other text, or the failure message,
 * stays shown in the text view.
 */
package com.tormevel.handicap.qrcode;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.tormevel.handicap.R;
import com.tormevel.handicap.utils.BitmapUtility;
import com.tormevel.handicap.activity.BaseActivity;
import com.tormevel.handicap.activity.WebViewActivity;
import com.tormevel.handicap.activity.golf.TeamCircleActivity;

/**
 * 扫一扫：从相册选一张含二维码的图片并识别。网址用 WebViewActivity 打开，球队二维码打开球队主页，其它内容直接显示。
 */
public class QRScannerActivity extends BaseActivity {

	/**
	 * Request code that ties the picker result back to onActivityResult; a result with any other
	 * code is ignored there.
	 */
	private static final int PICK_IMAGE = 1;
	/**
	 * Longest side, in pixels, that the picked image is decoded at; for example a 4000 x 3000
	 * photo is loaded at 1000 x 750, with sample 4.
	 */
	private static final int MAX_SIDE = 1024;

	private TextView mTvResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_scanner);
		mTvResult = (TextView) findViewById(R.id.tv_qr_result);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_pick_qr).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickImage();
			}
		});
		// Skipped when the activity is being recreated, so a rotation does not open the picker a
		// second time.
		if (savedInstanceState == null) {
			pickImage();
		}
	}

	private void pickImage() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, PICK_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, another request or a result without a uri leaves the screen as it is.
		if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		String text = decode(loadBitmap(data.getData()));
		if (text == null) {
			mTvResult.setText("未识别到二维码，请重新选择图片");
			return;
		}
		if (text.startsWith("http://") || text.startsWith("https://")) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", text);
			startActivity(intent);
			// finish() after handing over, so Back from the opened page does not return to this
			// scanner.
			finish();
			return;
		}
		// 球队二维码（TeamCircleActivity、MyGolfTeamDetailActivity 生成）打开该球队主页，非成员可在那里申请加入
		if (text.matches("handicap://teampage\\?team_id=\\d{1,9}")) {
			Intent intent = new Intent(this, TeamCircleActivity.class);
			intent.putExtra("team_id", Integer.parseInt(text.substring(text.indexOf('=') + 1)));
			startActivity(intent);
			finish();
			return;
		}
		mTvResult.setText(text);
	}

	/**
	 * Decodes from an ARGB pixel array; a null bitmap or any ZXing failure, including no code
	 * found, gives null, which the caller shows as the retry message.
	 */
	private String decode(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Only QR codes are tried, with the slower thorough search, and the content is read as
		// UTF-8.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)));
			return new MultiFormatReader().decode(binaryBitmap, hints).getText();
		} catch (Exception e) {
			return null;
		}
	}

	private Bitmap loadBitmap(Uri uri) {
		return BitmapUtility.loadBitmap(this, uri, MAX_SIDE);
	}
}
