package com.tormevel.handicap.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 引导页的页码圆点：count个点，当前页高亮。
 */
public class SlideLayout extends LinearLayout {

	public SlideLayout(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
	}

	public SlideLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void show(Context context, int count, int pos) {
		removeAllViews();
		int size = (int) (8 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			dot.setColor(Color.parseColor(i == pos ? "#3393ff" : "#cccccc"));
			View view = new View(context);
			view.setBackgroundDrawable(dot);
			LayoutParams lp = new LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			addView(view, lp);
		}
	}
}
