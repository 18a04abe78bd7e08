/*
 * Shows each Group as a row with its name, a comma-joined list of member names and a background
 * colour taken from the group. Rows come from a fixed layout and reuse a holder cached in the view
 * tag. updateData swaps the list and notifies so the view redraws, and a null list gives no rows.
 */
package com.tormevel.handicap.adapter.competion;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.bean.Group;
import com.tormevel.handicap.bean.HoleUser;
import com.tormevel.handicap.listener.OnListBtnClickListener;

import java.util.List;

public class ListViewAllGroupAdapter extends BaseAdapter {

  private List<Group> listItems;
  private LayoutInflater listContainer;
  private Context context;
  private OnListBtnClickListener mBtnListener;

  public void setBtnListener(OnListBtnClickListener onListBtnClickListener) {
    mBtnListener = onListBtnClickListener;
  }

  static class ListItemView {
    public TextView tvName;
    public TextView tvMembers;
  }

  public ListViewAllGroupAdapter(Context context, List<Group> list) {
    this.context = context;
    listContainer = LayoutInflater.from(context);
    listItems = list;
  }

  @Override
  public int getCount() {
    if (listItems != null)
      return listItems.size();
    else
      return 0;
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
  public View getView(final int position, View convertView, ViewGroup parent) {
    final ListItemView holder;
    if (convertView == null) {
      convertView = listContainer.inflate(R.layout.all_group_list_item, null);
      holder = new ListItemView();
      holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
      holder.tvMembers = (TextView) convertView.findViewById(R.id.tv_members);
      convertView.setTag(holder);
    } else {
      holder = (ListItemView) convertView.getTag();
    }
    final Group group = listItems.get(position);

    holder.tvName.setText(group.groupName);
    holder.tvMembers.setText(getMemberTxt(group));
    // A missing colour falls back to white and is written back into the Group, so the shared data
    // keeps "#FFFFFF" afterwards.
    if (TextUtils.isEmpty(group.bgColor)) {
      group.bgColor = "#FFFFFF";
    }
    // The background is set on every bind so a recycled row never keeps the previous group's
    // colour; a non-empty bgColor that Color.parseColor cannot read throws
    // IllegalArgumentException.
    convertView.setBackgroundColor(Color.parseColor(group.bgColor));
    return convertView;
  }

  /**
   * Joins member names with commas and drops the trailing one. For example, members A and B
   * produce "A,B", and no members (an empty group has a null membleList) produce "".
   */
  private String getMemberTxt(Group group) {
    // The capacity of 64 is only a starting size; the buffer grows for longer member lists.
    StringBuffer buffer = new StringBuffer(64);
    List<HoleUser> membleList = group.membleList;
    if (membleList == null) {
      return "";
    }
    for (HoleUser user : membleList) {
      buffer.append(user.userName).append(",");
    }
    // A non-null but empty list leaves the buffer empty, and this check avoids calling substring
    // with an end of -1.
    if (buffer.length() > 0) {
      return buffer.substring(0, buffer.length() - 1);
    }
    return "";
  }

  // 数据更新接口
  public void updateData(List<Group> listItems) {
    // The list reference is kept as passed, and notifyDataSetChanged makes the list view call
    // getCount and getView again.
    this.listItems = listItems;
    notifyDataSetChanged();
  }
}
