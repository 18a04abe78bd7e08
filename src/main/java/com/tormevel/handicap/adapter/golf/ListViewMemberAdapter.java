/*
 * Shows team members with avatar, name, city, duan level and handicap, plus up to two action
 * buttons whose labels depend on membership status. The list comes from the constructor or from
 * updateListView; the isMyTeam flag and the logged-in user id from SharedPrefHelper decide whether
 * the buttons appear. The two buttons report the row position to OnMemberBtnClickListener, and
 * tapping an avatar opens UserInfoActivity for that user. Rows are reused through a ListItemView
 * holder kept in the view tag.
 */
package com.tormevel.handicap.adapter.golf;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.UserInfoActivity;
import com.tormevel.handicap.bean.User;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.StringUtils;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.RemoteImageView;

import java.util.List;

public class ListViewMemberAdapter extends BaseAdapter{
	private LayoutInflater listContainer; // 视图容器
	private int itemViewResource;// 自定义项视图源
	private List<User> listItems;// 数据集合
	private Context context;
	/**
	 * Buttons appear only while this is true; it stays false until isMyTeam(true) is called.
	 */
	private boolean isMyTeam = false;
	private OnMemberBtnClickListener memberBtnClickListener;
	
	
	public ListViewMemberAdapter(Context context, List<User> data, int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		itemViewResource = resource;
		listItems = data;
	}
	
	public OnMemberBtnClickListener getMemberBtnClickListener() {
		return memberBtnClickListener;
	}

	public void setMemberBtnClickListener(
			OnMemberBtnClickListener memberBtnClickListener) {
		this.memberBtnClickListener = memberBtnClickListener;
	}

	/**
	 * Sets the flag only; it takes effect when rows are next bound, so call it before showing the
	 * list or refresh the list afterwards.
	 */
	public void isMyTeam(boolean isMyTeam) {
		this.isMyTeam = isMyTeam;
	}
	
	@Override
	public int getCount() {
		// 返回数据集合大小，必须实现
		if(listItems!=null){
			return listItems.size();
		} else{
			return 0;
		}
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
		if (convertView == null) {
			convertView = listContainer.inflate(itemViewResource, null);  
			listItemView = new ListItemView();
			listItemView.ivFace = (RemoteImageView)convertView.findViewById(R.id.tv_userface);
			listItemView.tvUsername = (TextView)convertView.findViewById(R.id.tv_username);
			listItemView.tvCity = (TextView)convertView.findViewById(R.id.tv_city);
			listItemView.btn1 = (TextView)convertView.findViewById(R.id.btn_forbid);
			listItemView.btn2 = (TextView)convertView.findViewById(R.id.btn_delete);
			listItemView.duanLevel=(TextView)convertView.findViewById(R.id.tv_duan_level);
			listItemView.tvHandicap=(TextView)convertView.findViewById(R.id.tv_handicap);
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView)convertView.getTag();
		}  
		
		// Declared final because the avatar click listener captures it to read the user id.
		final User recommendUser = listItems.get(position);
		String face = recommendUser.face;
		// An empty face falls back to the bundled person_img drawable instead of a remote fetch.
		if(StringUtils.isEmpty(face)){
			listItemView.ivFace.setImageResource(R.drawable.person_img);
		}else{
			listItemView.ivFace.setCompress(true);
			listItemView.ivFace.setFullScreen(true);
			listItemView.ivFace.setImageUrl(face);
		}
		listItemView.tvUsername.setText(recommendUser.realName);
		listItemView.tvCity.setText(recommendUser.city);
		// There are no buttons on the user's own row or when the team is not the user's; userId
		// must be non-null here, because equals is called on it.
		if(!recommendUser.userId.equals(SharedPrefHelper.getUserId()) && isMyTeam) {
			// Status 0 is a pending request shown with 同意 (agree) and 拒绝 (reject); 1 is a member
			// shown with 移除 (remove); any other value shows 已拒绝 (rejected) on the first button
			// alone. Every branch sets both visibilities because the row may be recycled from one
			// with a different status.
			if (recommendUser.member_status ==0) {
				listItemView.btn1.setVisibility(View.VISIBLE);
				listItemView.btn2.setVisibility(View.VISIBLE);
				listItemView.btn1.setText("同意");
				listItemView.btn2.setText("拒绝");
			}else if (recommendUser.member_status ==1) {
				listItemView.btn1.setVisibility(View.VISIBLE);
				listItemView.btn2.setVisibility(View.GONE);
				listItemView.btn1.setText("移除");
			}else{
				listItemView.btn1.setVisibility(View.VISIBLE);
				listItemView.btn2.setVisibility(View.GONE);
				listItemView.btn1.setText("已拒绝");
			}
		} else {
			listItemView.btn1.setVisibility(View.GONE);
			listItemView.btn2.setVisibility(View.GONE);
		}
		listItemView.duanLevel.setText(recommendUser.duanLevel);
		listItemView.tvHandicap.setText(recommendUser.handicap);
		// The user id is passed to UserInfoActivity under the "user_id" key.
		listItemView.ivFace.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("user_id", recommendUser.userId);
				UIHelper.startActivity(UserInfoActivity.class, bundle);
			}
		});
		
		// firstClick gets only the position, whatever label btn1 shows, so telling agree from
		// remove needs the member_status of the user at that position.
		listItemView.btn1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (memberBtnClickListener != null) {
					memberBtnClickListener.firstClick(position);
				}
			}
		});
		
		listItemView.btn2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (memberBtnClickListener != null) {
					memberBtnClickListener.secondClick(position);
				}
			}
		});
		
		return convertView;
	}
	
	/**
	 * Unlike the constructor, this also calls notifyDataSetChanged, so the ListView redraws at
	 * once.
	 */
	public void updateListView(List<User> data) {
		listItems = data;
		notifyDataSetChanged();
	}

	/**
	 * Callbacks for the two row buttons: firstClick for btn1 and secondClick for btn2, each with
	 * the row position.
	 */
	public interface OnMemberBtnClickListener {
		void firstClick(int position);
		void secondClick(int position);
	}
	
	static class ListItemView{				//自定义控件集合  
		public RemoteImageView ivFace;
		public TextView tvUsername;
		public TextView tvCity;
		public TextView btn1; 
		public TextView btn2; 
		public TextView duanLevel;
		public TextView tvHandicap;
	}

}
