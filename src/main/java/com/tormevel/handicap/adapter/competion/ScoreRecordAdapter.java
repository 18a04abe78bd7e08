/*
 * Shows score-recording history as a read-only list. Each Recoder entry fills one row with its
 * play date, group number, game name and round name. There is no click handling. The list starts
 * empty because the constructor takes no data, and it is filled through updateData.
 */
package com.tormevel.handicap.adapter.competion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.bean.Recoder;

import java.util.List;

public class ScoreRecordAdapter extends BaseAdapter {
    private Context context;                        //运行上下文
    private List<Recoder> listItems;            //数据集合
    private LayoutInflater listContainer;        //视图容器

    public ScoreRecordAdapter(Context context) {
        this.context = context;
        listContainer = LayoutInflater.from(context);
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
        // Child views are looked up only when a row is first inflated; recycled rows take the
        // holder from their tag.
        if (convertView == null) {
            convertView = listContainer.inflate(R.layout.record_history_item, null);
            listItemView = new ListItemView();
            //获取控件对象
            listItemView.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
            listItemView.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
            listItemView.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
            listItemView.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            //设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        final Recoder event = listItems.get(position);
        listItemView.tvDate.setText(event.date_played);
        // Concatenating with an empty string turns the int into text; TextView.setText(int) would
        // instead look up a string resource with that id.
        listItemView.tvCount.setText(""+event.group_no);
        // The status view receives the game name and the price view the round name.
        listItemView.tvStatus.setText(event.game_name);
        listItemView.tvPrice.setText(event.round_name);
        return convertView;
    }

    /**
     * Replaces the list reference and redraws; null clears the rows since getCount then returns 0.
     */
    public void updateData(List<Recoder> list) {
        listItems = list;
        this.notifyDataSetChanged();
    }

    static class ListItemView {
        public TextView tvDate;
        public TextView tvPrice;
        public TextView tvCount;
        public TextView tvStatus;
    }
}
