/*
 * Full-screen view of the image at the "photo_url" extra that closes on a single tap.
 */
package com.tormevel.handicap.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.tormevel.handicap.R;
import com.tormevel.handicap.widget.RemoteImageZoomView;

/**
 * 全屏显示 "photo_url" 指定的网络图片，单击关闭。
 */
public class BigPhotoActivity extends BaseActivity {

	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_photo);
		RemoteImageZoomView imageView = (RemoteImageZoomView) findViewById(R.id.iv_big_photo);
		imageView.setCompress(false);
		imageView.setImageUrl(getIntent().getStringExtra("photo_url"));

		// 图片控件自己处理缩放手势，单击在这里统一识别
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				finish();
				return true;
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch event goes to the detector first and then through normal dispatch, so the
		// zoom view still receives pinches and drags. onSingleTapConfirmed fires only once a tap
		// is known not to be the start of a double tap.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
