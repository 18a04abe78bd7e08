/*
 * Callback that reports a click on an item by its index.
 */
package com.tormevel.handicap.listener;

public interface CommonTabOnClickListener {

	public void onItemClick(int index);
}
