/*
 * Holds one process-wide flag, false until set through the static setter.
 */
package com.tormevel.handicap.utils;

public class NeedRefresh {

	private static boolean needRefresh = false;

	public static boolean needRefresh() {
		return needRefresh;
	}

	public static void setNeedRefresh(boolean nd) {
		needRefresh = nd;
	}

}
