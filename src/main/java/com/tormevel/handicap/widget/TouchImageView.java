package com.tormevel.handicap.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、放大后可拖动的图片。单击、长按仍交给点击监听器；放大时禁止所在的ViewPager翻页。
 */
public class TouchImageView extends ImageView {

	/** 是否有图片处于放大状态 */
	public static boolean b = false;

	static final float MAX_SCALE = 4f;

	private Matrix mUserMatrix = new Matrix();
	private float mScale = 1f;
	private float mLastX, mLastY;
	private NonSwipeableViewPager mPager;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return performClick();
			}

			@Override
			public void onLongPress(MotionEvent e) {
				performLongClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mScale > 1f) {
					reset();
				} else {
					zoom(2f, e.getX(), e.getY());
				}
				return true;
			}
		});
	}

	public void setPager(NonSwipeableViewPager pager) {
		mPager = pager;
	}

	/**
	 * 恢复为未缩放、居中显示。
	 */
	public void reset() {
		mUserMatrix.reset();
		mScale = 1f;
		apply();
		updateZoomState();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Called by ImageView's constructor before this class's fields are set.
		if (mUserMatrix != null) {
			mUserMatrix.reset();
			mScale = 1f;
			apply();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		apply();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			int other = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(other);
			mLastY = event.getY(other);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mScale > 1f && !mScaleDetector.isInProgress()) {
				mUserMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				apply();
			}
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		}
		return true;
	}

	private void zoom(float factor, float focusX, float focusY) {
		float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
		factor = scale / mScale;
		mScale = scale;
		mUserMatrix.postScale(factor, factor, focusX, focusY);
		apply();
		updateZoomState();
	}

	private void updateZoomState() {
		b = mScale > 1f;
		if (mPager != null) {
			mPager.setEnabled(!b);
		}
	}

	/**
	 * Fits the image to the view, applies the user's zoom and pan, and keeps the image centred when
	 * smaller than the view and without gaps at the edges when larger.
	 */
	private void apply() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0) {
			return;
		}
		RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		Matrix m = new Matrix();
		m.setRectToRect(src, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		m.postConcat(mUserMatrix);
		RectF rect = new RectF(src);
		m.mapRect(rect);
		float dx = fix(rect.left, rect.right, getWidth());
		float dy = fix(rect.top, rect.bottom, getHeight());
		mUserMatrix.postTranslate(dx, dy);
		m.postTranslate(dx, dy);
		setImageMatrix(m);
	}

	private static float fix(float start, float end, float size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
