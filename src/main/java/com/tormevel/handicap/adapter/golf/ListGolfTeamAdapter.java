/*
 * Binds a list of TeamInfo records to a ListView, one inflated row per team showing its name, a
 * member/credit/handicap summary and a remote logo. setData supplies the list and getView reads it
 * by position, reusing rows through a ListItemView holder stored as the view tag. Clicks on the
 * logo, the whole row or the detail button go to the TeamManageListener with the row position, and
 * are dropped while no listener is set.
 */
package com.tormevel.handicap.adapter.golf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.bean.TeamInfo;
import com.tormevel.handicap.listener.TeamManageListener;
import com.tormevel.handicap.widget.RemoteImageView;

import java.util.List;

public class ListGolfTeamAdapter extends BaseAdapter{
	
	private LayoutInflater listContainer; // 视图容器
	private int itemViewResource;// 自定义项视图源
	private List<TeamInfo> listItems;// 数据集合
	private Context context;
	private int mIndex;
	private TeamManageListener mListener;
	private ListView listView;
	
	public ListGolfTeamAdapter(Context context, int resource, ListView lv){
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		itemViewResource = resource;
		this.listView = lv;
	}
	
	/**
	 * Only swaps the list reference and stores index; the ListView shows the new data once it
	 * redraws, for example after notifyDataSetChanged.
	 */
	public void setData(List<TeamInfo> data,int index){
		listItems = data;
		mIndex = index;
	}
	
	public void setJoinBtnOnClickListener(TeamManageListener l){
		mListener = l;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached to the ListView before
		// setData is called.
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
		// A recycled convertView already carries its holder in the tag, so findViewById runs only
		// once per inflated row.
		if (convertView == null) {
			convertView = listContainer.inflate(this.itemViewResource, null);  
			listItemView = new ListItemView();
			
			listItemView.tvName = (TextView)convertView.findViewById(R.id.tv_name);
			listItemView.tvCount = (TextView)convertView.findViewById(R.id.tv_count);
			listItemView.btnDetail = (TextView)convertView.findViewById(R.id.btn_team_detail);
			listItemView.riLogo = (RemoteImageView)convertView.findViewById(R.id.iv_logo);
			
			convertView.setTag(listItemView);
		} else {
			listItemView = (ListItemView) convertView.getTag();
		}
		
		// A positive seqId is shown as a rank prefix, e.g. seqId 3 and team_name "Eagles" give
		// "3.Eagles"; zero or a negative value shows the bare name.
		if(item.seqId>0)
			listItemView.tvName.setText(item.seqId+"."+item.team_name);
		else
			listItemView.tvName.setText(item.team_name);
		
		// With memberCount 12, credit 300 and handicap_view "8.5", this reads "12人/300分/8.5".
		listItemView.tvCount.setText(String.valueOf(item.memberCount)+"人/"+String.valueOf(item.credit)+"分/"+item.handicap_view);
		listItemView.riLogo.setCompress(true);
		listItemView.riLogo.setFullScreen(true);
		// The logo is loaded from team_logo, and the row position and ListView are handed to the
		// image view along with the URL.
		listItemView.riLogo.setImageUrl(item.team_logo,position,listView);
		
		listItemView.btnDetail.setVisibility(View.INVISIBLE);
		//添加按钮监听
		listItemView.btnDetail.setOnClickListener(new OnClickListener() {
			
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
		
		//添加列表点击监听
		convertView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mListener != null)
					mListener.gotoTeamDetail(position);
			}
		});
		
		return convertView;
	}
	
	/**
	 * Holder caching the row's child views; it is created once per inflated row and reused through
	 * the view tag.
	 */
	public static class ListItemView{				//自定义控件集合      
		public TextView tvName;  
		public TextView tvCount;
		public TextView btnDetail;
		public RemoteImageView riLogo;
	}  

}
