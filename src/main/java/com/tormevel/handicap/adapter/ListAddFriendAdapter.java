/*
 * Lists users who can be added as friends; each row has an avatar, a name with card number, the
 * city, a handicap index, a masked phone and an add-friend button. Rows are recycled through a
 * holder kept in the view's tag, and every field is rewritten on each bind. Button taps reach the
 * listener from setBtnClickListener as the row position. The list comes from the constructor or
 * from setData, which does not refresh the view.
 */
package com.tormevel.handicap.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.bean.User;
import com.tormevel.handicap.listener.OnListBtnClickListener;
import com.tormevel.handicap.utils.StringUtils;
import com.tormevel.handicap.widget.RemoteImageView;

import java.util.List;

public class ListAddFriendAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater listContainer;
	private int itemViewResource;
	private List<User> listItems;
	private OnListBtnClickListener btnClickListener;

	public void setBtnClickListener(OnListBtnClickListener btnClickListener) {
		this.btnClickListener = btnClickListener;
	}

	public ListAddFriendAdapter(Context context, List<User> friendList,
			int itemViewResource) {
		this.context = context;
		listContainer = LayoutInflater.from(context);
		this.itemViewResource = itemViewResource;
		listItems = friendList;
	}

	/**
	 * The list from the constructor or setData must not be null, because size() is called on it
	 * without a check.
	 */
	public int getCount() {
		return listItems.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView listItemView = null;
		if (convertView == null) {
			convertView = listContainer.inflate(itemViewResource, null);
			listItemView = new ListItemView();
			// 头像
			listItemView.ivFace = (RemoteImageView) convertView
					.findViewById(R.id.tv_userface);
			// 用户名
			listItemView.tvUsername = (TextView) convertView
					.findViewById(R.id.tv_username);
			listItemView.tvCity = (TextView) convertView
					.findViewById(R.id.tv_city);
			listItemView.btnInvite = (TextView) convertView
					.findViewById(R.id.btn_invite);
			listItemView.tvHandicap = (TextView) convertView
					.findViewById(R.id.tv_handicap);
			listItemView.tvPhone = (TextView) convertView
					.findViewById(R.id.tv_phone);

			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		User userInfo = listItems.get(position);

		String photoUrl = userInfo.face;
		// An empty face URL, as judged by StringUtils.isEmpty, shows the built-in placeholder;
		// otherwise the image is loaded from the URL.
		if (StringUtils.isEmpty(photoUrl)) {
			listItemView.ivFace.setImageResource(R.drawable.person_img);
		} else {
			listItemView.ivFace.setCompress(true);
			listItemView.ivFace.setFullScreen(true);
			listItemView.ivFace.setImageUrl(photoUrl);
		}

		listItemView.ivFace.setCompress(true);
		listItemView.ivFace.setFullScreen(true);

		listItemView.tvCity.setText(userInfo.city);

		listItemView.tvHandicap.setText("差点指数：" + userInfo.handicap);

		listItemView.btnInvite.setText("添加好友");
		listItemView.btnInvite.setBackgroundResource(R.drawable.btn_green_selector);
		listItemView.btnInvite.setTextColor(Color.parseColor("#ffffff"));
		listItemView.tvUsername.setTextColor(context.getResources().getColor(
				R.color.title_bar_bg));
		// The card number follows the name in small green text in brackets; a card of 123 shows as
		// "(123)" after the name.
		String name = userInfo.realName
				+ "<font color='#01b00d'> <small>(" + userInfo.cardNo
				+ ")</small><font>";
		listItemView.tvUsername.setText(Html.fromHtml(name));
		// Only 11-character numbers are shown, masked: the first three and last four characters
		// stay and the middle four become ****, so 12345678901 shows as 123****8901. Any other
		// length hides the view.
		if (!TextUtils.isEmpty(userInfo.phone) && userInfo.phone.length() == 11) {
			listItemView.tvPhone.setText("手机号: "
					+ userInfo.phone.substring(0, 3)
					+ "****"
					+ userInfo.phone.substring(7, userInfo.phone.length()));
			listItemView.tvPhone.setVisibility(View.VISIBLE);
		} else {
			listItemView.tvPhone.setVisibility(View.GONE);
		}
		// A fresh listener on each bind makes a recycled button report its current position, not
		// the one it was built for; with no listener set, a tap does nothing.
		listItemView.btnInvite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btnClickListener != null) {
					btnClickListener.onBtnClick(position);
				}
			}
		});
		return convertView;
	}

	/**
	 * Does not call notifyDataSetChanged, so the list shows the new data only once the caller
	 * refreshes it.
	 */
	public void setData(List<User> data) {
		listItems = data;
	}

	static class ListItemView {

		/** 头像 */
		public RemoteImageView ivFace;
		/** 用户名 */
		public TextView tvUsername;
		/** 城市 */
		public TextView tvCity;
		public TextView btnInvite;
		/** 差点指数 */
		public TextView tvHandicap;
		/** 电话 */
		public TextView tvPhone;

	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

}
