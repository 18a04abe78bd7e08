/*
 * Binds the user's own teams to a ListView; each row shows the name, member count, remote logo, a
 * new-message marker and a pin toggle label. Rows are reused through a ListItemView holder kept in
 * the view tag, and every bind resets text, visibility and listeners so no state carries over from
 * the team a row showed before. Taps on the pin label go to TeamManageListener.joinTeam and taps
 * on the logo go to gotoTeamDetail, both with the row position; nothing happens while no listener
 * is set.
 */
package com.tormevel.handicap.adapter.golf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.bean.TeamInfo;
import com.tormevel.handicap.listener.TeamManageListener;
import com.tormevel.handicap.widget.RemoteImageView;

import java.util.List;

public class ListMyGolfTeamAdapter extends BaseAdapter{

	private LayoutInflater listContainer; // 视图容器
	private int itemViewResource;// 自定义项视图源
	private List<TeamInfo> listItems;// 数据集合
	private Context context;
	private TeamManageListener mListener;
	private ListView  listView;
	
	public ListMyGolfTeamAdapter(Context context, int resource, ListView lv){
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		itemViewResource = resource;
		this.listView = lv;
	}
	
	/**
	 * Swaps the list reference only; the rows change on the ListView's next redraw.
	 */
	public void setData(List<TeamInfo> data){
		listItems = data;
	}
	
	public void setJoinBtnOnClickListener(TeamManageListener l){
		mListener = l;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter works before setData is called.
		if(null == listItems)
			return 0;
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
		final TeamInfo item = listItems.get(position);
		ListItemView  listItemView = null;
		// Child views are looked up only when a row is first inflated; recycled rows take them
		// from the tag.
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);  
			listItemView = new ListItemView();
			
			listItemView.tvName = (TextView)convertView.findViewById(R.id.tv_name);
			listItemView.tvCount = (TextView)convertView.findViewById(R.id.tv_count);
			listItemView.btnDetail = (TextView)convertView.findViewById(R.id.btn_team_detail);
			listItemView.riLogo = (RemoteImageView)convertView.findViewById(R.id.iv_logo);
			listItemView.redIcon=(ImageView) convertView.findViewById(R.id.icon_new_msg);
			
			listItemView.tvLeader = (TextView)convertView.findViewById(R.id.tv_leader);
			listItemView.tvTop=(TextView)convertView.findViewById(R.id.icon_top);
			convertView.setTag(listItemView);
			
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		listItemView.tvName.setText(item.team_name);
		// Shows only the member count, e.g. 5 members gives "5人".
		listItemView.tvCount.setText(String.valueOf(item.memberCount)+"人");
		listItemView.riLogo.setCompress(true);
		listItemView.riLogo.setFullScreen(true);
		listItemView.riLogo.setImageUrl(item.team_logo,position,listView);
		
		// Both branches set visibility because a recycled row may still show the marker from the
		// team it held before.
		if(item.newMsgCount>0){
			listItemView.redIcon.setVisibility(View.VISIBLE);
		}else{
			listItemView.redIcon.setVisibility(View.GONE);
		}
		
		// isTop 1 marks a pinned team and offers 取消置顶 (unpin); any other value offers 置顶 (pin).
		if(item.isTop==1){
			listItemView.tvTop.setText("【取消置顶】");
		}else{
			listItemView.tvTop.setText("【置顶】");
		}
		
		//添加按钮监听
		listItemView.tvTop.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.joinTeam(position);
			}
		});
		
		//添加头像点击监听事件
		listItemView.riLogo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null)
					mListener.gotoTeamDetail(position);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Holder for the row's child views, filled once per inflated row and kept in the view tag.
	 */
	public static class ListItemView{				//自定义控件集合      
		public TextView tvName;  
		public TextView tvCount;
		public TextView btnDetail;
		public RemoteImageView riLogo;
		public ImageView redIcon;
		public TextView tvLeader;
		private TextView tvTop;
	}
	
}
