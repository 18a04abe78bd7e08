/*
 * Keeps one shared, eagerly created list of rotations and lets callers flag rounds as edited.
 */
package com.tormevel.handicap.controller;

import com.tormevel.handicap.bean.Rotation;

import java.util.ArrayList;
import java.util.List;

public class RoundListConroller {
	private static RoundListConroller instance = new RoundListConroller();

	public List<Rotation> mData = new ArrayList<Rotation>();

	public static RoundListConroller getInstance() {
		return instance;
	}

	/**
	 * Flags every rotation with the given roundId; does nothing when mData is null.
	 */
	public void markEdit(int roundId) {
		if (mData == null) {
			return;
		}
		for (Rotation grp : mData) {
			if (grp.roundId == roundId) {
				grp.isEdit = true;
			}
		}
	}
}
