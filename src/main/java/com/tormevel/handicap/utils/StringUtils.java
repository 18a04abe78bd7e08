/*
 * String checks for the utils; blank text counts as empty, unlike String.isEmpty.
 */
package com.tormevel.handicap.utils;

public class StringUtils {

	/**
	 * True for null, "" and text made only of blanks.
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}
}
