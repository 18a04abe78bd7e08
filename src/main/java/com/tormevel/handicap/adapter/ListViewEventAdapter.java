/*
 * Binds a list of Event records to list rows, showing each sender's avatar, name, text, a relative
 * time and agree/ignore buttons that depend on the event's status. getView inflates a row once,
 * caches its child views in a ListItemView tag, and rebinds every field and click handler on each
 * call because rows are recycled. Button clicks on pending events go to an EventClickListener
 * registered through setOnEventClickListener. updateData swaps the backing list and redraws the
 * list.
 */
package com.tormevel.handicap.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.UserInfoActivity;
import com.tormevel.handicap.bean.Event;
import com.tormevel.handicap.listener.EventClickListener;
import com.tormevel.handicap.utils.StringUtils;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.RemoteImageView;

import java.text.SimpleDateFormat;
import java.util.List;

public class ListViewEventAdapter extends BaseAdapter {
    /**
     * 列表视图展示所需的控件
     */
    static class ListItemView {
        public RemoteImageView ivFace;
        public TextView tvUsername;
        public TextView tvText;
        public TextView tvTime;

        public TextView btnAgree; // 同意按钮
        public TextView btnIgnore; //忽略按钮
    }

    private Context context;
    private LayoutInflater listContainer; // 视图容器
    private int itemViewResource; // 自定义项视图源
    private List<Event> listItems; // 数据集合
    /**
     * Stays null until setOnEventClickListener is called; button clicks are dropped while it is
     * null.
     */
    private EventClickListener mBtnListener; // 控件监听器

    /**
     * 构造函数
     *
     * @param context
     */
    public ListViewEventAdapter(Context context, List<Event> listItems,
                                int itemViewResource) {
        this.context = context;
        this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
        this.itemViewResource = itemViewResource;
        this.listItems = listItems;
    }

    // 注册监听器
    public void setOnEventClickListener(EventClickListener listener) {
        mBtnListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked for a position in a null
        // list.
        if (listItems != null) {
            return listItems.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * 事件列表项视图缓冲
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 自定义视图
        ListItemView listItemView = null;
        // A non-null convertView is a recycled row whose holder was already attached by an earlier
        // call.
        if (convertView == null) {
            // 获取组件布局
            convertView = listContainer.inflate(this.itemViewResource, null);

            listItemView = new ListItemView();
            // 获取控件对象
            listItemView.ivFace = (RemoteImageView) convertView.findViewById(R.id.tv_userface);
            listItemView.tvUsername = (TextView) convertView.findViewById(R.id.tv_username);
            listItemView.tvText = (TextView) convertView.findViewById(R.id.tv_text);
            listItemView.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            listItemView.btnAgree = (TextView) convertView.findViewById(R.id.btn_agree);
            listItemView.btnIgnore = (TextView) convertView.findViewById(R.id.btn_ignore);
            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        // Position comes straight from the list view and is below getCount, so it indexes
        // listItems directly.
        final Event event = listItems.get(position);
        // 设置文字和图片
        String headUrl = event.headUrl;

        if (StringUtils.isEmpty(headUrl)) {
            //如果用户头像为空
            listItemView.ivFace.setImageResource(R.drawable.person_img);
        } else {
            // An empty or null head URL falls back to the bundled placeholder; otherwise the
            // remote image view loads the URL.
            listItemView.ivFace.setCompress(true);
            listItemView.ivFace.setFullScreen(true);
            listItemView.ivFace.setImageUrl(headUrl);
        }
        // Every branch sets both buttons' visibility, since a recycled row may still carry another
        // status's state. Status 0 shows both buttons, 2 shows only "已忽略", and any other value
        // shows only "已同意".
        if (event.status == 0) {
            listItemView.btnIgnore.setVisibility(View.VISIBLE);
            listItemView.btnAgree.setVisibility(View.VISIBLE);
            listItemView.btnIgnore.setText("忽略");
            listItemView.btnAgree.setText("同意");
        } else if (event.status == 2) {
            listItemView.btnIgnore.setVisibility(View.VISIBLE);
            listItemView.btnAgree.setVisibility(View.GONE);
            listItemView.btnIgnore.setText("已忽略");
        } else {
            listItemView.btnIgnore.setVisibility(View.GONE);
            listItemView.btnAgree.setVisibility(View.VISIBLE);
            listItemView.btnAgree.setText("已同意");
        }
        listItemView.tvUsername.setText(event.userName);
        listItemView.tvText.setText(event.text);
        //和现在的时间进行比较
        String time = event.time;
        // The stored time must match this pattern exactly for parse to succeed, for example
        // "2020-01-01 08:30:00".
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            long time2 = df.parse(time).getTime();
            String standardDate = getStandardDate(time2);
            listItemView.tvTime.setText(standardDate);
        } catch (Exception e) {

        }


        // One listener serves both avatar and name, opening UserInfoActivity with the event's
        // userId under the key "user_id".
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("user_id", event.userId);
                UIHelper.startActivity(UserInfoActivity.class, bundle, 1);
            }
        };
        listItemView.ivFace.setOnClickListener(listener);
        listItemView.tvUsername.setOnClickListener(listener);
        //点击同意按钮
        listItemView.btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only pending events (status 0) report clicks; code 0 means agree and, in the
                // ignore handler, 1 means ignore.
                if (mBtnListener != null && (event.status == 0)) {
                    mBtnListener.oneventBtnCliked(position, 0);
                }
            }
        });
        //点击忽略按钮
        listItemView.btnIgnore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBtnListener != null && (event.status == 0)) {
                    mBtnListener.oneventBtnCliked(position, 1);
                }
            }
        });

        return convertView;
    }

    /**
     * 将毫秒时间转换为距今的相对时间描述
     */
    public String getStandardDate(long time) {

        StringBuffer sb = new StringBuffer();

        long now = System.currentTimeMillis();//获取系统当前时间

        // Long division truncates before ceil sees it, so 59999 ms gives 59 seconds, and a time in
        // the future gives a negative value that also lands in "刚刚".
        long diffTime = (long) Math.ceil((now - time) / 1000L);//除以1000转换为秒

        if (diffTime < 60) {
            sb.append("刚刚");
            return sb.toString();
        }

        // Each unit is the previous one divided down and truncated; for example 90061 seconds
        // gives 1501 minutes, 25 hours, then 1 day, returned as "1天前".
        long min = diffTime / 60;
        if (min < 60) {
            sb.append((int) min);
            sb.append("分钟前");
            return sb.toString();
        }

        long hour = min / 60;
        if (hour < 24) {
            sb.append((int) hour);
            sb.append("小时前");
            return sb.toString();
        }

        long day = hour / 24;
        if (day < 30) {
            sb.append((int) day);
            sb.append("天前");
            return sb.toString();
        }

        // Months are counted as 30 days and years as 12 such months, so 400 days gives 13 months
        // and returns "1年前".
        long month = day / 30;
        if (month < 12) {
            sb.append((int) month);
            sb.append("月前");
            return sb.toString();
        }
        sb.append((int) (month / 12));
        sb.append("年前");
        return sb.toString();
    }

    /**
     * Replaces the list reference rather than copying it, then notifies so visible rows are
     * rebound; passing null empties the list.
     */
    public void updateData(List<Event> listItem) {
        this.listItems = listItem;
        notifyDataSetChanged();
    }
}
