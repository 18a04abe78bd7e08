/*
 * Generic ListView adapter that adds view recycling with holders: getView creates a holder only
 * for a new row, keeps it in the row's tag and reuses it when the list passes that row back.
 * Subclasses supply the holder and the binding. The data list is held by reference, so changes to
 * it show after notifyDataSetChanged.
 */
package com.tormevel.handicap.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 带ViewHolder的列表适配器：子类建holder并绑定数据
 */
public abstract class BaseAdapter<VH extends BaseAdapter.BaseViewHolder, T> extends
		android.widget.BaseAdapter {

	protected List<T> mData;

	public BaseAdapter(List<T> data) {
		mData = data;
	}

	public abstract VH createViewHolder(LayoutInflater layoutInflater, int viewType);

	public abstract void onBindViewHolder(VH holder, int position);

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across data changes.
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VH holder;
		if (convertView == null) {
			holder = createViewHolder(LayoutInflater.from(parent.getContext()),
					getItemViewType(position));
			convertView = holder.itemView;
			convertView.setTag(holder);
		} else {
			holder = (VH) convertView.getTag();
		}
		onBindViewHolder(holder, position);
		return convertView;
	}

	public static class BaseViewHolder {

		public final View itemView;

		public BaseViewHolder(View itemView) {
			this.itemView = itemView;
		}

		public View findView(int id) {
			return itemView.findViewById(id);
		}
	}
}
