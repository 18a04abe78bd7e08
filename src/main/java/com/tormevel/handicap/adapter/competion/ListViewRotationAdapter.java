/*
 * Lists Rotation rounds, one row each, showing the round name, a bracketed status label and a
 * button whose taps are forwarded by position to a listener. The constructor takes no list, so the
 * adapter starts empty and rows appear only after updateData supplies one. Rows marked isEdit are
 * shaded grey and the rest white. The colour is set on each bind so recycled rows do not keep an
 * old shade.
 */
package com.tormevel.handicap.adapter.competion;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.bean.Rotation;
import com.tormevel.handicap.listener.OnListBtnClickListener;

import java.util.List;

public class ListViewRotationAdapter extends BaseAdapter {
    private Context context;                        //运行上下文
    private List<Rotation> listItems;            //数据集合
    private LayoutInflater listContainer;        //视图容器


    private OnListBtnClickListener mBtnListener;

    public ListViewRotationAdapter(Context context) {
        this.context = context;
        listContainer = LayoutInflater.from(context);
    }

    /**
     * Until this is called, taps on the row button are ignored.
     */
    public void setOnEventClickListener(OnListBtnClickListener listener) {
        mBtnListener = listener;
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

    /**
     * A round with status 2, for example, shows "(已结束)" beside its name.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        //自定义视图
        ListItemView listItemView = null;
        if (convertView == null) {
            convertView = listContainer.inflate(R.layout.round_listitem_layout, null);

            listItemView = new ListItemView();
            //获取控件对象
            listItemView.tvRoundName = (TextView) convertView.findViewById(R.id.round_name);
            listItemView.tvRoundStatus = (TextView) convertView.findViewById(R.id.round_status);
            listItemView.btnChangeStatus= (TextView) convertView.findViewById(R.id.btn_change_status);
            //设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        //设置文字
        final Rotation rotation = listItems.get(position);
        listItemView.tvRoundName.setText(rotation.roundName);
        listItemView.tvRoundStatus.setText("("+getStatusStr(rotation.status)+")");
        // Replaced on every bind so the captured position belongs to the entry now shown, not to
        // one the recycled row displayed earlier.
        listItemView.btnChangeStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mBtnListener!=null){
                    mBtnListener.onBtnClick(position);
                }
            }
        });
        if(rotation.isEdit){
            convertView.setBackgroundColor(Color.GRAY);
        }else{
            convertView.setBackgroundColor(Color.WHITE);
        }

        return convertView;
    }


    /**
     * Replaces the list reference and redraws; null empties the list again.
     */
    public void updateData(List<Rotation> list) {
        listItems = list;
        this.notifyDataSetChanged();
    }

    /**
     * Maps 1 and 2 to their own labels; every other value, including 0 and unknown codes, falls
     * back to "未开赛".
     */
    private String getStatusStr(int status){
        switch (status){
            case 1:
                return "比赛开始";
            case 2:
                return "已结束";
            default:
                return "未开赛";
        }
    }

    static class ListItemView {
        public TextView tvRoundName;
        public TextView tvRoundStatus;
        public TextView btnChangeStatus;
    }
}
