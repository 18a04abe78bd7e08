/*
 * Binds Score records to rows of the score_history_item layout, using the same
 * holder-and-updateData pattern: a null list counts as empty, and each row keeps its TextViews in
 * a ListItemView tag. The date, handicap difference and course name go straight into text. The
 * score cell combines score type and total, and its styling depends on whether the score has an
 * observer.
 */
package com.tormevel.handicap.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.bean.Score;

import java.util.List;

public class ScoreHistoryAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater listContainer;
	private List<Score> listItems;

	public ScoreHistoryAdapter(Context context) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		if (listItems != null) {
			return listItems.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int selectID = position;
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.score_history_item, null);
			listItemView = new ListItemView();
			listItemView.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			listItemView.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			listItemView.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
			listItemView.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		final Score ph = listItems.get(selectID);
		listItemView.tvDate.setText(ph.datePlayed);
		// The holder fields are reused for other data: tvStatus holds the course name and tvPrice
		// holds the score.
		listItemView.tvCount.setText(ph.handicapDiff);
		listItemView.tvStatus.setText(ph.courseName);
		// An observerId below 1 greys out the whole row. Every colour is set in both branches
		// because a recycled row still carries the colours of the row it last showed.
		if(ph.observerId < 1){
			listItemView.tvDate.setTextColor(Color.parseColor("#C8C8C8"));
			listItemView.tvStatus.setTextColor(Color.parseColor("#C8C8C8"));
			listItemView.tvPrice.setTextColor(Color.parseColor("#C8C8C8"));
			listItemView.tvCount.setTextColor(Color.parseColor("#C8C8C8"));
			// A used value of 1 appends an asterisk, so type A with total 85 gives "A 85*".
			if(ph.used == 1){
				listItemView.tvPrice.setText(Html.fromHtml( ph.scoreType+" "+ph.totalScore + "*"));
			}else{
				listItemView.tvPrice.setText(Html.fromHtml( ph.scoreType+" "+ph.totalScore));
			}
		}else{
			listItemView.tvDate.setTextColor(Color.parseColor("#333333"));
			listItemView.tvStatus.setTextColor(Color.parseColor("#333333"));
			listItemView.tvPrice.setTextColor(Color.parseColor("#333333"));
			listItemView.tvCount.setTextColor(Color.parseColor("#333333"));
			
			if(ph.used == 1){
				// The score type is wrapped in a font tag, so Html.fromHtml renders it green while
				// the total keeps the row colour.
				listItemView.tvPrice.setText(Html.fromHtml("<font color='#01b00d'>"+ph.scoreType+" </font>"+ph.totalScore + "*"));
			}else{
				listItemView.tvPrice.setText(Html.fromHtml("<font color='#01b00d'>"+ph.scoreType+" </font>"+ph.totalScore));
			}
		}
		return convertView;
	}

	static class ListItemView {
		public TextView tvDate;
		public TextView tvPrice;
		public TextView tvCount;
		public TextView tvStatus;
	}

	public void updateData(List<Score> listItems) {
		this.listItems = listItems;
		notifyDataSetChanged();
	}

}
