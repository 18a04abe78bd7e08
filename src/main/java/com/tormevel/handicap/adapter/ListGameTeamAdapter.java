/*
 * Lists courses with name, distance, logo, rating, description and a button that sets or clears
 * the home course. Rows are recycled through a holder in the view's tag, and each bind rewrites
 * the text, colours and click listeners for the course at that position. Tapping the rating area
 * starts QiuChangCircleActivity with the course id and name. Tapping the home button passes the
 * row position to the listener from setOnListBtnClickListener. The action given to the constructor
 * decides whether that button is shown.
 */
package com.tormevel.handicap.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.QiuChangCircleActivity;
import com.tormevel.handicap.bean.Course;
import com.tormevel.handicap.listener.OnListBtnClickListener;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.RemoteImageView;

import java.util.ArrayList;
import java.util.List;

public class ListGameTeamAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;
	private int itemViewResource;
	/**
	 * Starts empty so getCount returns 0 before setData is first called.
	 */
	private List<Course> listItems = new ArrayList<Course>();
	private OnListBtnClickListener onListBtnClickListener;
	/**
	 * Only compared with "select" in getView; the constructor always replaces this default.
	 */
	private String action = "'";

	public ListGameTeamAdapter(Context context, int resource, String action) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		itemViewResource = resource;
		this.action = action;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns the Course at that position.
		return listItems.get(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ListItemView listItemView = null;
		final Course teamInfo = listItems.get(position);
		{
			if (convertView == null) {
				convertView = listContainer.inflate(itemViewResource, null);
				listItemView = new ListItemView();

				listItemView.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				listItemView.tvDistance = (TextView) convertView
						.findViewById(R.id.tv_distance);
				listItemView.tvIsHome = (TextView) convertView
						.findViewById(R.id.tv_home);
				listItemView.ivLogo = (RemoteImageView) convertView
						.findViewById(R.id.iv_logo);

				listItemView.ratingBar = (RatingBar) convertView
						.findViewById(R.id.rb_qiuchang);
				listItemView.rbContainer = convertView
						.findViewById(R.id.rb_container);

				listItemView.tvDes = (TextView) convertView
						.findViewById(R.id.tv_des);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}

		}

		listItemView.tvName.setText(teamInfo.courseName);
		// The distance is printed as stored with a KM suffix, so 3.5 shows as "3.5KM".
		listItemView.tvDistance.setText(teamInfo.distance + "KM");
		listItemView.ivLogo.setFullScreen(true);
		listItemView.ivLogo.setImageUrl(teamInfo.logoUrl);

		// isHome equal to 1 shows the clear text on the green background in white, with the name
		// in the title bar colour; any other value shows the set-home text in blue with no
		// background. Both branches set the same properties, so a recycled row keeps none of the
		// other style.
		if (teamInfo.isHome == 1) {
			listItemView.tvIsHome.setText("取消设置");
			listItemView.tvName.setTextColor(context.getResources().getColor(
					R.color.title_bar_bg));
			listItemView.tvIsHome.setBackgroundResource(R.drawable.btn_green_selector);
			listItemView.tvIsHome.setTextColor(Color.parseColor("#ffffff"));
		} else {
			listItemView.tvIsHome.setText("设为主场");
			listItemView.tvIsHome.setTextColor(Color.parseColor("#3385ff"));
			listItemView.tvName.setTextColor(Color.parseColor("#424242"));
			listItemView.tvIsHome.setBackgroundDrawable(null);
		}

		listItemView.ratingBar.setRating(teamInfo.courseRating);
		// Rebuilt on each bind, so the Bundle carries this row's course id and name under the keys
		// course_id and group_name.
		listItemView.rbContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("course_id", teamInfo.courseId);
				bundle.putString("group_name", teamInfo.courseName);
				UIHelper.startActivity(QiuChangCircleActivity.class, bundle);
			}
		});

		// The description is parsed as HTML, so any markup in it renders as styling.
		listItemView.tvDes.setText(Html.fromHtml(teamInfo.description));
		listItemView.tvIsHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onListBtnClickListener != null) {
					onListBtnClickListener.onBtnClick(position);
				}
			}
		});

		// INVISIBLE keeps the button's space, so the row layout does not shift in select mode.
		if (action.equals("select")) {
			listItemView.tvIsHome.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	public void setOnListBtnClickListener(
			OnListBtnClickListener onListBtnClickListener) {
		this.onListBtnClickListener = onListBtnClickListener;
	}

	public void setData(List<Course> data) {
		// The list is kept as given, not copied, and the view is refreshed at once.
		listItems = data;
		notifyDataSetChanged();
	}

	/**
	 * ListView Item视图
	 * */
	public static class ListItemView {
		/** 名称 */
		public TextView tvName;
		/** 距离 */
		public TextView tvDistance;
		/** 设为主场 */
		public TextView tvIsHome;
		/** 球场logo */
		public RemoteImageView ivLogo;
		/** ratingBar 球场等级 */
		public RatingBar ratingBar;
		public View rbContainer;
		/** 描述*/
		public TextView tvDes;
	}
}
