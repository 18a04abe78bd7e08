/*
 * Lists invited users as rows showing real name, card number, phone and a membership status.
 * updateData replaces the list and refreshes the view. getView reuses the holder stored in a
 * recycled row's tag, or inflates a new row and tags it with a new holder.
 */
package com.tormevel.handicap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.bean.User;

import java.util.List;

public class InviteAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;
	private List<User> listItems;

	public InviteAdapter(Context context) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
	}

	public int getCount() {
		if (listItems != null) {
			return listItems.size();
		}
		return 0;
	}

	public Object getItem(int i) {
		return null;
	}

	public long getItemId(int i) {
		return 0;
	}

	public View getView(int i, View view, ViewGroup viewgroup) {
		ListItemView listItemView = null;
		if (view == null) {
			view = listContainer.inflate(R.layout.invite_item, null);
			listItemView = new ListItemView();
			// 姓名
			listItemView.tvDate = (TextView) view.findViewById(R.id.tv_date);
			// 卡号
			listItemView.tvPrice = (TextView) view.findViewById(R.id.tv_price);
			// 电话
			listItemView.tvCount = (TextView) view.findViewById(R.id.tv_count);
			// 状态
			listItemView.tvStatus = (TextView) view
					.findViewById(R.id.tv_status);
			view.setTag(listItemView);

		} else {
			listItemView = (ListItemView) view.getTag();
		}

		// listItems must be set through updateData before rows are requested; getCount returns 0
		// while it is null.
		User inviteItem = listItems.get(i);
		// The holder's field names differ from what they show: tvDate gets the real name, tvPrice
		// the card number and tvCount the phone.
		listItemView.tvDate.setText(inviteItem.realName);

		String phoneStr = inviteItem.phone;
		listItemView.tvCount.setText(phoneStr);
		listItemView.tvPrice.setText(inviteItem.cardNo);

		// memberType 1 or 2 means open; otherwise isMember 3 means silver card, and any other
		// row shows no status, so a recycled row keeps none of an earlier row's text.
		if(inviteItem.memberType==1 || inviteItem.memberType==2){
			listItemView.tvStatus.setText("开通");
		}
		else if(inviteItem.isMember==3)
			listItemView.tvStatus.setText("银卡");
		else
			listItemView.tvStatus.setText("");

		return view;
	}

	public void updateData(List<User> list) {
		listItems = list;
		notifyDataSetChanged();
	}

	/**
	 * Kept as the row's tag, so a recycled row skips the findViewById lookups.
	 */
	static class ListItemView {
		public TextView tvDate;
		public TextView tvPrice;
		public TextView tvCount;
		public TextView tvStatus;
	}

}
