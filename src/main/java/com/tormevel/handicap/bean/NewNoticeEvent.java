/*
 * Carries a count of new notices as a single value set at construction.
 */
package com.tormevel.handicap.bean;

public class NewNoticeEvent {
	public int count;
	
	public NewNoticeEvent(int count) {
		this.count = count;
	}
}
