/*
 * Text-only news entry that overrides only getLayoutId to choose news_text_item_layout, leaving
 * all other behaviour to BaseNewsItem.
 */
package com.tormevel.handicap.widget.news;

import android.content.Context;
import android.util.AttributeSet;

import com.tormevel.handicap.R;

public class TextNewsItem extends BaseNewsItem {

	public TextNewsItem(Context context) {
		super(context);
	}

	public TextNewsItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextNewsItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.news_text_item_layout;
	}

}
