package com.tormevel.handicap.widget.news;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.bean.News;

/**
 * 新闻列表项：子类给出布局，基类填标题和时间
 */
public abstract class BaseNewsItem extends LinearLayout {

	protected TextView tvTitle;
	protected TextView tvTime;

	public BaseNewsItem(Context context) {
		super(context);
		init();
	}

	public BaseNewsItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BaseNewsItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Inflates the subclass layout into this item; subclasses look up their own views after
	 * calling super.init().
	 */
	protected void init() {
		setOrientation(VERTICAL);
		LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTime = (TextView) findViewById(R.id.tv_time);
	}

	public void setItem(News news) {
		tvTitle.setText(news.title);
		tvTime.setText(news.time);
	}

	protected abstract int getLayoutId();
}
