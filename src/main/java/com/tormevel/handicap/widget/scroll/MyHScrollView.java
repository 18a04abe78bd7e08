/*
 * Passes every scroll change of this horizontal view on to all registered listeners, so one scroll
 * can drive other views such as a header and its rows. Listeners are kept in add order and are
 * never removed, and a listener added twice is called twice.
 */
package com.tormevel.handicap.widget.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 水平滚动容器：滚动时通知所有监听器，用于表头与各行同步横向滚动。
 */
public class MyHScrollView extends HorizontalScrollView {

	private List<OnScrollChangedListener> mListeners = new ArrayList<OnScrollChangedListener>();

	public MyHScrollView(Context context) {
		super(context);
	}

	public MyHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		for (OnScrollChangedListener listener : mListeners) {
			// Called after super has applied the scroll; the source view is passed so that a
			// listener shared by several views can tell which one moved and skip echoing back to
			// it.
			listener.onScrollChanged(l, t, oldl, oldt, this);
		}
	}

	public void AddOnScrollChangedListener(OnScrollChangedListener listener) {
		mListeners.add(listener);
	}

	public interface OnScrollChangedListener {
		void onScrollChanged(int l, int t, int oldl, int oldt, MyHScrollView src);
	}
}
