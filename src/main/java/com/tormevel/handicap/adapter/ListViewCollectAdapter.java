/*
 * Shows Collect entries as rows with a remotely loaded photo, a time and a title. Every row is
 * inflated from collect_listitem, and its three views are cached in a ListItemView tag for reuse.
 * setData stores the list and calls notifyDataSetChanged, so the ListView redraws at once.
 */
package com.tormevel.handicap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.bean.Collect;
import com.tormevel.handicap.widget.RemoteImageView;

import java.util.List;

public class ListViewCollectAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Stays null until setData is called, and getCount reports that as zero rows.
	 */
	private List<Collect> listItems;

	public void setData(List<Collect> data) {
		listItems = data;
		notifyDataSetChanged();
	}

	public ListViewCollectAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		if (listItems == null)
			return 0;
		else
			return listItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	static class ListItemView {
		public TextView tvTime;
		public RemoteImageView ivPhoto;
		public TextView tvTitle;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemView holder;
		if (convertView == null) {
			// Each newly created row gets its inflater from the stored context.
			LayoutInflater flater = LayoutInflater.from(context);
			convertView = flater.inflate(R.layout.collect_listitem, null);
			holder = new ListItemView();

			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.ivPhoto = (RemoteImageView) convertView
					.findViewById(R.id.iv_photo);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);

			convertView.setTag(holder);
		} else {
			holder = (ListItemView) convertView.getTag();
		}

		Collect collect = listItems.get(position);
		// The photo flags are applied again on every bind, including recycled rows, before the
		// photo URL is set.
		holder.ivPhoto.setFullScreen(true);
		holder.ivPhoto.setCompress(true);
		holder.ivPhoto.setImageUrl(collect.photoUrl);
		holder.tvTime.setText(collect.time);
		holder.tvTitle.setText(collect.title);
		return convertView;
	}
}
