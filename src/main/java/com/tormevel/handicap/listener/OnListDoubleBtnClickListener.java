/*
 * Callback for a row with a yes button and a no button, each reporting the row position.
 */
package com.tormevel.handicap.listener;

public interface OnListDoubleBtnClickListener {
	public void onYesBtnClick(int position);

	public void onNoBtnClick(int position);
}
