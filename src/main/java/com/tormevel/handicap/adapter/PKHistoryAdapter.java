/*
 * Shows PKRecord entries as rows of date played, course name and member count. Each row's text
 * views are cached in a ListItemView tag so recycled rows only rebind. The list stays empty until
 * updateData supplies one, which also refreshes the view.
 */
package com.tormevel.handicap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.bean.PKRecord;

import java.util.List;

public class PKHistoryAdapter extends BaseAdapter {

    private List<PKRecord> listItems;
    private LayoutInflater listContainer;
    private Context context;

    public PKHistoryAdapter(Context context) {
        this.context = context;
        listContainer = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list is null before the first updateData; reporting zero rows means getView is never
        // asked for one.
        if (listItems != null) {
            return listItems.size();
        }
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

    public View getView(final int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        // New rows are inflated from pk_history_item and their views cached; recycled rows reuse
        // the cached holder.
        if (convertView == null) {
            convertView = listContainer.inflate(
                    R.layout.pk_history_item, null);

            listItemView = new ListItemView();
            listItemView.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            listItemView.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            listItemView.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        PKRecord record = listItems.get(position);
        listItemView.tvDate.setText(record.datePlayed);
        // String.valueOf makes setText receive text instead of treating the int as a string
        // resource id.
        listItemView.tvCount.setText(String.valueOf(record.memberCount));
        listItemView.tvName.setText(record.courseName);
        return convertView;
    }

    static class ListItemView{
        public TextView tvDate;
        public TextView tvName;
        public TextView tvCount;
    }

    public void updateData(List<PKRecord> data){
        this.listItems = data;
        notifyDataSetChanged();
    }
}
