package com.tormevel.handicap.listener;

/**
 * Long press callback for a page. type tells the listener how to read data.
 */
public interface OnPageLongClickLisenter {
	/**
	 * 页面中的长按事件
	 * @param type 类型
	 * @param data  数据
	 */
	public void OnPageLongClick(int type, String data);
}
