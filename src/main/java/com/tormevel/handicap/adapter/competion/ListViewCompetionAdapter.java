/*
 * Binds a list of Competion entries to list rows, one row per entry. Each recycled row reuses the
 * view holder stored in its tag. Every bind writes the date, course, name, logo, counts, status
 * and record password, and resets each view whose visibility depends on the entry, because a
 * reused row still carries its previous entry's state. Taps on the score button and the logo are
 * reported by position to listeners the host registers through the two setters. The edit and
 * all-scores buttons start activities directly, passing a game id in a Bundle. updateData swaps
 * the whole list and asks the list view to redraw.
 */
package com.tormevel.handicap.adapter.competion;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.activity.competion.AllGroupListActivity;
import com.tormevel.handicap.activity.competion.multi.CreateMultiCompetionActivity;
import com.tormevel.handicap.bean.Competion;
import com.tormevel.handicap.listener.OnListBtnClickListener;
import com.tormevel.handicap.utils.StringUtils;
import com.tormevel.handicap.utils.UIHelper;
import com.tormevel.handicap.widget.RemoteImageView;

import java.util.List;

public class ListViewCompetionAdapter extends BaseAdapter {
    private Context context;                        //运行上下文
    private List<Competion> listItems;            //数据集合
    private LayoutInflater listContainer;        //视图容器
    private int itemViewResource;                //自定义项视图源

    /**
     * Optional: both callbacks check for null, so these taps do nothing until a listener is set.
     */
    private OnListBtnClickListener mBtnListener;
    private OnLogoClickListener mLogoClickListener;

    public void setBtnListener(OnListBtnClickListener listener) {
        mBtnListener = listener;
    }
    public void setLogoClickListener(OnLogoClickListener listener) {
        mLogoClickListener = listener;
    }

    /**
     * The list is kept by reference rather than copied, and a null list yields zero rows through
     * getCount.
     */
    public ListViewCompetionAdapter(Context context, List<Competion> data, int resource) {
        this.context = context;
        listContainer = LayoutInflater.from(context);
        this.itemViewResource = resource;
        this.listItems = data;
    }

    public int getCount() {
        if (listItems != null) {
            return listItems.size();
        }
        return 0;
    }

    /**
     * Returns null and id 0 for every position; getView reads entries from listItems by position
     * instead.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Child views are inflated and looked up only when no recycled row is offered; otherwise the
     * holder comes from the tag, so every field below must be written on each call.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        //自定义视图
        ListItemView listItemView = null;
        if (convertView == null) {
            convertView = listContainer.inflate(R.layout.competion_list_item, null);

            listItemView = new ListItemView();
            //获取控件对象
            listItemView.tvPlayDate = (TextView) convertView.findViewById(R.id.tv_game_date);
            listItemView.tvCoursename = (TextView) convertView.findViewById(R.id.tv_game_course);
            listItemView.tvGameName = (TextView) convertView.findViewById(R.id.tv_game_name);
            listItemView.btnStatus = (TextView) convertView.findViewById(R.id.tv_game_status);
            listItemView.mGameLogo = (RemoteImageView) convertView.findViewById(R.id.iv_game_logo);
            listItemView.btnScore = (TextView) convertView.findViewById(R.id.btn_to_score);
            listItemView.btnAllScore = (TextView) convertView.findViewById(R.id.btn_all_score);
            listItemView.topIcon = convertView.findViewById(R.id.icon_top);
            listItemView.mTvCount = (TextView) convertView.findViewById(R.id.tv_count);
            listItemView.mBtnEdit = (TextView) convertView.findViewById(R.id.tv_game_edit);
            listItemView.mTvPassword = (TextView) convertView.findViewById(R.id.record_password);
            //设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        // position stays within listItems as long as getCount reports that list's size.
        final Competion event = listItems.get(position);
        listItemView.tvPlayDate.setText("日期: "+event.playDate);
        // The literal text "null" is treated like an empty name, so the field is blank rather than
        // showing "球场:null".
        if(StringUtils.isEmpty(event.courseName) || event.courseName.equals("null")) {
            listItemView.tvCoursename.setText("");
        } else {
            listItemView.tvCoursename.setText("球场:"+event.courseName);
        }
        listItemView.tvGameName.setText(event.gameName);

        // set logo
        if (!TextUtils.isEmpty(event.gameLogo)) {
            listItemView.mGameLogo.setToCrop(true);
            listItemView.mGameLogo.setFullScreen(true);
            listItemView.mGameLogo.setImageUrl(event.gameLogo);
        } else {
            listItemView.mGameLogo.setImageUrl(null);
        }

        //设置Button文本
        listItemView.btnStatus.setTextColor(Color.parseColor("#333333"));
        // Hidden on every bind; the switch below shows it again only for statuses 0 and 1 when
        // isRecorder equals 1.
        listItemView.btnScore.setVisibility(View.GONE);
        // Listeners are replaced on every bind so the captured position matches the row's current
        // entry, not the one it showed before recycling.
        listItemView.btnScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBtnListener != null) {
                    mBtnListener.onBtnClick(position);
                }
            }
        });
        listItemView.mGameLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLogoClickListener != null) {
                    mLogoClickListener.onLogoClick(position);
                }
            }
        });
        // isTop, isAdmin and canDelete are compared with 1; any other value, including 0, hides
        // the matching view.
        if(event.isTop==1) {
            listItemView.topIcon.setVisibility(View.VISIBLE);
        } else {
            listItemView.topIcon.setVisibility(View.GONE);
        }
        if(event.isAdmin==1) {
            listItemView.btnAllScore.setVisibility(View.VISIBLE);
        } else {
            listItemView.btnAllScore.setVisibility(View.GONE);
        }

        if(event.canDelete == 1) {
            listItemView.mBtnEdit.setVisibility(View.VISIBLE);
        } else {
            listItemView.mBtnEdit.setVisibility(View.GONE);
        }
        // Opens the multi-competition editor keyed by parentId, while the all-scores button below
        // passes gameId under the same "game_id" key.
        listItemView.mBtnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle  = new Bundle();
                bundle.putInt("game_id", event.parentId);
                UIHelper.startActivity(CreateMultiCompetionActivity.class, bundle);
            }
        });
        // With memberCount 12 and viewCount 30 this shows "12人报名,  30人观赛".
        listItemView.mTvCount.setText(event.memberCount + "人报名,  "+event.viewCount + "人观赛");
        listItemView.btnAllScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle  = new Bundle();
                bundle.putInt("game_id", event.gameId);
                UIHelper.startActivity(AllGroupListActivity.class, bundle);
            }
        });
        // Status codes: 0 is about to start, 1 is in progress, 2 is finished and 4 is open for
        // sign-up. Any other value clears the text and background left by the row's last event.
        switch (event.status) {
            // Statuses 0 and 1 share the green style and differ only in text; both can reveal the
            // score button for a recorder.
            case 0:
                if(event.isRecorder == 1) {
                    listItemView.btnScore.setVisibility(View.VISIBLE);
                }
                listItemView.btnStatus.setText("即将开赛");
                listItemView.btnStatus.setBackgroundResource(R.drawable.btn_green_selector);
                break;
            case 1:
                if(event.isRecorder == 1) {
                    listItemView.btnScore.setVisibility(View.VISIBLE);
                }
                listItemView.btnStatus.setText("进行中");
                listItemView.btnStatus.setBackgroundResource(R.drawable.btn_green_selector);

                break;
            case 2:
                listItemView.btnStatus.setText("已结束");
                listItemView.btnStatus.setBackgroundResource(R.drawable.btn_white_selector);
                break;
            case 4:
                listItemView.btnStatus.setText("去报名");
                listItemView.btnStatus.setBackgroundResource(R.drawable.btn_green_selector);
                break;
            // setBackgroundResource(0) removes the background instead of leaving the previous
            // status's selector.
            default:
                listItemView.btnStatus.setText("");
                listItemView.btnStatus.setBackgroundResource(0);
                break;
        }
        // Both visibility and text are set on each bind, so a row without a password never shows
        // its last entry's password.
        if(!TextUtils.isEmpty(event.record_password)) {
            listItemView.mTvPassword.setVisibility(View.VISIBLE);
            listItemView.mTvPassword.setText("记分口令:"+event.record_password);
        }else{
            listItemView.mTvPassword.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Replaces the list reference rather than its contents and triggers a redraw; passing null
     * empties the list view.
     */
    public void updateData(List<Competion> list) {
        listItems = list;
        this.notifyDataSetChanged();
    }

    /**
     * View holder kept in each row's tag so the findViewById lookups run once per inflated row.
     */
    static class ListItemView {
        public TextView btnStatus;
        public RemoteImageView mGameLogo;
        public TextView tvCoursename;
        public TextView btnScore;
        public TextView btnAllScore;
        public TextView tvPlayDate;
        public TextView tvGameName;
        public View topIcon;
        public TextView mTvCount,mTvPassword;
        public TextView mBtnEdit;
    }
    /**
     * Callback for taps on a row's logo; it receives the position captured when the row was last
     * bound.
     */
    public interface OnLogoClickListener {
        void onLogoClick(int position);
    }
}
