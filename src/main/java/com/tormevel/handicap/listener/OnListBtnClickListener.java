/*
 * Callback that reports a button click in a list row by its position.
 */
package com.tormevel.handicap.listener;

public interface OnListBtnClickListener {
	public void onBtnClick(int position);
}
