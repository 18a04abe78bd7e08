package com.tormevel.handicap.widget;

import android.content.Context;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 网址可点击的文本
 */
public class LinkedTextView extends TextView {

	public LinkedTextView(Context context) {
		super(context);
	}

	public LinkedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the text and turns the web addresses in it into links that open in the browser.
	 */
	public void setLinkText(String text) {
		setText(text);
		Linkify.addLinks(this, Linkify.WEB_URLS);
	}
}
