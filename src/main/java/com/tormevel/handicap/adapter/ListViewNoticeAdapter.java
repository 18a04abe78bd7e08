/*
 * Binds a list of Notice messages to rows inflated from a layout resource passed in by the caller.
 * Each row shows a title, content, time and an unread dot. notice.type decides whether the row
 * shows action buttons, and notice.status decides whether those buttons are live or replaced by a
 * status label. Button taps only report the row position to an optional
 * OnListDoubleBtnClickListener, whose onYesBtnClick and onNoBtnClick do the actual handling.
 * Inflated views are reused through a tagged ListItemView holder.
 */
package com.tormevel.handicap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.bean.Notice;
import com.tormevel.handicap.listener.OnListDoubleBtnClickListener;

import java.util.List;

/**
 * 消息列表adapter
 */
public class ListViewNoticeAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater listContainer;
    private List<Notice> listItems;
    /**
     * Layout id supplied by the caller. It must contain every id looked up in getView, or the
     * holder fields end up null.
     */
    private int itemViewResource;

    private OnListDoubleBtnClickListener onListDoubleBtnClickListener;

    public void setOnListDoubleBtnClickListener(OnListDoubleBtnClickListener onListDoubleBtnClickListener) {
        this.onListDoubleBtnClickListener = onListDoubleBtnClickListener;
    }

    /**
     * Only swaps the list reference and sends no change notification. The ListView shows the new
     * data on its next refresh.
     */
    public void setData(List<Notice> listItems) {
        this.listItems = listItems;
    }

    static class ListItemView { //自定义控件集合
        public TextView tvTime;
        public TextView tvContent;
        public ImageView redIcon;
        public TextView tvTitle;
        public RelativeLayout rlButtons;
        public TextView btnYes;
        public TextView btnNo;
        public TextView tvStatus;
    }

    /**
     * The inflater is created once here and reused for every new row.
     */
    public ListViewNoticeAdapter(Context context, List<Notice> data, int resource) {
        this.context = context;
        listContainer = LayoutInflater.from(context);   //创建试图容器并设置上下文
        itemViewResource = resource;
        listItems = data;
    }

    public int getCount() {
        return listItems == null ? 0 : listItems.size();
    }

    public Object getItem(int arg0) {
        return null;
    }

    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * Row views are recycled, so each branch below sets the visibility of the button area it
     * relies on and rebinds click listeners to the current position.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListItemView listItemView;
        if (convertView == null) {
            convertView = listContainer.inflate(itemViewResource, null);
            listItemView = new ListItemView();
            listItemView.tvTime = (TextView) convertView.findViewById(R.id.tv_notice_time);
            listItemView.tvContent = (TextView) convertView.findViewById(R.id.tv_notice_content);
            listItemView.redIcon = (ImageView) convertView.findViewById(R.id.red_icon);
            listItemView.tvTitle = (TextView) convertView.findViewById(R.id.tv_notice_title);
            listItemView.rlButtons = (RelativeLayout) convertView.findViewById(R.id.rl_buttons);
            listItemView.btnYes = (TextView) convertView.findViewById(R.id.btn_yes);
            listItemView.btnNo = (TextView) convertView.findViewById(R.id.btn_no);
            listItemView.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        // Read only after the holder is ready, because the same binding code runs for both new and
        // recycled rows.
        final Notice notice = listItems.get(position);
        listItemView.tvContent.setText(notice.content);
        listItemView.tvTime.setText(notice.time);
        listItemView.tvTitle.setText(notice.title);

        // Status 0 marks the notice as unread and shows the red dot. Any other status hides the
        // dot but keeps its space.
        if (notice.status == 0) {
            listItemView.redIcon.setVisibility(View.VISIBLE);
        } else {
            listItemView.redIcon.setVisibility(View.INVISIBLE);
        }

        // notice.type selects how the action area looks. Types 0 to 2 and any unlisted type hide
        // it completely.
        switch (notice.type) {
            case 0:
            case 1:
            case 2:
                listItemView.rlButtons.setVisibility(View.GONE);
                break;
            // Types 3, 4 and 5 share one two-button layout: agree and ignore.
            case 3: //(同意/忽略)
            case 4:
            case 5:
                listItemView.rlButtons.setVisibility(View.VISIBLE);
                // Statuses 0 and 1 still allow a choice, so both buttons are shown and bound. Any
                // other status replaces them with a result label.
                if (notice.status == 0 || notice.status == 1) {
                    listItemView.btnYes.setVisibility(View.VISIBLE);
                    listItemView.btnYes.setText("同意");
                    listItemView.btnNo.setVisibility(View.VISIBLE);
                    listItemView.btnNo.setText("忽略");
                    listItemView.tvStatus.setVisibility(View.GONE);
                    // Listeners are set again on every bind so a recycled row reports the position
                    // it now shows, not the one it was created for.
                    listItemView.btnYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (onListDoubleBtnClickListener != null) {
                                onListDoubleBtnClickListener.onYesBtnClick(position);
                            }
                        }
                    });
                    listItemView.btnNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (onListDoubleBtnClickListener != null) {
                                onListDoubleBtnClickListener.onNoBtnClick(position);
                            }
                        }
                    });
                } else {
                    // Status 2 shows the agreed label and status 3 the ignored label.
                    listItemView.btnYes.setVisibility(View.GONE);
                    listItemView.btnNo.setVisibility(View.GONE);
                    listItemView.tvStatus.setVisibility(View.VISIBLE);
                    if (notice.status == 2) {
                        listItemView.tvStatus.setText("已同意");
                    }
                    if (notice.status == 3) {
                        listItemView.tvStatus.setText("已忽略");
                    }
                }
                break;
            // Types 6 and 11 offer a single yes-button that goes to scoring. Status 2 means the
            // notice has expired.
            case 6:
            case 11:

                // The expired case keeps rlButtons visible because tvStatus is shown inside that
                // area, and hides both buttons.
                if (notice.status == 2) {
                    listItemView.tvStatus.setVisibility(View.VISIBLE);
                    listItemView.tvStatus.setText("已过期");
                    listItemView.rlButtons.setVisibility(View.VISIBLE);
                    listItemView.btnYes.setVisibility(View.GONE);
                    listItemView.btnNo.setVisibility(View.GONE);
                } else {
                    // Only the yes-button is used here, so btnNo is hidden. Any listener left on
                    // it from a previous row cannot be tapped.
                    listItemView.rlButtons.setVisibility(View.VISIBLE);
                    listItemView.btnYes.setVisibility(View.VISIBLE);
                    listItemView.btnNo.setVisibility(View.GONE);
                    listItemView.tvStatus.setVisibility(View.GONE);
                    listItemView.btnYes.setText("去记分");
                    listItemView.btnYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (onListDoubleBtnClickListener != null) {
                                onListDoubleBtnClickListener.onYesBtnClick(position);
                            }
                        }
                    });
                }
                break;
            // Type 7 follows the same status rules as types 3 to 5, but labels the yes-button as
            // confirm.
            case 7:
                listItemView.rlButtons.setVisibility(View.VISIBLE);
                // Status 0 or 1 shows confirm and ignore. Taps reach onYesBtnClick or onNoBtnClick
                // with this position.
                if (notice.status == 0 || notice.status == 1) {
                    listItemView.btnYes.setVisibility(View.VISIBLE);
                    listItemView.btnYes.setText("确认");
                    listItemView.btnNo.setVisibility(View.VISIBLE);
                    listItemView.btnNo.setText("忽略");
                    listItemView.tvStatus.setVisibility(View.GONE);
                    listItemView.btnYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (onListDoubleBtnClickListener != null) {
                                onListDoubleBtnClickListener.onYesBtnClick(position);
                            }
                        }
                    });
                    listItemView.btnNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (onListDoubleBtnClickListener != null) {
                                onListDoubleBtnClickListener.onNoBtnClick(position);
                            }
                        }
                    });
                } else {
                    // Status 2 shows the confirmed label and status 3 the ignored label.
                    listItemView.btnYes.setVisibility(View.GONE);
                    listItemView.btnNo.setVisibility(View.GONE);
                    listItemView.tvStatus.setVisibility(View.VISIBLE);
                    if (notice.status == 2) {
                        listItemView.tvStatus.setText("已确认");
                    }
                    if (notice.status == 3) {
                        listItemView.tvStatus.setText("已忽略");
                    }
                }
                break;
            // Type 14 matches types 6 and 11, except the single button is labelled for scoring the
            // whole group.
            case 14:
                if (notice.status == 2) {
                    listItemView.tvStatus.setVisibility(View.VISIBLE);
                    listItemView.tvStatus.setText("已过期");
                    listItemView.rlButtons.setVisibility(View.VISIBLE);
                    listItemView.btnYes.setVisibility(View.GONE);
                    listItemView.btnNo.setVisibility(View.GONE);
                } else {
                    listItemView.rlButtons.setVisibility(View.VISIBLE);
                    listItemView.btnYes.setVisibility(View.VISIBLE);
                    listItemView.btnNo.setVisibility(View.GONE);
                    listItemView.tvStatus.setVisibility(View.GONE);
                    listItemView.btnYes.setText("全组记分");
                    listItemView.btnYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (onListDoubleBtnClickListener != null) {
                                onListDoubleBtnClickListener.onYesBtnClick(position);
                            }
                        }
                    });
                }
                break;
            // Type 15 has the same layout and text as types 6 and 11.
            case 15:
                if (notice.status == 2) {
                    listItemView.tvStatus.setVisibility(View.VISIBLE);
                    listItemView.tvStatus.setText("已过期");
                    listItemView.rlButtons.setVisibility(View.VISIBLE);
                    listItemView.btnYes.setVisibility(View.GONE);
                    listItemView.btnNo.setVisibility(View.GONE);
                } else {
                    listItemView.rlButtons.setVisibility(View.VISIBLE);
                    listItemView.btnYes.setVisibility(View.VISIBLE);
                    listItemView.btnNo.setVisibility(View.GONE);
                    listItemView.tvStatus.setVisibility(View.GONE);
                    listItemView.btnYes.setText("去记分");
                    listItemView.btnYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (onListDoubleBtnClickListener != null) {
                                onListDoubleBtnClickListener.onYesBtnClick(position);
                            }
                        }
                    });
                }
                break;
            // Any type not listed above shows no buttons or status label.
            default:
                listItemView.rlButtons.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }
}
