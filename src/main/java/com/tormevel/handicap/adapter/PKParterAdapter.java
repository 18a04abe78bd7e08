/*
 * Lists PK partners, each row showing the name with its handicap view, the sub count, the net
 * count and the total count. A cached-view holder lets recycled rows only rebind. updateData swaps
 * the list, reads the stored handicap index into minHandicap and refreshes. getStandardDate turns
 * a past timestamp into a relative-time label.
 */
package com.tormevel.handicap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.bean.PkPartner;
import com.tormevel.handicap.utils.SharedPrefHelper;

import java.util.List;

public class PKParterAdapter extends BaseAdapter {

    private List<PkPartner> listItems;
    private Context context;
    /**
     * Refreshed from SharedPrefHelper on every updateData.
     */
    float minHandicap;

    public PKParterAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.pk_partter_listitem, null);

            listItemView = new ListItemView();
            listItemView.tvUsername = (TextView) convertView.findViewById(R.id.tv_name);
            listItemView.tvScore = (TextView) convertView.findViewById(R.id.tv_score);
            listItemView.btnDelete = (ImageView) convertView.findViewById(R.id.btn_delete);
            listItemView.tvNetCount = (TextView) convertView.findViewById(R.id.tv_net_count);
            listItemView.etTotal = (TextView) convertView.findViewById(R.id.et_total);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        PkPartner partter = listItems.get(position);

        listItemView.tvUsername.setText(partter.userName+" / "+partter.handicapView);
        // Concatenating with an empty string makes setText receive text rather than an int
        // resource id.
        listItemView.tvScore.setText(""+partter.subCount);
        listItemView.tvNetCount.setText(""+partter.netCount);
        listItemView.etTotal.setText(""+partter.totalCount);

        return convertView;
    }

    /**
     * Converts elapsed milliseconds into the largest fitting unit, dividing t in place so each
     * branch sees the unit the previous test produced. Months count as 30 days and years as 12
     * months. For 7,200,000 ms: 7200 s, then 120 minutes, then 2 hours, which is under 24, so the
     * label is 2 with the hour suffix.
     */
    public String getStandardDate(long timestamp) {

        StringBuffer sb = new StringBuffer();

        long t = System.currentTimeMillis() - timestamp;
        // Whole seconds since the timestamp. Anything under 60, including a future timestamp that
        // gives a negative t, takes the first label.
        t = (long) Math.ceil(t / 1000);

        if (t < 60) {
            sb.append("刚刚");
        }

        else if ((t = t / 60) < 60) {
            sb.append((int) t).append("分钟前");
        }

        else if ((t = t / 60) < 24) {
            sb.append((int) t).append("小时前");
        }

        else if ((t = t / 24) < 30) {
            sb.append((int) t).append("天前");
        }
        // 月
        else if ((t = t / 30) < 12) {
            sb.append((int) t).append("月前");
        }
        // 年
        else {
            t = t / 12;
           sb.append((int) t).append("年前");
        }

        return sb.toString();
    }

    static class ListItemView{
        public TextView tvUsername;
        public TextView tvScore;
        public ImageView btnDelete;
        public TextView tvNetCount;
        public TextView etTotal;
    }

    /**
     * Replaces the list and refreshes; a null list shows no rows.
     */
    public void updateData(List<PkPartner> data){
        minHandicap = SharedPrefHelper.getHandicapIndex();
        this.listItems = data;
        notifyDataSetChanged();
    }
}
