/*
 * Draws a vertical strip of index labels ("热门" then A to Z) in equal-height slots and turns
 * touches on it into list jumps. The host must call setListView and setTextView before any touch
 * arrives. The list adapter, used as a SectionIndexer, maps each touched label's first character
 * to a row.
 */
package com.tormevel.handicap.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 字母顺序列表
 */
public class SideLetterBar extends View {

	private ListView list;
	private TextView mDialogText;
	/**
	 * Cached from setListView; if the adapter was null then, it is fetched again on the first
	 * touch.
	 */
	private SectionIndexer sectionIndexter = null;
	private final int m_nItemHeight = 27;
	Paint paint = new Paint();

	public SideLetterBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SideLetterBar(Context context) {
		super(context);
		init();
	}

	public SideLetterBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public void setListView(ListView _list) {
		list = _list;
		// The adapter must implement SectionIndexer, or this cast throws ClassCastException.
		sectionIndexter = (SectionIndexer) _list.getAdapter();
	}

	private String[] mLetterStrings;

	private void init() {
		mLetterStrings = new String[] { "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
				"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	}

	public void setTextView(TextView mDialogText) {
		this.mDialogText = mDialogText;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		float Y = event.getY();
		// The cast applies to Y before the integer division: with height 540 and 27 labels each
		// slot is 20 px, so y=65 gives 65/20=3, which is "C".
		int index = (int) Y / (getMeasuredHeight() / mLetterStrings.length);
		if (index >= mLetterStrings.length) {
			index = mLetterStrings.length - 1;
		} else if (index < 0) {
			index = 0;
		}
		// Only down and move show the popup and scroll; up, cancel and any other action hide it.
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			mDialogText.setVisibility(View.VISIBLE);
			mDialogText.setText("" + mLetterStrings[index]);
			if (sectionIndexter == null) {
				sectionIndexter = (SectionIndexer) list.getAdapter();
			}
			// The section key is the label's first char code, for example 65 for "A", not the slot
			// index.
			int position = sectionIndexter.getPositionForSection((int) mLetterStrings[index].charAt(0));
			// No matching section leaves the popup showing but the list unscrolled.
			if (position == -1) {
				return true;
			}
			list.setSelection(position);
		} else {
			mDialogText.setVisibility(View.INVISIBLE);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(0xff447B0F);
		paint.setTextSize(18);
		paint.setTypeface(Typeface.SERIF);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);
		float widthCenter = getMeasuredWidth() / 2;
		int itemH = getMeasuredHeight() / mLetterStrings.length;
		for (int i = 0; i < mLetterStrings.length; i++) {
			// The baseline sits at the bottom of each slot: with itemH 20, "A" (i=1) is drawn at
			// y=40.
			canvas.drawText(String.valueOf(mLetterStrings[i]), widthCenter, itemH * i + itemH, paint);
		}
		super.onDraw(canvas);
	}
}
