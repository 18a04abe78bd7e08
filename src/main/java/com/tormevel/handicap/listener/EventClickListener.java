/*
 * Callback for a button click inside an item of a data list.
 */
package com.tormevel.handicap.listener;

public interface EventClickListener {
	//type表示点击按钮类型，index表示数据的index
	public void oneventBtnCliked(int type,int index);
}
