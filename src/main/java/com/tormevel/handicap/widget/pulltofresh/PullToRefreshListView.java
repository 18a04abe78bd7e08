/*
 * Wraps a ListView as the content of PullToRefreshBase and answers its two readiness checks from
 * the list's scroll position. A pull from the top is allowed only when the first row sits fully at
 * the top edge. A pull from the bottom is allowed only when the last row is fully shown. With no
 * adapter, or an empty one, both checks say yes.
 */
package com.tormevel.handicap.widget.pulltofresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉/上拉刷新的ListView。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context);
		lv.setId(android.R.id.list);
		return lv;
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView lv = getRefreshableView();
		Adapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		// A first visible position of 0 is not enough on its own: the row may be partly scrolled
		// off, so its top must also be at or below the top padding.
		if (lv.getFirstVisiblePosition() <= 0) {
			View first = lv.getChildAt(0);
			return first != null && first.getTop() >= lv.getPaddingTop();
		}
		return false;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView lv = getRefreshableView();
		Adapter adapter = lv.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int last = lv.getLastVisiblePosition();
		if (last >= lv.getCount() - 1) {
			// getChildAt counts from the first visible row, not from adapter position 0: with 20
			// items, last visible 19 and first visible 12, the last row is child 7.
			View lastChild = lv.getChildAt(last - lv.getFirstVisiblePosition());
			return lastChild != null && lastChild.getBottom() <= lv.getHeight() - lv.getPaddingBottom();
		}
		return false;
	}
}
