package com.tormevel.handicap.widget;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 引导页：一页一句说明，点击页面翻到下一页，最后一页点按钮进入登录
 */
public class GuideFragment extends Fragment {

	private static final String KEY_INDEX = "index";
	private static final String[] TEXTS = { "记录每一洞的成绩", "自动计算您的差点", "约上球友一起比赛" };
	private static final int[] COLORS = { 0xff2e7d32, 0xff388e3c, 0xff43a047 };

	public interface GuideClickListener {
		void pageToRight();
	}

	public static GuideFragment newInstance(int index) {
		GuideFragment fragment = new GuideFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_INDEX, index);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int index = getArguments().getInt(KEY_INDEX);
		LinearLayout page = new LinearLayout(getActivity());
		page.setOrientation(LinearLayout.VERTICAL);
		page.setGravity(Gravity.CENTER);
		page.setBackgroundColor(COLORS[index % COLORS.length]);
		TextView text = new TextView(getActivity());
		text.setText(TEXTS[index % TEXTS.length]);
		text.setTextColor(Color.WHITE);
		text.setTextSize(22);
		page.addView(text);
		View.OnClickListener toRight = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((GuideClickListener) getActivity()).pageToRight();
			}
		};
		page.setOnClickListener(toRight);
		if (index == TEXTS.length - 1) {
			Button start = new Button(getActivity());
			start.setText("立即体验");
			start.setOnClickListener(toRight);
			page.addView(start);
		}
		return page;
	}
}
