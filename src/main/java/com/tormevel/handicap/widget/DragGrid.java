/*
 * GridView that reorders items by long-press and drag. The long-press listener snapshots the item
 * view into mDragBitmap, which from then on marks a drag in progress. onTouchEvent tracks the
 * finger, asks DragAdapter to show the swap target as the finger crosses items, and on release or
 * cancel commits the swap; dispatchDraw paints the snapshot under the finger. The adapter must be
 * a DragAdapter, since it is cast without a check.
 */
package com.tormevel.handicap.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.tormevel.handicap.adapter.competion.DragAdapter;

/**
 * 可拖动排序的GridView：长按一项后拖到另一项上松开，两项交换位置（由DragAdapter完成）。
 * 拖动时手指下方画出该项的图像。高度全部展开，放在ScrollView里使用。
 */
public class DragGrid extends GridView {

	/**
	 * Position the drag started from; INVALID_POSITION when no drag is active.
	 */
	private int mDragPosition = INVALID_POSITION;
	/**
	 * Item currently under the finger, the one swapped with on release; it starts equal to the
	 * drag position.
	 */
	private int mDropPosition = INVALID_POSITION;
	private Bitmap mDragBitmap;
	/**
	 * mX and mY hold the last touch point in grid coordinates; the offsets keep the snapshot where
	 * it was grabbed relative to the finger.
	 */
	private int mX, mY, mOffsetX, mOffsetY;

	public DragGrid(Context context) {
		super(context);
		init();
	}

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public DragGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				startDrag(view, position);
				return true;
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec this large lets GridView measure every row, so the grid takes its full
		// content height instead of scrolling itself; the shift by 2 keeps the size within what a
		// MeasureSpec can hold.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}

	private void startDrag(View view, int position) {
		DragAdapter adapter = (DragAdapter) getAdapter();
		mDragPosition = mDropPosition = position;
		mDragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(mDragBitmap));
		// mX and mY here come from the ACTION_DOWN caught in onInterceptTouchEvent, so the offset
		// is where inside the item the finger pressed. Example: a press at 130,260 on an item at
		// 100,200 gives offsets 30,60.
		mOffsetX = mX - view.getLeft();
		mOffsetY = mY - view.getTop();
		// Stops a parent such as a ScrollView from taking the move events, which would end the
		// drag.
		getParent().requestDisallowInterceptTouchEvent(true);
		adapter.setDragName(position);
		adapter.setShowDropItem(false);
		// The dragged slot is drawn empty while its image follows the finger.
		adapter.exchange(position, position);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// onTouchEvent records points only during a drag, so the press point that startDrag needs
		// is caught here.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mX = (int) ev.getX();
			mY = (int) ev.getY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragBitmap == null) {
			return super.onTouchEvent(ev);
		}
		mX = (int) ev.getX();
		mY = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int position = pointToPosition(mX, mY);
			// Only a change of target calls exchange, so moving within one item does no work; a
			// point between items keeps the last target.
			if (position != INVALID_POSITION && position != mDropPosition) {
				mDropPosition = position;
				((DragAdapter) getAdapter()).exchange(mDragPosition, position);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			DragAdapter adapter = (DragAdapter) getAdapter();
			// Clearing the snapshot ends the drag, so later events go back to normal GridView
			// handling.
			mDragBitmap = null;
			adapter.setShowDropItem(true);
			// Restores the dragged name, swaps the two players and tells the screen.
			adapter.swapItem(mDragPosition, mDropPosition);
			adapter.notifyDataSetChanged();
			mDragPosition = mDropPosition = INVALID_POSITION;
			break;
		}
		// Redraws after every event so the snapshot follows the finger.
		invalidate();
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, mX - mOffsetX, mY - mOffsetY, null);
		}
	}
}
