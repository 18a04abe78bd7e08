/*
 * Binds a list of Course records to rows that show the name, the distance in kilometres and a home
 * marker. Each row is inflated from the layout resource given at construction, and its three text
 * views are cached in a ListItemView tag so that recycled rows skip findViewById. setData only
 * swaps the list reference and does not call notifyDataSetChanged, so the caller decides when the
 * ListView redraws.
 */
package com.tormevel.handicap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.bean.Course;

import java.util.ArrayList;
import java.util.List;

public class ListSetHomeAdapter extends BaseAdapter {

	/**
	 * Starts as an empty list, so getCount is zero before setData is called; setData may store
	 * null, which getCount reports as zero rows and getItem answers with null.
	 */
	private List<Course> listItems = new ArrayList<Course>();

	private LayoutInflater listContainer;
	private int itemViewResource;
	private Context context;

	public static class ListItemView {
		public TextView tvName;
		public TextView tvDistance;
		public TextView tvIsHome;
	}

	public ListSetHomeAdapter(Context context, int itemViewResource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = itemViewResource;
	}

	public ListSetHomeAdapter(Context context, int itemViewResource,
			ListView listView) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = itemViewResource;
	}

	public int getCount() {
		if (listItems == null) {
			return 0;
		} else {
			return listItems.size();
		}
	}

	public Object getItem(int position) {
		if (listItems != null) {
			return listItems.get(position);
		}
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The position comes from the range 0 to getCount() minus one, so this read stays within
		// listItems.
		final Course course = listItems.get(position);
		ListItemView listItemView = null;

		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			listItemView = new ListItemView();

			listItemView.tvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			listItemView.tvDistance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			listItemView.tvIsHome = (TextView) convertView
					.findViewById(R.id.tv_home);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}

		listItemView.tvName.setText(course.courseName);
		// The distance is concatenated with a KM suffix, so a distance of 12 is shown as "12KM".
		listItemView.tvDistance.setText(course.distance + "KM");
		// The home branch clears the text as well, so a recycled row does not keep "设主场" from
		// an earlier course.
		if (course.isHome == 1) {
			listItemView.tvIsHome
					.setBackgroundResource(R.drawable.icon_navigation);
			listItemView.tvIsHome.setText("");
		} else {
			// Any isHome value other than 1 gets the grey button background and the set-home
			// label.
			listItemView.tvIsHome
					.setBackgroundResource(R.drawable.btn_grey_selector);
			listItemView.tvIsHome.setText("设主场");
		}

		return convertView;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later edits to it appear on the next
	 * redraw.
	 */
	public void setData(List<Course> items) {
		listItems = items;
	}
}
