/*
 * Two-tab switch built in code: it adds two equal-width TextViews to itself, stays hidden until
 * setTitles gives them text, and keeps the selected index in status. A tap on the other tab, or a
 * direct call to update, repaints both tabs and reports the index to the listener. The initial
 * update(0) runs in the constructor before any listener can be set, so that first selection is
 * never reported.
 */
package com.tormevel.handicap.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.listener.CommonTabOnClickListener;

/**
 * 两按钮的布局
 */
public class CommonTabLayout extends LinearLayout implements View.OnClickListener {

	/**
	 * Index of the selected tab: 0 for the left one, 1 for the right one.
	 */
	private int status = 0;
	private Context mContext;
	private TextView tab1, tab2;
	private CommonTabOnClickListener listener;

	public CommonTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView();
	}

	public CommonTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public CommonTabLayout(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	/** The strip shows once it has titles: a screen that names no tabs shows no empty strip. */
	public void setTitles(String[] titles) {
		// Needs at least two titles and uses only the first two; a null array leaves the strip
		// hidden.
		if (titles != null) {
			setVisibility(View.VISIBLE);
			tab1.setText(titles[0]);
			tab2.setText(titles[1]);
		}
	}

	public void setCommonTabOnClickListener(CommonTabOnClickListener l) {
		this.listener = l;
	}

	private void initView() {
		setOrientation(LinearLayout.HORIZONTAL);
		setVisibility(View.GONE);
		tab1 = newTab();
		tab2 = newTab();
		update(0);
	}

	private TextView newTab() {
		TextView tab = new TextView(mContext);
		tab.setGravity(Gravity.CENTER);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		tab.setOnClickListener(this);
		// Width 0 with weight 1 splits the row evenly between the two tabs.
		addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
		return tab;
	}

	@Override
	public void onClick(View v) {
		// Any view other than tab1 counts as the right tab.
		int index = v == tab1 ? 0 : 1;
		// Clicking the tab that is already selected does nothing.
		if (index != status) {
			update(index);
		}
	}

	/**
	 * Selects and paints the tab, then tells the listener, as a click does.
	 */
	public void update(int index) {
		// Unlike onClick, update does not compare with the current index, so selecting the same
		// tab again still calls the listener. Each tab has its own left or right drawable for on
		// and off, with white text when selected.
		status = index;
		tab1.setBackgroundResource(status == 0 ? R.drawable.three_tab_left_on : R.drawable.three_tab_left_off);
		tab2.setBackgroundResource(status == 1 ? R.drawable.three_tab_right_on : R.drawable.three_tab_right_off);
		tab1.setTextColor(status == 0 ? Color.WHITE : Color.parseColor("#3393ff"));
		tab2.setTextColor(status == 1 ? Color.WHITE : Color.parseColor("#3393ff"));
		if (listener != null) {
			listener.onItemClick(status);
		}
	}

}
