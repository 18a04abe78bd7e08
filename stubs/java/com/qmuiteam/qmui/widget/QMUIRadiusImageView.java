// Stand-in for QMUI's QMUIRadiusImageView (QMUI is served only for AndroidX): an ImageView
// drawn with rounded corners and a border stroke in the border colour.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class QMUIRadiusImageView extends ImageView {

	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();
	private float mRadius;

	public QMUIRadiusImageView(Context context) {
		this(context, null);
	}

	public QMUIRadiusImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public QMUIRadiusImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		float density = context.getResources().getDisplayMetrics().density;
		// The corner radius is fixed at 8dp and the border at 1dp gray, and attrs go only to
		// ImageView, unlike QMUI's view, which reads its radius and border from XML attributes.
		mRadius = 8 * density;
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(density);
		mBorderPaint.setColor(Color.GRAY);
	}

	public void setBorderColor(int color) {
		mBorderPaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = mBorderPaint.getStrokeWidth() / 2;
		mRect.set(half, half, getWidth() - half, getHeight() - half);
		mClipPath.reset();
		mClipPath.addRoundRect(mRect, mRadius, mRadius, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
		canvas.drawRoundRect(mRect, mRadius, mRadius, mBorderPaint);
	}
}
