/*
 * Lists Challenge entries between the signed-in user and another player, showing an avatar, city,
 * handicap and a name for each. Which name appears depends on comparing the stored user id from
 * SharedPrefHelper with the challenge's toUserId: when the current user received the challenge the
 * sender's name is shown, otherwise the recipient's. Rows reuse a holder cached in the view tag,
 * and setData swaps the list without notifying, so callers call notifyDataSetChanged afterwards.
 */
package com.tormevel.handicap.adapter.competion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.bean.Challenge;
import com.tormevel.handicap.listener.OnListBtnClickListener;
import com.tormevel.handicap.utils.SharedPrefHelper;
import com.tormevel.handicap.utils.StringUtils;
import com.tormevel.handicap.widget.RemoteImageView;

import java.util.List;

public class ListMyChallengeAdapter extends BaseAdapter {
	private List<Challenge> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 自定义项视图源 
	private Context context;
	private OnListBtnClickListener btnClickListener;
	public void setBtnClickListener(OnListBtnClickListener onListBtnClickListener){
		this.btnClickListener = onListBtnClickListener;
	}

	static class ListItemView {// 自定义控件集合  
		public TextView tvCity;
        public RemoteImageView ivFace;
        public TextView tvHandicap;
        public TextView tvUsername;
	}

	/**
	 * The list must be non-null because getCount calls size on it directly; resource must contain
	 * the four ids looked up in getView.
	 */
	public ListMyChallengeAdapter(Context context, List<Challenge> list, int resource) {
		this.context = context;
	    this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
		this.itemViewResource = resource;
		this.listItems = list;
	}

	@Override
	public int getCount() {  
        return listItems.size(); 
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView holder; 
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);
			holder = new ListItemView();

			holder.ivFace = (RemoteImageView) convertView.findViewById(R.id.tv_userface);
			holder.tvUsername = (TextView) convertView.findViewById(R.id.tv_username);
			holder.tvCity = (TextView) convertView.findViewById(R.id.tv_city);
			holder.tvHandicap = (TextView) convertView.findViewById(R.id.tv_handicap);  
			
			convertView.setTag(holder);
		} else {
			holder = (ListItemView) convertView.getTag();
		} 
		
		final Challenge adv = listItems.get(position);
		
		String face = adv.headUrl;
		
		// An empty headUrl shows the placeholder drawable, which also replaces an image left on a
		// recycled row.
		if (StringUtils.isEmpty(face)) {
			holder.ivFace.setImageResource(R.drawable.person_img);
		} else {
			holder.ivFace.setCompress(true);
			holder.ivFace.setFullScreen(true);
			holder.ivFace.setImageUrl(face);
		}
		
		holder.ivFace.setCompress(true);
		holder.ivFace.setFullScreen(true);
		holder.tvCity.setText(adv.city);
		// handicapView is shown as given after the label, with no formatting here.
		holder.tvHandicap.setText("差点指数："+adv.handicapView); 
		
		// toUserId is turned into a string to match the stored id; equals is called on getUserId's
		// result, so it must be non-null here.
		if (SharedPrefHelper.getUserId().equals(String.valueOf(adv.toUserId))) {
			holder.tvUsername.setText(adv.fromUserName);
		} else {
			holder.tvUsername.setText(adv.toUserName);
		}

		return convertView;
	}
	 

	//更新挑战列表  
	public void setData(List<Challenge> listItems) {
		// The list must be non-null for getCount.
		this.listItems = listItems;
	}
}
