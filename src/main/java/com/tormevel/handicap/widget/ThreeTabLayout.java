/*
 * Renders a three-way segmented selector from an inflated layout and keeps the selected index in
 * status. Each constructor inflates and wires the tabs through initView, which ends with update so
 * the first tab starts highlighted. A tap on a different tab sets status and calls update, which
 * restyles all three tabs and then reports the index to the listener, if one is set.
 */
package com.tormevel.handicap.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.listener.CommonTabOnClickListener;

@SuppressLint("NewApi")
public class ThreeTabLayout extends LinearLayout implements View.OnClickListener {

	/**
	 * Index of the selected tab, 0 to 2; it starts at 0, so the first tab is shown as selected.
	 */
	private int status = 0;
	private String[] titles;
	private Context mContext;
	private TextView tab1, tab2, tab3;
	private CommonTabOnClickListener listener;
	
	public ThreeTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView();
	}

	public ThreeTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public ThreeTabLayout(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}
	
	/**
	 * The listener is assigned before initView, so it receives onItemClick(0) during construction;
	 * a listener set later through the setter is first called on a tab change.
	 */
	public ThreeTabLayout(Context context,String[] titles,CommonTabOnClickListener listener) {
	    super(context);
	    this.titles = titles;
	    this.listener = listener;
	    this.mContext= context;
	    initView();
    }
	
	/**
	 * The array must hold at least three entries; null keeps the current tab texts.
	 */
	public void setTitles(String[] titles) {
		this.titles = titles;
		if (titles != null) {
			tab1.setText(titles[0]);
			tab2.setText(titles[1]);
			tab3.setText(titles[2]);
		}
	}
	
	public void setCommonTabOnClickListener(CommonTabOnClickListener l) {
		this.listener = l;
	}
	
	private void initView() {
		LayoutInflater.from(mContext).inflate(R.layout.three_tab_layout, this,
				true);
		tab1 = (TextView) this.findViewById(R.id.tab1);
		tab2 = (TextView) this.findViewById(R.id.tab2);
		tab3 = (TextView) this.findViewById(R.id.tab3);
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);
		update();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab1:
			// Tapping the already-selected tab returns early, so no restyle and no listener call
			// happens.
			if (status == 0) {
				return;
			} else {
				status = 0;
				update();
			}
			break;
		case R.id.tab2:
			if (status == 1) {
				return;
			} else {
				status = 1;
				update();
			}
			break;
		case R.id.tab3:
			if (status == 2) {
				return;
			} else {
				status = 2;
				update();
			}
			break;
		}
	}

	/**
	 * Every case sets all three backgrounds and text colors, so no styling from the previous
	 * selection remains; the selected tab gets white text and the others #3393ff.
	 */
	private void update() {
		switch (status) {
		case 0:
			tab1.setBackgroundResource(R.drawable.three_tab_left_on);
			tab2.setBackgroundResource(R.drawable.three_tab_mid_off);
			tab3.setBackgroundResource(R.drawable.three_tab_right_off);
			tab1.setTextColor(Color.WHITE);
			tab2.setTextColor(Color.parseColor("#3393ff"));
			tab3.setTextColor(Color.parseColor("#3393ff"));
			break;
		case 1:
			tab1.setBackgroundResource(R.drawable.three_tab_left_off);
			tab2.setBackgroundResource(R.drawable.three_tab_mid_on);
			tab3.setBackgroundResource(R.drawable.three_tab_right_off);
			tab2.setTextColor(Color.WHITE);
			tab1.setTextColor(Color.parseColor("#3393ff"));
			tab3.setTextColor(Color.parseColor("#3393ff"));
			break;
		case 2:
			tab1.setBackgroundResource(R.drawable.three_tab_left_off);
			tab2.setBackgroundResource(R.drawable.three_tab_mid_off);
			tab3.setBackgroundResource(R.drawable.three_tab_right_on);
			tab3.setTextColor(Color.WHITE);
			tab1.setTextColor(Color.parseColor("#3393ff"));
			tab2.setTextColor(Color.parseColor("#3393ff"));
			break;
			
		}
		// This runs on every call, including the one from initView.
		if (listener != null) {
			listener.onItemClick(status);
		}
	}

}
