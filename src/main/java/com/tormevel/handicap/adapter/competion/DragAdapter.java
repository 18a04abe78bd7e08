/*
 * Shows a list of HoleUser entries as cells whose order can be changed by dragging. setDragName
 * remembers the dragged entry's name and stops the ScrollView from taking touches. exchange marks
 * the hovered target, and swapItem swaps the two entries, restores the name, notifies the
 * DataChanggedListener and gives touches back to the ScrollView. Deletion is two-step: setRemove
 * blanks a cell and remove takes it out. Cells are grouped in fives, and cells with an empty name
 * show a role label.
 */
package com.tormevel.handicap.adapter.competion;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.bean.HoleUser;

import java.util.List;

public class DragAdapter extends BaseAdapter {
	/** TAG */
	private static final String TAG = "DragAdapter";
	/** 是否显示 底部的ITEM */
	private boolean isItemShow = false;
	private Context context;
	/** 是否改变 */
	private boolean isChanged = false;
	/** 条目集合 */
	public List<HoleUser> channelList;
	/** 要删除的position */
	public int remove_position = -1;
	private TextView item_text;
	/** 按住移动的Item的text */
	private String dragName;
	/** 是否可见 */
	boolean isVisible = true;
	/** 是否支持删除 */
	boolean supportDelete = false;
	/** 强制弹起位置 */
	private int holdPosition;

	boolean showTeamNo = true;
	/** 数据改变监听器 */
	private DataChanggedListener mDataChangedListener;
	/** scrollView */
	private ScrollView mScrollView;

	public DragAdapter(Context context, List<HoleUser> channelList) {
		this.context = context;
		this.channelList = channelList;
	}

	public void setShowTeamNo(boolean showTeamNo) {
		this.showTeamNo = showTeamNo;
	}

	public void setSupportDelete(boolean supportDelete) {
		this.supportDelete = supportDelete;
	}

	@Override
	public int getCount() {
		return channelList == null ? 0 : channelList.size();
	}

	@Override
	public HoleUser getItem(int position) {
		if (channelList != null && channelList.size() != 0) {
			return channelList.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is never reused, so each cell
		// starts from the layout's defaults, including the visibility of the delete icon.
		View view = LayoutInflater.from(context).inflate(
				R.layout.subscribe_category_item, null);
		item_text = (TextView) view.findViewById(R.id.text_item);
		View deleteView = view.findViewById(R.id.icon_delete);
		final HoleUser item = getItem(position);
		if (!TextUtils.isEmpty(item.userName)) {
			// A positive teamNo is shown in parentheses after the name, for example name(2).
			if (item.teamNo > 0) {
				item_text.setText(item.userName + "(" + item.teamNo + ")");
			} else {
				item_text.setText(item.userName);
			}
			// Positions 0, 5, 10 and so on begin a group of five and are drawn in green.
			if (position % 5 == 0) {
				item_text.setTextColor(Color.parseColor("#01b00d"));
			}else{
				item_text.setTextColor(Color.parseColor("#000000"));
			}
			// After exchange, the held target cell is drawn blank once unless the drop item is to
			// be shown; clearing isChanged lets later redraws show the name again.
			if (isChanged && (position == holdPosition) && !isItemShow) {
				item_text.setText("");
				item_text.setSelected(true);
				item_text.setEnabled(true);
				isChanged = false;
			}
			// While isVisible is false, the last cell is drawn blank.
			if (!isVisible && (position == -1 + channelList.size())) {
				item_text.setText("");
				item_text.setSelected(true);
				item_text.setEnabled(true);
			}
			if (remove_position == position) {
				item_text.setText("");
			}

			if (supportDelete) {
				deleteView.setVisibility(View.VISIBLE);
				// Only the position is reported; removing the entry is left to
				// onItemDeleteListener.
				deleteView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (onItemDeleteListener != null) {
							onItemDeleteListener.onDelete(position);
						}
					}
				});
			}
		} else {
			deleteView.setVisibility(View.GONE);
			// Cells with an empty name are slots: the first of each five gets one label, the fifth
			// (positions 4, 9, and so on) gets another, and the rest stay blank.
			if (position%5 == 0) {
				item_text.setTextColor(Color.parseColor("#999999"));
				item_text.setText("记分员");
			}else if((position+1)%5 == 0){
				item_text.setTextColor(Color.parseColor("#bbbbbb"));
				item_text.setText("记分球童");
			}else{
				item_text.setTextColor(Color.parseColor("#000000"));
			}

		}
		return view;
	}

	/** 添加条目 */
	public void addItem(HoleUser channel) {
		channelList.add(channel);
		notifyDataSetChanged();
	}

	/** 拖动变更排序 */
	public void exchange(int startPostion, int endPosition) {
		// Only the dragged entry's name is overwritten with the target's, and the target position
		// is held for getView; the list order is unchanged here, and swapItem later restores the
		// name from dragName.
		holdPosition = endPosition;
		HoleUser endItem = getItem(endPosition);
		HoleUser startItem = getItem(startPostion);
		startItem.userName = endItem.userName;
		Log.d(TAG, "startPostion=" + startPostion + ";endPosition="
				+ endPosition);
		isChanged = true;
		notifyDataSetChanged();
	}

	/** 交换item,用于拖拽排序 */
	public void swapItem(int fromPosition, int toPosition) {
		// Example: swapping 1 and 3 in [A,B,C,D]: remove(1) gives [A,C,D], add(1,D) gives
		// [A,D,C,D], remove(3) gives [A,D,C], add(3,B) gives [A,D,C,B], so only the two entries
		// trade places. The dragged entry's name comes from dragName, so setDragName must have run
		// for this drag.
		HoleUser fromItem = getItem(fromPosition);
		HoleUser toItem = getItem(toPosition);
		// 恢复拖动项的名字
		fromItem.userName = dragName;
		// 从列表中删除初始位置的条目
		channelList.remove(fromPosition);
		// 在初始位置放入目标位置的条目
		channelList.add(fromPosition, toItem);
		// 删除目标位置的条目
		channelList.remove(toPosition);
		// 在目标位置放入拖动的条目
		channelList.add(toPosition, fromItem);
		if (mDataChangedListener != null) {
			// 监听回调
			mDataChangedListener.onDataChanged();
		}
		if (mScrollView != null) {
			// 恢复scrollView的触摸处理
			mScrollView.setOnTouchListener(null);
		}
	}

	/** 获取条目列表 */
	public List<HoleUser> getChannnelLst() {
		return channelList;
	}

	/** 设置删除的position */
	public void setRemove(int position) {
		remove_position = position;
		notifyDataSetChanged();
	}

	/** 删除条目 */
	public void remove() {
		// setRemove must have set a valid position first; with the default of -1, remove throws.
		channelList.remove(remove_position);
		remove_position = -1;
		notifyDataSetChanged();
	}

	/** 设置条目列表 */
	public void setListDate(List<HoleUser> list) {
		// This does not call notifyDataSetChanged, so the list is not redrawn until a caller does.
		channelList = list;
	}

	/** 获取是否可见 */
	public boolean isVisible() {
		return isVisible;
	}

	/** 设置是否可见 */
	public void setVisible(boolean visible) {
		isVisible = visible;
	}

	/** 显示放下的ITEM */
	public void setShowDropItem(boolean show) {
		isItemShow = show;
	}

	/** 设置拖动的name */
	public void setDragName(int dragPosition) {
		// setmScrollView must have been called first, because the ScrollView is used without a
		// null check; the touch listener consumes every event until swapItem removes it.
		this.dragName = channelList.get(dragPosition).userName;
		mScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 拦截ScrollView的触摸事件，避免拖动item时列表跟着滚动
				return true;
			}
		});
	}

	/** 数据监听 */
	public interface DataChanggedListener {
		void onDataChanged();
	}

	/** 设置数据监听器 */
	public void setDataChangedListener(DataChanggedListener listener) {
		this.mDataChangedListener = listener;
	}

	/** 设置scrollView */
	public void setmScrollView(ScrollView scrollView) {
		this.mScrollView = scrollView;
	}

	/** 删除监听器 */
	public interface onItemDeleteListener {
		void onDelete(int position);
	}

	private onItemDeleteListener onItemDeleteListener;

	public void setOnItemDeleteListener(onItemDeleteListener l) {
		onItemDeleteListener = l;
	}

}
