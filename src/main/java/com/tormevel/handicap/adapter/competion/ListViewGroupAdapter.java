/*
 * Shows a list of Group entries, one row each. A row holds the group name, the tee time, a
 * comma-joined member list and a background colour taken from the group. Rows are recycled through
 * a view holder stored in the row's tag. updateData swaps in a new list and redraws.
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

public class ListViewGroupAdapter extends BaseAdapter {
    private Context context;                        //运行上下文
    private List<Group> listItems;            //数据集合
    private LayoutInflater listContainer;        //视图容器


    private OnListBtnClickListener mBtnListener;

    public void setBtnListener(OnListBtnClickListener listener) {
        mBtnListener = listener;
    }

    /**
     * The list is kept by reference; a null list counts as zero rows.
     */
    public ListViewGroupAdapter(Context context, List<Group> data) {
        this.context = context;
        listContainer = LayoutInflater.from(context);
        this.listItems = data;
    }

    public int getCount() {
        if (listItems != null) {
            return listItems.size();
        }
        return 0;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        //自定义视图
        ListItemView listItemView = null;
        // Child views are looked up only for a newly inflated row; recycled rows reuse the holder
        // from their tag.
        if (convertView == null) {
            convertView = listContainer.inflate(R.layout.group_list_item, null);

            listItemView = new ListItemView();
            //获取控件对象
            listItemView.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            listItemView.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            listItemView.tvMembers = (TextView) convertView.findViewById(R.id.tv_members);
            //设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        final Group group = listItems.get(position);
        listItemView.tvName.setText(group.groupName);
        listItemView.tvTime.setText(group.teeTime);
        listItemView.tvMembers.setText(getMemberTxt(group));
        // A missing colour is written back into the Group as white, so later reads of bgColor also
        // see "#FFFFFF".
        if(TextUtils.isEmpty(group.bgColor)) {
            group.bgColor="#FFFFFF";
        }
        // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException on
        // text it cannot parse.
        convertView.setBackgroundColor(Color.parseColor(group.bgColor));
        return convertView;
    }

    /**
     * Joins member names in list order, each followed by a comma, then drops the final comma;
     * members A and B give "A,B".
     */
    private String getMemberTxt(Group group){
        // A null group, a null member list or an empty one all yield an empty string.
        if(group==null|| group.membleList==null || group.membleList.isEmpty()){
            return "";
        }
        StringBuffer sb=new StringBuffer(64);
        for(HoleUser user:group.membleList){
            sb.append(user.userName);
            sb.append(",");
        }
        if(sb.length()>0){
            return sb.substring(0,sb.length()-1);
        }else{
            return "";
        }
    }

    /**
     * Replaces the list reference and redraws; null clears the rows because getCount then returns
     * 0.
     */
    public void updateData(List<Group> list) {
        listItems = list;
        this.notifyDataSetChanged();
    }

    static class ListItemView {
        public TextView tvName;
        public TextView tvTime;
        public TextView tvMembers;
    }
}
