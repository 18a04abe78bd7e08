/*
 * Six-segment tab bar inflated from six_tab_layout that keeps one selected index and reports it to
 * a CommonTabOnClickListener. A click on an unselected tab sets status and calls update(), which
 * repaints all six backgrounds and text colours from status and then notifies the listener.
 * Clicking the already selected tab does nothing. Because initView ends with update(), tab1 starts
 * selected, and a listener passed to the three-argument constructor is notified with 0 during
 * construction; the other constructors have no listener at that point.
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
public class SixTabLayout extends LinearLayout implements View.OnClickListener {

	/**
	 * Used by initView to inflate the layout, so every constructor sets it before calling
	 * initView.
	 */
	private Context mContext; // 上下文

	private TextView tab1; // 分组按钮1
	private TextView tab2; // 分组按钮2
	private TextView tab3; // 分组按钮3
	private TextView tab4; // 分组按钮4
	private TextView tab5; // 分组按钮5
	private TextView tab6; // 分组按钮6
	/**
	 * Only ever 0 to 5 here, matching tab1 to tab6; it starts at 0, so tab1 is highlighted first.
	 */
	private int status = 0; // 当前选中分组

	private String[] titles; // 标题组

	private CommonTabOnClickListener listener; // 监听器

	public SixTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public SixTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}

	public SixTabLayout(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	/**
	 * 标题集赋值、事件监听绑定
	 * 
	 * @param mContext
	 * @param titles
	 *            标题
	 * @param listener
	 *            事件监听
	 */
	public SixTabLayout(Context mContext, String[] titles, CommonTabOnClickListener listener) {
		super(mContext);
		// Both fields are assigned before initView so that its update() call can already reach the
		// listener. initView never reads titles, so tab text comes only from setTitles.
		this.titles = titles;
		this.listener = listener;
		this.mContext = mContext;
		initView();
	}

	/**
	 * 标题集赋值操作
	 * 
	 * @param titles
	 */
	public void setTitles(String[] titles) {
		this.titles = titles;
		// A null array is still stored, but the tab texts stay unchanged. Otherwise indices 0 to 5
		// are read, so an array shorter than six throws ArrayIndexOutOfBoundsException, and any
		// extra entries are ignored.
		if (null != titles) {
			tab1.setText(titles[0]);
			tab2.setText(titles[1]);
			tab3.setText(titles[2]);
			tab4.setText(titles[3]);
			tab5.setText(titles[4]);
			tab6.setText(titles[5]);
		}
	}

	/**
	 * 事件监听操作
	 * 
	 * @param listener
	 */
	public void setCommonTabOnClickListener(CommonTabOnClickListener listener) {
		// Swapping the listener fires nothing; the new one hears only the next status change.
		this.listener = listener;
	}

	private void initView() {
		// attachToRoot is true, so the inflated tabs become children of this LinearLayout and the
		// findViewById calls below can find them.
		LayoutInflater.from(mContext).inflate(R.layout.six_tab_layout, this, true);

		tab1 = (TextView) findViewById(R.id.tab1);
		tab2 = (TextView) findViewById(R.id.tab2);
		tab3 = (TextView) findViewById(R.id.tab3);
		tab4 = (TextView) findViewById(R.id.tab4);
		tab5 = (TextView) findViewById(R.id.tab5);
		tab6 = (TextView) findViewById(R.id.tab6);

		// All six tabs share this one handler, and onClick tells them apart by view id.
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);
		tab4.setOnClickListener(this);
		tab5.setOnClickListener(this);
		tab6.setOnClickListener(this);

		// Paints the initial state for status 0 and notifies the listener if one is already set.
		update();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab1:
			// Returning here skips update(), so re-clicking the selected tab neither repaints nor
			// notifies.
			if (status == 0) {
				return;
			}
			status = 0;
			update();
			break;
		case R.id.tab2:
			if (status == 1) {
				return;
			}
			status = 1;
			update();
			break;
		case R.id.tab3:
			if (status == 2) {
				return;
			}
			status = 2;
			update();
			break;
		case R.id.tab4:
			if (status == 3) {
				return;
			}
			status = 3;
			update();
			break;
		case R.id.tab5:
			if (status == 4) {
				return;
			}
			status = 4;
			update();
			break;
		case R.id.tab6:
			if (status == 5) {
				return;
			}
			status = 5;
			update();
			break;
		}
	}

	/**
	 * 更新组件
	 */
	private void update() {
		// Each case follows one pattern: tab1 uses the left drawable, tab6 the right and the rest
		// the middle one. Only the selected tab gets the "on" variant and white text, and the
		// others get #3393ff.
		switch (status) {
		case 0:
			tab1.setBackgroundResource(R.drawable.three_tab_left_on);
			tab2.setBackgroundResource(R.drawable.three_tab_mid_off);
			tab3.setBackgroundResource(R.drawable.three_tab_mid_off);
			tab4.setBackgroundResource(R.drawable.three_tab_mid_off);
			tab5.setBackgroundResource(R.drawable.three_tab_mid_off);
			tab6.setBackgroundResource(R.drawable.three_tab_right_off);

			tab1.setTextColor(0xFFFFFFFF);
			tab2.setTextColor(Color.parseColor("#3393ff"));
			tab3.setTextColor(Color.parseColor("#3393ff"));
			tab4.setTextColor(Color.parseColor("#3393ff"));
			tab5.setTextColor(Color.parseColor("#3393ff"));
			tab6.setTextColor(Color.parseColor("#3393ff"));
			break;
		case 1:
			tab1.setBackgroundResource(R.drawable.three_tab_left_off);
			tab2.setBackgroundResource(R.drawable.three_tab_mid_on);
			tab3.setBackgroundResource(R.drawable.three_tab_mid_off);
			tab4.setBackgroundResource(R.drawable.three_tab_mid_off);
			tab5.setBackgroundResource(R.drawable.three_tab_mid_off);
			tab6.setBackgroundResource(R.drawable.three_tab_right_off);

			tab2.setTextColor(0xFFFFFFFF);
			tab1.setTextColor(Color.parseColor("#3393ff"));
			tab3.setTextColor(Color.parseColor("#3393ff"));
			tab4.setTextColor(Color.parseColor("#3393ff"));
			tab5.setTextColor(Color.parseColor("#3393ff"));
			tab6.setTextColor(Color.parseColor("#3393ff"));
			break;
		case 2:
			tab1.setBackgroundResource(R.drawable.three_tab_left_off);
			tab2.setBackgroundResource(R.drawable.three_tab_mid_off);
			tab3.setBackgroundResource(R.drawable.three_tab_mid_on);
			tab4.setBackgroundResource(R.drawable.three_tab_mid_off);
			tab5.setBackgroundResource(R.drawable.three_tab_mid_off);
			tab6.setBackgroundResource(R.drawable.three_tab_right_off);

			tab3.setTextColor(0xFFFFFFFF);
			tab1.setTextColor(Color.parseColor("#3393ff"));
			tab2.setTextColor(Color.parseColor("#3393ff"));
			tab4.setTextColor(Color.parseColor("#3393ff"));
			tab5.setTextColor(Color.parseColor("#3393ff"));
			tab6.setTextColor(Color.parseColor("#3393ff"));
			break;
		case 3:
			tab1.setBackgroundResource(R.drawable.three_tab_left_off);
			tab2.setBackgroundResource(R.drawable.three_tab_mid_off);
			tab3.setBackgroundResource(R.drawable.three_tab_mid_off);
			tab4.setBackgroundResource(R.drawable.three_tab_mid_on);
			tab5.setBackgroundResource(R.drawable.three_tab_mid_off);
			tab6.setBackgroundResource(R.drawable.three_tab_right_off);

			tab4.setTextColor(0xFFFFFFFF);
			tab1.setTextColor(Color.parseColor("#3393ff"));
			tab2.setTextColor(Color.parseColor("#3393ff"));
			tab3.setTextColor(Color.parseColor("#3393ff"));
			tab5.setTextColor(Color.parseColor("#3393ff"));
			tab6.setTextColor(Color.parseColor("#3393ff"));
			break;
		case 4:
			tab1.setBackgroundResource(R.drawable.three_tab_left_off);
			tab2.setBackgroundResource(R.drawable.three_tab_mid_off);
			tab3.setBackgroundResource(R.drawable.three_tab_mid_off);
			tab4.setBackgroundResource(R.drawable.three_tab_mid_off);
			tab5.setBackgroundResource(R.drawable.three_tab_mid_on);
			tab6.setBackgroundResource(R.drawable.three_tab_right_off);

			tab5.setTextColor(0xFFFFFFFF);
			tab1.setTextColor(Color.parseColor("#3393ff"));
			tab2.setTextColor(Color.parseColor("#3393ff"));
			tab3.setTextColor(Color.parseColor("#3393ff"));
			tab4.setTextColor(Color.parseColor("#3393ff"));
			tab6.setTextColor(Color.parseColor("#3393ff"));
			break;
		case 5:
			tab1.setBackgroundResource(R.drawable.three_tab_left_off);
			tab2.setBackgroundResource(R.drawable.three_tab_mid_off);
			tab3.setBackgroundResource(R.drawable.three_tab_mid_off);
			tab4.setBackgroundResource(R.drawable.three_tab_mid_off);
			tab5.setBackgroundResource(R.drawable.three_tab_mid_off);
			tab6.setBackgroundResource(R.drawable.three_tab_right_on);

			tab6.setTextColor(0xFFFFFFFF);
			tab1.setTextColor(Color.parseColor("#3393ff"));
			tab2.setTextColor(Color.parseColor("#3393ff"));
			tab3.setTextColor(Color.parseColor("#3393ff"));
			tab4.setTextColor(Color.parseColor("#3393ff"));
			tab5.setTextColor(Color.parseColor("#3393ff"));
			break;
		}
		// 调用监听器
		if (null != listener) {
			listener.onItemClick(status);
		}
	}

}
