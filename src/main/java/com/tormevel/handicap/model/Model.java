/*
 * Base for list-backed models: keeps one list in mData and guards index reads and removals past
 * the end by returning null or doing nothing.
 */
package com.tormevel.handicap.model;

import java.util.ArrayList;
import java.util.List;

public abstract class Model implements IModel {

	protected List<Object> mData = new ArrayList<Object>();

	@Override
	public void setData(List data) {
		// Keeps the caller's list itself rather than a copy.
		mData = data;
	}

	@Override
	public List getData() {
		return mData;
	}

	@Override
	public Object getData(int index) {
		if (index < mData.size())
			return mData.get(index);
		else
			return null;
	}

	@Override
	public void addData(Object obj) {
		if (obj != null)
			mData.add(obj);
	}

	@Override
	public void removeData(int index) {
		if (index < mData.size())
			mData.remove(index);
	}

	@Override
	public void clearData() {
		// Empties the current list, which may be one passed to setData, before switching to a
		// fresh ArrayList.
		mData.clear();
		mData = new ArrayList<Object>();
	}
}
