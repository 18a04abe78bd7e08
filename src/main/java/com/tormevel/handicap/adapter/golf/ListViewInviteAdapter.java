/*
 * Lists users who can be invited; each row shows an avatar, the name with card number, city,
 * handicap index and an invite button. The list is given to the constructor or to setData, and
 * getView reads it by position, reusing rows through a ListItemView holder kept in the view tag.
 * Tapping the invite button hands the row position to the OnListBtnClickListener, if one is set,
 * and the caller maps that position back to the user.
 */
package com.tormevel.handicap.adapter.golf;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.bean.User;
import com.tormevel.handicap.listener.OnListBtnClickListener;
import com.tormevel.handicap.utils.StringUtils;
import com.tormevel.handicap.widget.RemoteImageView;

import java.util.List;

public class ListViewInviteAdapter extends BaseAdapter{
	private LayoutInflater listContainer; // 视图容器
	private int itemViewResource;// 自定义项视图源
	private List<User> listItems;// 数据集合
	private Context context;
	private boolean isFriendManagment = false;
	private OnListBtnClickListener btnClickListener;;
	
	/**
	 * data must not be null, since getCount reads its size without a null check.
	 */
	public ListViewInviteAdapter(Context context, List<User> data, int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		itemViewResource = resource;
		listItems = data;
	}
	
	public void setBtnClickListener(OnListBtnClickListener btnListener) {
		btnClickListener = btnListener;
	}
	
	public void setFriendManagment(boolean isFriendManagment) {
		this.isFriendManagment = isFriendManagment;
	}
	
	@Override
	public int getCount() {
		// 返回数据集合大小，必须实现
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ListItemView  listItemView = null;
		// Child views are found once per inflated row and then reused from the tag on later binds.
		if (convertView == null) {
			convertView = listContainer.inflate(itemViewResource, null);  
			listItemView = new ListItemView();
			listItemView.ivFace = (RemoteImageView)convertView.findViewById(R.id.tv_userface);
			listItemView.tvUsername = (TextView)convertView.findViewById(R.id.tv_username);
			listItemView.tvCity = (TextView)convertView.findViewById(R.id.tv_city);
			listItemView.btnInvite = (TextView)convertView.findViewById(R.id.btn_invite);
			listItemView.tvHandicap = (TextView)convertView.findViewById(R.id.tv_handicap);
			
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView)convertView.getTag();
		}  
		
		User user = listItems.get(position);
		String face = user.face;
		// An empty face falls back to the bundled person_img drawable; otherwise the compress and
		// full-screen flags are set before the image is fetched from the URL.
		if(StringUtils.isEmpty(face)){
			listItemView.ivFace.setImageResource(R.drawable.person_img);
		}else{
			listItemView.ivFace.setCompress(true);
			listItemView.ivFace.setFullScreen(true);
			listItemView.ivFace.setImageUrl(face);
		}
		listItemView.ivFace.setCompress(true);
		listItemView.ivFace.setFullScreen(true);
		listItemView.tvCity.setText(user.city);
		listItemView.tvHandicap.setText("差点指数："+ user.handicap);
		
		// Visibility, text, background and text colour are set on every bind, so a recycled row
		// always shows the green invite state.
		listItemView.btnInvite.setVisibility(View.VISIBLE);
		listItemView.btnInvite.setText(" 邀请 ");
		listItemView.btnInvite.setBackgroundResource(R.drawable.btn_green_selector);
		listItemView.btnInvite.setTextColor(Color.parseColor("#ffffff"));
			listItemView.tvUsername.setTextColor(context.getResources().getColor(R.color.title_bar_bg));
			// The name keeps the title bar colour and the card number follows in a smaller green
			// span, e.g. realName "A" and cardNo "100" render as "A (100)" with "(100)" green.
			listItemView.tvUsername.setText(Html.fromHtml(user.realName + "<font color='#01b00d'> <small>(" + user.cardNo + ")</small><font>"));
		
		// The listener is bound again each time so that its captured position matches the row the
		// recycled view now shows.
		listItemView.btnInvite.setOnClickListener(new OnClickListener() {
			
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
	 * Holder for the row's child views, created once per inflated row.
	 */
	static class ListItemView{				//自定义控件集合  
		public RemoteImageView ivFace;
		public TextView tvUsername;
		public TextView tvCity;
		public TextView btnInvite;
		public TextView tvHandicap;
	}
	
	/**
	 * Swaps the list reference only; rows update on the ListView's next redraw.
	 */
	public void setData(List<User> data) {
		listItems = data;
	}

}
