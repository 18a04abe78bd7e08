/*
 * Lists BookInfo bookings, each row showing course, booking time and a status label, plus the
 * booking user's name and level when the list is not the current user's own. The list and the
 * isMine flag are set together through setData, which does not notify the view, so callers call
 * notifyDataSetChanged afterwards. Until setData is called isMine is false, so names are shown.
 */
package com.tormevel.handicap.adapter.competion;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.bean.BookInfo;
import com.tormevel.handicap.listener.OnListBtnClickListener;

import java.util.List;

public class ListMyBookAdapter extends BaseAdapter {
	private List<BookInfo> listItems;// 数据集合
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 自定义项视图源 
	private Context context;
	private OnListBtnClickListener btnClickListener;
	public void setBtnClickListener(OnListBtnClickListener onListBtnClickListener){
		this.btnClickListener = onListBtnClickListener;
	}
	/**
	 * True when the rows are the current user's own bookings, which hides the username line.
	 */
	private boolean isMine;
	
	static class ListItemView {// 自定义控件集合  
        public TextView tvBookTime;
        public TextView tvStatus;
        public TextView tvCourseName;
        public TextView tvUsername;
	}

	/**
	 * The list must be non-null because getCount calls size on it directly; resource must contain
	 * the four ids looked up in getView.
	 */
	public ListMyBookAdapter(Context context, List<BookInfo> list, int resource) {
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

			holder.tvUsername = (TextView) convertView.findViewById(R.id.tv_username);
			holder.tvCourseName = (TextView) convertView.findViewById(R.id.tv_course_name);
			holder.tvBookTime = (TextView) convertView.findViewById(R.id.tv_book_time);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status); 
			
			convertView.setTag(holder);
		} else {
			holder = (ListItemView) convertView.getTag();
		} 
		
		final BookInfo adv = listItems.get(position);
		
		// For another user, userName "A" with userLevel 5 shows "A" followed by "(5)" small and
		// green.
		if(!isMine){
			holder.tvUsername.setVisibility(View.VISIBLE);
			holder.tvUsername.setText(Html.fromHtml(adv.userName+"<font color='#01b00d'> <small>("+adv.userLevel+")</small><font>"));
		} else {
			holder.tvUsername.setVisibility(View.GONE);
		}
		
		holder.tvCourseName.setText("预订球场:"+adv.courseName);
		holder.tvBookTime.setText("预订时间："+adv.bookTime);
		
		// Only status 1 reads "已确认"; every other value, including 0 and unknown codes, shows
		// "确认中".
		if(adv.status == 1){//已确认
			holder.tvStatus.setText("已确认");
		} else {
			holder.tvStatus.setText("确认中");
		}
		
		return convertView;
	}
	 

	//更新预订列表 
	public void setData(List<BookInfo> listItems,boolean isMine) {
		// Both values are stored together so the flag always matches the list it was given with.
		this.listItems = listItems;
		this.isMine = isMine;
	}
}
