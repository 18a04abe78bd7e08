/*
 * Contract for a model that holds a list of untyped items, which are set, read, added, removed and
 * cleared by index.
 */
package com.tormevel.handicap.model;

import java.util.List;

public interface IModel {

	public void setData(List data);

	/**
	 * 获取数据
	 */
	public List getData();

	public Object getData(int index);

	public void addData(Object obj);

	public void removeData(int index);

	public void clearData();
}
