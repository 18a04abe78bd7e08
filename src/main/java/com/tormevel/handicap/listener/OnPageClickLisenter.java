package com.tormevel.handicap.listener;

/**
 * Click callback for a page. type tells the listener how to read data.
 */
public interface OnPageClickLisenter {
	/**
	 * 页面中的点击事件
	 * 
	 * @param type
	 *            类型
	 * @param data
	 *            数据
	 */
	public void OnPageClick(int type, String data);
}
