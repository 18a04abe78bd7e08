/*
 * Binds a list of PayHistory records to rows of the pay_history_item layout for a list view.
 * updateData swaps in a new list and asks the view to redraw. Until a list is set, getCount
 * reports zero, so getView runs only once data exists. Each row keeps its four TextViews in a
 * ListItemView tag, so recycled rows skip the lookups.
 */
package com.tormevel.handicap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.bean.PayHistory;

import java.util.List;

public class PayHistoryAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater listContainer;
	private List<PayHistory> listItems;

	public PayHistoryAdapter(Context context) {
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
		// A new row is inflated and its views are looked up once. A recycled row gets its holder
		// back from the tag instead.
		if (convertView == null) {
			convertView = listContainer.inflate(R.layout.pay_history_item, null);
			listItemView = new ListItemView();
			listItemView.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			listItemView.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
			listItemView.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
			listItemView.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		final PayHistory ph = listItems.get(selectID);
		listItemView.tvDate.setText(ph.date);
		listItemView.tvCount.setText(ph.months + "");
		// A price of 0 shows a fixed label instead of an amount. Any other price follows a
		// currency sign, so 30 becomes ￥30.
		if (ph.price == 0) {
			listItemView.tvPrice.setText("免费开通");
		} else {

			listItemView.tvPrice.setText("￥" + ph.price);
		}
		// Only status values 1, 2 and 3 set a label. Any other value leaves the text the row
		// already held.
		if (ph.status==1) {
			listItemView.tvStatus.setText("已支付");
		}else if (ph.status==2) {
			listItemView.tvStatus.setText("退款");
		}else if (ph.status==3) {
			listItemView.tvStatus.setText("取消");
		}

		return convertView;
	}

	static class ListItemView {
		public TextView tvDate;
		public TextView tvPrice;
		public TextView tvCount;
		public TextView tvStatus;
	}

	public void updateData(List<PayHistory> listItems) {
		this.listItems = listItems;
		notifyDataSetChanged();
	}

}
