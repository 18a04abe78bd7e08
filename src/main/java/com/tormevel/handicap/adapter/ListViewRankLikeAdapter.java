/*
 * Lists the users who liked a ranking, each with avatar, name and how long ago the like was given.
 * getView parses each entry's likeTime string and passes the parsed time to getStandardDate to get
 * the relative label.
 */
package com.tormevel.handicap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormevel.handicap.R;
import com.tormevel.handicap.bean.RankLike;
import com.tormevel.handicap.listener.OnListBtnClickListener;
import com.tormevel.handicap.utils.StringUtils;
import com.tormevel.handicap.widget.RemoteImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ListViewRankLikeAdapter extends BaseAdapter
{

	// 填充数据的list
	private List<RankLike> listItems;
	// 上下文
	private Context context;

	private OnListBtnClickListener btnClickListener;

	public void setBtnClickListener(OnListBtnClickListener btnClickListener)
	{
		this.btnClickListener = btnClickListener;
	}

	public ListViewRankLikeAdapter(Context context)
	{
		this.context = context;

	}

	public int getCount()
	{
		return listItems == null ? 0 : listItems.size();
	}

	public Object getItem(int arg0)
	{
		return null;
	}

	public long getItemId(int arg0)
	{
		return 0;
	}

	/**
	 * ListView Item设置
	 */
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Read before the recycle check; a null list here means getCount returned 0, so getView is
		// not reached.
		final RankLike rank = listItems.get(position);
		ListItemView listItemView = null;

		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.rank_like_listitem, null);

			listItemView = new ListItemView();
			// 获取控件对象
			listItemView.ivFace = ((RemoteImageView) convertView.findViewById(R.id.iv_userface));
			listItemView.tvUsername = ((TextView) convertView.findViewById(R.id.tv_username));
			listItemView.tvLikeTime = ((TextView) convertView.findViewById(R.id.tv_like_time));

			// 设置控件集到convertView
			convertView.setTag(listItemView);
		} else
		{
			listItemView = (ListItemView) convertView.getTag();
		}

		String imageUri = rank.headUrl;
		if (StringUtils.isEmpty(imageUri))
		{
			listItemView.ivFace.setImageResource(R.drawable.person_img);
		} else
		{
			listItemView.ivFace.setCompress(true);
			listItemView.ivFace.setFullScreen(true);
			listItemView.ivFace.setImageUrl(imageUri);
		}

		String send_time = rank.likeTime;
		// A new formatter is made on each bind, and likeTime must match this exact pattern to
		// parse.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try
		{
			// If the string does not parse, the catch below swallows the exception and the time
			// text is not set on this bind.
			Date date = dateFormat.parse(send_time);
			long storeDate = date.getTime();
			listItemView.tvLikeTime.setText(getStandardDate(storeDate));
		} catch (Exception e)
		{

		}
		listItemView.tvUsername.setText(rank.realname);

		return convertView;
	}

	/**
	 * Replaces the list reference and redraws; a null list shows no rows.
	 */
	public void setData(List<RankLike> listItems)
	{
		this.listItems = listItems;
		notifyDataSetChanged();
	}

	/**
	 * Uses the same unit cascade as the partner list: seconds from integer division by 1000, then
	 * minutes, hours, days, 30-day months and years. Example: a like 40 days old gives 40, which
	 * is not under 30, so it becomes 40/30 = 1 and the month label.
	 */
	public String getStandardDate(long timestamp)
	{
		StringBuilder sb = new StringBuilder();

		long diff = (long) Math.ceil((System.currentTimeMillis() - timestamp) / 1000);// 秒
		long r = 0;
		if (diff < 60)
		{
			sb.append("刚刚");
		} else
		{
			diff = diff / 60;// 分钟
			if (diff < 60)
			{
				r = diff;
				sb.append((int) (r)).append("分钟前");
			} else
			{
				diff = diff / 60;// 小时
				if (diff < 24)
				{
					r = diff;
					sb.append((int) (r)).append("小时前");
				} else
				{
					diff = diff / 24;// 天
					if (diff < 30)
					{
						r = diff;
						sb.append((int) (r)).append("天前");
					} else
					{
						diff = diff / 30;// 月
						if (diff < 12)
						{
							r = diff;
							sb.append((int) (r)).append("月前");
						} else
						{
							diff = diff / 12;// 年
							r = diff;
							sb.append((int) (r)).append("年前");
						}
					}
				}
			}
		}

		return sb.toString();
	}

	/**
	 * View holder kept in each row's tag so recycled rows skip the findViewById calls.
	 */
	static class ListItemView
	{ // 自定义控件集合
		public TextView tvUsername, tvLikeTime;
		public RemoteImageView ivFace;
	}
}
